/*
 * Puts the ci_instance entries named "servicedata" or "EMS" back to a start state and rebuilds the
 * data and compute-log tables. It selects all ci_instance rows and prints the matching ones
 * through MyPrint_EMS. For each match it deletes that instance's ce_curround rows, then updates
 * its ci_status row to status_current "start_rest" with compute_round set to null, and logs its
 * object_sign. After the loop it drops eleven data_ and ce_ tables and calls TableUtil.AddTables
 * on the same database. The agent is stopped last.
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

public class Reset_servicedata_EMS
{
	public static void main(String[] args) throws Exception
	{
		//组件ZILLION
		Configuration c = new Configuration();
		c.addResource(new FileInputStream(Constant.GetPath() + "/hbase-site.xml"));
		ZillionAgent agent = new ZillionAgent(c);
		agent.Start();
		
		//table_name
		String table_name = "ci_instance";
		// The ci_instance schema is used only to lay out the printout.
		ZillionTableSchema schema = ((SchemaRepository) agent.container.repositoryMap.get(ConstantCE.database_name)).GetTable(table_name);
		
		{
			JSONObject Criteria = new JSONObject();
			
			//构建查询对象
			JSONObject wrapperObject = new JSONObject();
			wrapperObject.put("QueryType", "select");
			wrapperObject.put("Criteria", Criteria);
			wrapperObject.put("Database", ConstantCE.database_name);
			wrapperObject.put("Datatable", table_name);
			
			//执行
			JSONObject queryResult = agent.Query(wrapperObject);
			JSONArray resultContent = (JSONArray) queryResult.get("Content");
			
			// Only the servicedata and EMS rows are printed, because MyPrint_EMS applies the same
			// name filter as the loop below.
			MyPrint_EMS(schema, resultContent);
			
			//重置实例状态
			for(int i = 0 ; i < resultContent.size() ; i++)
			{
				JSONObject item = (JSONObject) resultContent.get(i);
				
				// Rows with any other instance_name are skipped, so they are neither changed nor
				// logged.
				if(!item.get("instance_name").equals("servicedata") && !item.get("instance_name").equals("EMS"))
					continue;
				
				String object_sign = (String) item.get("object_sign");
				String instance_name = (String) item.get("instance_name");
				
				// This criteria object, keyed on object_sign plus instance_name, is shared by the
				// deletes and the ci_status update, so both touch the same instance.
				JSONObject CriteriaInner = new JSONObject();
				CriteriaInner.put("object_sign", object_sign);
				CriteriaInner.put("instance_name", instance_name);
				
				JSONObject SetInner = new JSONObject();
				SetInner.put("status_current", "start_rest");
				// compute_round is given a null value in the Set object next to the new status.
				SetInner.put("compute_round", null);
				
				// Only ce_curround is listed. A name added here gets the same per-instance delete.
				String[] table_names = new String[]{
						"ce_curround",
						};
				for(String name : table_names)
				{
					JSONObject wrapperObjectInner = new JSONObject();
					wrapperObjectInner.put("QueryType", "delete");
					wrapperObjectInner.put("Criteria", CriteriaInner);
					wrapperObjectInner.put("Database", ConstantCE.database_name);
					wrapperObjectInner.put("Datatable", name);
					
					agent.Query(wrapperObjectInner);
				}
				
				// The ci_status update runs after the ce_curround delete for the same instance.
				JSONObject wrapperObjectInner = new JSONObject();
				wrapperObjectInner.put("QueryType", "update");
				wrapperObjectInner.put("Criteria", CriteriaInner);
				wrapperObjectInner.put("Set", SetInner);
				wrapperObjectInner.put("Database", ConstantCE.database_name);
				wrapperObjectInner.put("Datatable", "ci_status");
				
				agent.Query(wrapperObjectInner);
				
				// The object_sign of each reset instance is written at warn level.
				LogUtil.warn(object_sign);
			}
		}
		
		//table_names
		agent.DDL_DropTable(ConstantCE.database_name, "data_servicedata");
		agent.DDL_DropTable(ConstantCE.database_name, "data_servicedata_max");
		agent.DDL_DropTable(ConstantCE.database_name, "data_objectdata");
		agent.DDL_DropTable(ConstantCE.database_name, "data_objectdata_max");
		agent.DDL_DropTable(ConstantCE.database_name, "data_energydata");
		agent.DDL_DropTable(ConstantCE.database_name, "data_energydata_max");
		
		//table_names
		agent.DDL_DropTable(ConstantCE.database_name, "ce_computeinputdetail");
		agent.DDL_DropTable(ConstantCE.database_name, "ce_computeinputlog");
		agent.DDL_DropTable(ConstantCE.database_name, "ce_computelog");
		agent.DDL_DropTable(ConstantCE.database_name, "ce_computeoutputdetail");
		agent.DDL_DropTable(ConstantCE.database_name, "ce_preroundindex");
		
		// AddTables is called after all the drops and before the agent stops, with the same agent
		// and database.
		TableUtil.AddTables(agent, ConstantCE.database_name);
		
		//关闭ZILLION
		agent.Stop();
		
		System.out.println();
	}
	
	/**
	 * Does the same column layout and type-based formatting as MyPrint, but prints only the rows
	 * whose instance_name is "servicedata" or "EMS".
	 */
	static void MyPrint_EMS(ZillionTableSchema schema, JSONArray resultContent)
	{
		//构建列集合
		List<String> columnList = new ArrayList<String>();
		for(String column : schema.Key)
			columnList.add(column);
		for(String column : schema.OtherColumn)
			columnList.add(column);
		
		//表头
		for(String column : columnList)
		{	System.out.printf("%20s", column);
			System.out.print("\t");
		}
		System.out.println();
		
		//系列
		for(int i = 0 ; i < resultContent.size() ; i++)
		{
			JSONObject item = (JSONObject) resultContent.get(i);
			
			// This filter must match the one in main so that the printout lists exactly the
			// instances being reset.
			if(!item.get("instance_name").equals("servicedata") && !item.get("instance_name").equals("EMS"))
				continue;
			
			//列
			for(String column : columnList)
			{
				ZillionTableColumn column_schema = (ZillionTableColumn) schema.ColumnMap.get(column);
				
				if(column_schema.Type == ZillionTableColumnEnum.BOOLEAN)
				{	System.out.printf("%20s", ((boolean) item.get(column)) ? "true" : "false");
				}
				else if(column_schema.Type == ZillionTableColumnEnum.LONG)
				{	System.out.printf("%20d", (Long) item.get(column));
				}
				else if(column_schema.Type == ZillionTableColumnEnum.DOUBLE)
				{	System.out.printf("%20.2f", (Double) item.get(column));
				}
				else if(column_schema.Type == ZillionTableColumnEnum.STRING)
				{	System.out.printf("%20s", (String) item.get(column));
				}
				System.out.print("\t");
			}
			System.out.println();
		}
	}
}
