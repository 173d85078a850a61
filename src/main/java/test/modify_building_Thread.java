/*
 * Worker for modify_building: it takes items from modify_building.Pop until it gets null. For each
 * item it copies the point's rows from original_month_<month> into original_month, with building
 * replaced by building_new. This code leaves the rows under the old building in place.
 */
package test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brinolix.util.compute_engine.util.QueryUtil;
import com.zillion.database.agent.ZillionAgent;

import java.text.SimpleDateFormat;

public class modify_building_Thread extends Thread {
	
	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");	
	
	ZillionAgent agent;
	String database_name;
	public modify_building_Thread(ZillionAgent agent, String database_name) {
		this.agent = agent;
		this.database_name = database_name;
	}

	public void run() {
		while(true) {
			JSONObject item = modify_building.Pop();
			if(item==null) break;
			
			String month = (String)item.get("month");
			String building_old = (String)item.get("building_old");
			String building_new = (String)item.get("building_new");
			String meter = (String)item.get("meter");
			Long funcid = (Long)item.get("funcid");
			try {
				{
					// 中间表的这个点
					JSONObject CriteriaInner = new JSONObject();
					CriteriaInner.put("building", building_old);
					CriteriaInner.put("meter", meter);
					CriteriaInner.put("funcid", funcid);
					
					JSONArray resultContentInner = QueryUtil.select(agent, database_name, "original_month_"+month, CriteriaInner);
					JSONArray InsertObjects = new JSONArray();
					for(int ii=0;ii<resultContentInner.size();ii++) {
						JSONObject itemInner = (JSONObject)resultContentInner.get(ii);
						
						// Each copy carries only meter, funcid, receivetime and data over from the
						// source row; any other fields are not copied.
						JSONObject InsertObject = new JSONObject();
						InsertObject.put("building", building_new);
						InsertObject.put("meter", meter);
						InsertObject.put("funcid", funcid);
						InsertObject.put("receivetime", itemInner.get("receivetime"));
						InsertObject.put("data", itemInner.get("data"));
						InsertObjects.add(InsertObject);
					}
					// All rows of one item go in a single batch; if the select or the insert
					// throws, the item is skipped after printing and the worker continues.
					QueryUtil.batch_insert(agent, database_name, "original_month", InsertObjects);
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

}
