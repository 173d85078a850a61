/*
 * Removes the points with funcid 209 and their computed data using several worker threads. main
 * selects all dy_pointlist rows and keeps those with funcid 209 in the static itemList. It then
 * starts thread_count delete_209_Thread workers that share one agent. It polls every millisecond
 * until none of them is alive, and then stops the agent. The workers take items through the
 * synchronized Pop.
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

public class delete_209
{
	/**
	 * The number of worker threads started; all of them share the single agent created in main.
	 */
	static int thread_count = 10;
	
	public static void main(String[] args) throws Exception
	{
		//组件ZILLION
		Configuration c = new Configuration();
		c.addResource(new FileInputStream(Constant.GetPath() + "/hbase-site.xml"));
		ZillionAgent agent = new ZillionAgent(c);
		agent.Start();
		String database_name = ConstantCE.database_name;
		JSONObject Criteria = new JSONObject();
		JSONArray resultContent = QueryUtil.select(agent, database_name, "dy_pointlist", Criteria);
		for(int i = 0 ; i < resultContent.size() ; i ++)
		{
			JSONObject item = (JSONObject) resultContent.get(i);
			Long funcid = (Long) item.get("funcid");
			// funcid is unboxed for the comparison against 209.
			if(funcid == 209)
			{
				// itemList is fully filled before any thread starts, so Pop never sees a partly
				// built list.
				itemList.add(item);
			}
		}
		//启动线程
		List<delete_209_Thread> threadList = new ArrayList<delete_209_Thread>();
		for(int index = 0 ; index < thread_count ; index ++)
		{
			delete_209_Thread thread = new delete_209_Thread(agent, database_name);
			thread.start();
			threadList.add(thread);
		}
		//等待结束
		boolean all_finish = true;
		// Sleeps 1 ms between scans. The scan stops at the first thread still alive, and the loop
		// exits once a full scan finds none alive.
		while(true)
		{	Thread.sleep(1);
			all_finish = true;
			//查看状态
			for(delete_209_Thread thread : threadList)
			{
				if(thread.isAlive())
				{	all_finish = false;
					break;
				}
			}
			//检查
			if(all_finish)
			{
				break;
			}
		}
		//关闭ZILLION
		agent.Stop();
		
		System.out.println();
	}
	
	/**
	 * itemList is the shared work queue, and rand picks which item leaves it next. Both are used
	 * only inside Pop.
	 */
	static List<JSONObject> itemList = new ArrayList<JSONObject>();
	static Random rand = new Random();
	/**
	 * Synchronized on the class so that concurrent workers never remove the same item. It returns
	 * null once the list is empty, and that null ends each worker's loop.
	 */
	public static synchronized JSONObject Pop()
	{
		JSONObject item = null;
		
		if(itemList.size() > 0)
		{
			//获取元素
			item = itemList.remove(rand.nextInt(itemList.size()));
			String building = (String) item.get("building");
			String meter = (String) item.get("meter");
			Long funcid = (Long) item.get("funcid");
			// The logged size is the count left after this removal.
			LogUtil.warn(building + "\t" + meter + "\t" + funcid + "\t" + itemList.size());
		}
		
		return item;
	}
}
