/*
 * Fills the gaps in accumulated-reading series for each output whose source input starts with
 * "Acc_", then syncs the filled points to the "fjd_near" store. For each meter and function id,
 * Process loads raw records around the time spans in inputTimeSpanMap and lets ProcessUtil2 split
 * them into bad points, zero/stay/change spans and valid spans, widening the look-back while
 * earlier readings stay flat. It then walks the valid spans in index order, filling each stretch
 * with linear, flat or history-weighted points through the interpolate methods. Finally it diffs
 * the result against stored rows, rewrites only changed runs, recomputes statistics and records a
 * compute-detail log entry.
 */
package com.brinolix.util.compute_engine.fjd;

import com.alibaba.fastjson.JSONObject;
import com.brinolix.extend.dao_data.ImplDao_fjd_near;
import com.brinolix.util.compute_engine.core.CoreComputeUtil;
import com.brinolix.util.compute_engine.core.CoreInput;
import com.brinolix.util.compute_engine.core.CoreOutput;
import com.brinolix.util.compute_engine.core.Dao_dataManager;
import com.brinolix.util.compute_engine.core.IDao_data;
import com.brinolix.util.compute_engine.core.IDao_log;
import com.brinolix.util.compute_engine.fjd_1.EntitySpan;
import com.brinolix.util.compute_engine.fjd_1.EntityValidSpan;
import com.brinolix.util.compute_engine.fjd_1.ProcessUtil2;
import com.brinolix.util.compute_engine.util.ConstantCE;
import com.brinolix.util.compute_engine.util.DateUtil;
import com.brinolix.util.compute_engine.util.DoubleTimeObject;
import com.brinolix.util.compute_engine.util.DoubleTimeObject_fjd_near;
import com.brinolix.util.compute_engine.util.QueryUtil;
import com.brinolix.util.compute_engine.util.TimeSpan;
import com.brinolix.util.split.HistoryUtil;
import com.brinolix.util.split.SplitAlgorithm;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zillion.util.log.LogUtil;

/**
 * Has only static methods and no fields; each call works on the lists it is given plus the shared
 * Dao_dataManager and DateUtil instances.
 */
public class Compute_fjd_1 {
	/**
	 * Runs Process once per output whose matching input has a source_output_sign starting with
	 * "Acc_"; all other outputs are skipped. Results are written to the stores, not returned.
	 */
	public static Map<String, List<TimeSpan>> Compute(String object_sign,
			String instance_name, List<CoreInput> inputList,
			List<CoreOutput> outputList, long compute_round,
			Map<String, List<TimeSpan>> inputTimeSpanMap,
			Map<String, List<TimeSpan>> outputdetailListMap,
			IDao_log dao_log) throws Exception {
		Map<String, CoreInput> inputMap = new HashMap<String, CoreInput>();
		for (CoreInput input : inputList) {
			inputMap.put(input.input_sign, input);
		}
		for (int i = 0; i < outputList.size(); i++) {
			CoreOutput output = outputList.get(i);
			// The input key is "ori_" plus the output sign without its "fjd_0_" prefix, so
			// "fjd_0_M1_3" looks up "ori_M1_3". Every output must have such an input, because the
			// lookup result is dereferenced with no null check.
			CoreInput input = inputMap.get("ori_"
					+ output.output_sign.substring("fjd_0_".length()));
			if (input.source_output_sign.startsWith("Acc_")) {
				Process(object_sign, compute_round, inputTimeSpanMap, input,
						output, dao_log);
			}
		}

		// Process only reads inputTimeSpanMap, so this hands back the same map the caller passed
		// in.
		return inputTimeSpanMap;
	}

