/*
 * Prints the EMS rows of ci_instance as a table. For each EMS instance it deletes rows from six
 * ce_ tables and sets its ci_status rows to status_current start_rest with compute_round null.
 * Requests are built as raw wrapper objects and sent through agent.Query. After the loop, once per
 * run, it drops four data_ tables and calls TableUtil.AddTables on the same database.
 */
package test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brinolix.util.compute_engine.fjd.TableUtil;
import com.brinolix.util.compute_engine.util.Constant;
import com.brinolix.util.compute_engine.util.ConstantCE;
import com.zillion.database.agent.ZillionAgent;
import com.zillion.util.table.SchemaRepository;
import com.zillion.util.table.ZillionTableColumn;
import com.zillion.util.table.ZillionTableColumnEnum;
import com.zillion.util.table.ZillionTableSchema;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.hadoop.conf.Configuration;
import org.zillion.util.log.LogUtil;

public class Reset_EMS
{
	public static void main(String[] args) throws Exception
	{
		
		Configuration configuration = new Configuration() ;
		configuration.addResource(new FileInputStream(Constant.GetPath()+"/hbase-site.xml")) ;
		
		ZillionAgent agent = new ZillionAgent(configuration);
        agent.Start() ;
        String table_name = "ci_instance" ;
        // The ci_instance schema comes from the agent's repository map for the database and is
        // used only to list columns and their types for printing.
        ZillionTableSchema schema = ((SchemaRepository)agent.container.repositoryMap.get(ConstantCE.database_name)).GetTable(table_name) ;
        JSONObject Criteria = new JSONObject() ;
        
        // Each request names QueryType, Criteria, Database and Datatable; the select result rows
        // are read from the Content field.
        JSONObject wrapperObject = new JSONObject() ;
		wrapperObject.put("QueryType", "select") ;
		wrapperObject.put("Criteria", Criteria) ;
		wrapperObject.put("Database", ConstantCE.database_name) ;
		wrapperObject.put("Datatable", table_name) ;
		JSONObject queryResult = agent.Query(wrapperObject) ;
		JSONArray resultContent =  (JSONArray) queryResult.get("Content") ;
		
        
        MyPrint_EMS(schema,resultContent) ;
        for( int i = 0 ; i < resultContent.size() ; i++)
        {
        	JSONObject item = (JSONObject)resultContent.get(i) ;
        	// equals is called on the row's value, so every row must carry an instance_name.
        	if( item.get("instance_name").equals("EMS") )
        	{
        		String object_sign = (String) item.get("object_sign") ;
            	String instance_name = (String) item.get("instance_name") ;
            	{
            		// CriteriaInner is shared by every delete and by the final update, so each one
            		// touches only rows matching both object_sign and instance_name.
            		JSONObject CriteriaInner = new JSONObject() ;
            		CriteriaInner.put("object_sign", object_sign) ;
            		CriteriaInner.put("instance_name", instance_name) ;
            		{
            			JSONObject SetInner = new JSONObject() ;
                    	SetInner.put("status_current","start_rest") ;
                    	SetInner.put("compute_round",null) ;
            			String table_names[] = {"ce_computeinputdetail","ce_computeinputlog",
                				"ce_computeoutputdetail","ce_computelog",
                				"ce_curround","ce_preroundindex"} ;
            			for( String tn : table_names )
            			{
            				JSONObject wrapperObjectInner = new JSONObject() ;
            				wrapperObjectInner.put("QueryType", "delete") ;
            				wrapperObjectInner.put("Criteria", CriteriaInner) ;
            				wrapperObjectInner.put("Database", ConstantCE.database_name) ;
            				wrapperObjectInner.put("Datatable", tn) ;
            				agent.Query(wrapperObjectInner) ;
            			}
            			
            			JSONObject wrapperObjectInner = new JSONObject() ;
        				wrapperObjectInner.put("QueryType", "update") ;
        				wrapperObjectInner.put("Criteria", CriteriaInner) ;
        				wrapperObjectInner.put("Set", SetInner) ;
        				wrapperObjectInner.put("Database", ConstantCE.database_name) ;
        				wrapperObjectInner.put("Datatable", "ci_status") ;
        				agent.Query(wrapperObjectInner) ;
                	}
            	}
        		LogUtil.warn(object_sign) ;
        	}
        	
        }
        
        // The drops run once after the loop, whether or not any EMS row was found.
        agent.DDL_DropTable(ConstantCE.database_name, "data_objectdata") ;
        agent.DDL_DropTable(ConstantCE.database_name, "data_objectdata_max") ;
        agent.DDL_DropTable(ConstantCE.database_name, "data_energydata") ;
        agent.DDL_DropTable(ConstantCE.database_name, "data_energydata_max") ;
        
        TableUtil.AddTables(agent, ConstantCE.database_name) ;
        
        agent.Stop() ;
		
		System.out.println() ;
	}
	
	/**
	 * Prints a header made of the key columns followed by the other columns, each padded to 20
	 * characters and tab-separated. It then prints one line per EMS row in the same column order.
	 */
	static void MyPrint_EMS(ZillionTableSchema schema,JSONArray resultContent)
	{
		List<String> columnList = new ArrayList<String>() ;
		for( String column : schema.Key )
		{
			columnList.add(column) ;
		}
		for( String column : schema.OtherColumn)
		{
			columnList.add(column) ;
		}
		for( String column : columnList)
		{
			System.out.printf("%20s",column) ;
			System.out.print("\t") ;
		}
		System.out.println() ;
		for( int i = 0 ; i < resultContent.size() ; i ++)
		{
			JSONObject item = (JSONObject)resultContent.get(i) ;
			if( !item.get("instance_name").equals("EMS"))
			{
				continue ;
			}
			for( String column : columnList)
			{
				// The column type picks the format: BOOLEAN as true or false, LONG as an integer,
				// DOUBLE with two decimals and STRING as is. A column of any other type prints
				// only its tab.
				ZillionTableColumn column_schema = (ZillionTableColumn)schema.ColumnMap.get(column) ;
				if( column_schema.Type == ZillionTableColumnEnum.BOOLEAN)
				{
					System.out.printf("%20s",(((Boolean) item.get(column))?"true":"false")) ;
				}
				else if( column_schema.Type == ZillionTableColumnEnum.LONG)
				{
					System.out.printf("%20d",(Long) item.get(column)) ;
				}
				else if( column_schema.Type == ZillionTableColumnEnum.DOUBLE)
				{
					System.out.printf("%20.2f",(Double) item.get(column)) ;
				}
				else if( column_schema.Type == ZillionTableColumnEnum.STRING)
				{
					System.out.printf("%20s",(String)item.get(column)) ;
				}
				System.out.print("\t") ;
			}
			System.out.println() ;
		}
	}
}
