/*
 * Splits one meter's readings into runs of accepted readings and classifies what lies between
 * them. Process first moves readings out to badDataList: nulls first, then via two ArrangeUtil
 * calls. It cuts the rest into valid spans and trims the ends of spans that meet at a drop. It
 * then records gaps, rises and drops between spans, and finally reclassifies some rises as stay
 * plateaus and some drops as zero-and-recover episodes. Results go into the caller's validList and
 * span as positions in the filtered recordDataList, and print replays them as log lines in time
 * order.
 */
package com.brinolix.util.compute_engine.fjd_1;

import com.brinolix.util.compute_engine.util.ConstantCE;
import com.brinolix.util.compute_engine.util.DateUtil;
import com.brinolix.util.compute_engine.util.DoubleTimeObject;
import com.brinolix.util.split.ArrangeUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.zillion.util.log.LogUtil;

public class ProcessUtil2 {

	/**
	 * Mutates all four collections: recordDataList shrinks, while badDataList, validList and span
	 * are only appended to, so results add to whatever they already hold.
	 */
	public static void Process(String building, String meter, long funcid,
			String time_period, List<DoubleTimeObject> recordDataList,
			List<DoubleTimeObject> badDataList, EntitySpan span, List<EntityValidSpan> validList)
			throws Exception {
		String collect_cycle = time_period;

		// Walks backwards so each removal leaves the positions still to be visited unchanged.
		for (int index_remove = recordDataList.size() - 1; index_remove >= 0; index_remove--) {// 空值移入坏数据
			if (recordDataList.get(index_remove).data_value == null)
				badDataList.add(recordDataList.remove(index_remove));
		}
		// Every position stored from here on indexes recordDataList as it stands after these
		// calls.
		ArrangeUtil.Instance().FilterMaxMin(funcid, recordDataList,
				badDataList); // 最大最小值过滤
		ArrangeUtil.Instance().Filter_monotony(recordDataList, badDataList); // 单调性过滤

		long interval = DateUtil.Instance().get_about(collect_cycle); // 获取时间间隔（毫秒数）

		// 01：找出所有的有效区间 开始
		int last_from = 0;// 遍历区间计算值初始值
		int index_to = recordDataList.size() - 1;// 最后一个数据的序号
		// Each pair (i-1, i) either extends the open span or closes it; with fewer than two
		// readings the loop never runs and validList gets nothing.
		for (int i = 1; i < recordDataList.size(); i++) {// 从1开始（位置0无法进行功率计算）
			DoubleTimeObject data = recordDataList.get(i);// 当前值
			DoubleTimeObject last_data = recordDataList.get(i - 1);// 前一个值

			double energy = data.data_value - last_data.data_value;// 两数据的差值
			// Dividing milliseconds by 3.6E06 gives hours, so power is value change per hour.
			double power = energy
					/ ((1.0 * (data.data_time.getTime() - last_data.data_time
							.getTime())) / 3.6E06);// 计算功率
			// Example: interval 900000 ms, readings 300000 ms apart rising by 2: the rate 2/0.0833
			// = 24 becomes 2/0.25 = 8, so close readings are not judged against PowerLimit at an
			// inflated rate.
			if (data.data_time.getTime() - last_data.data_time.getTime() < interval) {// 如果当前时间与前一时间的差小于数据的采样时间
				power = energy / (1.0 * interval / 3.6E06);// 则按采集周期计算功率
			}

			// 数据没有间隔，即相邻的数据之间的时间差不大于采集周期ConstantCE.fjd_1_span_max_between_interval_count，且变化值在递减范围内
			if (data.data_time.getTime() - last_data.data_time.getTime() <= interval
					* ConstantCE.fjd_1_span_max_between_interval_count
					&& data.data_value - last_data.data_value >= ConstantCE.fjd_1_monotony_sub// 递减允误
					&& power <= ConstantCE.PowerLimit) {// 功率不超过上限
				// Reached only when the final pair still continues the span, so the open span is
				// closed at the last reading.
				if (i == index_to) {// 如果当前序号与最后一个序号相同
					int ccc = index_to+1-last_from;//个数为index_to+1-last_from
					if(ccc>=ConstantCE.fjd_1_span_min_data_count){
						validList.add(new EntityValidSpan(last_from, index_to));// 构造一个节点对象，存入区间
					}
				}
			}
			else {// 区间断开
				int ccc = i - last_from;//是个数是i-last_from，因为i不是该区间的数据
				if(ccc>=ConstantCE.fjd_1_span_min_data_count){ //区间数据个数需不少于最小个数
					validList.add(new EntityValidSpan(last_from, i - 1));
				}

				// A too-short run is dropped but the next span still starts here, so its readings
				// later fall into a gap.
				last_from = i;// 下一区间从当前位置开始
			}

		}
		// 01：找出所有的有效区间 结束

		// 02：微调区间（此过程为了减少旧的区间与新的区间的数据的丢失，所以对一些值进行前后微调，该过程相邻区间间隔的跨度为1至让两区间相连，以减少某一些值的丢失） 开始
		// 遍历区间，有些值是断开的
		for (int i = 1; i < validList.size(); i++) {
			// Every rule below moves at least one boundary, so a trimmed pair is no longer
			// adjacent and step 03 records a gap between them.
			EntityValidSpan validSpan = validList.get(i);
			EntityValidSpan validSpan_last = validList.get(i - 1);

			DoubleTimeObject data = recordDataList.get(validSpan.index_from);
			DoubleTimeObject last_data = recordDataList
					.get(validSpan_last.index_to);
			// Only pairs whose boundary difference falls below the fjd_1_monotony_sub tolerance
			// are trimmed.
			if (data.data_value - last_data.data_value < ConstantCE.fjd_1_monotony_sub) {// 相临的两值不满足在有效范围内
				// Rules are tried in order and the first that fits wins: {a, b} pulls the earlier
				// end back by a and the later start forward by b.
				int[][] offsetArrayArray = {// 区间移动规则
				{ 1, 0 }, { 0, 1 }, { 1, 1 }, { 2, 0 }, { 0, 2 } };
				for (int ii = 0; ii < offsetArrayArray.length; ii++) {// 遍历区间移动规则
					int[] offsetArray = offsetArrayArray[ii];
					// 第一临区间平均位移
					int left_start = validSpan_last.index_to - offsetArray[0];// 前一区间新的结束位置
					// 第二临区间平均位移
					int right_start = validSpan.index_from + offsetArray[1];// 后一区间新的起始位置

					// 表示左侧4个和右侧4个位置
					int[] ttt = { left_start - 3, left_start - 2,
							left_start - 1, left_start, right_start,
							right_start + 1, right_start + 2, right_start + 3 };

					// The eight positions must have non-decreasing absolute values pair by pair,
					// including the step across the boundary; example: end 20, start 21, rule {1,
					// 0} checks 16-19 and 21-24, leaving 20 outside both spans.
					boolean match = true;// 是否满足条件
					int cmp_count = 0;// 比较项数

					for (int iii = 1; iii < ttt.length; iii++) {
						// Positions ascend, so this skips only pairs reaching outside the list;
						// cmp_count then demands at least three real comparisons.
						if (ttt[iii - 1] < 0 || ttt[iii] >= recordDataList.size()) {
							continue;
						}

						DoubleTimeObject recordData = recordDataList.get(ttt[iii]);
						DoubleTimeObject recordDataLast = recordDataList.get(ttt[iii - 1]);

						if (Math.abs(recordData.data_value.doubleValue()) < Math.abs(recordDataLast.data_value
								.doubleValue())) {
							match = false;// 不满足单调性条件
							break;
						}
						cmp_count++;
					}

					if (match && cmp_count > 2) {
						// Changes the span objects held in validList, so steps 03 to 05 and print
						// use the trimmed boundaries.
						validSpan_last.index_to = left_start;// 前一区间新的结束位置
						validSpan.index_from = right_start;// 后一区间新的起始位置
						break;// 结束循环
					}
				}
			}
		}
		// 02调整区间 结束

		// 03：找出有效区间的缺失、变大、变小等事件 开始
		int index_from = 0;// 遍历区间计算值初始值
		index_to = recordDataList.size() - 1;// 最后一个数据的序号
		// Gaps are appended in ascending order (head, between spans, tail) as inclusive record
		// positions, while change lists get span positions ii; with no valid spans nothing is
		// recorded.
		for (int ii = 0; ii < validList.size(); ii++) {// 遍历已知的有效集（此时的已知集为是最原始的有效数据集，接下来将根据该数据集的状态进行区间计算，找出缺失、变大变小的集合）
			EntityValidSpan index_fromValid = validList.get(ii);
			if (ii == 0) {// 计算缺失值（infomation与有效区间序号不对应，前者是指原始数据集，后者是指根据原始数据集计算出来的标准数据集中的序号）
				if (index_fromValid.index_from > index_from) {
					span.gapList_from.add(index_from);// 起始位置
					span.gapList_to.add(index_fromValid.index_from - 1);// 结束位置
				}
			}
			// A single span is both first and last, so it can yield both a head and a tail gap.
			if (ii == validList.size() - 1) {// 计算缺失值（尾缺失）
				if (index_fromValid.index_to < index_to) {
					span.gapList_from.add(index_fromValid.index_to + 1);// 尾缺失的起始为当前有效区间的结束值之后
					span.gapList_to.add(index_to);// 尾缺失结束值为数据集最后一个序号
				}
			}
			else {
				EntityValidSpan index_fromValidNext = validList.get(ii + 1);
				// Adjacent pairs are untouched by step 02, so step 01 split them here; if the time
				// check passes, a difference meeting the tolerance means PowerLimit caused the
				// split, otherwise the value check did.
				if (index_fromValidNext.index_from - index_fromValid.index_to == 1) {// 如果区间编号对应的上，
					// 和旧的区间判断
					DoubleTimeObject data = recordDataList
							.get(index_fromValidNext.index_from);// 有效区间的首
					DoubleTimeObject last_data = recordDataList
							.get(index_fromValid.index_to);// 有效区间的尾
					// Adjacent pairs further apart in time land in no list at all.
					if (data.data_time.getTime() - last_data.data_time.getTime() <= interval
							* ConstantCE.fjd_1_span_max_between_interval_count) {// 变大变小的判断
						if (data.data_value - last_data.data_value >= ConstantCE.fjd_1_monotony_sub) {// 变大的处理
							// Stores the earlier span's position; the change lies between its end
							// and the next span's start.
							span.changeList_bianda.add(ii);// 计算变大的区间号
						}
						else {// 变小的处理
							span.changeList_bianxiao.add(ii);// 计算变小的区间号
						}
					}
				}
				else {// 计算两区间之间的缺失值
					span.gapList_from.add(index_fromValid.index_to + 1);
					span.gapList_to.add(index_fromValidNext.index_from - 1);
				}
			}
		}
		// 03：找出有效区间的缺失、变大、变小等事件 结束

		// 04：找出stay区间 开始
		List<Integer> changeList_bianxiao_remove = new ArrayList<Integer>();
		List<Integer> changeList_bianda_remove = new ArrayList<Integer>();
		// Looks for a run of readings equal to the earlier span's last value, sitting between a
		// lower reading and the jump, and reclassifies that rise as a stay.
		for (int iii = 0; iii < span.changeList_bianda.size(); iii++) {// 从有效区间的变大值处开始遍历判断
			int index_ttt = span.changeList_bianda.get(iii);// 当前有效集获取相应的变大值
			if (index_ttt + 1 <= validList.size() - 1) {// 存在下一有效区间
				EntityValidSpan index_fromValid = validList.get(index_ttt);// 当前项
				EntityValidSpan index_fromValidNext = validList.get(index_ttt + 1);// 当前项的下一项
				if (index_fromValid.index_to + 1 == index_fromValidNext.index_from) {// 有效区间相互衔接。保证连续性
					DoubleTimeObject biandahou = recordDataList.get(index_fromValidNext.index_from);// 下区间的首
					DoubleTimeObject biandaqian = recordDataList.get(index_fromValid.index_to);// 当前有效区间的尾

					int index_bianda = index_fromValid.index_to;// 有效区间的尾
					// Near-zero last values are never treated as plateaus; 0.001 is also the
					// equality tolerance below.
					if (biandaqian.data_value < 0.001) {// 值小于0.001时跳过
						continue;
					}
					int index_first_euqal = index_bianda;// 当前有效区间的尾
					DoubleTimeObject first_equal_biandaqian = biandaqian;// 当前有效区间的尾
					// Walks back while readings stay within 0.001 of the last value; example:
					// values 10, 12, 12, 12 at positions 5-8 give index_first_euqal 6.
					for (int iiii = index_bianda - 1; iiii >= index_fromValid.index_from; iiii--) {
						// 前项区间的数据
						DoubleTimeObject biandaqianqian_tmp = recordDataList.get(iiii);
						if (Math.abs(biandaqianqian_tmp.data_value.doubleValue()
								- biandaqian.data_value.doubleValue()) < 0.001) {// 与变大前的值相等
							index_first_euqal = iiii;// 赋值下轮的首数据
							first_equal_biandaqian = biandaqianqian_tmp;// 赋值下轮的首数据
						}
						else {// 值不相等时跳出循环
							break;
						}
					}

					// The run must last longer than fjd_1_stay_min_count intervals from its first
					// to its last reading.
					if (biandaqian.data_time.getTime()
								- first_equal_biandaqian.data_time.getTime() <= interval
								* ConstantCE.fjd_1_stay_min_count) {// 时间差不符合时的处理
						continue;
					}
					// A reading before the run inside the same span is required, since qianqian is
					// read from there.
					if (index_first_euqal - 1 < index_fromValid.index_from) {// 第一个元素不在有效集内
						continue;
					}
					// Power is averaged from the run's start to the first reading after the jump,
					// so the rise spread over the plateau must stay within PowerLimit.
					double energy = biandahou.data_value
							- first_equal_biandaqian.data_value;
					double power = energy
							/ ((1.0 * (biandahou.data_time.getTime() - first_equal_biandaqian.data_time
									.getTime())) / 3.6E06);

					DoubleTimeObject qianqian = recordDataList
							.get(index_first_euqal - 1);// 前前位置
					// houhou is the second reading of the next span.
					DoubleTimeObject houhou = recordDataList
							.get(index_bianda + 1 + 1);// 后后位置

					// In the example the 12s must be more than 0.001 above the 10 before them, and
					// the reading after the jump must exceed the jump value by more than 0.001.
					if (first_equal_biandaqian.data_value
								- qianqian.data_value > 0.001// 低了
								&& houhou.data_value
								- biandahou.data_value > 0.001// 高了,与前后的值进行对比，以保证该区间两边的值产生突变，以致该项是个stay项，过滤掉不是stay项的
								&& power <= ConstantCE.PowerLimit) {

						// The stay covers the run plus the first reading after the jump, positions
						// 6 to 9 in the example.
						span.stayList_from.add(index_first_euqal);// stay起始位置
						span.stayList_to.add(index_bianda + 1);// stay结束位置
						// iii is the entry's position in changeList_bianda; positions are appended
						// in ascending order.
						changeList_bianda_remove.add(iii);// 当前stay集合后的变大值集合（如果当前stay存在，说明此处变大应该忽略，该处统一他归为stay值，故把该变大序号赋予移除列表）
					}
				}
			}
		}
		// 瞬时变大信息删除
		for (int iii = changeList_bianxiao_remove.size() - 1; iii >= 0; iii--) {
			span.changeList_bianxiao.remove(changeList_bianxiao_remove.get(iii).intValue());
		}
		// Removing from the highest position down keeps lower recorded positions valid; intValue()
		// selects remove(int), which removes by position rather than by matching value.
		for (int iii = changeList_bianda_remove.size() - 1; iii >= 0; iii--) {
			span.changeList_bianda.remove(changeList_bianda_remove.get(iii).intValue());
		}

		// 04：找出stay区间 结束

		// 05：找出归零区间 开始
		List<Integer> changeList_bianxiao_remove1 = new ArrayList<Integer>();// 归零颗粒数
		List<Integer> changeList_bianda_remove1 = new ArrayList<Integer>();// 归零回升颗粒
		// Detects a drop to near zero followed by recovery to at least the pre-drop level within
		// fjd_1_monotony_sub.
		for (int iii = 0; iii < span.changeList_bianxiao.size(); iii++) {// 遍历变小的颗粒集
			int index_ttt = span.changeList_bianxiao.get(iii);// 变小颗粒处

			if (index_ttt + 1 <= validList.size() - 1) {// 变小颗粒之后存在有效颗粒
				EntityValidSpan index_fromValid = validList.get(index_ttt);// 变小的上一颗粒
				EntityValidSpan index_fromValidNext = validList.get(index_ttt + 1);// 变小的下一颗粒
				if (index_fromValid.index_to + 1 == index_fromValidNext.index_from) {//两颗粒相邻

					int index_bianxiao = index_fromValid.index_to;// 变小的位置，当前颗粒的最后值
					DoubleTimeObject bianxiaoqian = recordDataList.get(index_bianxiao);// 变小前的值
					DoubleTimeObject bianxiaohou = recordDataList
							.get(index_fromValidNext.index_from);// 变小颗粒的下一颗粒的首值
					if (bianxiaohou.data_value < 0.001) {// 置零
						int index_to2 = index_fromValidNext.index_to;// 变零颗粒尾

						boolean find = false;// 是否找着
						// The recovery search extends into a third span only if it directly
						// follows the next span.
						if (index_ttt + 1 + 1 <= validList.size() - 1) {
							EntityValidSpan index_fromValidNextNext = validList
									.get(index_ttt + 1 + 1);//第三颗粒
							if (index_fromValidNextNext.index_from == index_fromValidNext.index_to + 1) {
								index_to2 = index_fromValidNextNext.index_to;// 变零颗粒尾
							}
						}

						int iiii_tmp = -1;
						// Starts at the next span's second reading, since its first is the
						// near-zero one; the first reading above 0.001 is the recovery point.
						for (int iiii = index_bianxiao + 1 + 1; iiii <= index_to2; iiii++) {
							DoubleTimeObject bianxiaohou_tmp = recordDataList.get(iiii);
							if (bianxiaohou_tmp.data_value > 0.001) {
								find = true;
								iiii_tmp = iiii;
								break;
							}
						}

						if (find) {// 找到回升颗粒
							DoubleTimeObject biandahou = recordDataList.get(iiii_tmp);
							// Example: drop from 50 to 0, recovery reading 51: 51 - 50 = 1
							// qualifies when fjd_1_monotony_sub is at most 1.
							if (biandahou.data_value - bianxiaoqian.data_value >= ConstantCE.fjd_1_monotony_sub) {
								// 归零回升
								span.zeroList_from.add(index_bianxiao);// 归零起始位置
								span.zeroList_to.add(iiii_tmp);

								// 变小信息删除
								changeList_bianxiao_remove1.add(iii);
								// Spans do not overlap, so a bianda span ending just before the
								// recovery means the recovery opens the third span; that rise is
								// the same event and is removed.
								for (int iiiii = 0; iiiii < span.changeList_bianda.size(); iiiii++) {
									EntityValidSpan valid_tmp = validList.get(span.changeList_bianda.get(iiiii));
									if (valid_tmp.index_to == iiii_tmp - 1) {
										changeList_bianda_remove1.add(iiiii);
									}
								}
							}
						}
					}
				}
			}
		}
		// 变小信息删除
		for (int iii = changeList_bianxiao_remove1.size() - 1; iii >= 0; iii--) {
			span.changeList_bianxiao.remove(changeList_bianxiao_remove1.get(iii).intValue());
		}
		// Same high-to-low removal by position as in step 04.
		for (int iii = changeList_bianda_remove1.size() - 1; iii >= 0; iii--) {
			span.changeList_bianda.remove(changeList_bianda_remove1.get(iii).intValue());// 减去回升值集合
		}
		// 05：找出归零区间 结束
	}

