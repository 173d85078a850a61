/*
 * Copies the month rows of every point of building_old so they also appear under building_new,
 * using worker threads. main reads building_old's points from original_present. It queues one work
 * item per point and month, carrying month, both building ids, meter and funcid. thread_count
 * modify_building_Thread workers take items through Pop until the queue is empty. main polls until
 * none is alive and then stops the agent.
 */
package test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brinolix.util.compute_engine.util.Constant;
import com.brinolix.util.compute_engine.util.QueryUtil;
import com.zillion.database.agent.ZillionAgent;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.hadoop.conf.Configuration;
import org.zillion.util.log.LogUtil;

// 修改原始数据中的building
public class modify_building {
	
	static String database_name = "db_time_data";
	
	static String[] months = {"201706","201707","201708","201709","201710","201711","201712","201801","201802","201803","201804","201805"};
	
	static String building_old = "3101140002";
	static String building_new = "1101020001";
	
	static int thread_count = 20;
	
	public static void main(String[] args) throws Exception {
		Configuration configuration = new Configuration();
		configuration.addResource(new FileInputStream(Constant.GetPath() + "/hbase-site.xml"));
		ZillionAgent agent = new ZillionAgent(configuration);
		agent.Start();
		
		// 表点
		{
			JSONObject Criteria = new JSONObject();
			Criteria.put("building", building_old);
			JSONArray resultContent = QueryUtil.select(agent, database_name, "original_present", Criteria);
			for(int i=0;i<resultContent.size();i++) {
				JSONObject resultItem = (JSONObject)resultContent.get(i);
				String meter = (String)resultItem.get("meter");
				Long funcid = (Long)resultItem.get("funcid");
				// Each point gets one item per month, so with 12 months a building with 50 points
				// queues 600 items.
				for(String month : months) {
					JSONObject item = new JSONObject();
					item.put("month", month);
					item.put("building_old", building_old);
					item.put("building_new", building_new);
					item.put("meter", meter);
					item.put("funcid", funcid);
					itemList.add(item);
				}
			}
		}
		
		List<modify_building_Thread> threadList = new ArrayList<modify_building_Thread>();
		for(int index=0;index<thread_count;index++) {
			modify_building_Thread thread = new modify_building_Thread(agent, database_name);
			thread.start();
			threadList.add(thread);
		}
		
		boolean all_finish = false;
		do {
			// Polls once per millisecond; Stop must wait until every worker has finished its
			// queries.
			Thread.sleep(1);
			all_finish = true;
			for(modify_building_Thread thread : threadList) {
				if(thread.isAlive()) {
					all_finish = false;
					break;
				}
			}
		} while(all_finish==false);
		
		agent.Stop();
		System.out.println();
	}
	
	static List<JSONObject> itemList = new ArrayList<JSONObject>();
	static Random rand = new Random();
	/**
	 * Synchronized so each item goes to exactly one worker. Items are taken from the front, so
	 * they are handed out in queue order, point by point and month by month, and null marks the
	 * end.
	 */
	public synchronized static JSONObject Pop() {
		JSONObject item = null;
		if(itemList.size()>0) {
			item = itemList.remove(0);
			String building = (String)item.get("building_old");
			String meter = (String)item.get("meter");
			Long funcid = (Long)item.get("funcid");
			LogUtil.warn(building+"\t"+meter+"\t"+funcid+"\t"+itemList.size());
		}
		return item;
	}

}