	/**
	 * Handles one meter/function pair from start to end: fetch, classify, optional look-back
	 * widening, gap filling, diff, delete-then-insert, statistics and log. Any inconsistency found
	 * while walking the spans logs an error and returns before anything but the bad points is
	 * written.
	 */
	private static void Process(String object_sign, long compute_round,
			Map<String, List<TimeSpan>> inputTimeSpanMap, CoreInput input,
			CoreOutput output, IDao_log dao_log) throws Exception {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

		String building = object_sign;
		// The suffix is split at its last underscore, so "M1_A_3" gives meter "M1_A" and funcid 3;
		// a suffix that does not end in "_number" throws here.
		String mf = output.output_sign.substring("fjd_0_".length());
		int index_ = mf.lastIndexOf('_');
		String meter = mf.substring(0, index_);
		long funcid = Long.parseLong(mf.substring(index_ + 1));

		// The spans are keyed "meter_funcid"; with no spans for this pair there is nothing to
		// compute.
		if (!inputTimeSpanMap.containsKey(meter + "_" + funcid)) {
			return;
		}
		String time_period = input.time_period;
		long interval = DateUtil.Instance().get_about(time_period);
		// 输入数据
		List<TimeSpan> timeSpanList = inputTimeSpanMap.get(meter + "_" + funcid);
		// The spans are taken to be in time order, so the first span's start and the last span's
		// end bound the whole range.
		Date time_from = timeSpanList.get(0).timefrom;
		Date time_to = timeSpanList.get(timeSpanList.size() - 1).timeto;
		// The query starts fjd_1_compute_min_span_second seconds early so a reading before
		// time_from is available to interpolate from.
		Date time_from_query = new Date(time_from.getTime() - 1000l
				* ConstantCE.fjd_1_compute_min_span_second);
		// The upper bound is fjd_1_max_analyse_after_interval_count periods past time_to, which
		// gives the last gap a closing reading to fill toward.
		List<DoubleTimeObject> recordDataList = Dao_dataManager.Instance()
				.Get(input.dao_type)
				.GetDataListGteLte(input.dao_key, null, time_from_query,
						DateUtil.Instance().GetDate_offset(time_to,
								time_period, ConstantCE.fjd_1_max_analyse_after_interval_count),
						true);
		if (recordDataList.size() == 0) {
			return;
		}

		List<DoubleTimeObject> badDataList = new ArrayList<DoubleTimeObject>();
		EntitySpan span = new EntitySpan();
		List<EntityValidSpan> validList = new ArrayList<EntityValidSpan>();
		boolean new_get_not_null = true;
		// Widens the query back in time while the oldest fetched readings are all one flat value.
		// Each pass doubles the look-back and prepends the new records, until no valid span is
		// found, the day limit is hit, or an earlier differing value appears.
		while (true) {
			if (new_get_not_null) {
				badDataList = new ArrayList<DoubleTimeObject>();
				span = new EntitySpan();
				validList = new ArrayList<EntityValidSpan>();
				// Classification is redone after every non-empty prepend, because prepending
				// shifts every index that span and validList refer to.
				ProcessUtil2.Process(building, meter, funcid, time_period,
						recordDataList, badDataList, span, validList);
			}
			// 是否需要拿到更早的账数据
			if (validList.size() == 0){
				break;
			}
			// Look-back stops once it exceeds fjd_1_max_analyse_before_day days, counted at
			// 86400000 ms per day.
			if (time_from.getTime() - time_from_query.getTime() > 86400000l
					* ConstantCE.fjd_1_max_analyse_before_day) {
				break;
			}
			// seek is one period before time_from; seek_index is the first record at or after it.
			Date seek = DateUtil.Instance().GetDate_offset(time_from,
					time_period, -1);
			int seek_index = -1;
			for (int ii = 0; ii < recordDataList.size(); ii++) {
				DoubleTimeObject data = recordDataList.get(ii);
				if (data.data_time.getTime() >= seek.getTime()) {
					seek_index = ii;
					break;
				}
			}
			if (seek_index == -1) {
				break;
			}
			DoubleTimeObject seek_data = recordDataList.get(seek_index);
			boolean buyiyang = false;
			// Scans every record before seek_data and stops looking back as soon as one differs
			// from it by 0.001 or more.
			for (int ii = seek_index - 1; ii >= 0; ii--) {
				DoubleTimeObject data = recordDataList.get(ii);
				if (Math.abs(data.data_value - seek_data.data_value) >= 0.001) {
					buyiyang = true;
					break;
				}
			}
			if (buyiyang) {
				break;
			}
			// The new start is as far before time_from_query as time_from_query is before
			// time_from. A 600 s look-back becomes 1200 s, then 2400 s.
			Date next_from = new Date(
					time_from_query.getTime()
							- (time_from.getTime() - time_from_query.getTime()));
			List<DoubleTimeObject> tmpDataList = Dao_dataManager.Instance()
					.Get(input.dao_type)
					.GetDataListGteLte(input.dao_key, null, next_from,
							time_from_query, false);
			// An empty fetch leaves recordDataList unchanged, so the previous classification and
			// its indices stay valid and are reused on the next pass.
			if (tmpDataList.size() > 0) {
				new_get_not_null = true;
			} else {
				new_get_not_null = false;
			}
			tmpDataList.addAll(recordDataList);
			recordDataList = tmpDataList;
			time_from_query = next_from;
		}
		// Bad points are stored even when no valid span exists and even if the walk below aborts.
		if (badDataList.size() > 0) {
			Dao_dataManager.Instance()
					.Get("ori_flag")
					.InsertDataListGteLte(output.dao_key, time_period,
							badDataList);
		}
		if (validList.size() == 0) {
			return;
		}

		List<DoubleTimeObject_fjd_near> outDataList = new ArrayList<DoubleTimeObject_fjd_near>();
		int valid_index = 0;
		EntityValidSpan firstValid = validList.get(valid_index);
		int data_index = firstValid.index_from;
		// The walk moves data_index forward through recordDataList, starting at the first valid
		// span, and valid_index tracks which valid span holds it. Each step emits points for one
		// stretch and then jumps to that stretch's end.
		while (true) {
			if (valid_index < validList.size()) {

			} else {
				break;
			}

			// These four searches find which special stretch, if any, starts at data_index. The
			// zero and stay lists hold record indices, while the two change lists hold validList
			// indices whose span ends at data_index.
			int zero_index = -1;
			for (int i = 0; i < span.zeroList_from.size(); i++) {
				if (span.zeroList_from.get(i) == data_index) {
					zero_index = i;
					break;
				}
			}
			int stay_index = -1;
			for (int i = 0; i < span.stayList_from.size(); i++) {
				if (span.stayList_from.get(i) == data_index) {
					stay_index = i;
					break;
				}
			}
			int bianda_index = -1;
			for (int i = 0; i < span.changeList_bianda.size(); i++) {
				EntityValidSpan index_fromValid = validList
						.get(span.changeList_bianda.get(i));
				if (index_fromValid.index_to == data_index) {
					bianda_index = i;
					break;
				}
			}
			int bianxiao_index = -1;
			for (int i = 0; i < span.changeList_bianxiao.size(); i++) {
				EntityValidSpan index_fromValid = validList
						.get(span.changeList_bianxiao.get(i));
				if (index_fromValid.index_to == data_index) {
					bianxiao_index = i;
					break;
				}
			}

			DoubleTimeObject data = recordDataList.get(data_index);
			// One index may match only one of the four kinds. A double match is logged with
			// building, round, meter, funcid and time, and ends the whole computation for this
			// pair.
			if (zero_index != -1) {
				if (stay_index == -1 && bianda_index == -1
						&& bianxiao_index == -1) {
				} else {
					LogUtil.error(object_sign + "\t" + "fjd_1"
							+ "\t" + compute_round + "\t" + meter + "\t"
							+ funcid + "\t" + sdf.format(data.data_time));
					return;
				}
				// Zero stretches (flag 101) and stay stretches (flag 119) are both filled from the
				// service-data history profile up to the stretch's end record.
				int index_to = span.zeroList_to.get(zero_index);
				DoubleTimeObject data_next = recordDataList.get(index_to);
				interpolate_history(time_from, building, meter, funcid,
						time_period, data, data_next, outDataList,
						101L);
				data_index = index_to;
			} else if (stay_index != -1) {
				if (zero_index == -1 && bianda_index == -1
						&& bianxiao_index == -1) {
				} else {
					LogUtil.error(object_sign + "\t" + "fjd_1"
							+ "\t" + compute_round + "\t" + meter + "\t"
							+ funcid + "\t" + sdf.format(data.data_time));
					return;
				}
				int index_to = span.stayList_to.get(stay_index);
				DoubleTimeObject data_next = recordDataList.get(index_to);
				interpolate_history(time_from, building, meter, funcid,
						time_period, data, data_next, outDataList,
						119L);
				data_index = index_to;
			} else if (bianda_index != -1) {
				if (zero_index == -1 && stay_index == -1 && bianxiao_index == -1) {
				} else {
					LogUtil.error(object_sign + "\t" + "fjd_1"
							+ "\t" + compute_round + "\t" + meter + "\t"
							+ funcid + "\t" + sdf.format(data.data_time));
					return;
				}
				// Across a change step the old value is held (flag 59 here, 51 for the other
				// kind), then the new value is placed on the next boundary.
				DoubleTimeObject data_next = recordDataList.get(data_index + 1);
				interpolate_yanxu(time_from, interval, data, data_next,
						outDataList, 59L);
				// 下个数据点
				DoubleTimeObject_fjd_near outData = new DoubleTimeObject_fjd_near();
				// (t - 1) / interval * interval + interval rounds t up to a multiple of interval.
				// With interval 3600000, t = 7200000 stays 7200000 and t = 7200001 becomes
				// 10800000.
				outData.data_time = new Date((data_next.data_time.getTime() - 1)
						/ interval * interval + interval);
				outData.data_value = data_next.data_value;
				outData.data_flag = 3L;
				// This point is appended without the time-order check used inside interpolate.
				if (outData.data_time.getTime() >= time_from.getTime()) {
					outDataList.add(outData);
				}
				data_index = data_index + 1;
			} else if (bianxiao_index != -1) {
				if (zero_index == -1 && stay_index == -1 && bianda_index == -1) {
				} else {
					LogUtil.error(object_sign + "\t" + "fjd_1"
							+ "\t" + compute_round + "\t" + meter + "\t"
							+ funcid + "\t" + sdf.format(data.data_time));
					return;
				}
				DoubleTimeObject data_next = recordDataList.get(data_index + 1);
				interpolate_yanxu(time_from, interval, data, data_next,
						outDataList, 51L);
				// 下个数据点
				DoubleTimeObject_fjd_near outData = new DoubleTimeObject_fjd_near();
				outData.data_time = new Date((data_next.data_time.getTime() - 1)
						/ interval * interval + interval);
				outData.data_value = data_next.data_value;
				outData.data_flag = 3L;
				if (outData.data_time.getTime() >= time_from.getTime()) {
					outDataList.add(outData);
				}
				data_index = data_index + 1;
			} else {
				EntityValidSpan belongValid = validList.get(valid_index);
				// At the end of a valid span the gap to the next span's first reading is filled
				// only if the rise is at least fjd_1_monotony_sub and the implied hourly power is
				// within PowerLimit; otherwise it is left empty.
				if (data_index == belongValid.index_to) {// 账数据
					if (valid_index < validList.size() - 1) {
						EntityValidSpan belongValidNext = validList
								.get(valid_index + 1);
						DoubleTimeObject data_next = recordDataList
								.get(belongValidNext.index_from);
						double energy = data_next.data_value - data.data_value;
						// Power is energy per hour: a rise of 5 over 7200000 ms (2 h) gives 2.5.
						double power = energy
								/ (1.0 * (data_next.data_time.getTime() - data.data_time
										.getTime()) / (60.0 * 60 * 1000));
						if (energy >= ConstantCE.fjd_1_monotony_sub
								&& power <= ConstantCE.PowerLimit) {
							interpolate_history(time_from, building, meter,
									funcid, time_period, data, data_next,
									outDataList,
									102L);
						}
						data_index = belongValidNext.index_from;
					} else {
						// After the last span's end, stepping one past it makes the span search
						// below find nothing and end the walk.
						data_index = data_index + 1;
					}
				} else {
					// Inside a valid span, consecutive readings are joined linearly with flag 0.
					DoubleTimeObject data_next = recordDataList
							.get(data_index + 1);
					interpolate(time_from, interval, data, data_next,
							outDataList, 0L);
					data_index = data_index + 1;
				}
			}

			// Re-finds the valid span holding the new data_index. An index that falls in no span
			// yet is not past the last span means a lost stretch, which is logged and aborts.
			int find_index = -1;
			for (int i = 0; i < validList.size(); i++) {
				EntityValidSpan valid = validList.get(i);
				if (valid.index_from <= data_index
						&& data_index <= valid.index_to) {
					find_index = i;
					break;
				}
			}
			if (find_index != -1) {
				valid_index = find_index;
			} else {
				if (data_index <= validList.get(validList.size() - 1).index_to) {
					// 丢失时间段
					DoubleTimeObject data_tmp = recordDataList.get(data_index);
					LogUtil.error(object_sign + "\t"
							+ "fjd_1"
							+ "\t" + compute_round + "\t" +
							"\t" + meter + "\t" + funcid + "\tlose\t"
							+ sdf.format(data_tmp.data_time));
					return;
				} else {
					valid_index = validList.size();
				}
			}
		}

		// data compare
		for (int i = outDataList.size() - 1; i >= 0; i--) {
			DoubleTimeObject_fjd_near outData = outDataList.get(i);
			if (outData.data_time.getTime() > time_to.getTime()) {
				outDataList.remove(i);
			}
		}
		if (outDataList.size() == 0) {
			return;
		}
		DoubleTimeObject_fjd_near first_data_out = outDataList.get(0);
		DoubleTimeObject_fjd_near final_data_out = outDataList.get(outDataList
				.size() - 1);

		// compare
		ImplDao_fjd_near dao_fjd_near = (ImplDao_fjd_near) Dao_dataManager
				.Instance().Get("fjd_near");
		// Rows already stored for the exact time range of the new points are fetched for
		// comparison.
		List<DoubleTimeObject_fjd_near> fjdDataList = dao_fjd_near
				.GetDataListGteLte_fjd_near(input.dao_key, time_period,
						first_data_out.data_time, final_data_out.data_time,
						true);

		List<DoubleTimeObject_fjd_near> equalDataList = new ArrayList<DoubleTimeObject_fjd_near>();
		List<DoubleTimeObject_fjd_near> unequalDataList = new ArrayList<DoubleTimeObject_fjd_near>();
		List<DoubleTimeObject_fjd_near> delDataList = new ArrayList<DoubleTimeObject_fjd_near>();
		List<DoubleTimeObject_fjd_near> addDataList = new ArrayList<DoubleTimeObject_fjd_near>();
		CompareDataList(fjdDataList, outDataList, equalDataList,
				unequalDataList, delDataList, addDataList);
		// Each unequal entry comes with an entry in addDataList, so addDataList is non-empty
		// inside this block.
		if (unequalDataList.size() > 0) {// 写入数据
			DoubleTimeObject_fjd_near first_data = unequalDataList.get(0);
			DoubleTimeObject_fjd_near final_data = unequalDataList
					.get(unequalDataList.size() - 1);

			// Deletions are grouped into runs whose neighbours are at most one interval apart, and
			// each run is removed with one range call. With interval 1 h, deletions at 1:00, 2:00
			// and 5:00 give ranges 1:00–2:00 and 5:00–5:00.
			DoubleTimeObject_fjd_near continue_del = null;
			for (int i = 0; i < delDataList.size(); i++) {
				DoubleTimeObject_fjd_near tmp_del = delDataList.get(i);
				if (continue_del == null) {
					continue_del = tmp_del;
				}
				if (i == delDataList.size() - 1) {
					dao_fjd_near.DeleteDataListGteLte_fjd_1(input.dao_key,
							time_period, continue_del.data_time,
							tmp_del.data_time);
				} else {
					DoubleTimeObject_fjd_near tmp_del_next = delDataList
							.get(i + 1);
					if (tmp_del_next.data_time.getTime()
							- tmp_del.data_time.getTime() > interval) {
						dao_fjd_near.DeleteDataListGteLte_fjd_1(input.dao_key,
								time_period, continue_del.data_time,
								tmp_del.data_time);
						continue_del = tmp_del_next;
					}
				}
			}
			// Deletes must come before inserts because old and new points can share a timestamp.
			ConstantCE.SleepBetweenDeleteAndInsert();
			dao_fjd_near.InsertDataListGteLte_fjd_1(input.dao_key,
					time_period, addDataList);

			// 写入统计
			DoubleTimeObject_fjd_near first_data_stat = addDataList.get(0);
			DoubleTimeObject_fjd_near final_data_stat = addDataList
					.get(addDataList.size() - 1);
			List<DoubleTimeObject_fjd_near> fjd_dataList_stat = dao_fjd_near
					.GetDataListGteLte_fjd_near(input.dao_key, time_period,
							first_data_stat.data_time,
							final_data_stat.data_time, true);
			List<DoubleTimeObject> dataList_stat = new ArrayList<DoubleTimeObject>();
			for (DoubleTimeObject_fjd_near fjd_data : fjd_dataList_stat) {
				DoubleTimeObject data = new DoubleTimeObject();
				data.data_time = fjd_data.data_time;
				data.data_value = fjd_data.data_value;
				dataList_stat.add(data);
			}
			List<TimeSpan> timeSpanList_stat = new ArrayList<TimeSpan>();
			timeSpanList_stat.add(new TimeSpan(first_data_stat.data_time,
					final_data_stat.data_time));
			CoreComputeUtil.Stat_near("fjd_1", output.dao_key,
					timeSpanList_stat, time_period, dataList_stat);

			// log
			ImplDao_log dao_log_impl = (ImplDao_log) dao_log;
			JSONObject Criteria = new JSONObject();
			Criteria.put("building", object_sign);
			Criteria.put("compute_round", compute_round);
			Criteria.put("meter", meter);
			Criteria.put("funcid", funcid);
			// Any earlier log row for this building, round, meter and funcid is removed first, so
			// each such key keeps one entry.
			QueryUtil.delete(dao_log_impl.agent, dao_log_impl.database_name,
					"fjd_1_computedetail", Criteria);

			JSONObject InsertObject = new JSONObject();
			InsertObject.put("building", object_sign);
			InsertObject.put("compute_round", compute_round);
			InsertObject.put("meter", meter);
			InsertObject.put("funcid", funcid);
			InsertObject.put("valid_time_from",
					sdf.format(first_data.data_time));
			InsertObject.put("valid_time_to", sdf.format(final_data.data_time));
			InsertObject.put("operate_time_to", sdf.format(new Date()));
			QueryUtil.insert(dao_log_impl.agent, dao_log_impl.database_name,
					"fjd_1_computedetail", InsertObject);
		}
	}