	/**
	 * Call with the same recordDataList, span and validList that Process filled, since every
	 * stored position indexes into them.
	 */
	public static void print(String building, String meter, long funcid,
			List<DoubleTimeObject> recordDataList, EntitySpan span,
			List<EntityValidSpan> validList) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// An empty list logs nothing.
		if(recordDataList.size()>0){
			int index_from = 0;
			int index_to = recordDataList.size() - 1;

			LogUtil.info("\nspan\t" + building + "\t" + meter + "\t" + funcid + "\t"
					+ sdf.format(recordDataList.get(index_from).data_time) + "\t\t"
					+ sdf.format(recordDataList.get(index_to).data_time) + "\t");

			// One cursor per event list; each pass logs the earliest pending head across lists,
			// merging them by time.
			int index_gap = 0;
			int index_bianxiao = 0;
			int index_bianda = 0;
			int index_zero = 0;
			int index_stay = 0;
			while (index_bianxiao < span.changeList_bianxiao.size()
					|| index_bianda < span.changeList_bianda.size() || index_zero < span.zeroList_from.size()
					|| index_stay < span.stayList_from.size()) {

				// Reset each pass so only the current heads compete.
				Date first_date = null;

				DoubleTimeObject gap_from = null;
				if (index_gap < span.gapList_from.size()) {
					gap_from = recordDataList.get(span.gapList_from.get(index_gap));
					if (first_date == null || gap_from.data_time.getTime() < first_date.getTime()) {
						first_date = gap_from.data_time;
					}
				}

				DoubleTimeObject bianxiao = null;
				if (index_bianxiao < span.changeList_bianxiao.size()) {
					// For change entries the timestamp is the earlier span's last reading, logged
					// together with the reading right after it.
					EntityValidSpan index_fromValid = validList.get(span.changeList_bianxiao.get(index_bianxiao));
					bianxiao = recordDataList.get(index_fromValid.index_to);
					if (first_date == null || bianxiao.data_time.getTime() < first_date.getTime()) {
						first_date = bianxiao.data_time;
					}
				}

				DoubleTimeObject bianda = null;
				if (index_bianda < span.changeList_bianda.size()) {
					EntityValidSpan index_fromValid = validList.get(span.changeList_bianda.get(index_bianda));
					bianda = recordDataList.get(index_fromValid.index_to);
					if (first_date == null || bianda.data_time.getTime() < first_date.getTime()) {
						first_date = bianda.data_time;
					}
				}

				DoubleTimeObject zero_from = null;
				if (index_zero < span.zeroList_from.size()) {
					zero_from = recordDataList.get(span.zeroList_from.get(index_zero));
					if (first_date == null || zero_from.data_time.getTime() < first_date.getTime()) {
						first_date = zero_from.data_time;
					}
				}

				DoubleTimeObject stay_from = null;
				if (index_stay < span.stayList_from.size()) {
					stay_from = recordDataList.get(span.stayList_from.get(index_stay));
					if (first_date == null || stay_from.data_time.getTime() < first_date.getTime()) {
						first_date = stay_from.data_time;
					}
				}

				// Ties go to gap, then bianxiao, bianda, zero, stay; first_date always equals one
				// head's time, so exactly one cursor advances per pass and the loop ends.
				if (gap_from != null && first_date.getTime() == gap_from.data_time.getTime()) {
					DoubleTimeObject gap_to = recordDataList.get(span.gapList_to.get(index_gap));
					LogUtil.warn("gap\t" + building + "\t" + meter + "\t" + funcid + "\t"
							+ sdf.format(gap_from.data_time) + "\t" + gap_from.data_value + "\t"
							+ sdf.format(gap_to.data_time) + "\t" + gap_to.data_value);
					index_gap++;
				}
				else if (bianxiao != null && first_date.getTime() == bianxiao.data_time.getTime()) {
					EntityValidSpan index_fromValid = validList.get(span.changeList_bianxiao.get(index_bianxiao));
					DoubleTimeObject bian_hou = recordDataList.get(index_fromValid.index_to + 1);
					LogUtil.warn("bianxiao\t" + building + "\t" + meter + "\t" + funcid + "\t"
							+ sdf.format(bianxiao.data_time) + "\t" + bianxiao.data_value + "\t"
							+ sdf.format(bian_hou.data_time) + "\t" + bian_hou.data_value);
					index_bianxiao++;
				}
				else if (bianda != null && first_date.getTime() == bianda.data_time.getTime()) {
					EntityValidSpan index_fromValid = validList.get(span.changeList_bianda.get(index_bianda));
					DoubleTimeObject bian_hou = recordDataList.get(index_fromValid.index_to + 1);
					LogUtil.warn("bianda\t" + building + "\t" + meter + "\t" + funcid + "\t"
							+ sdf.format(bianda.data_time) + "\t" + bianda.data_value + "\t"
							+ sdf.format(bian_hou.data_time) + "\t" + bian_hou.data_value);
					index_bianda++;
				}
				else if (zero_from != null && first_date.getTime() == zero_from.data_time.getTime()) {
					DoubleTimeObject zero_to = recordDataList.get(span.zeroList_to.get(index_zero));
					LogUtil.warn("zero\t" + building + "\t" + meter + "\t" + funcid + "\t"
							+ sdf.format(zero_from.data_time) + "\t" + zero_from.data_value + "\t"
							+ sdf.format(zero_to.data_time) + "\t" + zero_to.data_value);
					index_zero++;
				}
				else if (stay_from != null && first_date.getTime() == stay_from.data_time.getTime()) {
					DoubleTimeObject stay_to = recordDataList.get(span.stayList_to.get(index_stay));
					LogUtil.warn("stay\t" + building + "\t" + meter + "\t" + funcid + "\t"
							+ sdf.format(stay_from.data_time) + "\t" + stay_from.data_value + "\t"
							+ sdf.format(stay_to.data_time) + "\t" + stay_to.data_value);
					index_stay++;
				}
			}

		}
	}

}
