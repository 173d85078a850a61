/*
 * Reads one meter's values over a time range from four tables, fjd_0_near to fjd_3_near, and
 * merges them into a single list ordered by time. When ConstantCE.time_period_seperate is set, the
 * time period becomes a table-name suffix instead of a criterion. Each row becomes a
 * DoubleTimeObject, or a DoubleTimeObject_fjd_near that also carries data_flag when
 * return_fjd_near is true.
 */
package com.brinolix.util.compute_engine.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zillion.database.agent.IZillionAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class QueryUtil_fjd {
	public static List<DoubleTimeObject> get_fjd_merge(IZillionAgent agent,String database_name,String building,String meter,long funcid,String time_period,String query_time_from,String query_time_to,boolean GteLte,boolean return_fjd_near) throws Exception {
		// data_time is stored as a 14-digit yyyyMMddHHmmss string and parsed with this pattern.
		SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMddHHmmss");
		
		List<List<DoubleTimeObject>> dataListList=new ArrayList<List<DoubleTimeObject>>();
		
		JSONObject Criteria=new JSONObject();
		Criteria.put("building", building);
		Criteria.put("meter", meter);
		Criteria.put("funcid", funcid);
		if(!ConstantCE.time_period_seperate){
			Criteria.put("time_period", time_period);
		}
		JSONObject range=new JSONObject();		
		range.put("$gte", query_time_from);
		// With GteLte set, query_time_to is inclusive; otherwise the range is half-open, from
		// inclusive to exclusive.
		if(GteLte){			
			range.put("$lte", query_time_to);
		}
		else{
			range.put("$lt", query_time_to);
		}		
		Criteria.put("data_time", range);
		int fjd_count=4;
		// The same Criteria object is reused for all four selects; only the table name changes.
		for(int i=0;i<fjd_count;i++){
			String table_name_query;
			if(ConstantCE.time_period_seperate){
				table_name_query="fjd_"+i+"_near_"+time_period;
			}
			else{
				table_name_query="fjd_"+i+"_near";
			}
			JSONArray resultContent = QueryUtil.select(agent,database_name,table_name_query,Criteria);
			List<DoubleTimeObject> dataList = new ArrayList<DoubleTimeObject>();
			
			for(int j=0;j<resultContent.size();j++){
				JSONObject computelog = (JSONObject)resultContent.get(j);
				DoubleTimeObject data;
				if(return_fjd_near){
					DoubleTimeObject_fjd_near data_fjd_near=new DoubleTimeObject_fjd_near();
					data_fjd_near.data_flag=(Long) computelog.get("data_flag");
					data=data_fjd_near;
				}
				else{
					data=new DoubleTimeObject();
				}
				data.data_time=sdf.parse((String) computelog.get("data_time"));
				data.data_value=(Double) computelog.get("data_value");
				
				dataList.add(data);
			}
			dataListList.add(dataList);
		}
		// The lists stay in table order i, so on equal times merge_fjd takes the row from the
		// highest-numbered table.
		return merge_fjd(dataListList);
	}

	// Merges the time-sorted lists; for equal times the entry from the last list wins
	private static List<DoubleTimeObject> merge_fjd(List<List<DoubleTimeObject>> dataListList) {
		List<DoubleTimeObject> result=new ArrayList<DoubleTimeObject>();
		
		// indexs[i] is the position of the next unread element in list i; the loop ends once every
		// list is exhausted and min_time stays null.
		int[] indexs=new int[dataListList.size()];
		while(true){
			Date min_time=null;
			List<Integer> indexList=new ArrayList<Integer>();
			
			for(int i=0;i<indexs.length;i++){
				List<DoubleTimeObject> dataList=dataListList.get(i);
				if(indexs[i]<dataList.size()){
					DoubleTimeObject data=dataList.get(indexs[i]);
					if(min_time==null){
						min_time=data.data_time;
						indexList.clear();
						indexList.add(i);
					}
					else{
						int cmp=min_time.compareTo(data.data_time);
						if(cmp>0){
							min_time=data.data_time;
							indexList.clear();
							indexList.add(i);
						}
						else if(cmp==0){
							indexList.add(i);
						}
					}
				}
			}
			
			if(min_time==null){
				break;
			}
			
			// Of the heads tied at min_time, only the one from the last list is emitted, and all
			// tied heads advance so each time appears once. For example, with list 0 holding
			// [t1,t3] and list 2 holding [t1,t2], it emits list 2's t1, then t2, then list 0's t3.
			int index_last=indexList.get(indexList.size()-1);
			result.add(dataListList.get(index_last).get(indexs[index_last]));
			
			for(int i:indexList){
				indexs[i]++;
			}
		}
		return result;
	}	
}