	/**
	 * Emits one point per interval boundary from data up to just before data_next, valued on the
	 * straight line between them. Nothing is emitted when the last boundary is before time_from.
	 */
	public static void interpolate(Date time_from, long interval,
			DoubleTimeObject data, DoubleTimeObject data_next,
			List<DoubleTimeObject_fjd_near> outDataList, long data_flag) {
		// compute_from is the first boundary at or after data's time, and compute_to is the last
		// boundary strictly before data_next's time. With interval 3600000, readings at 3600000
		// and 14400000 give boundaries 3600000, 7200000 and 10800000.
		Date compute_from = new Date((data.data_time.getTime() - 1) / interval
				* interval + interval);
		Date compute_to = new Date((data_next.data_time.getTime() - 1)
				/ interval * interval);
		if (compute_to.getTime() < time_from.getTime()) {
			return;
		}
		Date date_tmp = compute_from;
		while (true) {
			if (date_tmp.getTime() <= compute_to.getTime()) {

			} else {
				break;
			}

			DoubleTimeObject_fjd_near outData = new DoubleTimeObject_fjd_near();
			outData.data_time = date_tmp;
			// Continuing that example with values 10 and 40, the point at 7200000 gets 10 + 30 ×
			// (3600000 / 10800000) = 20.
			outData.data_value = data.data_value
					+ (data_next.data_value - data.data_value)
					* (1.0 * (outData.data_time.getTime() - data.data_time
							.getTime()) / (data_next.data_time.getTime() - data.data_time
							.getTime()));
			outData.data_flag = data_flag;
			DoubleTimeObject_fjd_near lastData;
			// A point is skipped if the list already ends at or after its time, which keeps times
			// strictly increasing where segments share a boundary.
			if (outDataList.size() > 0
					&& (lastData = outDataList.get(outDataList.size() - 1)).data_time
							.getTime() >= outData.data_time.getTime()) {
			} else {
				outDataList.add(outData);
			}
			date_tmp = new Date(date_tmp.getTime() + interval);
		}
	}

