/*
 * Caches time-series points per input_sign and time_period, keeping beside each point list a list
 * of TimeSpan ranges already covered. SetData and PutData mark a range as covered and insert the
 * given points; GetData asks DateUtil.Merge which parts of a requested range are missing, fetches
 * only those through the DAO named by dao_type, stores them, and returns the cached points inside
 * the range. With ConstantCE.high_density_enable set, periods finer than 15min or 1h may be served
 * by reading coarser data and splitting it with sub_cycle. The two outer maps always gain keys
 * together, so each span list has a matching point list.
 */
package com.brinolix.util.compute_engine.core;

import com.alibaba.fastjson.JSONObject;
import com.brinolix.util.compute_engine.util.ConstantCE;
import com.brinolix.util.compute_engine.util.DateUtil;
import com.brinolix.util.compute_engine.util.DoubleTimeObject;
import com.brinolix.util.compute_engine.util.InsertUtil;
import com.brinolix.util.compute_engine.util.TimeSpan;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataCache {

	/**
	 * Outer key input_sign, inner key time_period; the spans mark which ranges DataListMapMap
	 * already holds for that pair.
	 */
	private Map<String, Map<String, List<TimeSpan>>> TimeSpanListMapMap = new HashMap<String, Map<String, List<TimeSpan>>>();
	private Map<String, Map<String, List<DoubleTimeObject>>> DataListMapMap = new HashMap<String, Map<String, List<DoubleTimeObject>>>();

	// dataListInner是对象列表
	public void SetData(String input_sign, Date timefrom, Date timeto,
			List dataListInner, String time_period) {
		if (!TimeSpanListMapMap.containsKey(input_sign)) {
			TimeSpanListMapMap.put(input_sign,
					new HashMap<String, List<TimeSpan>>());
			DataListMapMap.put(input_sign,
					new HashMap<String, List<DoubleTimeObject>>());
		}
		Map<String, List<TimeSpan>> TimeSpanListMap = TimeSpanListMapMap
				.get(input_sign);
		Map<String, List<DoubleTimeObject>> DataListMap = DataListMapMap
				.get(input_sign);

		if (!TimeSpanListMap.containsKey(time_period)) {
			TimeSpanListMap.put(time_period, new ArrayList<TimeSpan>());
			DataListMap.put(time_period, new ArrayList<DoubleTimeObject>());
		}
		List<TimeSpan> TimeSpanList = TimeSpanListMap.get(time_period);
		List<DoubleTimeObject> DataList = DataListMap.get(time_period);

		DateUtil.Instance().Merge(TimeSpanList, timefrom, timeto, time_period);

		// Elements of dataListInner that are not DoubleTimeObject are skipped.
		InsertDataList(DataList, dataListInner);

	}



	// 返回DoubleTimeObject对象的List
	@SuppressWarnings("unchecked")
	public List<DoubleTimeObject> GetData(String input_sign, String dao_type,
			JSONObject dao_key, String time_period, Date timefrom, Date timeto)
			throws Exception {
		if (!TimeSpanListMapMap.containsKey(input_sign)) {
			TimeSpanListMapMap.put(input_sign,
					new HashMap<String, List<TimeSpan>>());
			DataListMapMap.put(input_sign,
					new HashMap<String, List<DoubleTimeObject>>());
		}
		Map<String, List<TimeSpan>> TimeSpanListMap = TimeSpanListMapMap
				.get(input_sign);
		Map<String, List<DoubleTimeObject>> DataListMap = DataListMapMap
				.get(input_sign);

		if (!TimeSpanListMap.containsKey(time_period)) {
			TimeSpanListMap.put(time_period, new ArrayList<TimeSpan>());
			DataListMap.put(time_period, new ArrayList<DoubleTimeObject>());
		}
		List<TimeSpan> TimeSpanList = TimeSpanListMap.get(time_period);
		List<DoubleTimeObject> DataList = DataListMap.get(time_period);

		// Merge returns only the parts of the range not yet cached, so only those are queried; the
		// range is recorded as cached once they have all been read.
		List<TimeSpan> intervalList = DateUtil.Instance().Merge(new ArrayList<TimeSpan>(TimeSpanList),
				timefrom, timeto, time_period);



		for (int i = 0; i < intervalList.size(); i++) {
			TimeSpan intervalInner = intervalList.get(i);


			// interval_real is compared against the 15min and 1h intervals to decide which coarser
			// reads and splits apply.
			long interval_real=DateUtil.Instance().get_about(time_period);
			long interval_15min=DateUtil.Instance().get_about("15min");
			long interval_1h=DateUtil.Instance().get_about("1h");

			String time_period_query = time_period;


			// For servicedata finer than 15min the first query already reads 15min data, and the
			// result is split below.
			if(ConstantCE.high_density_enable)
			{
				if(dao_type.equals("servicedata"))
				{
					if(interval_real<interval_15min)
					time_period_query = "15min";
				}
			}



			// An unregistered dao_type makes Get return null, so this call throws
			// NullPointerException.
			List<DoubleTimeObject> dataListInner = Dao_dataManager.Instance()
					.Get(dao_type).GetDataListGteLte(dao_key, time_period_query, intervalInner.timefrom,
							intervalInner.timeto, true);

			if(ConstantCE.high_density_enable)
			{
				if(dao_type.equals("servicedata"))
				{
					if(interval_real<interval_15min)
					{
						dataListInner=sub_cycle(dataListInner,interval_15min,interval_real);
					}
				}
			}



			// Fallbacks run only on an empty result: servicedata below 1h retries at 1h;
			// energydata and objectdata try 15min when finer than 15min, then 1h when finer than
			// 1h and still empty.
			if(ConstantCE.high_density_enable)
			{
				//判断数据是否获取到
				if(dao_type.equals("servicedata"))
				{
					if(interval_real<interval_1h)
					{
						if(dataListInner.size()==0)
						{
							dataListInner = Dao_dataManager.Instance()
									.Get(dao_type).GetDataListGteLte(dao_key, "1h", intervalInner.timefrom,
											intervalInner.timeto, true);
							dataListInner=sub_cycle(dataListInner,interval_1h,interval_real);
						}
					}
				}

				if((dao_type.equals("energydata"))||(dao_type.equals("objectdata")))
				{
					if(interval_real<interval_15min)
					{
						if(dataListInner.size()==0)
						{
							dataListInner = Dao_dataManager.Instance()
									.Get(dao_type).GetDataListGteLte(dao_key, "15min", intervalInner.timefrom,
											intervalInner.timeto, true);
							dataListInner=sub_cycle(dataListInner,interval_15min,interval_real);
						}
					}
				}

				if((dao_type.equals("energydata"))||(dao_type.equals("objectdata")))
				{
					if(interval_real<interval_1h)
					{
						if(dataListInner.size()==0)
						{
							dataListInner = Dao_dataManager.Instance()
									.Get(dao_type).GetDataListGteLte(dao_key, "1h", intervalInner.timefrom,
											intervalInner.timeto, true);
							dataListInner=sub_cycle(dataListInner,interval_1h,interval_real);
						}
					}
				}
			}

			InsertDataList(DataList, dataListInner);
		}
		// The copy passed to Merge above left TimeSpanList unchanged, so the range is recorded
		// only here; if a query throws, it stays uncovered and is fetched again on the next call.
		DateUtil.Instance().Merge(TimeSpanList, timefrom, timeto, time_period);

		DoubleTimeObject datafrom = new DoubleTimeObject(timefrom, 0.0);
		DoubleTimeObject datato = new DoubleTimeObject(timeto, 0.0);

		// The result holds DataList from index_from up to but not including index_to; the returned
		// list is new, but its elements are the cached objects.
		int index_from = InsertUtil.Instance().FindInsertIndex(DataList,
				datafrom, true, 0);
		int index_to = InsertUtil.Instance().FindInsertIndex(DataList, datato,
				true, 1);

		List<DoubleTimeObject> result = new ArrayList<DoubleTimeObject>();
		for (int i = index_from; i < index_to; i++) {
			result.add(DataList.get(i));
		}

		return result;
	}



	/**
	 * Spreads each coarse point over count = interval_15min / interval_real finer points at
	 * offsets 0, interval_real, 2*interval_real and so on, each with an equal share of the value.
	 * Example: a coarse interval four times r turns (t, 8.0) into 2.0 at t, t+r, t+2r and t+3r.
	 * The second argument is whichever coarse interval the caller passes, 15min or 1h; integer
	 * division drops any remainder, and interval_real must be non-zero.
	 */
	public List<DoubleTimeObject> sub_cycle(List<DoubleTimeObject> dataListInner,long interval_15min,long interval_real)
	{
		long count=interval_15min/interval_real;
		List<DoubleTimeObject>  inputDataList_arrange = new ArrayList<DoubleTimeObject>();
		for(DoubleTimeObject data_ori:dataListInner)
		{
			for(int index_tmp=0;index_tmp<count;index_tmp++)
			{
				DoubleTimeObject data_real = new DoubleTimeObject();
				data_real.data_time = new Date(data_ori.data_time.getTime()+interval_real*index_tmp);
				data_real.data_value = data_ori.data_value/count;
				inputDataList_arrange.add(data_real);
			}
		}
		return inputDataList_arrange;
	}

	/**
	 * Same as SetData but with a typed list; the range is marked covered even when dataListTmp is
	 * empty.
	 */
	public void PutData(String input_sign, String time_period, Date timefrom,
			Date timeto, List<DoubleTimeObject> dataListTmp) {
		if (!TimeSpanListMapMap.containsKey(input_sign)) {
			TimeSpanListMapMap.put(input_sign,
					new HashMap<String, List<TimeSpan>>());
			DataListMapMap.put(input_sign,
					new HashMap<String, List<DoubleTimeObject>>());
		}
		Map<String, List<TimeSpan>> TimeSpanListMap = TimeSpanListMapMap
				.get(input_sign);
		Map<String, List<DoubleTimeObject>> DataListMap = DataListMapMap
				.get(input_sign);

		if (!TimeSpanListMap.containsKey(time_period)) {
			TimeSpanListMap.put(time_period, new ArrayList<TimeSpan>());
			DataListMap.put(time_period, new ArrayList<DoubleTimeObject>());
		}
		List<TimeSpan> TimeSpanList = TimeSpanListMap.get(time_period);
		List<DoubleTimeObject> DataList = DataListMap.get(time_period);

		DateUtil.Instance().Merge(TimeSpanList, timefrom, timeto, time_period);

		InsertDataList(DataList, dataListTmp);

	}

	/**
	 * Adds items one by one through InsertUtil; non-DoubleTimeObject elements are ignored.
	 */
	@SuppressWarnings("unchecked")
	private void InsertDataList(List<DoubleTimeObject> DataList,
			List dataListInner) {
		for (int i = 0; i < dataListInner.size(); i++) {
			Object dataObject = dataListInner.get(i);
			if (dataObject instanceof DoubleTimeObject) {
				InsertUtil.Instance().InsertIntoDataList(DataList,
						(DoubleTimeObject) dataObject);
			}
		}
	}

}
