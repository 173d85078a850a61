/*
 * Worker for delete_instant: each thread repeatedly takes a building from delete_instant.Pop and
 * runs Process on it until Pop returns null. Process reads the building's points from
 * original_present and keeps the meters whose funcid is in a fixed set. It then deletes those
 * points' rows from one original_month_<month> table per entry in months. An exception in one
 * building is printed and the thread moves on to the next building.
 */
package test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brinolix.util.compute_engine.util.QueryUtil;
import com.zillion.database.agent.ZillionAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zillion.util.log.LogUtil;

public class delete_instant_Thread extends Thread {
	
	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");	
	
	ZillionAgent agent;
	String database_name;
	String[] months;
	/**
	 * All workers receive the same agent and months array; nothing in this class writes to either.
	 */
	public delete_instant_Thread(ZillionAgent agent, String database_name, String[] months) {
		this.agent = agent;
		this.database_name = database_name;
		this.months = months;
	}

	public void run() {
		while(true) {
			String item = delete_instant.Pop();
			if(item==null) break;
			
			String building = item;
			try {
				this.Process(building);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	void Process(String building) throws Exception {
		// Each meter maps to every matching funcid seen for it, and a meter appears only if at
		// least one of its funcids passes the filter below.
		Map<String, List<Long>> funcidListMap = new HashMap<String, List<Long>>();  //meter -> funcid
		
		// 点表
		{
			JSONObject Criteria = new JSONObject();
			Criteria.put("building", building);
			JSONArray resultContent = QueryUtil.select(agent, database_name, "original_present", Criteria);
			for(int i=0;i<resultContent.size();i++) {
				JSONObject content = (JSONObject)resultContent.get(i);
				String meter = (String)content.get("meter");
				Long funcid = (Long)content.get("funcid");
				// The set holds base codes plus the same codes offset by 10000000 and 20000000.
				// funcid is unboxed for each comparison, so a row without funcid throws and ends
				// Process for this building.
				if(	funcid==4||funcid==5||funcid==6||funcid==11||funcid==12||funcid==13||
					funcid==18||funcid==19||funcid==20||funcid==21||funcid==22||funcid==23||funcid==24||funcid==25||funcid==26||
					funcid==27||funcid==28||funcid==29||funcid==33||
					funcid==308||funcid==316||funcid==2091||funcid==2092||funcid==2092 ||
					funcid==10000004||funcid==10000005||funcid==10000006||funcid==10000011||funcid==10000012||funcid==10000013||
					funcid==10000018||funcid==10000019||funcid==10000020||funcid==10000021||funcid==10000022||funcid==10000023||funcid==10000024||funcid==10000025||funcid==10000026||
					funcid==10000027||funcid==10000028||funcid==10000029||funcid==10000033||
					funcid==10000308||funcid==10000316||funcid==10002091||funcid==10002092||funcid==10002092 ||
					funcid==20000004||funcid==20000005||funcid==20000006||funcid==20000011||funcid==20000012||funcid==20000013||
					funcid==20000018||funcid==20000019||funcid==20000020||funcid==20000021||funcid==20000022||funcid==20000023||funcid==20000024||funcid==20000025||funcid==20000026||
					funcid==20000027||funcid==20000028||funcid==20000029||funcid==20000033||
					funcid==20000308||funcid==20000316||funcid==20002091||funcid==20002092||funcid==20002092
				) {
					if(funcidListMap.containsKey(meter)==false) {
						funcidListMap.put(meter, new ArrayList<Long>());
					}
					funcidListMap.get(meter).add(funcid);
				}
			}
		}
		
		// Sorting the meters gives each building a fixed order of deletes and log lines.
		String[] meter_array = funcidListMap.keySet().toArray(new String[]{});
		Arrays.sort(meter_array);
		for(String meter : meter_array) {
			List<Long> funcidList = funcidListMap.get(meter);
			long count_delete = 0;
			for(Long funcid : funcidList) {
				for(String month : months) {
					JSONObject CriteriaInner = new JSONObject();
					CriteriaInner.put("building", building);
					CriteriaInner.put("meter", meter);
					CriteriaInner.put("funcid", funcid);
					// Example: a meter with 2 matching funcids and 4 entries in months yields 8
					// delete calls, and count_delete adds up the counts they return.
					count_delete += QueryUtil.delete(agent, database_name, "original_month_"+month, CriteriaInner);
				}
			}
			LogUtil.warn(building+"\t"+meter+"\tfuncid:"+funcidList.size()+"\tdelete:"+count_delete);
		}
	}

}
