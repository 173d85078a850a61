/*
 * Runs formula-driven time-series computations over spans of time. ComputeByPart cuts the input
 * spans into monthly windows and runs ComputeOnce on each, then ComputeByPartAfter derives the
 * same span lists again over the full input and logs them. ComputeOnce works out which spans each
 * output still needs, preloads the input ranges into one DataCache, then per output either builds
 * per-bucket maxima, rolls statistics up to bigger periods, or evaluates a parsed expression or
 * custom function at each period step and replaces the stored series. Refresh must run on an
 * instance first, because ComputeOnce reads the variable maps, step spans and expression trees it
 * fills. ComputeNode and Compute_compare evaluate those trees recursively.
 */
package com.brinolix.util.compute_engine.core;

import com.alibaba.fastjson.JSONObject;
import com.brinolix.extend.dao_data.ImplDao_fjd_statinst;
import com.brinolix.parser.simulator.String2Grammar;
import com.brinolix.util.compute_engine.util.Constant;
import com.brinolix.util.compute_engine.util.ConstantCE;
import com.brinolix.util.compute_engine.util.DateUtil;
import com.brinolix.util.compute_engine.util.DoubleTimeObject;
import com.brinolix.util.compute_engine.util.DoubleTimeObject_max;
import com.brinolix.util.compute_engine.util.DoubleTimeObject_statinst;
import com.brinolix.util.compute_engine.util.InsertUtil;
import com.brinolix.util.compute_engine.util.Parser_time_period;
import com.brinolix.util.compute_engine.util.StepSpan;
import com.brinolix.util.compute_engine.util.TimeSpan;
import com.brinolix.util.math.MathUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zillion.util.log.LogUtil;

/**
 * Holds only static members; the split list below is built once when the class loads and is shared
 * by every call.
 */
public class CoreComputeUtil {