	/**
	 * Same boundaries and skip rule as interpolate, but every point holds data's value unchanged.
	 */
	public static void interpolate_yanxu(Date time_from, long interval,
			DoubleTimeObject data, DoubleTimeObject data_next,
			List<DoubleTimeObject_fjd_near> outDataList, long data_flag) {
		Date compute_from = new Date((data.data_time.getTime() - 1) / interval
				* interval + interval);
		Date compute_to = new Date((data_next.data_time.getTime() - 1)
				/ interval * interval);
		if (compute_to.getTime() < time_from.getTime()) {
			return;
		}
		Date date_tmp = compute_from;
		while (true) {
			if (date_tmp.getTime() <= compute_to.getTime()) {

			} else {
				break;
			}

			DoubleTimeObject_fjd_near outData = new DoubleTimeObject_fjd_near();
			outData.data_time = date_tmp;
			outData.data_value = data.data_value;
			outData.data_flag = data_flag;
			DoubleTimeObject_fjd_near lastData;
			if (outDataList.size() > 0
					&& (lastData = outDataList.get(outDataList.size() - 1)).data_time
							.getTime() >= outData.data_time.getTime()) {
			} else {
				outDataList.add(outData);
			}
			date_tmp = new Date(date_tmp.getTime() + interval);
		}
	}

