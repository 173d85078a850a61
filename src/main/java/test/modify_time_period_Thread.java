/*
 * Worker for modify_time_period: for each point taken from Pop it first sets collect_cycle to
 * 10min in dy_pointlist. It then floors next_data_time in fjd_0_metercomputetime to a ten-minute
 * boundary. Finally it rewrites the point's 15min rows in fjd_0_near within a fixed data_time
 * window as 10min rows. The three steps share one try, so an exception skips the remaining steps
 * for that point only.
 */
package test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brinolix.util.compute_engine.util.QueryUtil;
import com.zillion.database.agent.ZillionAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

public class modify_time_period_Thread extends Thread {
	
	/**
	 * Each worker owns its formatter, because SimpleDateFormat instances are not safe to share
	 * across threads.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");	
	
	ZillionAgent agent;
	String database_name;
	public modify_time_period_Thread(ZillionAgent agent, String database_name) {
		this.agent = agent;
		this.database_name = database_name;
	}

	public void run() {
		while(true) {
			JSONObject item = modify_time_period.Pop();
			if(item==null) break;
			
			String building = (String)item.get("building");
			String meter = (String)item.get("meter");
			Long funcid = (Long)item.get("funcid");
			try {
				{
					// 点表
					JSONObject CriteriaInner = new JSONObject();
					CriteriaInner.put("building", building);
					CriteriaInner.put("meter", meter);
					CriteriaInner.put("funcid", funcid);
					
					JSONObject SetInner = new JSONObject();
					SetInner.put("collect_cycle", "10min");
					
					QueryUtil.update(agent, database_name, "dy_pointlist", CriteriaInner, SetInner);
				}
				
				{
					// 计算进程时间
					JSONObject CriteriaInner = new JSONObject();
					CriteriaInner.put("building", building);
					CriteriaInner.put("meter", meter);
					CriteriaInner.put("funcid", funcid);
					
					JSONArray resultContentInner = QueryUtil.select(agent, database_name, "fjd_0_metercomputetime", CriteriaInner);
					// Only the first matching row is adjusted, and a point with no row is left
					// alone.
					if(resultContentInner!=null&&resultContentInner.size()>0) {
						JSONObject itemInner = (JSONObject)resultContentInner.get(0);
						String next_data_time = (String)itemInner.get("next_data_time");
						
						Date date_old = sdf.parse(next_data_time);
						// Integer division floors the epoch milliseconds to a multiple of 600000;
						// for example 1,234,567 becomes 1,200,000. A time that is already aligned
						// stays the same, so no update is sent for it.
						Date date_new = new Date(date_old.getTime()/(long)(1000*60*10)*(long)(1000*60*10));
						if(date_new.getTime()!=date_old.getTime()) {
							JSONObject SetInner = new JSONObject();
							SetInner.put("next_data_time", sdf.format(date_new));
							QueryUtil.update(agent, database_name, "fjd_0_metercomputetime", CriteriaInner, SetInner);
						}
					}
				}
				
				{
					// 中间表这个点
					JSONObject CriteriaInner = new JSONObject();
					CriteriaInner.put("building", building);
					CriteriaInner.put("meter", meter);
					CriteriaInner.put("funcid", funcid);
					// The same criteria object serves the select and the later delete, so both
					// cover exactly this point's 15min rows in the window.
					CriteriaInner.put("time_period", "15min");
					
					JSONObject rangeInner = new JSONObject();
					rangeInner.put("$gte", "20171101000000");
					// The window is half-open: $gte includes its bound and $lt excludes its bound.
					rangeInner.put("$lt", "20180101000000");
					CriteriaInner.put("data_time", rangeInner);
					
					JSONArray resultContentInner = QueryUtil.select(agent, database_name, "fjd_0_near", CriteriaInner);
					JSONArray InsertObjects = new JSONArray();
					boolean converted = true;
					for(int ii=0;ii<resultContentInner.size();ii++) {
						JSONObject itemInner = (JSONObject)resultContentInner.get(ii);
						try {
							Date data_time = sdf.parse((String)itemInner.get("data_time"));
							Double data_value = (Double)itemInner.get("data_value");
							
							Date data_time1 = null;
							Double data_value1 = null;
							if(ii>0) {
								JSONObject itemInnerLast = (JSONObject)resultContentInner.get(ii-1);
								Date data_timeLast = sdf.parse((String)itemInnerLast.get("data_time"));
								Double data_valueLast = (Double)itemInnerLast.get("data_value");
								// The previous row in result order is used for interpolation only
								// when it lies exactly 15 minutes earlier; otherwise the row is
								// copied only if it is aligned.
								if((data_time.getTime()-data_timeLast.getTime())==(long)(1000*60*15)) {
									// 要连的上
									data_time1 = data_timeLast;
									data_value1 = data_valueLast;
								}
							}
							
							if(data_time1!=null) {
								Date data_time_10min;
								Double data_value_10min;
								// For samples at :00, :15, :30 and :45 in epoch time, a sample at
								// :00 or :30 sits on a 10-minute mark. The point 10 minutes
								// earlier (:50 or :20) lies one third of the way from the previous
								// sample, giving (v + 2·v1)/3.
								if(data_time.getTime()%(1000*60*10)==0) {
									data_time_10min = new Date(data_time.getTime()-(long)(1000*60*10));
									data_value_10min = (data_value*1+data_value1*2)/3;
								} else {
									// At :15 or :45 the previous sample is at :00 or :30. The new
									// point lies 10 minutes after that sample (:10 or :40), two
									// thirds of the way along, giving (2·v + v1)/3.
									data_time_10min = new Date(data_time1.getTime()+(long)(1000*60*10));
									data_value_10min = (data_value*2+data_value1*1)/3;
								}
								
								JSONObject InsertObject = new JSONObject();
								InsertObject.put("building", building);
								InsertObject.put("meter", meter);
								InsertObject.put("funcid", funcid);
								InsertObject.put("time_period", "10min");
								InsertObject.put("data_time", sdf.format(data_time_10min));
								InsertObject.put("data_value", data_value_10min);
								InsertObject.put("data_flag", 0L);
								InsertObjects.add(InsertObject);
							}
							// An aligned sample is also copied unchanged, so an unbroken run of
							// samples fills every 10-minute slot, such as :00, :10, :20, :30, :40
							// and :50.
							if(data_time.getTime()%(1000*60*10)==0) {
								JSONObject InsertObject = new JSONObject();
								InsertObject.put("building", building);
								InsertObject.put("meter", meter);
								InsertObject.put("funcid", funcid);
								InsertObject.put("time_period", "10min");
								InsertObject.put("data_time", itemInner.get("data_time"));
								InsertObject.put("data_value", itemInner.get("data_value"));
								InsertObject.put("data_flag", 0L);
								InsertObjects.add(InsertObject);
							}
						} catch(Exception e) {
							// A row that fails to parse or lacks a value marks the point as not
							// converted, but the rows built from the other samples are still
							// inserted.
							converted = false;
							e.printStackTrace();
						}
					}
					
					// New rows are inserted before the delete. The delete criteria match only
					// 15min rows in the window, so the inserted 10min rows stay. When a row could
					// not be converted, the 15min rows are kept.
					if(InsertObjects.size()>0) {
						QueryUtil.batch_insert(agent, database_name, "fjd_0_near", InsertObjects);
					}
					// 删除原来的
					if(converted) {
						QueryUtil.delete(agent, database_name, "fjd_0_near", CriteriaInner);
					}
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

}
