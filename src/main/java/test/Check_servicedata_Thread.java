/*
 * Each worker builds its own four DAOs on the shared agent and takes meter items from
 * Check_servicedata.Pop until none remain. It runs two checks per item: meterdata and then
 * servicedata. meterdata resamples raw readings onto the 15-minute grid between time_from and
 * time_to, interpolating across short gaps, and reports grid times missing from the fjd_0 data.
 * servicedata reports continuous fjd_near intervals that have no 15-minute service record. Through
 * Match it also checks that the 1h and 1d service values equal the sums of the 15-minute values.
 * Each kind of mismatch produces one warn line with the first and last failing time.
 */
package test;

import com.alibaba.fastjson.JSONObject;
import com.brinolix.extend.dao_data.ImplDao_fjd_0;
import com.brinolix.extend.dao_data.ImplDao_fjd_near;
import com.brinolix.extend.dao_data.ImplDao_ori;
import com.brinolix.extend.dao_data.ImplDao_servicedata;
import com.brinolix.util.compute_engine.util.Constant;
import com.brinolix.util.compute_engine.util.DateUtil;
import com.brinolix.util.compute_engine.util.DoubleTimeObject;
import com.brinolix.util.compute_engine.util.DoubleTimeObject_fjd_near;
import com.zillion.database.agent.ZillionAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.zillion.util.log.LogUtil;

