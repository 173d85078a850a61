/*
 * Converts the points whose funcid is 209 in the ConstantCE.database_name database from a
 * 15-minute period to a 10-minute period. main loads every row of dy_pointlist and queues those
 * with funcid 209. It starts thread_count modify_time_period_Thread workers, which pull points
 * through Pop. It waits until all workers have exited and then stops the agent.
 */
package test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brinolix.util.compute_engine.util.Constant;
import com.brinolix.util.compute_engine.util.ConstantCE;
import com.brinolix.util.compute_engine.util.QueryUtil;
import com.zillion.database.agent.ZillionAgent;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.hadoop.conf.Configuration;
import org.zillion.util.log.LogUtil;

// 修改点时间戳间距
public class modify_time_period {
	static int thread_count = 10;
	
	public static void main(String[] args) throws Exception {
		Configuration configuration = new Configuration();
		configuration.addResource(new FileInputStream(Constant.GetPath() + "/hbase-site.xml"));
		ZillionAgent agent = new ZillionAgent(configuration);
		agent.Start();
		
		String database_name = ConstantCE.database_name;
		
		// 点表
		{
			JSONObject Criteria = new JSONObject();
			JSONArray resultContent = QueryUtil.select(agent, database_name, "dy_pointlist", Criteria);
			for(int i=0;i<resultContent.size();i++) {
				JSONObject item = (JSONObject)resultContent.get(i);
				// The comparison unboxes funcid, so it compares values; a row without funcid
				// throws here and stops main before any worker starts.
				Long funcid = (Long)item.get("funcid");
				if(funcid==209) {
					// The whole point row is queued, and workers read only building, meter and
					// funcid from it.
					itemList.add(item);
				}
			}
		}
		
		List<modify_time_period_Thread> threadList = new ArrayList<modify_time_period_Thread>();
		for(int index=0;index<thread_count;index++) {
			modify_time_period_Thread thread = new modify_time_period_Thread(agent, database_name);
			thread.start();
			threadList.add(thread);
		}
		
		boolean all_finish = false;
		do {
			Thread.sleep(1);
			all_finish = true;
			for(modify_time_period_Thread thread : threadList) {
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
	 * Synchronized so no two workers receive the same point. A random index mixes the order, and
	 * null, returned once the list is empty, ends each worker.
	 */
	public synchronized static JSONObject Pop() {
		JSONObject item = null;
		if(itemList.size()>0) {
			item = itemList.remove(rand.nextInt(itemList.size()));
			String building = (String)item.get("building");
			String meter = (String)item.get("meter");
			Long funcid = (Long)item.get("funcid");
			LogUtil.warn(building+"\t"+meter+"\t"+funcid+"\t"+itemList.size());
		}
		return item;
	}

}
