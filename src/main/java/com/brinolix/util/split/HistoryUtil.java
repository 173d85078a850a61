/*
 * Builds an hour-of-week profile from historical records: GetHistory buckets each record into one
 * of 168 slots by weekday and hour, then appends, per slot in order, the mean and the
 * root-mean-square deviation to the two caller lists, or null to both for a slot with no data.
 */
package com.brinolix.util.split;

import com.brinolix.util.compute_engine.util.DoubleTimeObject;

import java.util.Calendar;
import java.util.List;

public class HistoryUtil {
	private static HistoryUtil instance = new HistoryUtil();

	public static HistoryUtil Instance() {
		return instance;
	}

	private HistoryUtil() {
	}

	// 用于计算历史统计数据
	// serviceDataList：历史数据
	// estimateList：输出，一周中每一个小时的平均值
	// uncertaintyList：输出，一周中每一个小时的误差均方根
	public void GetHistory(List<DoubleTimeObject> serviceDataList, List<Double> estimateList,
			List<Double> uncertaintyList) {

		// The Calendar uses the default time zone, which decides the slot of each timestamp.
		Calendar calendar = Calendar.getInstance();
		double[] sumOfValue = new double[24 * 7];
		double[] averageOfValue = new double[24 * 7];
		double[] sumOfSquares = new double[24 * 7];
		int[] count = new int[24 * 7];
		int[] estimateUsed = new int[24 * 7];
		for (int i = 0; i < (24 * 7); i++) {
			sumOfValue[i] = 0.0d;
			averageOfValue[i] = 0.0d;
			sumOfSquares[i] = 0.0d;
			count[i] = 0;
			estimateUsed[i] = 0;
		}
		for (int i = 0; i < serviceDataList.size(); i++) {
			DoubleTimeObject objectDataPtr = serviceDataList.get(i);
			calendar.setTime(objectDataPtr.data_time);
			int day_of_week = calendar.get(Calendar.DAY_OF_WEEK);
			int hour_of_day = calendar.get(Calendar.HOUR_OF_DAY);
			// DAY_OF_WEEK runs from 1 (Sunday) to 7, so Monday 13:00 maps to (2-1)*24+13 = 37.
			int indexHour = (day_of_week - 1) * 24 + hour_of_day;
			sumOfValue[indexHour] += objectDataPtr.data_value;
			count[indexHour]++;
		}
		for (int i = 0; i < (24 * 7); i++) {
			if (count[i] > 0)
				averageOfValue[i] = sumOfValue[i] / count[i];
		}
		// A second pass is needed because each deviation requires the slot's finished mean.
		for (int i = 0; i < serviceDataList.size(); i++) {
			DoubleTimeObject objectDataPtr = serviceDataList.get(i);
			calendar.setTime(objectDataPtr.data_time);
			int day_of_week = calendar.get(Calendar.DAY_OF_WEEK);
			int hour_of_day = calendar.get(Calendar.HOUR_OF_DAY);
			int indexHour = (day_of_week - 1) * 24 + hour_of_day;
			double pingfang = Math.pow(objectDataPtr.data_value - averageOfValue[indexHour], 2);
			sumOfSquares[indexHour] += pingfang;
		}
		for (int i = 0; i < (24 * 7); i++) {
			if (count[i] > 0) {
				estimateList.add(averageOfValue[i]);
				// Divides by the count, not count-1: values 2 and 4 give mean 3 and uncertainty
				// sqrt((1+1)/2) = 1.
				uncertaintyList.add(Math.sqrt(sumOfSquares[i] / count[i]));
			} else {
				estimateList.add(null);
				uncertaintyList.add(null);
			}
		}
	}
}
