/*
 * Deletes stored month data for each building listed in fjd_0_buildingcomputetime, using a pool of
 * worker threads. main connects the agent with hbase-site.xml and fills the shared itemList with
 * building ids. It then starts thread_count delete_instant_Thread workers, which drain the list
 * through Pop. It polls until no worker is alive and then stops the agent.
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

public class delete_instant {
	static int thread_count = 10;
	
	static String database_name = "db_time_data";
	
	static String[] months = {"201711", "201712", "201801", "201802"};
	
	public static void main(String[] args) throws Exception {
		Configuration configuration = new Configuration();
		configuration.addResource(new FileInputStream(Constant.GetPath() + "/hbase-site.xml"));
		ZillionAgent agent = new ZillionAgent(configuration);
		agent.Start();
		
		// 建筑
		{
			JSONObject Criteria = new JSONObject();
			// Empty criteria select every row of the table, so a building listed twice is queued
			// twice.
			JSONArray resultContent = QueryUtil.select(agent, database_name, "fjd_0_buildingcomputetime", Criteria);
			for(int i=0;i<resultContent.size();i++) {
				JSONObject item = (JSONObject)resultContent.get(i);
				String building = (String)item.get("building");
				itemList.add(building);
			}
		}
		
		List<delete_instant_Thread> threadList = new ArrayList<delete_instant_Thread>();
		for(int index=0;index<thread_count;index++) {
			delete_instant_Thread thread = new delete_instant_Thread(agent, database_name, months);
			thread.start();
			threadList.add(thread);
		}
		
		boolean all_finish = false;
		do {
			// Polls once per millisecond, because the agent must stay started until the last
			// worker returns; Stop runs only after this loop ends.
			Thread.sleep(1);
			all_finish = true;
			for(delete_instant_Thread thread : threadList) {
				if(thread.isAlive()) {
					all_finish = false;
					break;
				}
			}
		} while(all_finish==false);
		
		agent.Stop();
		System.out.println();
	}
	
	static List<String> itemList = new ArrayList<String>();
	static Random rand = new Random();
	/**
	 * Synchronized on the class so two workers never remove the same entry. It removes a random
	 * index and returns null once the list is empty, which is what ends each worker's loop.
	 */
	public synchronized static String Pop() {
		String item = null;
		if(itemList.size()>0) {
			item = itemList.remove(rand.nextInt(itemList.size()));
			LogUtil.warn(item+"\t"+itemList.size());
		}
		return item;
	}

}