public class Check_servicedata_Thread extends Thread
{
	/**
	 * SimpleDateFormat is not thread-safe, so each thread holds its own instance for parsing and
	 * formatting.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
	ZillionAgent agent ;
	String database_name ;
	public Check_servicedata_Thread(ZillionAgent agent,
			String database_name)
	{
		super() ;
		this.agent = agent ;
		this.database_name = database_name ;
	}
	public void run()
	{
		// The DAOs are initialised once per thread, before the loop, against the shared agent and
		// database name.
		ImplDao_ori dao_ori = new ImplDao_ori() ;
		dao_ori.Initialize(agent, database_name) ;
		ImplDao_fjd_0 dao_fjd_0 = new ImplDao_fjd_0() ;
		dao_fjd_0.Initialize(agent, database_name) ;
		ImplDao_fjd_near dao_fjd_near = new ImplDao_fjd_near() ;
		dao_fjd_near.Initialize(agent, database_name) ;
		ImplDao_servicedata dao_servicedata = new ImplDao_servicedata() ;
		dao_servicedata.Initialize(agent, database_name) ;
		while(true)
		{
			JSONObject item  = Check_servicedata.Pop() ;
			if( item == null )
			{
				break ;
			}
			
			// An exception for one item is logged and the loop moves on to the next item instead
			// of ending the thread.
			try{
			
				meterdata(item,dao_ori,dao_fjd_0) ;
				servicedata(item,dao_fjd_near,dao_servicedata) ;
			}catch(Exception ex)
			{
				LogUtil.error(ex);
			}
		}
	}
	/**
	 * Raw data is read with a window widened by two periods on each side, then resampled onto
	 * every 15-minute grid time in [time_from, time_to). An exact sample is taken as is; otherwise
	 * the value is interpolated linearly between neighbours found within seek_period_count
	 * intervals. The resampled times are then looked up in fjd_0.
	 */
	private void meterdata(JSONObject item,ImplDao_ori dao_ori,ImplDao_fjd_0 dao_fjd_0) throws Exception
    {
    	String time_period = "15min" ;
		long interval = DateUtil.Instance().get_about(time_period);
    	int seek_period_count = 2 ;
    	
		Date timefrom = sdf.parse(Check_servicedata.time_from);
		Date timeto = sdf.parse(Check_servicedata.time_to);

		String building = (String)item.get("building") ;
		String meter = (String) item.get("meter") ;
		Long funcid = (Long) item.get("funcid") ;
		
		// The window is widened by seek_period_count periods on each side so that points just
		// outside time_from..time_to can serve as interpolation neighbours.
		List<DoubleTimeObject> dataList_ori = dao_ori.GetDataListGteLte(item,time_period, 
  				DateUtil.Instance().GetDate_offset(timefrom,time_period, -seek_period_count),
  				DateUtil.Instance().GetDate_offset(timeto, time_period, seek_period_count), true);
		List<DoubleTimeObject> dataList_fjd_0 = dao_fjd_0.GetDataListGteLte(item,time_period, 
  				timefrom,
  				timeto, 
  				false);

		List<DoubleTimeObject> inputDataList = dataList_ori ;
		
		// The scan resumes at index_tmp for each grid time, which gives a single forward pass only
		// because dataList_ori is expected in ascending time order.
		int index_tmp = 0 ;
		List<DoubleTimeObject> outputDataList = new ArrayList<DoubleTimeObject>() ;
		//按照timefrom\timeto的时间范围，尽可能填充
		for( Date tmpDate = timefrom ; tmpDate.compareTo(timeto) < 0 ; tmpDate = DateUtil.Instance().GetDate_offset(tmpDate, time_period, 1))
		{
			//tmpDate附近，寻找两点 data_before,data_after
			DoubleTimeObject data_best = null ;
			DoubleTimeObject data_before = null ;
			DoubleTimeObject data_after = null ;
			
			// Earlier points keep overwriting data_before, so it ends as the latest usable point
			// before tmpDate; the first later point ends the scan.
			for( int index_data = index_tmp ; index_data < inputDataList.size() ; index_data ++)
			{
				DoubleTimeObject data = inputDataList.get(index_data) ;
				if( data.data_time.getTime() == tmpDate.getTime() )
				{
					index_tmp = index_data ;
					data_best = data ;
					break ;
				}
				else if( data.data_time.getTime() < tmpDate.getTime() )
				{
					index_tmp = index_data ;
					// A point farther back than interval * seek_period_count still advances
					// index_tmp but is not used as data_before.
					if( tmpDate.getTime() - data.data_time.getTime() <= interval * seek_period_count )
					{
						data_before = data ;
					}
					continue ;
				}
				else if( data.data_time.getTime() > tmpDate.getTime() )
				{
					if( data.data_time.getTime() - tmpDate.getTime() <= interval * seek_period_count )
					{
						data_after = data ;
					}
					break ;
				}
			}
			// If there is neither an exact sample nor a neighbour on both sides, no output point
			// is made for tmpDate, so that time is not compared below.
			if( data_best != null )
			{
				DoubleTimeObject outputData = new DoubleTimeObject() ;
				outputData.data_time = tmpDate ;
				outputData.data_value = data_best.data_value ;
				outputDataList.add(outputData);
			}
			else if( data_before != null && data_after != null )
			{
				//计算data_value
				double data_value = data_before.data_value + (1.0*(tmpDate.getTime() - data_before.data_time.getTime())) / (data_after.data_time.getTime() - data_before.data_time.getTime()) * (data_after.data_value - data_before.data_value) ;
				DoubleTimeObject outputData = new DoubleTimeObject() ;
				outputData.data_time = tmpDate ;
				outputData.data_value = data_value ;
				outputDataList.add(outputData);
			}
		}
		
		//对比
		Date error_from = null ;
		Date error_to = null ;
		int index_des = 0 ;
		// For each output time, fjd_0 is searched forward from index_des for the same timestamp,
		// stopping at the first later one. Any unmatched time widens a single error range from the
		// first to the last such time, even if matched times lie in between.
		for( int index_out = 0 ; index_out < outputDataList.size() ; index_out ++)
		{
			DoubleTimeObject outputData = outputDataList.get(index_out) ;
			DoubleTimeObject fjd_0 = null ;
			for( int i = index_des ; i < dataList_fjd_0.size() ; i ++)
			{
				index_des = i ;
				DoubleTimeObject data = dataList_fjd_0.get(i) ;
				if( data.data_time.getTime() > outputData.data_time.getTime() )
				{
					break ;
				}
				else if( data.data_time.getTime() == outputData.data_time.getTime() )
				{
					fjd_0 = data ;
					break ;
				}
			}
			if( fjd_0 == null )
			{
				if( error_from == null )
				{
					error_from = outputData.data_time ;
				}
				error_to = outputData.data_time ;
			}
		}
		if( error_from != null )
		{
			Constant.warn(building+"\t"+meter+"\t"+funcid+"\tori!=meter\t"+sdf.format(error_from)+"\t"+sdf.format(error_to)) ;
		}
    }
	/**
	 * Finds fjd_near 15-minute points that have no matching 15-minute service record and reports
	 * their span. If any 15-minute service data exists, it then runs the hourly and daily sum
	 * checks over the range it covers.
	 */
	private void servicedata(JSONObject item,ImplDao_fjd_near dao_fjd_near,ImplDao_servicedata dao_servicedata) throws Exception
    {
		String building = (String)item.get("building") ;
		String meter = (String) item.get("meter") ;
		Long funcid = (Long) item.get("funcid") ;
		//1.fjd vs servicedata(time_period)
		List<DoubleTimeObject_fjd_near> dataList_fjd = dao_fjd_near.GetDataListGteLte_fjd_near(item,"15min", 
				sdf.parse(Check_servicedata.time_from),
				sdf.parse(Check_servicedata.time_to), 
				true);
		List<DoubleTimeObject> dataList_servicedata_15min = dao_servicedata.GetDataListGteLte(item,"15min", 
				sdf.parse(Check_servicedata.time_from),
				sdf.parse(Check_servicedata.time_to), 
				false);
		Date error_from = null ;
		Date error_to = null ;
		int index_des = 0 ;
		//fjd必须连续
		for( int index_fjd = 0  ; index_fjd < dataList_fjd.size() - 1 ; index_fjd ++)
		{
			DoubleTimeObject_fjd_near data = dataList_fjd.get(index_fjd) ;
			DoubleTimeObject_fjd_near data_next = dataList_fjd.get(index_fjd+1) ;
			if( data_next.data_time.getTime() - data.data_time.getTime() == 15 * 60 * 1000)
			{
				DoubleTimeObject data_servicedata = null ;
				// This uses the same forward scan as meterdata; index_des resumes where the
				// previous search stopped, which relies on ascending time order.
				for( int i = index_des ; i < dataList_servicedata_15min.size() ; i ++)
				{
					index_des = i ;
					DoubleTimeObject servicedata = dataList_servicedata_15min.get(i) ;
					if( servicedata.data_time.getTime() > data.data_time.getTime() )
					{
						break ;
					}
					else if( servicedata.data_time.getTime() == data.data_time.getTime() )
					{
						data_servicedata = servicedata ;
						break ;
					}
				}
				if( data_servicedata == null )
				{
					if( error_from == null )
					{
						error_from = data.data_time ;
					}
					error_to = data.data_time ;
				}
			}
		}
		if( error_from != null )
		{
			Constant.warn(building+"\t"+meter+"\t"+funcid+"\tmeter!=service\t"+sdf.format(error_from)+"\t"+sdf.format(error_to)) ;
		}
			
		//检查stat_1h、stat_1d是否等于15min数据的累加
		boolean check_stat = true ;
		if( check_stat )
		{
			List<DoubleTimeObject> dataList_servicedata_1h = dao_servicedata.GetDataListGteLte(item,"1h", 
					sdf.parse(Check_servicedata.time_from),
					sdf.parse(Check_servicedata.time_to), 
					false);
			List<DoubleTimeObject> dataList_servicedata_1d = dao_servicedata.GetDataListGteLte(item,"1d", 
					sdf.parse(Check_servicedata.time_from),
					sdf.parse(Check_servicedata.time_to), 
					false);
			// The bucket range runs from the floor of the first 15-minute record to the floor of
			// the last. For example, records from 00:15 to 23:45 on one day give hour buckets
			// 00:00 to 23:00 and one day bucket.
			if( dataList_servicedata_15min.size() > 0 )
			{
				DoubleTimeObject data_first = dataList_servicedata_15min.get(0);
				DoubleTimeObject data_final = dataList_servicedata_15min.get(dataList_servicedata_15min.size()-1) ;
				
				Date time_from_1h = DateUtil.Instance().get_floor(data_first.data_time, "1h") ;
				Date time_to_1h = DateUtil.Instance().get_floor(data_final.data_time, "1h") ;
				Date time_from_1d = DateUtil.Instance().get_floor(data_first.data_time, "1d") ;
				Date time_to_1d = DateUtil.Instance().get_floor(data_final.data_time, "1d") ;
				
				Match(building,meter,funcid,"1h",
						time_from_1h,time_to_1h, 
						dataList_servicedata_15min, dataList_servicedata_1h) ;
				Match(building,meter,funcid,"1d",
						time_from_1d,time_to_1d, 
						dataList_servicedata_15min, dataList_servicedata_1d) ;
			}
		}
    }
	
