/*
 * Converts stored meter readings into one value per period for each requested output, picking the
 * method by the prefix of the paired input's source_output_sign. Compute pairs each output
 * "fjd_0_X" with input "ori_X" and hands it to Compute_Acc_Inst (ArrangeUtil interval values),
 * Compute_InAc (last fresh reading carried to each boundary) or Compute_EnumV (last reading
 * carried forward, plus per-value time shares rolled up by Stat_rate). When the loss-rate switch
 * is on, Compute then counts the stored points per day and per month. Stored series are replaced
 * by deleting the target range, sleeping, then inserting. The per-output methods also write a row
 * to fjd_0_computedetail and update next_data_time in fjd_0_metercomputetime.
 */
package com.brinolix.util.compute_engine.fjd;

import com.alibaba.fastjson.JSONObject;
import com.brinolix.extend.dao_data.ImplDao_fjd_0_loss_rate;
import com.brinolix.extend.dao_data.ImplDao_fjd_0_rate;
import com.brinolix.util.compute_engine.core.CoreComputeUtil;
import com.brinolix.util.compute_engine.core.CoreInput;
import com.brinolix.util.compute_engine.core.CoreOutput;
import com.brinolix.util.compute_engine.core.Dao_dataManager;
import com.brinolix.util.compute_engine.core.IDao_log;
import com.brinolix.util.compute_engine.util.ConstantCE;
import com.brinolix.util.compute_engine.util.DateUtil;
import com.brinolix.util.compute_engine.util.DoubleTimeObject;
import com.brinolix.util.compute_engine.util.DoubleTimeObject_loss_rate;
import com.brinolix.util.compute_engine.util.DoubleTimeObject_rate;
import com.brinolix.util.compute_engine.util.Parser_time_period;
import com.brinolix.util.compute_engine.util.QueryUtil;
import com.brinolix.util.compute_engine.util.TimeSpan;
import com.brinolix.util.split.ArrangeUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Compute_fjd_0 {

	/**
	 * Extra periods read on each side of a span in Compute_Acc_Inst, so ArrangeUtil sees readings
	 * around both edges. With 2 and a 15-minute period, each read reaches 30 minutes further out
	 * on each side.
	 */
	static int seek_period_count = 2;

	/**
	 * Processes outputs in list order. For each one it runs the chosen computation, then the
	 * optional loss-rate pass. It returns the same inputTimeSpanMap instance it was given and does
	 * not add to it.
	 */
	public static Map<String, List<TimeSpan>> Compute(String object_sign, String instance_name,
			List<CoreInput> inputList, List<CoreOutput> outputList, long compute_round,
			Map<String, List<TimeSpan>> inputTimeSpanMap, Map<String, List<TimeSpan>> outputdetailListMap,
			Date compute_time_from, Date compute_time_to, IDao_log dao_log) throws Exception {
		// Keyed by input_sign; if two inputs share a sign, the later one wins.
		Map<String, CoreInput> inputMap = new HashMap<String, CoreInput>();
		for (CoreInput input : inputList) {
			inputMap.put(input.input_sign, input);
		}
		for (int i = 0; i < outputList.size(); i++) {
			CoreOutput output = outputList.get(i);
			// Pairs by name: the output sign without "fjd_0_" gets "ori_" in front. For example,
			// "fjd_0_m1_7" looks up input "ori_m1_7".
			CoreInput input = inputMap
					.get("ori_" + output.output_sign.substring("fjd_0_".length()));
			// Only the prefix of the source sign decides the method; any prefix other than Acc_,
			// Inst_ or InAc_ is handled as enumerated values.
			if (input.source_output_sign.startsWith("Acc_")) {
				Compute_Acc_Inst("Acc", object_sign, instance_name, inputMap, output, compute_round, inputTimeSpanMap,
						outputdetailListMap, dao_log);
			} else if (input.source_output_sign.startsWith("Inst_")) {
				Compute_Acc_Inst("Inst", object_sign, instance_name, inputMap, output, compute_round, inputTimeSpanMap,
						outputdetailListMap, dao_log);
			} else if (input.source_output_sign.startsWith("InAc_")) {
				Compute_InAc(object_sign, instance_name, inputMap, output, compute_round, inputTimeSpanMap,
						outputdetailListMap, dao_log);
			} else {
				Compute_EnumV(object_sign, instance_name, inputMap, output, compute_round, inputTimeSpanMap,
						outputdetailListMap, dao_log);
			}
			// Runs after this output's series has been rewritten, so the counts below read the
			// values just stored.
			if (ConstantCE.fjd_0_loss_rate_enable) {
				String dao_type = "fjd_0_loss_rate";
				ImplDao_fjd_0_loss_rate dao = (ImplDao_fjd_0_loss_rate) Dao_dataManager.Instance().Get(dao_type);
				String time_period = output.time_period;
				// Milliseconds per output period as returned by get_about; it turns point counts
				// into minutes below.
				long interval = DateUtil.Instance().get_about(time_period);
				// 计算日丢失率，月丢失率
				List<TimeSpan> timeSpanList = new ArrayList<>();
				// Uses the input's spans. If the input has none, only the compute window added
				// below is processed.
				if(inputTimeSpanMap.containsKey(input.input_sign))
					timeSpanList.addAll(inputTimeSpanMap.get(input.input_sign));
				boolean exist = false;
				// A span counts as covering the window if it starts at least one period before
				// compute_time_from and ends at or after compute_time_to. If no span does, the
				// window itself is appended so it always gets a loss rate.
				for (TimeSpan timeSpan : timeSpanList) {
					if (timeSpan.timefrom.getTime() <= compute_time_from.getTime() - interval
							&& timeSpan.timeto.getTime() >= compute_time_to.getTime()) {
						exist = true;
						break;
					}
				}
				if (exist == false)
					timeSpanList.add(new TimeSpan(compute_time_from, compute_time_to));
				for (TimeSpan timeSpan : timeSpanList) {
					// Whole-day and whole-month ranges come from the get_ceiling and get_floor
					// boundaries of the span, each moved back one unit. The loops below then run
					// from the *_from boundary to the *_to boundary inclusive.
					Date day_ceiling = DateUtil.Instance().get_ceiling(timeSpan.timefrom, "1d");
					Date day_floor = DateUtil.Instance().get_floor(timeSpan.timeto, "1d");
					Date month_ceiling = DateUtil.Instance().get_ceiling(timeSpan.timefrom, "1m");
					Date month_floor = DateUtil.Instance().get_floor(timeSpan.timeto, "1m");
					Date day_from = DateUtil.Instance().GetDate_offset(day_ceiling, "1d", -1);
					Date day_to = DateUtil.Instance().GetDate_offset(day_floor, "1d", -1);
					Date month_from = DateUtil.Instance().GetDate_offset(month_ceiling, "1m", -1);
					Date month_to = DateUtil.Instance().GetDate_offset(month_floor, "1m", -1);
					// Skipped when the span yields no complete day.
					if (day_to.getTime() >= day_from.getTime()) {
						// Reads the output's own stored series. The end is one day past day_to, so
						// points on the last day are included.
						List<DoubleTimeObject> dataList = Dao_dataManager.Instance().Get(output.dao_type)
								.GetDataListGteLte(output.dao_key, time_period, day_from,
										DateUtil.Instance().GetDate_offset(day_to, "1d", 1), false);
						List<DoubleTimeObject_loss_rate> loss_rateList = new ArrayList<DoubleTimeObject_loss_rate>();
						int tmp_index = 0;
						// Walks one day at a time. tmp_index resumes the scan where the previous
						// day stopped, which depends on dataList being in ascending time order.
						// The point that triggered the break is kept as tmp_index and is counted
						// for the next day.
						for (Date tmpDate = day_from; tmpDate.compareTo(day_to) <= 0;) {
							Date tmpNext = DateUtil.Instance().GetDate_offset(tmpDate, "1d", 1);
							int tmpCount = 0;
							for (int index = tmp_index; index < dataList.size(); index++) {
								DoubleTimeObject data = dataList.get(index);
								tmp_index = index;
								if (data.data_time.getTime() >= tmpNext.getTime()) {
									break;
								} else {
									if (data.data_time.getTime() >= tmpDate.getTime()) {
										tmpCount++;
									}
								}
							}
							DoubleTimeObject_loss_rate loss_rate = new DoubleTimeObject_loss_rate();
							loss_rate.operate_time = tmpDate;
							loss_rate.valid_count = tmpCount;
							// Each stored point stands for one period. For example, 96 points at a
							// 15-minute interval (900000 ms) give 96*900000/60000 = 1440 minutes.
							loss_rate.valid_minutes = tmpCount * interval / 60000;
							// Divides by the day's actual length from GetDate_offset; 1440 minutes
							// over 86400000 ms gives a rate of 1.0.
							loss_rate.valid_rate = 1.0 * (loss_rate.valid_minutes * 60000) / (tmpNext.getTime() - tmpDate.getTime());
							loss_rateList.add(loss_rate);
							tmpDate = tmpNext;
						}
						// Daily rows for day_from..day_to are deleted and then reinserted, so
						// rerunning the same span overwrites them instead of duplicating them.
						dao.DeleteDataListGteLte(output.dao_key, "1d", day_from, day_to);
						ConstantCE.SleepBetweenDeleteAndInsert();
						dao.InsertDataListGteLte_rate(true, output.dao_key, "1d", loss_rateList);
					}
					// Monthly values sum the daily loss-rate rows just stored, not the raw series,
					// so the daily step must come first. Days in the month outside this span
					// contribute whatever daily rows were already stored.
					if (month_to.getTime() >= month_from.getTime()) {
						List<DoubleTimeObject_loss_rate> dataList = dao.GetDataListGteLte_rate(output.dao_key, "1d",
								month_from, DateUtil.Instance().GetDate_offset(month_to, "1m", 1), false);
						List<DoubleTimeObject_loss_rate> loss_rateList = new ArrayList<DoubleTimeObject_loss_rate>();
						int tmp_index = 0;
						for (Date tmpDate = month_from; tmpDate.compareTo(month_to) <= 0;) {
							Date tmpNext = DateUtil.Instance().GetDate_offset(tmpDate, "1m", 1);
							// Sums use long, because a month of daily counts and minutes is
							// accumulated.
							long valid_count = 0;
							long valid_minutes = 0;
							for (int index = tmp_index; index < dataList.size(); index++) {
								DoubleTimeObject_loss_rate data = dataList.get(index);
								tmp_index = index;
								if (data.operate_time.getTime() >= tmpNext.getTime()) {
									break;
								} else {
									if (data.operate_time.getTime() >= tmpDate.getTime()) {
										valid_count += data.valid_count;
										valid_minutes += data.valid_minutes;
									}
								}
							}
							DoubleTimeObject_loss_rate loss_rate = new DoubleTimeObject_loss_rate();
							loss_rate.operate_time = tmpDate;
							loss_rate.valid_count = valid_count;
							loss_rate.valid_minutes = valid_minutes;
							// A 30-day month with 43200 valid minutes gives 43200*60000/2592000000
							// = 1.0.
							loss_rate.valid_rate = 1.0 * (loss_rate.valid_minutes * 60000) / (tmpNext.getTime() - tmpDate.getTime());
							loss_rateList.add(loss_rate);
							tmpDate = tmpNext;
						}
						dao.DeleteDataListGteLte(output.dao_key, "1m", month_from, month_to);
						ConstantCE.SleepBetweenDeleteAndInsert();
						dao.InsertDataListGteLte_rate(true, output.dao_key, "1m", loss_rateList);
					}
				}
			}
		}
		return inputTimeSpanMap;
	}

	/**
	 * Computes accumulated or instantaneous values per period through ArrangeUtil.ComputeInterval,
	 * using the funcid parsed from the output sign. It also stores readings ArrangeUtil rejects
	 * and logs each written span. It does nothing when outputdetailListMap already holds this
	 * output or when the input has no spans.
	 */
	private static void Compute_Acc_Inst(String data_type, String object_sign, String instance_name,
			Map<String, CoreInput> inputMap, CoreOutput output, long compute_round,
			Map<String, List<TimeSpan>> inputTimeSpanMap, Map<String, List<TimeSpan>> outputdetailListMap,
			IDao_log dao_log) throws Exception {
		// Log timestamps are written as yyyyMMddHHmmss.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		if (outputdetailListMap.containsKey(output.output_sign))
			return;
		// Splits the sign at its last underscore: "fjd_0_m1_7" gives meter "m1" and funcid 7. A
		// non-numeric tail makes parseLong throw NumberFormatException.
		int index_ = output.output_sign.lastIndexOf("_");
		String meter = output.output_sign.substring("fjd_0_".length(), index_);
		long funcid = Long.parseLong(output.output_sign.substring(index_ + 1));
		CoreInput input = inputMap
				.get("ori_" + output.output_sign.substring("fjd_0_".length()));
		String time_period = output.time_period;
		long interval = DateUtil.Instance().get_about(time_period);
		// The get returns null when the key is absent; the check that follows returns before that
		// null is used.
		List<TimeSpan> timeSpanList = inputTimeSpanMap.get(input.input_sign);
		if (!inputTimeSpanMap.containsKey(input.input_sign))
			return;
		List<TimeSpan> timeSpanListOut = new ArrayList<TimeSpan>();
		List<DoubleTimeObject> outputDataList_all = new ArrayList<DoubleTimeObject>();
		// The last point produced by the last span that produced any output; it sets
		// next_data_time after the loop.
		DoubleTimeObject pointLastData = null;
		for (TimeSpan timeSpan : timeSpanList) {
			// Starts one period before the span, so the boundary value just before it is
			// recomputed and can be compared with the stored one.
			Date timefrom = DateUtil.Instance().GetDate_offset(timeSpan.timefrom, time_period, -1);
			Date timeto = timeSpan.timeto;
			List<DoubleTimeObject> inputDataList = Dao_dataManager.Instance().Get(input.dao_type).GetDataListGteLte(
					input.dao_key, null, DateUtil.Instance().GetDate_offset(timefrom, time_period, -seek_period_count),
					DateUtil.Instance().GetDate_offset(timeto, time_period, seek_period_count), true);
			List<DoubleTimeObject> badDataList = new ArrayList<DoubleTimeObject>();
			List<DoubleTimeObject> outputDataList = ArrangeUtil.Instance().ComputeInterval(funcid, data_type,
					inputDataList, badDataList, timefrom, timeto, interval);
			if (outputDataList.size() > 0) {
				pointLastData = outputDataList.get(outputDataList.size() - 1);
			}
			// Rejected readings go to the "ori_flag" DAO under the output's key.
			if (badDataList.size() > 0) {
				Dao_dataManager.Instance().Get("ori_flag").InsertDataListGteLte(output.dao_key,
						time_period, badDataList);
			}
			// Reads the stored output exactly at timefrom; its value is compared with the
			// recomputed one.
			List<DoubleTimeObject> existDataList = Dao_dataManager.Instance().Get(output.dao_type)
					.GetDataListGteLte(output.dao_key, time_period, timefrom, timefrom, true);
			DoubleTimeObject last_new = null;
			DoubleTimeObject last_old = null;
			// last_new is set only when ArrangeUtil produced a value exactly at timefrom.
			if (outputDataList.size() > 0) {
				if (outputDataList.get(0).data_time.getTime() == timefrom.getTime()) {
					last_new = outputDataList.get(0);
				}
			}
			if (existDataList.size() == 1)
				last_old = existDataList.get(0);
			TimeSpan timeSpanOut;
			// When both boundary values are absent, or they agree within 0.001 (for example 10.0
			// and 10.0004), the delete range starts at the span start and the stored boundary row
			// is kept. When only one exists, or they differ (10.0 and 10.5), the range starts at
			// timefrom so the boundary is rewritten.
			if (last_new == null && last_old == null) {
				timeSpanOut = new TimeSpan(timeSpan.timefrom, timeto);
			} else if (last_new != null && last_old != null
					&& Math.abs(last_new.data_value - last_old.data_value) < 0.001) {
				timeSpanOut = new TimeSpan(timeSpan.timefrom, timeto);
			} else {
				timeSpanOut = new TimeSpan(timefrom, timeto);
			}
			outputDataList_all.addAll(outputDataList);
			timeSpanListOut.add(timeSpanOut);
			Dao_dataManager.Instance().Get(output.dao_type).DeleteDataListGteLte(output.dao_key, time_period,
					timeSpanOut.timefrom, timeSpanOut.timeto);
			ConstantCE.SleepBetweenDeleteAndInsert();
			Dao_dataManager.Instance().Get(output.dao_type).InsertDataListGteLte(output.dao_key, time_period,
					outputDataList);
		}
		// For "near" outputs, Stat_near receives the points of all spans together, after every
		// span has been written.
		if (output.data_class.equals("near")) {
			CoreComputeUtil.Stat_near(output.dao_type, output.dao_key, timeSpanListOut, time_period, outputDataList_all);
		}
		// One log row per written span. The next_data_time update uses the same value on each pass
		// and is skipped when no span produced output.
		for (TimeSpan timeSpan : timeSpanListOut) {
			ImplDao_log dao_log_impl = (ImplDao_log) dao_log;
			JSONObject InsertObject = new JSONObject();
			InsertObject.put("building", object_sign);
			InsertObject.put("compute_round", compute_round);
			InsertObject.put("meter", meter);
			InsertObject.put("funcid", funcid);
			InsertObject.put("valid_time_from", sdf.format(timeSpan.timefrom));
			InsertObject.put("valid_time_to", sdf.format(timeSpan.timeto));
			InsertObject.put("operate_time_to", sdf.format(new Date()));
			QueryUtil.insert(dao_log_impl.agent, dao_log_impl.database_name, "fjd_0_computedetail",
					InsertObject);
			if (pointLastData != null) {
				JSONObject CriteriaInner = new JSONObject();
				CriteriaInner.put("building", object_sign);
				CriteriaInner.put("meter", meter);
				CriteriaInner.put("funcid", funcid);
				JSONObject Set = new JSONObject();
				// The next expected reading is one interval after the last computed point; a last
				// point at 10:45 with a 15-minute interval gives 10:45 + 15 min = 11:00.
				Set.put("next_data_time", sdf.format(new Date(pointLastData.data_time.getTime() + interval)));
				QueryUtil.update(dao_log_impl.agent, dao_log_impl.database_name, "fjd_0_metercomputetime",
						CriteriaInner, Set);
			}
		}
	}

	/**
	 * At each period boundary in a span, repeats the latest reading at or before that boundary,
	 * but only if the reading is less than one interval old. There is no interpolation. It skips
	 * outputs already in outputdetailListMap and inputs without spans.
	 */
	private static void Compute_InAc(String object_sign, String instance_name, Map<String, CoreInput> inputMap,
			CoreOutput output, long compute_round, Map<String, List<TimeSpan>> inputTimeSpanMap,
			Map<String, List<TimeSpan>> outputdetailListMap, IDao_log dao_log) throws Exception {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		if (outputdetailListMap.containsKey(output.output_sign))
			return;
		int index_ = output.output_sign.lastIndexOf("_");
		String meter = output.output_sign.substring("fjd_0_".length(), index_);
		long funcid = Long.parseLong(output.output_sign.substring(index_ + 1));
		CoreInput input = inputMap
				.get("ori_" + output.output_sign.substring("fjd_0_".length()));
		String time_period = output.time_period;
		long interval = DateUtil.Instance().get_about(time_period);
		List<TimeSpan> timeSpanList = inputTimeSpanMap.get(input.input_sign);
		if (!inputTimeSpanMap.containsKey(input.input_sign))
			return;
		// All spans are read before any is computed; list i belongs to span i.
		List<List<DoubleTimeObject>> inputDataListList = new ArrayList<List<DoubleTimeObject>>();
		for (TimeSpan timeSpan : timeSpanList) {
			List<DoubleTimeObject> inputDataList = Dao_dataManager.Instance().Get(input.dao_type).GetDataListGteLte(
					// 向前多取2个周期、向后多取1个周期的数据
					input.dao_key, null, DateUtil.Instance().GetDate_offset(timeSpan.timefrom, time_period, -2),
					DateUtil.Instance().GetDate_offset(timeSpan.timeto, time_period, 1), true);
			inputDataListList.add(inputDataList);
		}
		List<DoubleTimeObject> outputDataList_all = new ArrayList<DoubleTimeObject>();
		for (int i = 0; i < timeSpanList.size(); i++) {
			TimeSpan timeSpan = timeSpanList.get(i);
			List<DoubleTimeObject> inputDataList = inputDataListList.get(i);
			// 先产生时段之内的所有整点的值
			int index_tmp = 0;
			List<DoubleTimeObject> outputDataList = new ArrayList<DoubleTimeObject>();
			for (Date tmpDate = timeSpan.timefrom; tmpDate.getTime() <= timeSpan.timeto.getTime();) {
				Date tmpDateNext = DateUtil.Instance().GetDate_offset(tmpDate, time_period, 1);
				// index_before ends as the last reading at or before tmpDate. The scan stops at
				// the first reading at or after the next boundary, so later readings are never
				// examined. index_tmp is not advanced past that reading, so the next boundary
				// starts from it; the list must be in ascending time order.
				int index_before = -1;
				for (int index_data = index_tmp; index_data < inputDataList.size(); index_data++) {
					DoubleTimeObject data = inputDataList.get(index_data);
					if (data.data_time.getTime() <= tmpDate.getTime()) {
						index_before = index_data;
					} else {
						if (data.data_time.getTime() >= tmpDateNext.getTime()) {
							break;
						}
					}
					index_tmp = index_data;
				}
				if (index_before != -1) {
					DoubleTimeObject data_before = inputDataList.get(index_before);
					// Freshness limit: with a 15-minute interval, a 10:01 reading fills the 10:15
					// boundary (14 minutes old), but a 09:59 reading does not (16 minutes old).
					// Boundaries with no fresh reading get no row.
					if (tmpDate.getTime() - data_before.data_time.getTime() < interval) {
						DoubleTimeObject outputData = new DoubleTimeObject();
						outputData.data_time = tmpDate;
						outputData.data_value = data_before.data_value;
						outputDataList.add(outputData);
					}
				}
				tmpDate = tmpDateNext;
			}
			outputDataList_all.addAll(outputDataList);
			// The span's stored rows are replaced. Boundaries without a value are left empty
			// rather than keeping older values.
			Dao_dataManager.Instance().Get(output.dao_type).DeleteDataListGteLte(output.dao_key, time_period,
					timeSpan.timefrom, timeSpan.timeto);
			ConstantCE.SleepBetweenDeleteAndInsert();
			Dao_dataManager.Instance().Get(output.dao_type).InsertDataListGteLte(output.dao_key, time_period,
					outputDataList);
		}
		// Logs each span. next_data_time is always the last span's end plus one interval, so every
		// pass writes the same value.
		for (TimeSpan timeSpan : timeSpanList) {
			ImplDao_log dao_log_impl = (ImplDao_log) dao_log;
			JSONObject InsertObject = new JSONObject();
			InsertObject.put("building", object_sign);
			InsertObject.put("compute_round", compute_round);
			InsertObject.put("meter", meter);
			InsertObject.put("funcid", funcid);
			InsertObject.put("valid_time_from", sdf.format(timeSpan.timefrom));
			InsertObject.put("valid_time_to", sdf.format(timeSpan.timeto));
			InsertObject.put("operate_time_to", sdf.format(new Date()));
			QueryUtil.insert(dao_log_impl.agent, dao_log_impl.database_name, "fjd_0_computedetail",
					InsertObject);
			TimeSpan timeSpan_last = timeSpanList.get(timeSpanList.size() - 1);
			JSONObject CriteriaInner = new JSONObject();
			CriteriaInner.put("building", object_sign);
			CriteriaInner.put("meter", meter);
			CriteriaInner.put("funcid", funcid);
			JSONObject Set = new JSONObject();
			Set.put("next_data_time", sdf.format(new Date(timeSpan_last.timeto.getTime() + interval)));
			QueryUtil.update(dao_log_impl.agent, dao_log_impl.database_name, "fjd_0_metercomputetime",
					CriteriaInner, Set);
		}
	}

	/**
	 * Same per-boundary carry-forward as Compute_InAc but with no age limit: any earlier reading
	 * within the two-period lookback is repeated. A second pass turns readings into the share of
	 * each period spent at each distinct value. These shares are stored via the "fjd_0_rate" DAO
	 * and rolled up to larger periods by Stat_rate.
	 */
	private static void Compute_EnumV(String object_sign, String instance_name, Map<String, CoreInput> inputMap,
			CoreOutput output, long compute_round, Map<String, List<TimeSpan>> inputTimeSpanMap,
			Map<String, List<TimeSpan>> outputdetailListMap, IDao_log dao_log) throws Exception {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		if (outputdetailListMap.containsKey(output.output_sign))
			return;
		int index_ = output.output_sign.lastIndexOf("_");
		String meter = output.output_sign.substring("fjd_0_".length(), index_);
		long funcid = Long.parseLong(output.output_sign.substring(index_ + 1));
		CoreInput input = inputMap
				.get("ori_" + output.output_sign.substring("fjd_0_".length()));
		String time_period = output.time_period;
		long interval = DateUtil.Instance().get_about(time_period);
		List<TimeSpan> timeSpanList = inputTimeSpanMap.get(input.input_sign);
		if (!inputTimeSpanMap.containsKey(input.input_sign))
			return;
		List<List<DoubleTimeObject>> inputDataListList = new ArrayList<List<DoubleTimeObject>>();
		for (TimeSpan timeSpan : timeSpanList) {
			List<DoubleTimeObject> inputDataList = Dao_dataManager.Instance().Get(input.dao_type).GetDataListGteLte(
					// 向前多取2个周期、向后多取1个周期的数据
					input.dao_key, null, DateUtil.Instance().GetDate_offset(timeSpan.timefrom, time_period, -2),
					DateUtil.Instance().GetDate_offset(timeSpan.timeto, time_period, 1), true);
			inputDataListList.add(inputDataList);
		}
		List<DoubleTimeObject> outputDataList_all = new ArrayList<DoubleTimeObject>();
		for (int i = 0; i < timeSpanList.size(); i++) {
			TimeSpan timeSpan = timeSpanList.get(i);
			List<DoubleTimeObject> inputDataList = inputDataListList.get(i);
			// 先产生时段之内的所有整点的值
			int index_tmp = 0;
			List<DoubleTimeObject> outputDataList = new ArrayList<DoubleTimeObject>();
			for (Date tmpDate = timeSpan.timefrom; tmpDate.getTime() <= timeSpan.timeto.getTime();) {
				Date tmpDateNext = DateUtil.Instance().GetDate_offset(tmpDate, time_period, 1);
				int index_before = -1;
				for (int index_data = index_tmp; index_data < inputDataList.size(); index_data++) {
					DoubleTimeObject data = inputDataList.get(index_data);
					if (data.data_time.getTime() <= tmpDate.getTime()) {
						index_before = index_data;
					} else {
						if (data.data_time.getTime() >= tmpDateNext.getTime()) {
							break;
						}
					}
					index_tmp = index_data;
				}
				// No freshness check here, unlike Compute_InAc; the latest earlier reading is
				// always used.
				if (index_before != -1) {
					DoubleTimeObject data_before = inputDataList.get(index_before);
					DoubleTimeObject outputData = new DoubleTimeObject();
					outputData.data_time = tmpDate;
					outputData.data_value = data_before.data_value;
					outputDataList.add(outputData);
				}
				tmpDate = tmpDateNext;
			}
			outputDataList_all.addAll(outputDataList);
			Dao_dataManager.Instance().Get(output.dao_type).DeleteDataListGteLte(output.dao_key, time_period,
					timeSpan.timefrom, timeSpan.timeto);
			ConstantCE.SleepBetweenDeleteAndInsert();
			Dao_dataManager.Instance().Get(output.dao_type).InsertDataListGteLte(output.dao_key, time_period,
					outputDataList);
		}
		// Stat_near runs only after every span's rows have been written.
		if (output.data_class.equals("near")) {
			CoreComputeUtil.Stat_near(output.dao_type, output.dao_key, timeSpanList, time_period, outputDataList_all);
		}
		// Each period runs from tmpDate to tmpDateNext. Periods start one period before the span
		// and stop one period before its end, so each period ends at a boundary inside the span.
		for (int i = 0; i < timeSpanList.size(); i++) {
			TimeSpan timeSpan = timeSpanList.get(i);
			List<DoubleTimeObject> inputDataList = inputDataListList.get(i);
			// rate
			Date timeSpan_timefrom_ = DateUtil.Instance().GetDate_offset(timeSpan.timefrom, time_period, -1);
			Date timeSpan_timeto_ = DateUtil.Instance().GetDate_offset(timeSpan.timeto, time_period, -1);
			int index_tmp = 0;
			List<DoubleTimeObject_rate> outputDataList = new ArrayList<DoubleTimeObject_rate>();
			for (Date tmpDate = timeSpan_timefrom_; tmpDate.getTime() <= timeSpan_timeto_.getTime();) {
				Date tmpDateNext = DateUtil.Instance().GetDate_offset(tmpDate, time_period, 1);
				int index_before = -1;
				int index_in = -1;
				// index_before is the last reading at or before the period start; index_in is the
				// last reading strictly inside the period.
				for (int index_data = index_tmp; index_data < inputDataList.size(); index_data++) {
					DoubleTimeObject data = inputDataList.get(index_data);
					if (data.data_time.getTime() <= tmpDate.getTime()) {
						index_before = index_data;
					} else {
						if (data.data_time.getTime() >= tmpDateNext.getTime()) {
							break;
						} else {
							index_in = index_data;
						}
					}
					index_tmp = index_data;
				}
				if (index_before != -1 || index_in != -1) {
					// With no change inside the period, the prior value holds for the whole
					// period, so its ratio is 1.0.
					if (index_before != -1 && index_in == -1) {
						DoubleTimeObject data_before = inputDataList.get(index_before);
						DoubleTimeObject_rate rate = new DoubleTimeObject_rate();
						rate.data_time = tmpDate;
						rate.data_flag = 0L;
						rate.status_value = data_before.data_value;
						rate.status_ratio = 1.0;
						outputDataList.add(rate);
					} else {
						// Milliseconds per distinct value. The prior value lasts from the period
						// start to the first reading inside the period, which is the next list
						// entry because the list is sorted. Each inside reading lasts until the
						// next reading or the period end, and equal values are merged.
						Map<Double, Long> value2millisecond = new HashMap<Double, Long>();
						// With no prior reading, the time before the first inside reading is given
						// to no value, so the period's ratios sum to less than 1.
						if (index_before != -1) {
							DoubleTimeObject data = inputDataList.get(index_before);
							if (index_in == -1) {
								value2millisecond.put(data.data_value, interval);
							} else {
								DoubleTimeObject data_in_first = inputDataList.get(index_before + 1);
								value2millisecond.put(data.data_value, data_in_first.data_time.getTime() - tmpDate.getTime());
							}
						}
						// Example over a 60-minute period: prior value 0, then 1 at +15 min and 0
						// at +45 min. Value 0 gets 15+15 = 30 min and value 1 gets 30 min, so each
						// has ratio 0.5.
						for (int index_data = index_before + 1; index_data <= index_in; index_data++) {
							DoubleTimeObject data = inputDataList.get(index_data);
							Date endDate;
							if (index_data == index_in) {
								endDate = tmpDateNext;
							} else {
								endDate = inputDataList.get(index_data + 1).data_time;
							}
							Long mill = endDate.getTime() - data.data_time.getTime();
							if (value2millisecond.containsKey(data.data_value)) {
								Long mill_exist = value2millisecond.remove(data.data_value);
								mill = mill + mill_exist;
							}
							value2millisecond.put(data.data_value, mill);
						}
						// One rate row per distinct value; rows follow HashMap order, not time or
						// value order.
						Iterator<Double> iter = value2millisecond.keySet().iterator();
						while (iter.hasNext()) {
							Double key = iter.next();
							Long mill = value2millisecond.get(key);
							DoubleTimeObject_rate rate = new DoubleTimeObject_rate();
							rate.data_time = tmpDate;
							rate.data_flag = 0L;
							rate.status_value = key;
							rate.status_ratio = 1.0 * mill / interval;
							outputDataList.add(rate);
						}
					}
				}
				tmpDate = tmpDateNext;
			}
			String dao_type = "fjd_0_rate";
			ImplDao_fjd_0_rate dao = (ImplDao_fjd_0_rate) Dao_dataManager.Instance().Get(dao_type);
			// Rate rows are replaced over the shifted range that was just computed.
			dao.DeleteDataListGteLte_rate(output.dao_key, time_period, timeSpan_timefrom_, timeSpan_timeto_);
			ConstantCE.SleepBetweenDeleteAndInsert();
			dao.InsertDataListGteLte_rate(output.dao_key, time_period, outputDataList);
		}
		{
			// Runs after every span's rate rows are stored, so the roll-up reads the fresh rows.
			String dao_type = "fjd_0_rate";
			ImplDao_fjd_0_rate dao = (ImplDao_fjd_0_rate) Dao_dataManager.Instance().Get(dao_type);
			Stat_rate(dao, output.dao_key, timeSpanList, time_period);
		}
		for (TimeSpan timeSpan : timeSpanList) {
			ImplDao_log dao_log_impl = (ImplDao_log) dao_log;
			JSONObject InsertObject = new JSONObject();
			InsertObject.put("building", object_sign);
			InsertObject.put("compute_round", compute_round);
			InsertObject.put("meter", meter);
			InsertObject.put("funcid", funcid);
			InsertObject.put("valid_time_from", sdf.format(timeSpan.timefrom));
			InsertObject.put("valid_time_to", sdf.format(timeSpan.timeto));
			InsertObject.put("operate_time_to", sdf.format(new Date()));
			QueryUtil.insert(dao_log_impl.agent, dao_log_impl.database_name, "fjd_0_computedetail",
					InsertObject);
			// next_data_time is taken from the last span's end, so every pass writes the same
			// value.
			TimeSpan timeSpan_last = timeSpanList.get(timeSpanList.size() - 1);
			JSONObject CriteriaInner = new JSONObject();
			CriteriaInner.put("building", object_sign);
			CriteriaInner.put("meter", meter);
			CriteriaInner.put("funcid", funcid);
			JSONObject Set = new JSONObject();
			Set.put("next_data_time", sdf.format(new Date(timeSpan_last.timeto.getTime() + interval)));
			QueryUtil.update(dao_log_impl.agent, dao_log_impl.database_name, "fjd_0_metercomputetime",
					CriteriaInner, Set);
		}
	}

	/**
	 * Rolls the per-period value shares up to each larger period taken from
	 * ConstantCE.Stat_time_period_fjd_rate, leaving out minute periods. Spans are converted to
	 * each larger period by ConvertAndMergeTo. The base rows are read once over the widest range,
	 * and each bucket's shares are turned back into milliseconds and divided by the bucket length.
	 */
	private static void Stat_rate(ImplDao_fjd_0_rate dao, JSONObject dao_key, List<TimeSpan> timeSpanList,
			String time_period) throws Exception {
		// With no spans there is nothing to roll up.
		if (timeSpanList.size() == 0)
			return;
		long interval = DateUtil.Instance().get_about(time_period);
		List<String> biggerList = Parser_time_period.getBigger(ConstantCE.Stat_time_period_fjd_rate, time_period);
		// 去除分钟的time_period
		for (int i = biggerList.size() - 1; i >= 0; i--) {
			String bigger = biggerList.get(i);
			if (bigger.endsWith("min"))
				biggerList.remove(i);
		}
		List<List<TimeSpan>> biggerTimeSpanList = new ArrayList<List<TimeSpan>>();
		for (String bigger : biggerList) {
			List<TimeSpan> bts = new ArrayList<TimeSpan>();
			DateUtil.Instance().ConvertAndMergeTo(timeSpanList, bigger, "consumption", bts);
			biggerTimeSpanList.add(bts);
		}
		// The last entry sets the single read range. If no larger period is left after the filter,
		// get(size-1) throws IndexOutOfBoundsException.
		List<TimeSpan> biggestTimeSpanList = biggerTimeSpanList.get(biggerTimeSpanList.size() - 1);
		String biggest = biggerList.get(biggerList.size() - 1);
		Date stat_from = biggestTimeSpanList.get(0).timefrom;
		// The read ends one widest period after the last span's end, so the final bucket is fully
		// covered.
		Date stat_to = DateUtil.Instance().GetDate_offset(biggestTimeSpanList.get(biggestTimeSpanList.size() - 1).timeto, biggest,
				1);
		List<DoubleTimeObject_rate> dataList = dao.GetDataListGteLte_rate(dao_key, time_period, stat_from, stat_to,
				false);
		for (int index = 0; index < biggerList.size(); index++) {
			String bigger = biggerList.get(index);
			long interval_bigger = DateUtil.Instance().get_about(bigger);
			List<TimeSpan> bts = biggerTimeSpanList.get(index);
			for (TimeSpan biggerTimeSpan : bts) {
				List<DoubleTimeObject_rate> outputDataList = new ArrayList<DoubleTimeObject_rate>();
				// Reset for each span but shared across its buckets, so buckets resume the scan in
				// ascending time order.
				int tmp_data_index = 0;
				for (Date tmpDate = biggerTimeSpan.timefrom; tmpDate.getTime() <= biggerTimeSpan.timeto.getTime();) {
					Date tmpDateNext = DateUtil.Instance().GetDate_offset(tmpDate, bigger, 1);
					Map<Double, List<DoubleTimeObject_rate>> valueListMap = new HashMap<Double, List<DoubleTimeObject_rate>>();
					for (int index_data = tmp_data_index; index_data < dataList.size(); index_data++) {
						tmp_data_index = index_data;
						DoubleTimeObject_rate data = dataList.get(index_data);
						if (data.data_time.getTime() >= tmpDate.getTime()) {
							if (data.data_time.getTime() >= tmpDateNext.getTime()) {
								break;
							} else {
								if (!valueListMap.containsKey(data.status_value)) {
									valueListMap.put(data.status_value, new ArrayList<DoubleTimeObject_rate>());
								}
								valueListMap.get(data.status_value).add(data);
							}
						}
					}
					Iterator<Double> iter = valueListMap.keySet().iterator();
					while (iter.hasNext()) {
						Double key = iter.next();
						List<DoubleTimeObject_rate> dataListInner = valueListMap.get(key);
						double millseconds_total = 0;
						for (DoubleTimeObject_rate rate : dataListInner) {
							// Each share goes back to milliseconds. For example, four 15-minute
							// rows at 0.5 give 4*0.5*900000 = 1800000 ms, which over a one-hour
							// bucket (3600000 ms) is a ratio of 0.5.
							millseconds_total += rate.status_ratio * interval;
						}
						DoubleTimeObject_rate rate = new DoubleTimeObject_rate();
						rate.data_time = tmpDate;
						rate.data_flag = 0L;
						rate.status_value = key;
						rate.status_ratio = 1.0 * millseconds_total / interval_bigger;
						outputDataList.add(rate);
					}
					tmpDate = tmpDateNext;
				}
				// The larger period's rows over this merged span are replaced; values with no rows
				// in a bucket get no row.
				dao.DeleteDataListGteLte_rate(dao_key, bigger, biggerTimeSpan.timefrom, biggerTimeSpan.timeto);
				ConstantCE.SleepBetweenDeleteAndInsert();
				dao.InsertDataListGteLte_rate(dao_key, bigger, outputDataList);
			}
		}
	}
}