	/**
	 * Ascending window boundaries; ComputeByPart treats each consecutive pair as one window
	 * running from the first entry up to, but not including, the second.
	 */
	static List<Date> splitDateList = new ArrayList<Date>();
	static {
		// This pattern matches the two literals parsed below; a ParseException is only printed and
		// leaves the list empty or partly filled.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

		try {
			// decide split date list: one entry per month
			Date date_from = sdf.parse("20000101000000");
			Date date_to = sdf.parse("21000101000000");
			Date date_tmp = date_from;
			// The current date is added before the cursor advances, and the loop stops once the
			// cursor reaches date_to, so date_to itself is never an entry.
			while (date_tmp.compareTo(date_to) < 0) {
				Date date_next = DateUtil.Instance().GetDate_offset(date_tmp, "1m", 1);
				splitDateList.add(date_tmp);

				date_tmp = date_next;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs ComputeOnce once per window with the input spans clipped to that window, passing isAll
	 * false so no per-window log rows are written. It then calls ComputeByPartAfter with the
	 * unclipped input spans to write the log rows and build the returned map. outputdetailListMap
	 * is not updated between windows, so every window filters against the same finished list.
	 */
	public static Map<String, List<TimeSpan>> ComputeByPart(String object_sign, String instance_name, List<CoreInput> inputList,
			List<CoreOutput> outputList, long compute_round, Map<String, List<TimeSpan>> inputTimeSpanMap,
			Map<String, List<TimeSpan>> outputdetailListMap, IDao_log dao_log) throws Exception {

		SimpleDateFormat sdf_ = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		// Stops one entry short of the end because each window needs the following entry as its
		// upper bound.
		for (int index_split = 0; index_split < splitDateList.size() - 1; index_split++) {
			Date date_from = splitDateList.get(index_split);
			Date date_to = splitDateList.get(index_split + 1);

			Map<String, List<TimeSpan>> inputTimeSpanMapInner = new HashMap<String, List<TimeSpan>>();

			for (CoreInput input : inputList) {
				if (inputTimeSpanMap.containsKey(input.input_sign)) {
					// Limit trims the cloned list, and the unclipped inputTimeSpanMap is what is
					// later handed to ComputeByPartAfter.
					List<TimeSpan> timeSpanList = DateUtil.Instance().Clone(inputTimeSpanMap.get(input.input_sign));

					// The upper bound is the window end moved back one input period, the start of
					// the last input period that still lies inside the window; with a 1h input and
					// a window ending at midnight, the last kept start is 23:00.
					DateUtil.Instance().Limit(timeSpanList, date_from,
							DateUtil.Instance().GetDate_offset(date_to, input.time_period, -1));

					// Inputs with nothing left in this window are left out, and a window in which
					// no input has spans is skipped without calling ComputeOnce.
					if (timeSpanList.size() > 0) {
						inputTimeSpanMapInner.put(input.input_sign, timeSpanList);
					}
				}
			}
			if (inputTimeSpanMapInner.size() > 0) {
				Constant.info("**************************************************************** ComputeByPartOnce " + object_sign
						+ " " + instance_name + "\t" + sdf_.format(date_from) + "\t" + sdf_.format(date_to) + "begin");
				ComputeOnce(object_sign, instance_name, inputList, outputList, compute_round,
						inputTimeSpanMapInner, outputdetailListMap, dao_log, false);
				Constant.info("**************************************************************** ComputeByPartOnce " + object_sign
						+ " " + instance_name + "\t" + sdf_.format(date_from) + "\t" + sdf_.format(date_to) + "end");
			}

		}

		Map<String, List<TimeSpan>> result = ComputeByPartAfter(object_sign, instance_name, inputList, outputList, compute_round,
				inputTimeSpanMap, outputdetailListMap, dao_log);

		return result;
	}

	/**
	 * Works in three phases: build each output's span list, preload every needed input range into
	 * one DataCache, then compute the outputs in list order. Derived outputs read earlier outputs
	 * through the cache, so an output that another one references must come earlier in outputList.
	 * Returns the span lists keyed by output sign plus formatted time_begin; with isAll true each
	 * span is also logged through dao_log.
	 */
	public static Map<String, List<TimeSpan>> ComputeOnce(String object_sign, String instance_name, List<CoreInput> inputList,
			List<CoreOutput> outputList, long compute_round, Map<String, List<TimeSpan>> inputTimeSpanMap,
			Map<String, List<TimeSpan>> outputdetailListMap, IDao_log dao_log, boolean isAll) throws Exception {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

		// Sign lookups for inputs and outputs; if a sign repeats, the later entry wins.
		Map<String, CoreInput> inputMap = new HashMap<String, CoreInput>();
		for (CoreInput input : inputList) {
			inputMap.put(input.input_sign, input);
		}

		Map<String, CoreOutput> outputMap = new HashMap<String, CoreOutput>();
		for (CoreOutput output : outputList) {
			outputMap.put(output.output_sign, output);
		}

		// Input sign, then output period, then the merged spans that formula outputs will read
		// from that input in that period.
		Map<String, Map<String, List<TimeSpan>>> inputIntervalTimeSpanMap = new HashMap<String, Map<String, List<TimeSpan>>>();
		Map<String, List<TimeSpan>> outputTimeSpanMap = new HashMap<String, List<TimeSpan>>();

		for (int i = 0; i < outputList.size(); i++) {
			CoreOutput output = outputList.get(i);
			List<TimeSpan> timeSpanList = new ArrayList<TimeSpan>();

			// Max and stat outputs take spans from the input whose sign equals their own output
			// sign. Every other output merges the spans of each input in all_input, converted to
			// the output's period with that input's step span and data class.
			if (output.dao_type.endsWith("_max") || output.dao_type.endsWith("_stat")) {
				List<TimeSpan> timeSpanList_input = inputTimeSpanMap.get(output.output_sign);
				DateUtil.Instance().ConvertAndMergeTo(timeSpanList_input, output.var_stepSpanMap.get(output.output_sign),
						output.time_period, output.data_class, timeSpanList);
			} else {
				for (String input_sign : output.all_input.keySet()) {
					CoreInput input = inputMap.get(input_sign);

					if (inputTimeSpanMap.containsKey(input_sign)) {
						List<TimeSpan> timeSpanList_input = inputTimeSpanMap.get(input_sign);
						DateUtil.Instance().ConvertAndMergeTo(timeSpanList_input, output.var_stepSpanMap.get(input_sign),
								output.time_period, input.data_class, timeSpanList);
					}
				}

			}

			// Keeps only spans from time_begin up to the last period start before time_end.
			DateUtil.Instance().Limit(timeSpanList, output.time_begin,
					DateUtil.Instance().GetDate_offset(output.time_end, output.time_period, -1));

			// drop spans that have already been computed
			List<TimeSpan> timeSpanList_finish = outputdetailListMap.get(output.output_sign);
			// Walks backwards so remove(ii) does not shift entries still to be checked. A span
			// counts as finished when any finished span starts at the same millisecond; where the
			// spans end is not compared.
			for (int ii = timeSpanList.size() - 1; ii >= 0; ii--) {
				TimeSpan timeSpan = timeSpanList.get(ii);

				boolean finish = false;

				if (timeSpanList_finish != null) {
					for (TimeSpan timeSpanInner : timeSpanList_finish) {
						if (timeSpanInner.timefrom.getTime() == timeSpan.timefrom.getTime()) {
							finish = true;
							break;
						}
					}
				}

				if (finish) {
					timeSpanList.remove(ii);
				}
			}

			// The key is the sign, an underscore and time_begin in yyyyMMddHHmmss form, so two
			// outputs that share a sign but differ in time_begin keep separate lists; the compute
			// loop rebuilds the same key to find this list.
			outputTimeSpanMap.put(output.output_sign + "_" + sdf.format(output.time_begin), timeSpanList);

			// Collects per input and per output period the union of ranges formula outputs will
			// read, so each range is fetched once in the preload loop rather than once per output.
			if (!output.dao_type.endsWith("_max") && !output.dao_type.endsWith("_stat")) {
				for (String input_sign : output.all_input.keySet()) {
					if (!inputIntervalTimeSpanMap.containsKey(input_sign)) {
						inputIntervalTimeSpanMap.put(input_sign, new HashMap<String, List<TimeSpan>>());
					}

					Map<String, List<TimeSpan>> IntervalTimeSpanMap = inputIntervalTimeSpanMap.get(input_sign);

					if (!IntervalTimeSpanMap.containsKey(output.time_period)) {
						IntervalTimeSpanMap.put(output.time_period, new ArrayList<TimeSpan>());
					}

					List<TimeSpan> timeSpanList_input = IntervalTimeSpanMap.get(output.time_period);
					DateUtil.Instance().MergeTo(timeSpanList, output.time_period, output.var_stepSpanMap.get(input_sign),
							timeSpanList_input);

				}
			}
		}
		// Shared by all outputs in this call: the preload loop fills it, and the formula branch
		// both reads from it and writes outputs that have successors into it.
		DataCache dataCache = new DataCache();

		for (String input_sign : inputIntervalTimeSpanMap.keySet()) {
			CoreInput input = inputMap.get(input_sign);

			Map<String, List<TimeSpan>> timeSpanListMap = inputIntervalTimeSpanMap.get(input_sign);

			for (String time_period : timeSpanListMap.keySet()) {
				List<TimeSpan> timeSpanList = timeSpanListMap.get(time_period);

				for (TimeSpan timeSpan : timeSpanList) {
					// The returned list is ignored; this call only fills the cache ahead of the
					// reads in the formula branch.
					dataCache.GetData(input_sign, input.dao_type, input.dao_key, time_period, timeSpan.timefrom,
							timeSpan.timeto);
				}
			}
		}
		for (int i = 0; i < outputList.size(); i++) {
			CoreOutput output = outputList.get(i);

			String time_period = output.time_period;

			List<TimeSpan> timeSpanList = outputTimeSpanMap.get(output.output_sign + "_" + sdf.format(output.time_begin));
			// For each period above the input's period up to one year, builds one record per
			// bucket with the largest scaled value and the time it occurred, then replaces the
			// stored max records for every span.
			if (output.dao_type.endsWith("_max")) {
				CoreInput input = inputMap.get(output.output_sign);

				// Consumption readings become hourly rates by multiplying with one hour in
				// milliseconds over the input period in milliseconds; for a 15-minute input
				// 3600000 / 900000 gives 4, so a reading of 2.5 becomes 10. Other data classes
				// keep ratio 1.
				double ratio = 1;
				if (input.data_class.equals("consumption")) {
					ratio = 3600000.0 / Parser_time_period.collect_cycle2Milliseconds(input.time_period);
				}

				List<String> biggerList = Parser_time_period.getBigger("1y", input.time_period);

				for (String time_period_bigger : biggerList) {

					List<TimeSpan> timeSpanList_new = new ArrayList<TimeSpan>();
					// Spans are regrouped into the bigger period with the consumption rule
					// whatever the input's own data class is.
					DateUtil.Instance().ConvertAndMergeTo(timeSpanList, time_period_bigger, "consumption",
							timeSpanList_new);

					for (TimeSpan timeSpan : timeSpanList_new) {
						// Reads one bigger period past timeto because timeto is the start of the
						// last bucket, whose readings run until the next bucket start.
						List<DoubleTimeObject> dataList = Dao_dataManager.Instance().Get(input.dao_type).GetDataListGteLte(
								input.dao_key, input.time_period, timeSpan.timefrom,
								DateUtil.Instance().GetDate_offset(timeSpan.timeto, time_period_bigger, 1), false);

						List<DoubleTimeObject_max> outputDataList = new ArrayList<DoubleTimeObject_max>();
						// The cursor is shared across buckets so the data is scanned once, which
						// needs dataList sorted by time ascending. The inner loop stops at the
						// first reading at or after the next bucket start and leaves the cursor
						// there for the next bucket; readings before the current bucket are passed
						// over.
						int tmp_data_index = 0;
						for (Date tmpDate = timeSpan.timefrom; tmpDate.getTime() <= timeSpan.timeto.getTime();) {
							Date tmpDateNext = DateUtil.Instance().GetDate_offset(tmpDate, time_period_bigger, 1);

							Double max_value = null;
							Date max_time = null;
							int data_count = 0;

							for (int index_data = tmp_data_index; index_data < dataList.size(); index_data++) {
								tmp_data_index = index_data;

								DoubleTimeObject data = dataList.get(index_data);

								if (data.data_time.getTime() >= tmpDate.getTime()) {
									if (data.data_time.getTime() < tmpDateNext.getTime()) {
										// Strict less-than keeps the earliest time when two
										// readings tie for the maximum.
										if (max_value == null || max_value < data.data_value * ratio) {
											max_value = data.data_value * ratio;
											max_time = data.data_time;
										}

										data_count++;
									} else {
										break;
									}
								}
							}

							// A bucket without readings produces no record, so gaps stay absent
							// rather than holding zero.
							if (data_count > 0) {
								DoubleTimeObject_max outputData = new DoubleTimeObject_max();
								outputData.data_time = tmpDate;
								outputData.data_value = max_value;
								outputData.max_time = max_time;
								outputDataList.add(outputData);
							}

							tmpDate = tmpDateNext;
						}

						// Stored max records for the span are deleted and replaced with the new
						// list, so an empty list leaves the span cleared.
						Dao_data_maxManager.Instance().Get(output.dao_type).DeleteDataListGteLte(output.dao_key,
								time_period_bigger, timeSpan.timefrom, timeSpan.timeto);
						ConstantCE.SleepBetweenDeleteAndInsert();
						Dao_data_maxManager.Instance().Get(output.dao_type).InsertDataListGteLte(output.dao_key,
								time_period_bigger, outputDataList);
					}
				}
			} else if (output.dao_type.endsWith("_stat")) {
				CoreInput input = inputMap.get(output.output_sign);

				// Stat outputs roll their source input up to one year; data classes other than
				// inststat and consumption do nothing here.
				if (output.data_class.equals("inststat")) {
					Stat_inststat(input.dao_type, output.dao_key, timeSpanList, input.time_period,
							"1y");
				} else if (output.data_class.equals("consumption")) {
					Stat_consumption(input.dao_type, output.dao_key, timeSpanList, input.time_period,
							"1y");
				}
			} else {
				// Keeps per-span lists in span order and one flattened list of all points; both
				// are handed to Compute_other, and the flattened one also to Stat_near.
				List<List<DoubleTimeObject>> outputDataListList = new ArrayList<List<DoubleTimeObject>>();
				List<DoubleTimeObject> outputDataList_all = new ArrayList<DoubleTimeObject>();

				for (TimeSpan timeSpan : timeSpanList) {
					Map<String, List<DoubleTimeObject>> inputDataListMap = new HashMap<String, List<DoubleTimeObject>>();

					// Fetches each referenced sign over the span widened by its step span: with
					// backward -2 and forward 1 on a 1h period, a span from 10:00 to 12:00 reads
					// 08:00 to 13:00, so offsets such as x'-2 and x'1 find their points.
					for (String input_sign : output.var_signMap.keySet()) {
						String dao_type;
						JSONObject dao_key;

						// A sign that is not an input is taken to be another output of this
						// instance; Refresh has already rejected expression variables that are
						// neither.
						if (inputMap.containsKey(input_sign)) {
							CoreInput input = inputMap.get(input_sign);
							dao_type = input.dao_type;
							dao_key = input.dao_key;
						} else {
							CoreOutput input = outputMap.get(input_sign);
							dao_type = input.dao_type;
							dao_key = input.dao_key;
						}

						List<DoubleTimeObject> inputDataList = dataCache.GetData(input_sign, dao_type, dao_key, time_period,
								DateUtil.Instance().GetDate_offset(timeSpan.timefrom, time_period, output.var_stepSpanMap.get(input_sign).backward),
								DateUtil.Instance().GetDate_offset(timeSpan.timeto, time_period, output.var_stepSpanMap.get(input_sign).forward));
						inputDataListMap.put(input_sign, inputDataList);
					}

					List<DoubleTimeObject> outputDataList = new ArrayList<DoubleTimeObject>();
					// Steps one output period at a time from timefrom through timeto inclusive.
					for (Date tmpDate = timeSpan.timefrom; tmpDate.compareTo(timeSpan.timeto) <= 0; tmpDate = DateUtil.Instance()
							.GetDate_offset(tmpDate, time_period, 1)) {
						Map<String, Double> dataMap = new HashMap<String, Double>();

						int valid_data_count = 0;
						// A variable text may carry an offset after a quote: x'-1 splits into sign
						// x and offset -1, so at 10:00 on a 1h period it looks up x at 09:00. A
						// non-integer offset makes parseInt throw.
						for (String var_original : output.var_originalMap.keySet()) {
							int index = var_original.indexOf('\'');

							String var_sign;
							int var_offset;

							if (index != -1) {
								var_sign = var_original.substring(0, index);
								var_offset = Integer.parseInt(var_original.substring(index + 1));
							} else {
								var_sign = var_original;
								var_offset = 0;
							}

							List<DoubleTimeObject> inputDataList = inputDataListMap.get(var_sign);

							Date findDate = DateUtil.Instance().GetDate_offset(tmpDate, time_period, var_offset);
							// A -1 from FindIndex is treated as no point at that time, which
							// stores null for the variable and does not count it as valid.
							int findIndex = InsertUtil.Instance().FindIndex(inputDataList, findDate);

							DoubleTimeObject input_data = null;
							if (findIndex != -1) {
								input_data = inputDataList.get(findIndex);
							}

							if (input_data == null) {
								dataMap.put(var_original, null);
							} else {
								dataMap.put(var_original, input_data.data_value);
								valid_data_count++;
							}
						}

						// Calculate other parameters
						for (String other_param : output.other_paramMap.keySet()) {
							// Other parameters are derived from the step time in yyyyMMddHHmmss
							// form and the output's otherMap; they never count toward
							// valid_data_count.
							double opv = CoreComputeUtil_other.GetOtherValue(sdf.format(tmpDate), output.otherMap, other_param);
							dataMap.put(other_param, opv);
						}

						// With need_all_var_data every variable must be present, say 3 of 3;
						// without it one present variable is enough and the missing ones stay null
						// in dataMap.
						if ((output.need_all_var_data && valid_data_count == output.var_originalMap.size())
								|| (!output.need_all_var_data && valid_data_count > 0)) {
							DoubleTimeObject outputData = new DoubleTimeObject();
							outputData.data_time = tmpDate;

							if (output.mode.equals("expression")) {
								// When CantCompute reports true the value is null and the point is
								// dropped below; otherwise ComputeNode treats any null variable as
								// 0.
								if (CoreComputeUtilUtil.CantCompute(output.root, dataMap)) {
									outputData.data_value = null;
								} else {
									outputData.data_value = ComputeNode(output.root, dataMap);
								}
							} else if (output.mode.equals("custom")) {
								outputData.data_value = CustomFunctionManager.Instance().Compute(output.custom_function_name,
										output.custom_paramsMap, dataMap);
							} else {
								throw new Exception("output.mode error:" + output.mode);
							}

							// Null results are dropped. Infinite or NaN results, such as 5 / 0,
							// are stored as 0.0, and with expression_negative_to_0 set negative
							// results are stored as 0.0 too.
							if (outputData.data_value != null) {
								if (Double.isInfinite(outputData.data_value) || Double.isNaN(outputData.data_value)) {
									outputData.data_value = 0.0;
								}

								if (ConstantCE.expression_negative_to_0) {
									if (outputData.data_value < 0) {
										outputData.data_value = 0.0;
									}
								}
								outputDataList.add(outputData);
							}
						}
					}

					// Only outputs that others depend on are written to the cache, under their own
					// sign, for later outputs in the list to read.
					if (output.successorList.size() > 0) {
						dataCache.PutData(output.output_sign, time_period, timeSpan.timefrom, timeSpan.timeto, outputDataList);
					}

					outputDataListList.add(outputDataList);
					outputDataList_all.addAll(outputDataList);

					// The stored series for the span is replaced by delete then insert; a span
					// without valid points ends up empty.
					Dao_dataManager.Instance().Get(output.dao_type).DeleteDataListGteLte(output.dao_key, time_period,
							timeSpan.timefrom, timeSpan.timeto);
					ConstantCE.SleepBetweenDeleteAndInsert();
					Dao_dataManager.Instance().Get(output.dao_type).InsertDataListGteLte(output.dao_key, time_period,
							outputDataList);
				}

				// Consumption outputs are summed into bigger periods up to one day; near outputs
				// take the value found exactly at each bigger period start among the points just
				// computed.
				if (output.data_class.equals("consumption")) {
					Stat_consumption(output.dao_type, output.dao_key, timeSpanList, time_period,
							"1d");
				} else if (output.data_class.equals("near")) {
					Stat_near(output.dao_type, output.dao_key, timeSpanList, time_period, outputDataList_all);
				}

				// Extra processing runs only for outputs with an other_type and at least one span
				// to compute.
				if (output.other_type != null) {
					if (timeSpanList.size() > 0) {
						CoreComputeUtil_other.Compute_other(output.other_type, object_sign, instance_name, compute_round, output,
								time_period, timeSpanList, outputDataListList, outputDataList_all, dao_log);
					}
				}
			}

			// ComputeByPart passes false here, leaving the logging to ComputeByPartAfter.
			if (isAll) {
				for (TimeSpan timeSpan : timeSpanList) {
					JSONObject InsertObject = new JSONObject();
					InsertObject.put("object_sign", object_sign);
					InsertObject.put("instance_name", instance_name);
					InsertObject.put("compute_round", compute_round);
					InsertObject.put("output_sign", output.output_sign);
					InsertObject.put("valid_time_from", sdf.format(timeSpan.timefrom));
					InsertObject.put("valid_time_to", sdf.format(timeSpan.timeto));
					InsertObject.put("operate_time_to", sdf.format(new Date()));
					dao_log.InsertData(InsertObject);
				}
			}
		}
		return outputTimeSpanMap;
	}

	/**
	 * Repeats the span derivation of ComputeOnce's first phase over the full input spans and the
	 * same finished list, computes nothing, and writes one log row per resulting span. Its
	 * returned map uses the same keys as ComputeOnce's.
	 */
	private static Map<String, List<TimeSpan>> ComputeByPartAfter(String object_sign, String instance_name, List<CoreInput> inputList,
			List<CoreOutput> outputList, long compute_round, Map<String, List<TimeSpan>> inputTimeSpanMap,
			Map<String, List<TimeSpan>> outputdetailListMap, IDao_log dao_log) throws Exception {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

		Map<String, CoreInput> inputMap = new HashMap<String, CoreInput>();
		for (CoreInput input : inputList) {
			inputMap.put(input.input_sign, input);
		}

		Map<String, List<TimeSpan>> outputTimeSpanMap = new HashMap<String, List<TimeSpan>>();

		for (int i = 0; i < outputList.size(); i++) {
			CoreOutput output = outputList.get(i);
			List<TimeSpan> timeSpanList = new ArrayList<TimeSpan>();

			if (output.dao_type.endsWith("_max") || output.dao_type.endsWith("_stat")) {
				List<TimeSpan> timeSpanList_input = inputTimeSpanMap.get(output.output_sign);
				DateUtil.Instance().ConvertAndMergeTo(timeSpanList_input, output.var_stepSpanMap.get(output.output_sign),
						output.time_period, output.data_class, timeSpanList);
			} else {
				for (String input_sign : output.all_input.keySet()) {
					CoreInput input = inputMap.get(input_sign);

					if (inputTimeSpanMap.containsKey(input_sign)) {
						List<TimeSpan> timeSpanList_input = inputTimeSpanMap.get(input_sign);
						DateUtil.Instance().ConvertAndMergeTo(timeSpanList_input, output.var_stepSpanMap.get(input_sign),
								output.time_period, input.data_class, timeSpanList);
					}
				}

			}

			DateUtil.Instance().Limit(timeSpanList, output.time_begin,
					DateUtil.Instance().GetDate_offset(output.time_end, output.time_period, -1));

			// Same finished-span filter as in ComputeOnce: a span is dropped when some finished
			// span starts at the same millisecond, and walking backwards keeps removal indices
			// valid.
			List<TimeSpan> timeSpanList_finish = outputdetailListMap.get(output.output_sign);
			for (int ii = timeSpanList.size() - 1; ii >= 0; ii--) {
				TimeSpan timeSpan = timeSpanList.get(ii);

				boolean finish = false;

				if (timeSpanList_finish != null) {
					for (TimeSpan timeSpanInner : timeSpanList_finish) {
						if (timeSpanInner.timefrom.getTime() == timeSpan.timefrom.getTime()) {
							finish = true;
							break;
						}
					}
				}

				if (finish) {
					timeSpanList.remove(ii);
				}
			}

			outputTimeSpanMap.put(output.output_sign + "_" + sdf.format(output.time_begin), timeSpanList);
		}

		// Logs after all span lists are built; operate_time_to holds the wall-clock time at which
		// each row is written.
		for (int i = 0; i < outputList.size(); i++) {
			CoreOutput output = outputList.get(i);

			List<TimeSpan> timeSpanList = outputTimeSpanMap.get(output.output_sign + "_" + sdf.format(output.time_begin));

			for (TimeSpan timeSpan : timeSpanList) {
				JSONObject InsertObject = new JSONObject();
				InsertObject.put("object_sign", object_sign);
				InsertObject.put("instance_name", instance_name);
				InsertObject.put("compute_round", compute_round);
				InsertObject.put("output_sign", output.output_sign);
				InsertObject.put("valid_time_from", sdf.format(timeSpan.timefrom));
				InsertObject.put("valid_time_to", sdf.format(timeSpan.timeto));
				InsertObject.put("operate_time_to", sdf.format(new Date()));
				dao_log.InsertData(InsertObject);
			}
		}

		return outputTimeSpanMap;
	}

	/**
	 * Rolls instantaneous statistics up a chain of periods, from time_period through each bigger
	 * period up to max_time_period, building every level from the level just below as stored in
	 * the fjd_statinst DAO. The order matters: a level is read right after the previous level was
	 * rewritten.
	 */
	public static void Stat_inststat(String dao_type, JSONObject dao_key, List<TimeSpan> timeSpanList, String time_period,
			String max_time_period) throws Exception {
		if (timeSpanList.size() == 0) {
			return;
		}

		// Statistics always go through the fjd_statinst DAO, cast to its implementation for the
		// statinst-specific read, delete and insert calls.
		ImplDao_fjd_statinst dao_fjd_statinst = (ImplDao_fjd_statinst) Dao_dataManager.Instance().Get("fjd_statinst");

		List<String> biggerList = Parser_time_period.getBigger(max_time_period, time_period);

		List<String> allList = new ArrayList<String>();
		allList.add(time_period);
		allList.addAll(biggerList);

		// Pairs neighbours in the chain: with periods a, b, c it builds b from a, then c from the
		// b just written.
		for (int i = 1; i < allList.size(); i++) {
			String time_period_base = allList.get(i - 1);
			String time_period_bigger = allList.get(i);

			List<TimeSpan> timeSpanList_new = new ArrayList<TimeSpan>();
			DateUtil.Instance().ConvertAndMergeTo(timeSpanList, time_period_bigger, "inststat", timeSpanList_new);

			for (TimeSpan timeSpan : timeSpanList_new) {
				List<DoubleTimeObject_statinst> dataList = dao_fjd_statinst.GetDataListGteLte_statinst(dao_key,
						time_period_base, timeSpan.timefrom,
						DateUtil.Instance().GetDate_offset(timeSpan.timeto, time_period_bigger, 1), false);

				List<DoubleTimeObject_statinst> outputDataList = new ArrayList<DoubleTimeObject_statinst>();
				int tmp_data_index = 0;
				for (Date tmpDate = timeSpan.timefrom; tmpDate.getTime() <= timeSpan.timeto.getTime();) {
					Date tmpDateNext = DateUtil.Instance().GetDate_offset(tmpDate, time_period_bigger, 1);

					DoubleTimeObject_statinst stat_data = new DoubleTimeObject_statinst();
					double data_total = 0;
					int data_count = 0;

					for (int index_data = tmp_data_index; index_data < dataList.size(); index_data++) {
						tmp_data_index = index_data;

						DoubleTimeObject_statinst data = dataList.get(index_data);

						if (data.data_time.getTime() >= tmpDate.getTime()) {
							if (data.data_time.getTime() < tmpDateNext.getTime()) {
								// The first record in a bucket sets max and min even when they are
								// null; later records replace them only when both values are
								// non-null and strictly greater for max or strictly smaller for
								// min, so ties keep the earlier time.
								if (stat_data.data_max == null) {
									stat_data.time_max = data.time_max;
									stat_data.data_max = data.data_max;
								} else if (data.data_max != null && stat_data.data_max != null
										&& stat_data.data_max < data.data_max) {
									stat_data.time_max = data.time_max;
									stat_data.data_max = data.data_max;
								}

								if (stat_data.data_min == null) {
									stat_data.time_min = data.time_min;
									stat_data.data_min = data.data_min;
								} else if (data.data_min != null && stat_data.data_min != null
										&& stat_data.data_min > data.data_min) {
									stat_data.time_min = data.time_min;
									stat_data.data_min = data.data_min;
								}

								// The average is weighted by count: records with avg 10, count 2
								// and avg 4, count 1 give (20 + 4) / 3 = 8 with count 3.
								data_total += data.data_avg * data.data_count;
								data_count += data.data_count;
							} else {
								break;
							}
						}
					}

					// Buckets with no records produce nothing, so their stored statistics are
					// simply removed by the delete below.
					if (data_count > 0) {
						stat_data.data_time = tmpDate;
						stat_data.data_avg = data_total / data_count;
						stat_data.data_count = (long) data_count;
						outputDataList.add(stat_data);
					}

					tmpDate = tmpDateNext;
				}

				dao_fjd_statinst.DeleteDataListGteLte_statinst(dao_key, time_period_bigger, timeSpan.timefrom,
						timeSpan.timeto);
				ConstantCE.SleepBetweenDeleteAndInsert();
				dao_fjd_statinst.InsertDataListGteLte_statinst(dao_key, time_period_bigger, outputDataList);
			}
		}
	}

	/**
	 * Sums a consumption series into each bigger period up to max_time_period. The base series is
	 * read once and every level is summed directly from it, not from another level. Returns early
	 * when there are no spans or no bigger periods.
	 */
	public static void Stat_consumption(String dao_type, JSONObject dao_key, List<TimeSpan> timeSpanList,
			String time_period, String max_time_period) throws Exception {
		if (timeSpanList.size() == 0) {
			return;
		}

		List<String> biggerList = Parser_time_period.getBigger(max_time_period, time_period);
		if (biggerList.size() == 0) {
			return;
		}

		List<List<TimeSpan>> biggerTimeSpanList = new ArrayList<List<TimeSpan>>();

		for (String bigger : biggerList) {
			List<TimeSpan> bts = new ArrayList<TimeSpan>();

			DateUtil.Instance().ConvertAndMergeTo(timeSpanList, bigger, "consumption", bts);

			biggerTimeSpanList.add(bts);
		}

		List<TimeSpan> biggestTimeSpanList = biggerTimeSpanList.get(biggerTimeSpanList.size() - 1);
		String biggest = biggerList.get(biggerList.size() - 1);

		// The read range runs from the first span of the biggest period to one biggest period past
		// the last span's start, covering that last bucket fully; the first and last entries are
		// taken as the earliest and latest.
		Date stat_from = biggestTimeSpanList.get(0).timefrom;
		Date stat_to = DateUtil.Instance().GetDate_offset(biggestTimeSpanList.get(biggestTimeSpanList.size() - 1).timeto,
				biggest, 1);

		List<DoubleTimeObject> dataList = Dao_dataManager.Instance().Get(dao_type).GetDataListGteLte(dao_key, time_period,
				stat_from, stat_to, false);

		for (int index = 0; index < biggerList.size(); index++) {
			String bigger = biggerList.get(index);

			List<TimeSpan> bts = biggerTimeSpanList.get(index);

			for (TimeSpan biggerTimeSpan : bts) {
				List<DoubleTimeObject> outputDataList = new ArrayList<DoubleTimeObject>();
				int tmp_data_index = 0;
				for (Date tmpDate = biggerTimeSpan.timefrom; tmpDate.getTime() <= biggerTimeSpan.timeto.getTime();) {
					Date tmpDateNext = DateUtil.Instance().GetDate_offset(tmpDate, bigger, 1);

					double data_value = 0;
					int data_count = 0;

					for (int index_data = tmp_data_index; index_data < dataList.size(); index_data++) {
						tmp_data_index = index_data;

						DoubleTimeObject data = dataList.get(index_data);

						if (data.data_time.getTime() >= tmpDate.getTime()) {
							if (data.data_time.getTime() < tmpDateNext.getTime()) {
								// Values in a bucket are added: four readings 1, 2, 3 and 4 give
								// 10.
								data_value += data.data_value;

								data_count++;
							} else {
								break;
							}
						}
					}

					if (data_count > 0) {
						DoubleTimeObject outputData = new DoubleTimeObject();
						outputData.data_time = tmpDate;
						outputData.data_value = data_value;
						outputDataList.add(outputData);
					}

					tmpDate = tmpDateNext;
				}

				Dao_dataManager.Instance().Get(dao_type).DeleteDataListGteLte(dao_key, bigger, biggerTimeSpan.timefrom,
						biggerTimeSpan.timeto);
				ConstantCE.SleepBetweenDeleteAndInsert();
				Dao_dataManager.Instance().Get(dao_type).InsertDataListGteLte(dao_key, bigger, outputDataList);
			}
		}
	}

	/**
	 * For each bigger period up to ConstantCE.Stat_time_period_fjd_near, keeps the point that sits
	 * exactly on each bucket start, taken from the given dataList rather than storage; dataList
	 * must be sorted by time ascending.
	 */
	public static void Stat_near(String dao_type, JSONObject dao_key, List<TimeSpan> timeSpanList, String time_period,
			List<DoubleTimeObject> dataList) throws Exception {
		if (timeSpanList.size() == 0) {
			return;
		}

		if (dataList.size() == 0) {
			return;
		}

		List<String> biggerList = Parser_time_period.getBigger(ConstantCE.Stat_time_period_fjd_near, time_period);

		List<List<TimeSpan>> biggerTimeSpanList = new ArrayList<List<TimeSpan>>();

		for (String bigger : biggerList) {
			List<TimeSpan> bts = new ArrayList<TimeSpan>();

			DateUtil.Instance().ConvertAndMergeTo(timeSpanList, bigger, "near", bts);

			biggerTimeSpanList.add(bts);
		}

		for (int index = 0; index < biggerList.size(); index++) {
			String bigger = biggerList.get(index);

			List<TimeSpan> bts = biggerTimeSpanList.get(index);

			for (TimeSpan biggerTimeSpan : bts) {
				List<DoubleTimeObject> outputDataList = new ArrayList<DoubleTimeObject>();
				int tmp_data_index = 0;
				for (Date tmpDate = biggerTimeSpan.timefrom; tmpDate.getTime() <= biggerTimeSpan.timeto.getTime();) {
					Date tmpDateNext = DateUtil.Instance().GetDate_offset(tmpDate, bigger, 1);

					double data_value = 0;
					int data_count = 0;

					for (int index_data = tmp_data_index; index_data < dataList.size(); index_data++) {
						tmp_data_index = index_data;

						DoubleTimeObject data = dataList.get(index_data);

						// Only the first point at or after the bucket start is examined: an exact
						// match becomes the bucket value, a later point leaves the bucket empty.
						// Either way the scan stops with the cursor on that point for the next
						// bucket.
						if (data.data_time.getTime() >= tmpDate.getTime()) {
							if (data.data_time.getTime() == tmpDate.getTime()) {
								data_value = data.data_value;

								data_count++;
							}
							break;
						}
					}

					if (data_count > 0) {
						DoubleTimeObject outputData = new DoubleTimeObject();
						outputData.data_time = tmpDate;
						outputData.data_value = data_value;
						outputDataList.add(outputData);
					}

					tmpDate = tmpDateNext;
				}

				Dao_dataManager.Instance().Get(dao_type).DeleteDataListGteLte(dao_key, bigger, biggerTimeSpan.timefrom,
						biggerTimeSpan.timeto);
				ConstantCE.SleepBetweenDeleteAndInsert();
				Dao_dataManager.Instance().Get(dao_type).InsertDataListGteLte(dao_key, bigger, outputDataList);
			}
		}
	}

	/**
	 * Prepares an instance for ComputeOnce: parses expressions into trees, records per output
	 * which variable texts, signs, step spans and other parameters it uses, raises output periods
	 * from their inputs, and removes inputs no output references.
	 */
	public static void Refresh(CoreInstance instance) throws Exception {
		// For these instance names the expression text itself becomes the only variable, with no
		// offset and step span 0 to 0; nothing is parsed and no input is removed.
		if (instance.instance_name.startsWith("fjd_0_") || instance.instance_name.equals("servicedata")
				|| instance.instance_name.equals("servicedataoftenant") || instance.instance_name.endsWith("_max")
				|| instance.instance_name.endsWith("_stat"))

		{
			for (CoreOutput output : instance.outputList) {

				output.var_originalMap.put(output.expression, true);
				output.var_signMap.put(output.expression, true);

				output.var_stepSpanMap.put(output.expression, new StepSpan(0, 0));

			}

			return;
		}

		List<CoreInput> inputList = instance.inputList;
		List<CoreOutput> outputList = instance.outputList;

		Map<String, CoreInput> inputMap = new HashMap<String, CoreInput>();
		for (CoreInput input : inputList) {
			inputMap.put(input.input_sign, input);
		}

		Map<String, CoreOutput> outputMap = new HashMap<String, CoreOutput>();
		for (CoreOutput output : outputList) {
			outputMap.put(output.output_sign, output);
		}

		Map<String, Boolean> all_var = new HashMap<String, Boolean>();
		for (CoreOutput output : outputList) {

			if (output.mode.equals("expression")) {

				if (output.expression != null) {
					try {
						// A parse failure is logged with object, instance, output and expression,
						// then rethrown, so one bad expression stops the whole refresh.
						output.root = String2Grammar.Generate(output.expression);
					} catch (Exception e) {
						LogUtil.error("Error expression:" + instance.object_sign + "_" + instance.instance_name + "\t"
								+ output.output_sign + "\t" + output.expression);
						throw e;
					}
				}

				// Runs even when expression is null, using whatever root the output already holds.
				RefreshByNode(inputMap, outputMap, output, output.root);
			} else if (output.mode.equals("custom")) {

				for (String custom_param : output.custom_paramsMap.keySet()) {

					String var_original = output.custom_paramsMap.get(custom_param);

					// numeric parameters are constants, everything else is a variable reference
					try {
						// A value that parses as a number is a constant and records nothing;
						// anything else is a variable reference such as x or x'-1.
						Double.parseDouble(var_original);
					} catch (NumberFormatException e) {

						String var_sign;
						int var_offset;

						int index = var_original.indexOf('\'');

						if (index != -1) {
							var_sign = var_original.substring(0, index);
							var_offset = Integer.parseInt(var_original.substring(index + 1));
						} else {
							var_sign = var_original;
							var_offset = 0;
						}

						if (!output.var_originalMap.containsKey(var_original)) {
							output.var_originalMap.put(var_original, true);
						}

						if (!output.var_signMap.containsKey(var_sign)) {
							output.var_signMap.put(var_sign, true);
						}

						// The step span holds the smallest and largest offsets seen for a sign:
						// x'-2 then x'1 give backward -2 and forward 1.
						if (!output.var_stepSpanMap.containsKey(var_sign)) {
							output.var_stepSpanMap.put(var_sign, new StepSpan(var_offset, var_offset));
						} else {
							StepSpan stepSpan = output.var_stepSpanMap.get(var_sign);

							if (stepSpan.backward > var_offset) {
								stepSpan.backward = var_offset;
							}

							if (stepSpan.forward < var_offset) {
								stepSpan.forward = var_offset;
							}

						}

						if (inputMap.containsKey(var_sign)) {
							CoreInput input = inputMap.get(var_sign);

							// Unless time_period_intialized is set, the output takes an input's
							// period whenever DateUtil.compare ranks its current period lower, so
							// it ends at the highest-ranked period among its inputs.
							if (!output.time_period_intialized) {
								if (DateUtil.Instance().compare(output.time_period, input.time_period) < 0)
									output.time_period = input.time_period;
							}
						}

					}
				}
			} else {
				throw new Exception("output.mode error:" + output.mode);
			}

			for (String input_sign : output.var_signMap.keySet()) {
				if (!all_var.containsKey(input_sign)) {
					all_var.put(input_sign, true);
				}
			}

		}

		// Inputs referenced by no output are removed. Indices are collected first and removed from
		// the highest down so lower ones stay valid; intValue picks remove by index rather than
		// remove by object.
		List<Integer> removeList = new ArrayList<Integer>();
		for (int i = 0; i < inputList.size(); i++) {
			CoreInput input = inputList.get(i);

			if (!all_var.containsKey(input.input_sign)) {
				removeList.add(i);
			}
		}

		for (int i = removeList.size() - 1; i >= 0; i--) {
			inputList.remove(removeList.get(i).intValue());
		}
	}

	/**
	 * Walks a parsed tree and records in output what it references. Unlike custom mode, a variable
	 * whose sign is neither an input nor an output throws here. Node types other than those
	 * handled add nothing.
	 */
	private static void RefreshByNode(Map<String, CoreInput> inputMap, Map<String, CoreOutput> outputMap, CoreOutput output,
			GrammarTreeNode node) throws Exception {

		if (node.type.equals("const")) {
			return;
		} else if (node.type.equals("var")) {

			if (!output.var_originalMap.containsKey(node.var_original)) {
				output.var_originalMap.put(node.var_original, true);
			}

			if (!output.var_signMap.containsKey(node.var_sign)) {
				output.var_signMap.put(node.var_sign, true);
			}

			if (!inputMap.containsKey(node.var_sign)) {
				if (!outputMap.containsKey(node.var_sign)) {
					throw new Exception("var not exist in input:" + node.var_sign);
				}
			}

			// A sign first seen as x'2 and later as x'-3 widens to backward -3 and forward 2.
			if (!output.var_stepSpanMap.containsKey(node.var_sign)) {
				output.var_stepSpanMap.put(node.var_sign, new StepSpan(node.var_offset, node.var_offset));
			} else {
				StepSpan stepSpan = output.var_stepSpanMap.get(node.var_sign);

				if (stepSpan.backward > node.var_offset) {
					stepSpan.backward = node.var_offset;
				}

				if (stepSpan.forward < node.var_offset) {
					stepSpan.forward = node.var_offset;
				}

			}
			if (inputMap.containsKey(node.var_sign)) {
				CoreInput input = inputMap.get(node.var_sign);

				if (!output.time_period_intialized) {
					if (DateUtil.Instance().compare(output.time_period, input.time_period) < 0)
						output.time_period = input.time_period;
				}
			}

		} else if (node.type.equals("other")) {
			// Other parameters are only noted here; ComputeOnce fills their values per step time.
			output.other_paramMap.put(node.other, true);
		} else if (node.type.equals("evaluate")) {

			for (GrammarTreeNode nodeInner : node.evaluateItemList) {
				RefreshByNode(inputMap, outputMap, output, nodeInner);
			}
		} else if (node.type.equals("compare")) {
			// The condition and both branches are visited, so variables used only in an untaken
			// branch are still fetched.
			RefreshByCompare(inputMap, outputMap, output, node.compare);

			RefreshByNode(inputMap, outputMap, output, node.compare_yes_node);
			RefreshByNode(inputMap, outputMap, output, node.compare_no_node);
		}
	}

	/**
	 * Visits both operands of a single comparison, or each member of a grouped condition; other
	 * compare types add nothing.
	 */
	private static void RefreshByCompare(Map<String, CoreInput> inputMap, Map<String, CoreOutput> outputMap, CoreOutput output,
			GrammarCompare compare) throws Exception {
		if (compare.type.equals("itom")) {
			RefreshByNode(inputMap, outputMap, output, compare.itom_left);
			RefreshByNode(inputMap, outputMap, output, compare.itom_right);

		} else if (compare.type.equals("group")) {
			for (GrammarCompare compareInner : compare.groupItemList) {
				RefreshByCompare(inputMap, outputMap, output, compareInner);
			}
		}
	}

	/**
	 * Evaluates a tree for one time step. Variables and other parameters are looked up in dataMap
	 * by their full text, such as x'-1, and a missing or null value counts as 0.
	 */
	public static double ComputeNode(GrammarTreeNode node, Map<String, Double> dataMap) throws Exception {

		if (node.type.equals("const")) {
			return node.const_value;
		} else if (node.type.equals("var")) {
			Double value = dataMap.get(node.var_original);
			if (value != null) {
				return value;
			} else {
				return 0;
			}
		} else if (node.type.equals("other")) {
			Double value = dataMap.get(node.other);
			if (value != null) {
				return value;
			} else {
				return 0;
			}
		} else if (node.type.equals("evaluate")) {

			List<Double> children = new ArrayList<Double>();

			for (GrammarTreeNode nodeInner : node.evaluateItemList) {

				double child = ComputeNode(nodeInner, dataMap);

				children.add(child);
			}

			Double result = null;
			// + sums every child and * multiplies every child, while - and / use only the first
			// two: children 8 and 2 give 6 and 4.
			if (node.evaluate.equals("+")) {
				result = 0.0;
				for (double child : children) {
					result += child;
				}
			} else if (node.evaluate.equals("-")) {
				result = children.get(0) - children.get(1);
			} else if (node.evaluate.equals("*")) {
				result = 1.0;
				for (double child : children) {
					result *= child;
				}
			} else if (node.evaluate.equals("/")) {
				result = children.get(0) / children.get(1);
			} else if (node.evaluate.equals("max")) {
				for (double child : children) {
					if (result == null) {
						result = child;
					} else {
						if (result < child) {
							result = child;
						}
					}
				}
			} else if (node.evaluate.equals("min")) {
				// With no children min returns 1.0; otherwise it returns the smallest child.
				result = children.isEmpty() ? 1.0 : null;
				for (double child : children) {
					if (result == null) {
						result = child;
					} else {
						if (result > child) {
							result = child;
						}
					}
				}
			} else if (MathUtil.Instance().diy_funname(MathUtil.Instance().fun0p, node.evaluate)) {
				result = MathUtil.Instance().fun0p_value(node.evaluate);
			} else if (MathUtil.Instance().diy_funname(MathUtil.Instance().fun1p, node.evaluate)) {

				result = MathUtil.Instance().fun1p_value(node.evaluate, children.get(0));
			} else if (MathUtil.Instance().diy_funname(MathUtil.Instance().fun2p, node.evaluate)) {
				result = MathUtil.Instance().fun2p_value(node.evaluate, children.get(0), children.get(1));
			} else {
				throw new Exception("operator error:" + node.evaluate);
			}

			return result;
		} else if (node.type.equals("compare")) {

			// Only the branch the condition picks is evaluated.
			boolean com1 = Compute_compare(node.compare, dataMap);

			double result;
			if (com1) {
				result = ComputeNode(node.compare_yes_node, dataMap);
			} else {
				result = ComputeNode(node.compare_no_node, dataMap);
			}
			return result;
		}

		throw new Exception("type error:" + node.type);
	}

	/**
	 * Evaluates a condition tree to true or false, a single comparison going through
	 * MathUtil.cmp_value on two evaluated operands.
	 */
	private static boolean Compute_compare(GrammarCompare compare, Map<String, Double> dataMap) throws Exception {

		if (compare.type.equals("itom")) {
			double left = ComputeNode(compare.itom_left, dataMap);
			double right = ComputeNode(compare.itom_right, dataMap);

			boolean com = MathUtil.Instance().cmp_value(compare.itom_op, left, right);

			return com;
		} else if (compare.type.equals("group")) {
			// && stops at the first false and is true for an empty group; || stops at the first
			// true and is false for an empty group; ! negates only the first member.
			if (compare.group_op.equals("&&")) {
				boolean all_yes = true;
				for (GrammarCompare compareInner : compare.groupItemList) {
					boolean yes = Compute_compare(compareInner, dataMap);
					if (yes == false) {
						all_yes = false;
						break;
					}
				}
				return all_yes;
			} else if (compare.group_op.equals("||")) {
				boolean exist_yes = false;
				for (GrammarCompare compareInner : compare.groupItemList) {
					boolean yes = Compute_compare(compareInner, dataMap);
					if (yes) {
						exist_yes = true;
						break;
					}
				}
				return exist_yes;
			} else if (compare.group_op.equals("!")) {

				return !Compute_compare(compare.groupItemList.get(0), dataMap);

			} else {
				throw new Exception("compare group_op error:" + compare.group_op);
			}

		} else {
			throw new Exception("compare type error:" + compare.type);
		}
	}
}