	/**
	 * Walks buckets from time_from to time_to inclusive, stepping by interval. For each bucket it
	 * sums the src values in [time_tmp, time_tmp+interval) and compares the sum with the des value
	 * stamped exactly at time_tmp. Failing buckets are merged into one reported range.
	 */
	private void Match(String building,String meter,Long funcid,
			String time_period,
			Date time_from,Date time_to,
			List<DoubleTimeObject> dataList_servicedata_src,List<DoubleTimeObject> dataList_servicedata_des)
	{
		//src在每个time_period区间内的累加 vs des
		long interval = DateUtil.Instance().get_about(time_period) ;
		Date error_from = null ;
		Date error_to = null ;
		int index_src=0 ,index_des=0 ;
		for( Date time_tmp = time_from; time_tmp.getTime() <= time_to.getTime() ; )
		{
			Date time_tmp_next = new Date(time_tmp.getTime()+interval) ;
			//寻找指定范围的点
			List<DoubleTimeObject> dataList_tmp = new ArrayList<DoubleTimeObject>() ;
			// The scan stops at the first point at or beyond the next bucket without consuming it,
			// so that point becomes the start of the next bucket. Points before time_tmp are
			// skipped.
			for( int i = index_src ; i < dataList_servicedata_src.size() ; i ++)
			{
				index_src = i ;
				DoubleTimeObject data = dataList_servicedata_src.get(i) ;
				if( data.data_time.getTime() >= time_tmp_next.getTime() )
				{
					break ;
				}
				else if( data.data_time.getTime() >= time_tmp.getTime() )
				{
					dataList_tmp.add(data) ;
				}
			}
			
			DoubleTimeObject data_des = null ;
			for( int i = index_des ; i <dataList_servicedata_des.size() ; i ++)
			{
				index_des = i ;
				DoubleTimeObject data = dataList_servicedata_des.get(i) ;
				if( data.data_time.getTime() > time_tmp.getTime() )
				{
					break ;
				}
				else if( data.data_time.getTime() == time_tmp.getTime() )
				{
					data_des = data ;
					break ;
				}
			}
			
			// A bucket with no src points is never flagged, even when des has a value there. For
			// example, values 1.0, 2.0, 3.0 and 4.0 need a des value within 0.001 of 10.0, and a
			// missing des value also counts as an error.
			if( dataList_tmp.size() > 0 )
			{
				//计算累加
				double sum = 0.0 ;
				for( DoubleTimeObject data : dataList_tmp )
				{
					sum += data.data_value ;
				}
				if( data_des == null || Math.abs(data_des.data_value-sum) >= 0.001 )
				{
					if( error_from == null )
					{
						error_from = time_tmp ;
					}
					error_to = time_tmp ;
				}
			}
			time_tmp = time_tmp_next ;
		}
		if( error_from != null )
		{
			Constant.warn(building+"\t"+meter+"\t"+funcid+"\t"+time_period+"\t"+sdf.format(error_from)+"\t"+sdf.format(error_to)) ;
		}
	}
}
