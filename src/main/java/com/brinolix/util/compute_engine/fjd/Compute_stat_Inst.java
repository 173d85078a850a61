/*
 * Computes instantaneous-value statistics for each output named inststat_X from the input
 * meterdata_X. Changed spans of the input become periods of the output's time_period, periods
 * already computed are dropped, and for each remaining span the data is read, summarized per
 * period as count, average, maximum and minimum, and written over the stored rows in fjd_statinst.
 * The spans are then rolled up to 1d, and one log row per span is written through dao_log. The
 * returned map lists the spans each output handled.
 */
package com.brinolix.util.compute_engine.fjd;

import com.alibaba.fastjson.JSONObject;
import com.brinolix.extend.dao_data.ImplDao_fjd_statinst;
import com.brinolix.util.compute_engine.core.CoreComputeUtil;
import com.brinolix.util.compute_engine.core.CoreInput;
import com.brinolix.util.compute_engine.core.CoreOutput;
import com.brinolix.util.compute_engine.core.Dao_dataManager;
import com.brinolix.util.compute_engine.core.IDao_log;
import com.brinolix.util.compute_engine.util.ConstantCE;
import com.brinolix.util.compute_engine.util.DateUtil;
import com.brinolix.util.compute_engine.util.DoubleTimeObject;
import com.brinolix.util.compute_engine.util.DoubleTimeObject_statinst;
import com.brinolix.util.compute_engine.util.TimeSpan;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 瞬时量统计：输出 inststat_X 由输入 meterdata_X 计算，每个周期的个数、平均、最大、最小及其时间
 * 写入 fjd_statinst，再汇总到 1d
 */
public class Compute_stat_Inst
{
	public static Map<String, List<TimeSpan>> Compute(String object_sign, String instance_name,
			List<CoreInput> inputList, List<CoreOutput> outputList, long compute_round, Map<String, List<TimeSpan>> inputTimeSpanMap, Map<String, List<TimeSpan>> outputdetailListMap,
			IDao_log dao_log)
	throws Exception
	{
		// SimpleDateFormat is not thread-safe; a fresh one per call keeps concurrent calls apart.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		// An input_sign appearing twice keeps the later input.
		Map<String, CoreInput> inputMap=new HashMap<String, CoreInput>();
		for(CoreInput input:inputList){
			inputMap.put(input.input_sign, input);
		}
		// The cast requires the data manager to hold an ImplDao_fjd_statinst under "fjd_statinst".
		ImplDao_fjd_statinst dao_statinst = (ImplDao_fjd_statinst) Dao_dataManager.Instance().Get("fjd_statinst");

		Map<String, List<TimeSpan>> outputTimeSpanMap=new HashMap<String, List<TimeSpan>>();
		for(CoreOutput output : outputList)
		{
			// The first nine characters are replaced by "meterdata_", so output_sign must start
			// with inststat_; e.g. "inststat_ab" looks up "meterdata_ab". That input must be in
			// inputList, since input is not checked for null.
			String input_sign="meterdata_"+output.output_sign.substring("inststat_".length());
			CoreInput input = inputMap.get(input_sign);
			String time_period=output.time_period;

			// 1. 输入变化的时段换算为统计周期，去掉已计算的
			List<TimeSpan> timeSpanList = new ArrayList<TimeSpan>();
			DateUtil.Instance().ConvertAndMergeTo(inputTimeSpanMap.get(input_sign), time_period, output.data_class, timeSpanList);
			// The upper bound is time_end moved back one period, so the period starting at
			// time_end is left out; with 1h periods and time_end at hour H, the last start kept is
			// H-1.
			DateUtil.Instance().Limit(timeSpanList, output.time_begin, DateUtil.Instance().GetDate_offset(output.time_end, time_period, -1));
			List<TimeSpan> timeSpanList_finish= outputdetailListMap.get(output.output_sign);
			// Walks backwards so remove(ii) does not shift entries still to be checked; a span is
			// dropped when any finished span has the same start time, whatever its end.
			for(int ii=timeSpanList.size()-1;ii>=0; ii--){
				if(timeSpanList_finish!=null){
					for(TimeSpan timeSpanInner : timeSpanList_finish){
						if(timeSpanInner.timefrom.getTime()==timeSpanList.get(ii).timefrom.getTime()){
							timeSpanList.remove(ii);
							break;
						}
					}
				}
			}
			// The key joins output_sign, '_' and time_begin as yyyyMMddHHmmss, so outputs sharing
			// a sign but differing in time_begin stay apart; every output gets an entry, possibly
			// an empty list.
			outputTimeSpanMap.put(output.output_sign+"_"+sdf.format(output.time_begin), timeSpanList);

			// 2. 读取原始数据（stat_inst_use_ori）或补齐后的数据，逐周期统计
			String dao_type = ConstantCE.stat_inst_use_ori ? "ori" : input.dao_type;
			for(TimeSpan timeSpan : timeSpanList)
			{
				// Reads up to one period past timeto so the last period [timeto, timeto + 1
				// period) is covered; Stat discards anything outside each half-open period.
				List<DoubleTimeObject> dataList = Dao_dataManager.Instance().Get(dao_type).GetDataListGteLte(input.dao_key, input.time_period,
						timeSpan.timefrom, DateUtil.Instance().GetDate_offset(timeSpan.timeto, time_period, 1), false);
				List<DoubleTimeObject_statinst> outputDataList = Stat(dataList, timeSpan, time_period);

				// Deleting the whole span first means periods that now have no data, and so get no
				// row from Stat, do not keep old statistics.
				dao_statinst.DeleteDataListGteLte_statinst(output.dao_key, time_period, timeSpan.timefrom, timeSpan.timeto);
				ConstantCE.SleepBetweenDeleteAndInsert();
				dao_statinst.InsertDataListGteLte_statinst(output.dao_key, time_period, outputDataList);
			}

			// 3. 汇总到天
			CoreComputeUtil.Stat_inststat("fjd_statinst", output.dao_key, timeSpanList, time_period, "1d");

			// 4. 计算成功记录计算日志
			for(TimeSpan timeSpan : timeSpanList)
			{
				// Log rows are written only after the data and the daily roll-up for this output
				// succeeded; if anything earlier throws, no row is logged, so the spans are not
				// counted as computed.
				JSONObject InsertObject = new JSONObject();
				InsertObject.put("object_sign", object_sign);
				InsertObject.put("instance_name", instance_name);
				InsertObject.put("compute_round", compute_round);
				InsertObject.put("output_sign", output.output_sign);
				InsertObject.put("valid_time_from", sdf.format(timeSpan.timefrom));
				InsertObject.put("valid_time_to", sdf.format(timeSpan.timeto));
				// operate_time_to records the wall-clock time of this write.
				InsertObject.put("operate_time_to", sdf.format(new Date()));

				dao_log.InsertData(InsertObject);
			}
		}
		return outputTimeSpanMap;
	}

