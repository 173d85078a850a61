/*
 * Cleans a time-ordered series of DoubleTimeObject records and resamples it onto a fixed time
 * grid. ComputeInterval moves null-valued records to badDataList, calls FilterMaxMin to drop
 * values outside the per-function limits held in ConstantCE's static maps, and for "Acc" data
 * calls Filter_monotony to drop points where the absolute value falls, before producing one value
 * per grid step. Both filters edit recordDataList in place and append every removed record to
 * badDataList.
 */
package com.brinolix.util.split;

import com.brinolix.util.compute_engine.util.ConstantCE;
import com.brinolix.util.compute_engine.util.DoubleTimeObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ArrangeUtil {
	private static ArrangeUtil instance = new ArrangeUtil();

	public static ArrangeUtil Instance() {
		return instance;
	}

	private ArrangeUtil() {
	}

	// 过滤数据
	public void Filter_monotony(List<DoubleTimeObject> recordDataList, List<DoubleTimeObject> badDataList) {
		// The first pass collects each index whose absolute value is below its predecessor's.
		List<Integer> badIndexList = new ArrayList<Integer>();
		for (int index = 1; index < recordDataList.size(); index++) {
			DoubleTimeObject recordData = recordDataList.get(index);
			DoubleTimeObject recordDataLast = recordDataList.get(index - 1);
			if (Math.abs(recordData.data_value) < Math.abs(recordDataLast.data_value)) {
				badIndexList.add(index);
			}
		}
		// Falls are handled from last to first, so a removal does not shift the indices still
		// waiting; the size check skips indices that earlier removals pushed past the end.
		for (int i = badIndexList.size() - 1; i >= 0; i--) {
			int badIndex = badIndexList.get(i);
			if (badIndex >= recordDataList.size())
				continue;
			{
				// Each pair {a, b} names a window to drop around the fall, indices badIndex-a
				// through badIndex+b-1. For badIndex 5: {1,0} drops 4, {0,1} drops 5, {1,1} drops
				// 4 and 5, {2,0} drops 3 and 4, {0,2} drops 5 and 6; single points are tried first
				// and the first passing window wins.
				int[][] offsetArrayArray = new int[][] { { 1, 0 }, { 0, 1 }, { 1, 1 }, { 2, 0 }, { 0, 2 } };
				boolean match_find = false;
				for (int ii = 0; ii < offsetArrayArray.length; ii++) {
					int[] offsetArray = offsetArrayArray[ii];
					int left_start = badIndex - 1 - offsetArray[0];
					int right_start = badIndex + offsetArray[1];
					{
						// The test spans up to four indices on each side of the window and checks
						// consecutive pairs across it, skipping pairs that run off either end of
						// the list.
						int[] ttt = new int[] { left_start - 3, left_start - 2, left_start - 1, left_start, right_start,
								right_start + 1, right_start + 2, right_start + 3 };
						boolean match = true;
						int cmp_count = 0;
						for (int iii = 1; iii < ttt.length; iii++) {
							if (ttt[iii - 1] < 0)
								continue;
							if (ttt[iii] >= recordDataList.size())
								continue;
							DoubleTimeObject recordData = recordDataList.get(ttt[iii]);
							DoubleTimeObject recordDataLast = recordDataList.get(ttt[iii - 1]);
							if (Math.abs(recordData.data_value) < Math.abs(recordDataLast.data_value)) {
								match = false;
								break;
							} else {
								cmp_count++;
							}
						}
						// A window is removed only if no pair falls and more than two pairs were
						// compared, so a fall with too few neighbours is kept; if no window
						// passes, nothing is removed.
						if (match && cmp_count > 2) {
							for (int iii = right_start - 1; iii >= left_start + 1; iii--) {
								DoubleTimeObject data = recordDataList.remove(iii);
								badDataList.add(data);
							}
							match_find = true;
						}
					}
					if (match_find)
						break;
				}
			}
		}
	}

	public void FilterMaxMin(long FunctionId, List<DoubleTimeObject> recordDataList,
			List<DoubleTimeObject> badDataList) {
		// With neither a max nor a min limit for the id the method returns at once, so the
		// exact-value list is consulted only when one of those limits exists.
		if (!ConstantCE.OriginalDataFilterMaxMap.containsKey(FunctionId)
				&& !ConstantCE.OriginalDataFilterMinMap.containsKey(FunctionId))
			return;
		List<Integer> badIndexList = new ArrayList<Integer>();
		for (int index = 0; index < recordDataList.size(); index++) {
			DoubleTimeObject recordData = recordDataList.get(index);
			boolean bad = false;
			{
				// A null value is always bad; otherwise a record fails if above max, below min, or
				// equal to any listed value.
				if (recordData.data_value == null) {
					bad = true;
				} else {
					if (ConstantCE.OriginalDataFilterMaxMap.containsKey(FunctionId)) {
						double max = ConstantCE.OriginalDataFilterMaxMap.get(FunctionId);
						if (recordData.data_value > max)
							bad = true;
					}
					if (ConstantCE.OriginalDataFilterMinMap.containsKey(FunctionId)) {
						double min = ConstantCE.OriginalDataFilterMinMap.get(FunctionId);
						if (recordData.data_value < min)
							bad = true;
					}
					if (ConstantCE.OriginalDataFilterValuesMap.containsKey(FunctionId)) {
						List<Double> bad_values = ConstantCE.OriginalDataFilterValuesMap.get(FunctionId);
						for (Double value : bad_values) {
							if (recordData.data_value.equals(value)) {
								bad = true;
								break;
							}
						}
					}
				}
			}
			if (bad)
				badIndexList.add(index);
		}
		// Removing from the highest index down keeps the lower indices valid, so badDataList gets
		// these records in descending order.
		for (int index = badIndexList.size() - 1; index >= 0; index--) {
			int badIndex = badIndexList.get(index);
			DoubleTimeObject badData = recordDataList.remove(badIndex);
			badDataList.add(badData);
		}
	}

	// 按给定时间间隔生成对齐后的数据
	public List<DoubleTimeObject> ComputeInterval(long funcid, String data_type,
			List<DoubleTimeObject> recordDataList, List<DoubleTimeObject> badDataList, Date timeFrom, Date timeTo,
			long millisecondsInterval) throws Exception {
		List<DoubleTimeObject> result = new ArrayList<DoubleTimeObject>();
		// "Acc" always interpolates, "Inst" follows ConstantCE.Inst_fjd_interpolate, and any other
		// type keeps interpolation on.
		boolean fjd_interpolate = true;
		if (data_type.equals("Acc")) {
			fjd_interpolate = true;
		} else if (data_type.equals("Inst")) {
			fjd_interpolate = ConstantCE.Inst_fjd_interpolate;
		}
		for (int index_remove = recordDataList.size() - 1; index_remove >= 0; index_remove--) {
			DoubleTimeObject recordData = recordDataList.get(index_remove);
			if (recordData.data_value == null) {
				badDataList.add(recordData);
				recordDataList.remove(index_remove);
				continue;
			}
		}
		FilterMaxMin(funcid, recordDataList, badDataList);
		if (data_type.equals("Acc")) {
			Filter_monotony(recordDataList, badDataList);
		}
		// tmpIndex carries the scan position between grid steps, which assumes records sorted by
		// time. Steps run from timeFrom to timeTo inclusive; millisecondsInterval must be positive
		// for the date to advance.
		int tmpIndex = 0;
		for (Date tmpDate = timeFrom; tmpDate.compareTo(timeTo) <= 0; tmpDate = new Date(
				tmpDate.getTime() + millisecondsInterval)) {
			DoubleTimeObject before = null;
			DoubleTimeObject after = null;
			DoubleTimeObject middle = null;
			// For grid time t, before ends as the latest record in (t-interval, t), middle as one
			// exactly at t, and after as the first record in (t, t+interval); the scan stops at
			// the first record later than t even when it is too far away to use.
			for (int indexList = tmpIndex; indexList < recordDataList.size(); indexList++) {
				DoubleTimeObject recordData = recordDataList.get(indexList);
				long span = recordData.data_time.getTime() - tmpDate.getTime();
				// 记录早于当前时间的最后位置，下次从此处开始遍历，避免重复判断
				if (span < 0) {
					tmpIndex = indexList;
				}
				// 在一个时间间隔内查找当前时间之前、重合及之后的数据
				if ((span > -millisecondsInterval) && (span < 0)) {
					before = recordData;
				} else if (span == 0) {
					middle = recordData;
				} else if (span > 0) {
					if (span < millisecondsInterval)
						after = recordData;
					break;
				}
			}
			DoubleTimeObject intervalData = null;
			// Without interpolation the nearer neighbour is copied, with ties going to before.
			if (fjd_interpolate == false) {
				if (middle != null) {
					intervalData = new DoubleTimeObject(tmpDate, 0.0d);
					intervalData.data_value = middle.data_value;
				} else if (before != null && after != null) {
					if (tmpDate.getTime() - before.data_time.getTime() <= after.data_time.getTime() - tmpDate.getTime()) {
						intervalData = new DoubleTimeObject(tmpDate, 0.0d);
						intervalData.data_value = before.data_value;
					} else {
						intervalData = new DoubleTimeObject(tmpDate, 0.0d);
						intervalData.data_value = after.data_value;
					}
				} else if (before != null
						&& (tmpDate.getTime() - before.data_time.getTime()) * 3 <= millisecondsInterval) {
					// A lone neighbour counts only within a third of the interval: with a 900000
					// ms step, a record 240000 ms earlier passes (720000 <= 900000) but one 360000
					// ms earlier does not.
					intervalData = new DoubleTimeObject(tmpDate, 0.0d);
					intervalData.data_value = before.data_value;
				} else if (after != null && (after.data_time.getTime() - tmpDate.getTime()) * 3 <= millisecondsInterval) {
					intervalData = new DoubleTimeObject(tmpDate, 0.0d);
					intervalData.data_value = after.data_value;
				}
			} else {
				if (middle != null) {
					intervalData = new DoubleTimeObject(tmpDate, 0.0d);
					intervalData.data_value = middle.data_value;
				} else if (before != null && after != null) {
					// Linear interpolation by time: before 10 at t-300000 ms and after 20 at
					// t+600000 ms give 10 + 10*300000/900000 = 13.33.
					intervalData = new DoubleTimeObject(tmpDate, 0.0d);
					intervalData.data_value = before.data_value
							+ (after.data_value - before.data_value) * (tmpDate.getTime() - before.data_time.getTime())
									/ (after.data_time.getTime() - before.data_time.getTime());
				} else if (before != null
						&& (tmpDate.getTime() - before.data_time.getTime()) * 3 <= millisecondsInterval) {
					intervalData = new DoubleTimeObject(tmpDate, 0.0d);
					intervalData.data_value = before.data_value;
				} else if (after != null && (after.data_time.getTime() - tmpDate.getTime()) * 3 <= millisecondsInterval) {
					intervalData = new DoubleTimeObject(tmpDate, 0.0d);
					intervalData.data_value = after.data_value;
				}
			}

			// Grid times with no usable neighbour produce no entry, so the result can have gaps.
			if (intervalData != null) {
				result.add(intervalData);
			}
		}
		return result;
	}
}
