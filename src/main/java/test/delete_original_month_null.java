/*
 * Removes runs of consecutive rows whose data is null from original_month for each listed
 * building, within the time_from to time_to window. ProcessBuilding reads every point of a
 * building from original_present and calls ProcessPoint for each one. ProcessPoint selects that
 * point's rows in the window, walks them while tracking the current null run, and sends one range
 * delete per run. All work runs one point at a time on the main thread.
 */
package test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brinolix.util.compute_engine.util.Constant;
import com.zillion.database.agent.ZillionAgent;

import java.io.FileInputStream;

import org.apache.hadoop.conf.Configuration;
import org.zillion.util.json.FastJsonUtil;
import org.zillion.util.log.LogUtil;

// 删除original_month中连续为null的数据段
public class delete_original_month_null {
	static String database_name = "ems_data";
	
	static String[] buildings = {
		"4419000001",
		"4419000012"
	};
	
	static String time_from = "20180401000000";
	static String time_to = "20180601000000";
	
	public static void main(String[] args) throws Exception {
		Configuration configuration = new Configuration();
		configuration.addResource(new FileInputStream(Constant.GetPath() + "/hbase-site.xml"));
		ZillionAgent agent = new ZillionAgent(configuration);
		agent.Start();
		
		for(String building : buildings) {
			ProcessBuilding(agent, database_name, building);	
		}
		
		agent.Stop();
		System.out.println();
	}
	
	static void ProcessBuilding(ZillionAgent agent, String database_name, String building) throws Exception {
		// 点表
		JSONObject Criteria = new JSONObject();
		Criteria.put("building", building);
		
		JSONObject wrapperObject = new JSONObject();
		wrapperObject.put("QueryType", "select");
		wrapperObject.put("Database", database_name);
		wrapperObject.put("Datatable", "original_present");
		wrapperObject.put("Criteria", Criteria);
		
		// The query goes straight to the agent as a wrapper with QueryType, Database, Datatable
		// and Criteria, and the rows come back under Content.
		JSONObject queryResult = agent.Query(wrapperObject);
		JSONArray resultContent = (JSONArray) queryResult.get("Content");
		for(int i=0;i<resultContent.size();i++) {
			JSONObject item = (JSONObject)resultContent.get(i);
			String meter = (String)item.get("meter");
			// Unboxing means a row without funcid throws, and since nothing here catches it, the
			// remaining points and buildings are abandoned.
			long funcid = (Long)item.get("funcid");
			
			// 处理点
			ProcessPoint(agent, database_name, building, meter, funcid, time_from, time_to);
			// Logs progress every 100 points, skipping index 0.
			if(i!=0&&i%100==0) {
				LogUtil.warn(i+"/"+resultContent.size());		
			}
		}
	}
	
	static void ProcessPoint(ZillionAgent agent, String database_name, String building, String meter, long funcid, String time_from, String time_to) throws Exception {
		// 中间表的点
		JSONObject Criteria = new JSONObject();
		Criteria.put("building", building);
		Criteria.put("meter", meter);
		Criteria.put("funcid", funcid);
		
		JSONObject Range = new JSONObject();
		Range.put("$gte", time_from);
		// The window is half-open: rows at exactly time_to are not selected.
		Range.put("$lt", time_to);
		Criteria.put("receivetime", Range);
		
		JSONObject wrapperObject = new JSONObject();
		wrapperObject.put("QueryType", "select");
		wrapperObject.put("Database", database_name);
		wrapperObject.put("Datatable", "original_month");
		wrapperObject.put("Criteria", Criteria);
		
		JSONObject queryResult = agent.Query(wrapperObject);
		JSONArray resultContent = (JSONArray) queryResult.get("Content");
		// 遍历这个点
		boolean has_null = false;
		String null_time_from = null;
		String null_time_to = null;
		// Runs are formed in the order the rows are returned, so a run spans from its first null
		// row to its last null row in that order.
		for(int i=0;i<resultContent.size();i++) {
			JSONObject item = (JSONObject)resultContent.get(i);
			String receivetime = (String)item.get("receivetime");
			Double data = (Double)item.get("data");
			
			if(data==null) {
				if(has_null==true) {
					// 接着上次的继续
					null_time_to = receivetime;
				} else {
					// 另起一个
					has_null = true;
					null_time_from = receivetime;
					null_time_to = receivetime;
				}					
			}
			
			// A run closes at the first non-null row or at the last row. Example: data null at t1,
			// null at t2, 5.0 at t3 and null at t4 deletes t1..t2 when t3 is reached, and t4..t4
			// at the end.
			if(data!=null||i==resultContent.size()-1) {
				// 这个点上出现了数据
				// 或者迭代到最后一个了
				if(has_null==true) {
					// 有上一段记忆
					item.remove("data");
					item.remove("receivetime");
					JSONObject RangeInner = new JSONObject();
					RangeInner.put("$gte", null_time_from);
					RangeInner.put("$lte", null_time_to);
					item.put("receivetime", RangeInner);
					LogUtil.warn(FastJsonUtil.toFormatString(item));
					
					JSONObject wrapperObjectInner = new JSONObject();
					wrapperObjectInner.put("QueryType", "delete");
					wrapperObjectInner.put("Database", database_name);
					wrapperObjectInner.put("Datatable", "original_month");
					wrapperObjectInner.put("Criteria", item);
					
					agent.Query(wrapperObjectInner);
					
					// Clearing the run lets a later null row start a new one.
					has_null = false;
					null_time_from = null;
					null_time_to = null;
				}
			}
		}
	}
}