	/**
	 * Fills from data to data_next using per-slot increments from ComputeRepair, which splits the
	 * total rise by a weekly service-data profile. The final boundary is then pinned to
	 * data_next's value. Unlike interpolate, it appends without checking the list's last time.
	 */
	public static void interpolate_history(Date time_from, String building,
			String meter, long funcid, String time_period,
			DoubleTimeObject data, DoubleTimeObject data_next,
			List<DoubleTimeObject_fjd_near> outDataList, long data_flag)
			throws Exception {
		long interval = DateUtil.Instance().get_about(time_period);
		Date compute_from = new Date((data.data_time.getTime() - 1) / interval
				* interval + interval);
		Date compute_to = new Date((data_next.data_time.getTime() - 1)
				/ interval * interval);
		if (compute_to.getTime() < time_from.getTime()) {
			return;
		}

		DoubleTimeObject dataBegin = new DoubleTimeObject();
		dataBegin.data_time = compute_from;
		dataBegin.data_value = data.data_value;
		DoubleTimeObject dataEnd = new DoubleTimeObject();
		dataEnd.data_time = compute_to;
		dataEnd.data_value = data_next.data_value;

		JSONObject dao_key = new JSONObject();
		dao_key.put("building", building);
		dao_key.put("meter", meter);
		dao_key.put("funcid", funcid);
		IDao_data dao = Dao_dataManager.Instance().Get(
				"servicedata");

		// ComputeRepair returns exactly timeSpanCount entries, which the loop below indexes one by
		// one.
		List<DoubleTimeObject> serviceDataList = ComputeRepair(dao, dao_key,
				time_period, dataBegin, dataEnd);

		// With boundaries 3600000 and 10800000 and interval 3600000 the count is 2, so points come
		// out at 3600000 (value v) and 7200000 (v plus increment 0), followed by the pinned end
		// point.
		long timeSpanCount = (dataEnd.data_time.getTime() - dataBegin.data_time
				.getTime()) / interval;
		double total_add = 0;
		for (int i = 0; i < timeSpanCount; i++) {
			DoubleTimeObject servicedata = serviceDataList.get(i);
			DoubleTimeObject_fjd_near data_tmp = new DoubleTimeObject_fjd_near();
			data_tmp.data_time = new Date(compute_from.getTime() + interval * i);
			// Each point's value is data's value plus the increments of all earlier slots, so the
			// series only moves by the profile's shares.
			data_tmp.data_value = data.data_value + total_add;
			data_tmp.data_flag = data_flag;
			outDataList.add(data_tmp);

			total_add += servicedata.data_value;
		}
		DoubleTimeObject_fjd_near data_tmp = new DoubleTimeObject_fjd_near();
		data_tmp.data_time = compute_to;
		data_tmp.data_value = data_next.data_value;
		data_tmp.data_flag = data_flag;
		outDataList.add(data_tmp);
	}