	/**
	 * 时段内每个周期 [t, t+1) 的个数、平均、最大、最小（相同取最早）；没有数值的周期不输出
	 */
	static List<DoubleTimeObject_statinst> Stat(List<DoubleTimeObject> dataList, TimeSpan timeSpan, String time_period)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		List<DoubleTimeObject_statinst> result = new ArrayList<DoubleTimeObject_statinst>();
		// Steps one period at a time from timefrom through timeto inclusive; with 1h periods a
		// span from 10:00 to 12:00 gives periods starting 10:00, 11:00 and 12:00.
		for(Date tmpDate = timeSpan.timefrom; !tmpDate.after(timeSpan.timeto); tmpDate = DateUtil.Instance().GetDate_offset(tmpDate, time_period, 1))
		{
			Date tmpDateNext = DateUtil.Instance().GetDate_offset(tmpDate, time_period, 1);
			DoubleTimeObject_statinst stat_data = new DoubleTimeObject_statinst();
			double data_total = 0;
			long data_count = 0;
			// The full list is scanned for every period, so the cost is periods times readings.
			for(DoubleTimeObject data : dataList)
			{
				// Null values are skipped and each period is [tmpDate, tmpDateNext): a reading
				// exactly at tmpDateNext counts in the next period.
				if(data.data_value == null || data.data_time.before(tmpDate) || !data.data_time.before(tmpDateNext))
				{
					continue;
				}
				// Strict comparisons keep the first reading met on a tie, which is the earliest
				// only when dataList is in time order.
				if(stat_data.data_max == null || data.data_value > stat_data.data_max)
				{
					stat_data.data_max = data.data_value;
					stat_data.time_max = sdf.format(data.data_time);
				}
				if(stat_data.data_min == null || data.data_value < stat_data.data_min)
				{
					stat_data.data_min = data.data_value;
					stat_data.time_min = sdf.format(data.data_time);
				}
				data_total += data.data_value;
				data_count++;
			}
			// Example: values 2, 5, 5 give count 3, avg 4, max 5 at the first 5's time and min 2.
			if(data_count > 0)
			{
				stat_data.data_time = tmpDate;
				// Every row written here gets data_flag 0.
				stat_data.data_flag = 0L;
				stat_data.data_count = data_count;
				stat_data.data_avg = data_total / data_count;
				result.add(stat_data);
			}
		}
		return result;
	}
}
