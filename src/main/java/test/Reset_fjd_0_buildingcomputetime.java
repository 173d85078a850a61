/*
 * Resets the stored compute time of buildings in the fjd_0_buildingcomputetime table. It starts a
 * ZillionAgent from hbase-site.xml, selects the table's rows with an empty Criteria object, and
 * prints them through MyPrint. For each row it then issues an update keyed on building that sets
 * compute_time to first_compute_time, raised to a floor of 20170101000000. The agent is stopped
 * only after the last update is sent.
 */
package test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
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

public class Reset_fjd_0_buildingcomputetime
{
	public static void main(String[] args) throws Exception
	{
		//组件ZILLION
		Configuration c = new Configuration();
		// The HBase settings come from the directory returned by Constant.GetPath(); the agent
		// cannot be built before this resource is added.
		c.addResource(new FileInputStream(Constant.GetPath() + "/hbase-site.xml"));
		ZillionAgent agent = new ZillionAgent(c);
		agent.Start();
		
		//table_name
		String table_name = "fjd_0_buildingcomputetime";
		// The schema is looked up in the repository for ConstantCE.database_name and is used only
		// by MyPrint to order and format the columns.
		ZillionTableSchema schema = ((SchemaRepository) agent.container.repositoryMap.get(ConstantCE.database_name)).GetTable(table_name);
		
		{
			// No keys are put into this Criteria, so the select carries no filter conditions from
			// this code.
			JSONObject Criteria = new JSONObject();
			
			//构建查询对象
			JSONObject wrapperObject = new JSONObject();
			wrapperObject.put("QueryType", "select");
			wrapperObject.put("Criteria", Criteria);
			wrapperObject.put("Database", ConstantCE.database_name);
			wrapperObject.put("Datatable", table_name);
			
			//执行
			JSONObject queryResult = agent.Query(wrapperObject);
			// The rows come back under the "Content" key of the query result as a JSONArray of
			// JSONObjects.
			JSONArray resultContent = (JSONArray) queryResult.get("Content");
			
			// The rows are printed before any update runs, so the printout shows the compute times
			// as they were before the reset.
			MyPrint(schema, resultContent);
			
			//重置计算时间
			for(int i = 0 ; i < resultContent.size() ; i++)
			{
				JSONObject item = (JSONObject) resultContent.get(i);
				
				String building = (String) item.get("building");
				// first_compute_time is a 14-digit yyyyMMddHHmmss string, so comparing it as a
				// String orders it by time.
				String first_compute_time = (String) item.get("first_compute_time");
				
				JSONObject CriteriaInner = new JSONObject();
				CriteriaInner.put("building", building);
				JSONObject SetInner = new JSONObject();
				// The floor is chosen by string comparison. For 20170315000000 the result is
				// greater than zero, so that value is kept. For 20161201000000 or an equal
				// 20170101000000, the else branch writes 20170101000000.
				if(first_compute_time.compareTo("20170101000000") > 0)
					SetInner.put("compute_time", first_compute_time);
				else 
					SetInner.put("compute_time", "20170101000000");
				
				JSONObject wrapperObjectInner = new JSONObject();
				wrapperObjectInner.put("QueryType", "update");
				wrapperObjectInner.put("Criteria", CriteriaInner);
				wrapperObjectInner.put("Set", SetInner);
				wrapperObjectInner.put("Database", ConstantCE.database_name);
				wrapperObjectInner.put("Datatable", table_name);
				
				// One update is sent per row, and its result is not checked.
				agent.Query(wrapperObjectInner);
			}
		}
		
		//关闭ZILLION
		agent.Stop();
		
		System.out.println();
	}
	
	/**
	 * Prints the key columns and then the other columns, each right-aligned in a 20-character
	 * field and followed by a tab. A column whose type is none of the four handled enums prints
	 * only the tab. Doubles print with two decimals, so 3.14159 becomes "3.14".
	 */
	static void MyPrint(ZillionTableSchema schema, JSONArray resultContent)
	{
		//构建列集合
		List<String> columnList = new ArrayList<String>();
		// Building columnList once means the header and every data row use the same column order.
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
			
			//列
			for(String column : columnList)
			{
				// The column type comes from schema.ColumnMap and picks the printf format used for
				// the cell.
				ZillionTableColumn column_schema = (ZillionTableColumn) schema.ColumnMap.get(column);
				
				// Each cell is cast to the Java type that matches its schema type before
				// formatting.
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