	/**
	 * Builds one slot per interval from dataBegin, looks up each slot's estimate in a 168-entry
	 * hour-of-week profile, and passes the estimates with the total rise to SolveByRatio. Weekday
	 * and hour come from Calendar in the JVM's default time zone.
	 */
	private static List<DoubleTimeObject> ComputeRepair(IDao_data dao,
			JSONObject dao_key, String time_period,
			DoubleTimeObject dataBegin, DoubleTimeObject dataEnd)
			throws Exception {
		long interval = DateUtil.Instance().get_about(time_period);
		Calendar calendar = Calendar.getInstance();
		List<DoubleTimeObject> result = new ArrayList<DoubleTimeObject>();
		double energy = dataEnd.data_value - dataBegin.data_value;
		long timeSpanCount = (dataEnd.data_time.getTime() - dataBegin.data_time
				.getTime()) / interval;
		List<Double> estimateArray = new ArrayList<Double>();
		List<Double> uncertaintyArray = new ArrayList<Double>();
		GetHistory(dao, dao_key, dataBegin.data_time, dataEnd.data_time, estimateArray,
				uncertaintyArray, time_period);

		List<Double> estimateValue = new ArrayList<Double>();
		List<Double> uncertaintyValue = new ArrayList<Double>();
		Date tmpTime = dataBegin.data_time;
		for (int iii = 0; iii < timeSpanCount; iii++) {
			calendar.setTime(tmpTime);
			int day_of_week = calendar.get(Calendar.DAY_OF_WEEK);
			int hour_of_day = calendar.get(Calendar.HOUR_OF_DAY);
			// Sunday is day 1 in Calendar, so a Tuesday (3) at 14:00 maps to index 2 × 24 + 14 =
			// 62.
			int index = (day_of_week - 1) * 24 + hour_of_day;
			Double estimate = null;
			Double uncertainty = null;
			// A null estimate falls back to the same hour on each following day, wrapping modulo
			// 168: 62, 86, 110 and so on. If all 7 are null, null is stored.
			for (int index_num = 0; index_num < 7; index_num++) {
				estimate = estimateArray.get((index + index_num * 24) % 168);
				uncertainty = uncertaintyArray
						.get((index + index_num * 24) % 168);
				if (estimate != null) {
					break;
				}
			}
			estimateValue.add(estimate);
			uncertaintyValue.add(uncertainty);
			// Each slot starts at zero with its time set; the list is handed to SolveByRatio, and
			// interpolate_history reads it back as per-slot increments.
			result.add(new DoubleTimeObject(new Date(dataBegin.data_time
					.getTime() + interval * iii), 0.0));

			tmpTime = new Date(tmpTime.getTime() + interval);
		}
		SplitAlgorithm.Instance().SolveByRatio(estimateValue, energy, result);
		return result;
	}

