/*
 * Worker thread that deletes one popped point at a time until delete_209.Pop returns null. For
 * each point it deletes rows keyed on building, meter and funcid. It clears
 * fjd_0_metercomputetime, then fjd_0_near for the 10min, 15min, 1h and 1d periods within a fixed
 * data_time range, then all of fjd_0_computedetail, and finally the dy_pointlist row itself. It
 * logs the delete counts for fjd_0_near and fjd_0_computedetail. An exception for one point is
 * printed, and the loop moves on to the next point.
 */
package test;

import com.alibaba.fastjson.JSONObject;
import com.brinolix.util.compute_engine.util.QueryUtil;
import com.zillion.database.agent.ZillionAgent;

import java.text.SimpleDateFormat;

import org.zillion.util.log.LogUtil;

public class delete_209_Thread extends Thread
{
	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
	/**
	 * The agent is the one created in delete_209.main and is shared by all workers.
	 */
	ZillionAgent agent;
	String database_name;
	
	public delete_209_Thread(ZillionAgent agent, String database_name)
	{
		this.agent = agent;
		this.database_name = database_name;
	}
	
	@Override
	public void run()
	{
		// The loop has no other exit than a null from Pop, so a thread ends only when the shared
		// list is empty.
		while(true)
		{
			//Pop
			JSONObject item = delete_209.Pop();
			if(item == null)break;
			String building = (String) item.get("building");
			String meter = (String) item.get("meter");
			Long funcid = (Long) item.get("funcid");
			
			try
			{
				//table: fjd_0_metercomputetime
				{
					JSONObject CriteriaInner = new JSONObject();
					CriteriaInner.put("building", building);
					CriteriaInner.put("meter", meter);
					// These three fields identify the point in every table below.
					CriteriaInner.put("funcid", funcid);
					
					QueryUtil.delete(agent, database_name, "fjd_0_metercomputetime", CriteriaInner);
				}
				{
					//table: fjd_0_near
					{
						JSONObject CriteriaInner = new JSONObject();
						CriteriaInner.put("building", building);
						CriteriaInner.put("meter", meter);
						CriteriaInner.put("funcid", funcid);
						CriteriaInner.put("time_period", "10min");
						// The range is half-open. A row at 20171101000000 is deleted, while one at
						// 20180201000000 is kept.
						JSONObject rangeInner = new JSONObject();
						rangeInner.put("$gte", "20171101000000");
						rangeInner.put("$lt", "20180201000000");
						CriteriaInner.put("data_time", rangeInner);
						
						// delete returns the number of rows removed, and that count is logged with
						// the point's fields.
						long Count = QueryUtil.delete(agent, database_name, "fjd_0_near", CriteriaInner);
						LogUtil.warn("fjd_0_near\t" + building + "\t" + meter + "\t" + funcid + "\t" + Count);
					}
					{
						JSONObject CriteriaInner = new JSONObject();
						CriteriaInner.put("building", building);
						CriteriaInner.put("meter", meter);
						CriteriaInner.put("funcid", funcid);
						// The same range is repeated for each time_period, so four separate
						// deletes are made on fjd_0_near.
						CriteriaInner.put("time_period", "15min");
						JSONObject rangeInner = new JSONObject();
						rangeInner.put("$gte", "20171101000000");
						rangeInner.put("$lt", "20180201000000");
						CriteriaInner.put("data_time", rangeInner);
						
						long Count = QueryUtil.delete(agent, database_name, "fjd_0_near", CriteriaInner);
						LogUtil.warn("fjd_0_near\t" + building + "\t" + meter + "\t" + funcid + "\t" + Count);
					}
					{
						JSONObject CriteriaInner = new JSONObject();
						CriteriaInner.put("building", building);
						CriteriaInner.put("meter", meter);
						CriteriaInner.put("funcid", funcid);
						CriteriaInner.put("time_period", "1h");
						JSONObject rangeInner = new JSONObject();
						rangeInner.put("$gte", "20171101000000");
						rangeInner.put("$lt", "20180201000000");
						CriteriaInner.put("data_time", rangeInner);
						
						long Count = QueryUtil.delete(agent, database_name, "fjd_0_near", CriteriaInner);
						LogUtil.warn("fjd_0_near\t" + building + "\t" + meter + "\t" + funcid + "\t" + Count);
					}
					{
						JSONObject CriteriaInner = new JSONObject();
						CriteriaInner.put("building", building);
						CriteriaInner.put("meter", meter);
						CriteriaInner.put("funcid", funcid);
						CriteriaInner.put("time_period", "1d");
						JSONObject rangeInner = new JSONObject();
						rangeInner.put("$gte", "20171101000000");
						rangeInner.put("$lt", "20180201000000");
						CriteriaInner.put("data_time", rangeInner);
						
						long Count = QueryUtil.delete(agent, database_name, "fjd_0_near", CriteriaInner);
						LogUtil.warn("fjd_0_near\t" + building + "\t" + meter + "\t" + funcid + "\t" + Count);
					}
					{
						//table: fjd_0_computedetail
						JSONObject CriteriaInner = new JSONObject();
						CriteriaInner.put("building", building);
						CriteriaInner.put("meter", meter);
						CriteriaInner.put("funcid", funcid);
						
						// No data_time range is set here, so every fjd_0_computedetail row for the
						// point matches.
						long Count = QueryUtil.delete(agent, database_name, "fjd_0_computedetail", CriteriaInner);
						LogUtil.warn("fjd_0_computedetail\t" + building + "\t" + meter + "\t" + funcid + "\t" + Count);
					}
					{
						//table: dy_pointlist
						JSONObject CriteriaInner = new JSONObject();
						CriteriaInner.put("building", building);
						CriteriaInner.put("meter", meter);
						CriteriaInner.put("funcid", funcid);
						
						// The dy_pointlist row is deleted last, after its dependent rows in the
						// other tables.
						QueryUtil.delete(agent, database_name, "dy_pointlist", CriteriaInner);
					}
				}
			}
			catch(Exception e)
			{
				// The failing item is not put back, because Pop has already removed it from the
				// list. A failure partway through can leave the later tables for that point
				// untouched.
				e.printStackTrace();
			}
		}
	}
}
