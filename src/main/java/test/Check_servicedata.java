/*
 * Connects to the Zillion database agent through hbase-site.xml and loads the dy_pointlist rows of
 * one building. It keeps the rows whose funcid is 0 in the shared static itemList. It then starts
 * thread_count worker threads that drain that list through the synchronized Pop. The main thread
 * polls until no worker is alive and then stops the agent. The list must be filled before the
 * workers start, because a worker exits as soon as Pop returns null. Every worker reads time_from
 * and time_to as its check window.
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

public class Check_servicedata
{
	static int thread_count = 1 ;
	public static String time_from="20171101000000" ;
	public static String time_to="20171201000000" ;
	public static void main(String[] args) throws Exception
	{
		Configuration configuration = new Configuration() ;
		configuration.addResource(new FileInputStream(Constant.GetPath()+"/hbase-site.xml")) ;
		ZillionAgent agent = new ZillionAgent(configuration) ;
		agent.Start() ;
		
		String database_name = ConstantCE.database_name ;
		
		JSONObject Criteria = new JSONObject() ;
		Criteria.put("building", "1101070037") ;
		JSONArray resultContent = QueryUtil.select(agent, database_name, "dy_pointlist", Criteria) ;
		for( int i = 0 ; i < resultContent.size() ; i ++)
		{
			JSONObject item = (JSONObject)resultContent.get(i) ;
			// Only rows whose funcid equals 0 are queued; the comparison unboxes the Long, so
			// every row must carry a funcid.
			Long funcid = (Long)item.get("funcid") ;
			if( funcid != 0 )
			{
				continue ;
			}
			itemList.add(item) ;
		}
		
		List<Check_servicedata_Thread> threadList = new ArrayList<Check_servicedata_Thread>() ;
		for( int i = 0 ; i < thread_count ; i ++)
		{
			Check_servicedata_Thread thread = new Check_servicedata_Thread(agent,database_name) ;
			thread.start() ;
			threadList.add(thread) ;
		}
		
		
		// The main thread sleeps 1 ms per round and leaves only when a full pass finds every
		// thread in threadList no longer alive.
		while(true)
		{
			Thread.sleep(1) ;
			boolean all_finish = true ;
			for( Check_servicedata_Thread thread : threadList)
			{
				if(thread.isAlive())
				{
					all_finish = false ;
					break ;
				}
			}
			if( all_finish )
			{
				break ;
			}
		}
		agent.Stop() ;
		
		System.out.println() ;
	}
	
	/**
	 * itemList is written by main before any worker starts; after that it is touched only through
	 * Pop.
	 */
	static List<JSONObject> itemList = new ArrayList<JSONObject>() ;
	static Random rand = new Random() ;
	/**
	 * Pop is synchronized on the class, so concurrent workers each take a different item from the
	 * head. It returns null once the list is empty, and that null is the workers' signal to stop.
	 */
	public static synchronized JSONObject Pop()
	{
		JSONObject item = null ;
		if( itemList.size() > 0 )
		{
			item = itemList.remove(0) ;
		}
		return item ;
	}
}