	/**
	 * Reads service data for this meter from 28 days before the gap start to 28 days after its
	 * end. It copies the readings and lets HistoryUtil fill the estimate and uncertainty lists.
	 */
	private static void GetHistory(IDao_data dao, JSONObject dao_key,
			Date lostTimeFrom1, Date lostTimeFrom2,
			List<Double> estimateList, List<Double> uncertaintyList,
			String time_period) throws Exception {
		// 2419200000 ms is 28 × 86400000, that is 28 days.
		long timeSpanWeeks = 2419200000l;
		List<DoubleTimeObject> serviceDataList = dao.GetDataListGteLte(
				dao_key, time_period, new Date(lostTimeFrom1.getTime()
						- timeSpanWeeks), new Date(lostTimeFrom2.getTime()
						+ timeSpanWeeks), false);
		List<DoubleTimeObject> dataList = new ArrayList<DoubleTimeObject>();
		for (int i = 0; i < serviceDataList.size(); i++) {
			DoubleTimeObject serviceData = serviceDataList.get(i);
			dataList.add(new DoubleTimeObject(serviceData.data_time,
					serviceData.data_value));
		}
		HistoryUtil.Instance().GetHistory(dataList, estimateList, uncertaintyList);
	}

	/**
	 * Merges two time-ordered lists and fills the four result lists. Equal times with the same
	 * flag and values within 0.001 are equal; anything else is unequal and needs writing.
	 */
	private static void CompareDataList(
			List<DoubleTimeObject_fjd_near> oldDataList,
			List<DoubleTimeObject_fjd_near> newDataList,
			List<DoubleTimeObject_fjd_near> equalDataList,
			List<DoubleTimeObject_fjd_near> unequalDataList,
			List<DoubleTimeObject_fjd_near> delDataList,
			List<DoubleTimeObject_fjd_near> addDataList) {
		int index_old = 0;
		int index_new = 0;
		// Stops once either list runs out, so trailing entries of the longer list go into no
		// result list; with no stored rows, nothing is marked to add.
		while (true) {
			if (index_old < oldDataList.size() && index_new < newDataList.size()) {

			} else {
				break;
			}

			DoubleTimeObject_fjd_near oldData = oldDataList.get(index_old);
			DoubleTimeObject_fjd_near newData = newDataList.get(index_new);
			// An old-only time goes into both delDataList and addDataList, so the
			// delete-then-insert in Process rewrites it under the new flag.
			if (oldData.data_time.getTime() < newData.data_time.getTime()) {
				delDataList.add(oldData);

				// re-add the old point, flagged 250
				DoubleTimeObject_fjd_near data = new DoubleTimeObject_fjd_near();
				data.data_time = oldData.data_time;
				data.data_value = oldData.data_value;
				data.data_flag = 250L;
				addDataList.add(data);

				unequalDataList.add(oldData);
				index_old++;
			} else if (oldData.data_time.getTime() > newData.data_time.getTime()) {
				addDataList.add(newData);

				unequalDataList.add(newData);
				index_new++;
			} else {
				// A flag difference alone is enough to replace a stored point, even when the
				// values match.
				if (oldData.data_flag == newData.data_flag
						&& Math.abs(oldData.data_value - newData.data_value) < 0.001) {
					equalDataList.add(newData);
				} else {
					unequalDataList.add(oldData);
					
					delDataList.add(oldData);
					addDataList.add(newData);
				}
				index_old++;
				index_new++;
			}
		}
	}
}
