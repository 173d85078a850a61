/*
 * Parses period strings into a Calendar field and a count, then shifts, floors and ceils dates on
 * that grid and keeps lists of end-inclusive time spans merged. get_ceiling, Merge and both
 * conversion helpers are built on get_floor and GetDate_offset, and the conversion helpers widen
 * spans by step offsets before calling Merge. A null or malformed period that reaches Parse raises
 * IllegalArgumentException.
 */
package com.brinolix.util.compute_engine.util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 时间周期运算（本地时间）。周期写作数字加单位：min 分钟、h 小时、d 天、m 自然月、y 自然年，
 * 如 1min、15min、1h、1d、1m、1y。无状态，可多线程共用
 */
public class DateUtil {

	private static DateUtil instance = new DateUtil();

	private static final Pattern PATTERN = Pattern.compile("^(\\d+)(min|h|d|m|y)$");

	public static DateUtil Instance() {
		return instance;
	}

	private DateUtil() {
	}

	/**
	 * 周期的 Calendar 字段与数量
	 */
	private int[] Parse(String time_period) {
		// Example: 15min gives {Calendar.MINUTE, 15} and 1m gives {Calendar.MONTH, 1}; spaces,
		// signs and upper case fail the anchored pattern.
		Matcher matcher = time_period == null ? null : PATTERN.matcher(time_period);
		if (matcher == null || !matcher.matches()) {
			throw new IllegalArgumentException("time_period error:" + time_period);
		}
		String unit = matcher.group(2);
		int field = unit.equals("min") ? Calendar.MINUTE : unit.equals("h") ? Calendar.HOUR_OF_DAY
				: unit.equals("d") ? Calendar.DAY_OF_MONTH : unit.equals("m") ? Calendar.MONTH : Calendar.YEAR;
		return new int[] { field, Integer.parseInt(matcher.group(1)) };
	}

	/**
	 * 向后（offset 为负则向前）移动 offset 个周期
	 */
	public Date GetDate_offset(Date date, String time_period, int offset) {
		int[] period = Parse(time_period);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// The count is multiplied by offset, so 15min with offset -2 moves back 30 minutes;
		// Calendar.add clamps month ends, so 31 January plus 1m gives the last day of February.
		calendar.add(period[0], period[1] * offset);
		return calendar.getTime();
	}

	/**
	 * 周期的大约毫秒数：月按 30 天，年按 365 天
	 */
	public long get_about(String time_period) {
		int[] period = Parse(time_period);
		long unit = period[0] == Calendar.MINUTE ? 60 * 1000L : period[0] == Calendar.HOUR_OF_DAY ? 3600 * 1000L
				: period[0] == Calendar.DAY_OF_MONTH ? 86400 * 1000L : period[0] == Calendar.MONTH ? 30 * 86400 * 1000L : 365 * 86400 * 1000L;
		return unit * period[1];
	}

	/**
	 * 所在周期的开始时间
	 */
	public Date get_floor(Date date, String time_period) {
		int[] period = Parse(time_period);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.set(Calendar.SECOND, 0);
		if (period[0] != Calendar.MINUTE) {
			calendar.set(Calendar.MINUTE, 0);
		}
		if (period[0] != Calendar.MINUTE && period[0] != Calendar.HOUR_OF_DAY) {
			calendar.set(Calendar.HOUR_OF_DAY, 0);
		}
		if (period[0] == Calendar.MONTH || period[0] == Calendar.YEAR) {
			calendar.set(Calendar.DAY_OF_MONTH, 1);
		}
		if (period[0] == Calendar.YEAR) {
			calendar.set(Calendar.MONTH, 0);
		}
		// The finer fields were zeroed above; here the unit field drops to a multiple of the
		// count, so 10:37:20 with 15min gives 10:30:00, and May (month index 4) with 3m gives
		// April because months count from 0. Day periods are only cut to midnight.
		if (period[0] != Calendar.DAY_OF_MONTH) {
			calendar.set(period[0], calendar.get(period[0]) - calendar.get(period[0]) % period[1]);
		}
		return calendar.getTime();
	}

	/**
	 * 不早于 date 的最近周期边界，已在边界上则为其本身
	 */
	public Date get_ceiling(Date date, String time_period) {
		Date floor = get_floor(date, time_period);
		// With 15min, 10:37 gives 10:45 and 10:30:00.000 is returned as is; the equality test is
		// to the millisecond.
		return floor.equals(date) ? floor : GetDate_offset(floor, time_period, 1);
	}

	/**
	 * 比较两个周期的长短；空周期最短
	 */
	public int compare(String time_period1, String time_period2) {
		if (time_period1 == null || time_period2 == null) {
			// One null gives -1 or 1 and two nulls give 0; otherwise approximate lengths decide,
			// so 60min equals 1h and 1m equals 30d.
			return (time_period1 == null ? 0 : 1) - (time_period2 == null ? 0 : 1);
		}
		return Long.compare(get_about(time_period1), get_about(time_period2));
	}

	/**
	 * 将时段裁剪到 [from, to]（含两端），完全在外的时段删除
	 */
	public void Limit(List<TimeSpan> list, Date from, Date to) {
		// Walking from the end keeps remove(i) from shifting entries not yet visited; spans are
		// edited in place, and a clipped bound is a copy of from or to, never the caller's object.
		for (int i = list.size() - 1; i >= 0; i--) {
			TimeSpan timeSpan = list.get(i);
			if (timeSpan.timeto.before(from) || timeSpan.timefrom.after(to)) {
				list.remove(i);
			} else {
				if (timeSpan.timefrom.before(from)) {
					timeSpan.timefrom = new Date(from.getTime());
				}
				if (timeSpan.timeto.after(to)) {
					timeSpan.timeto = new Date(to.getTime());
				}
			}
		}
	}

	public List<TimeSpan> Clone(List<TimeSpan> src) {
		List<TimeSpan> result = new ArrayList<TimeSpan>();
		for (TimeSpan timeSpan : src) {
			// New TimeSpan objects let Limit reassign the fields of the copy without touching src.
			result.add(new TimeSpan(timeSpan.timefrom, timeSpan.timeto));
		}
		return result;
	}

	/**
	 * 将 [from, to] 并入按开始时间排序的 list，相交或按周期相邻的时段合并；返回此前未覆盖的部分
	 */
	public List<TimeSpan> Merge(List<TimeSpan> list, Date from, Date to, String time_period) {
		List<TimeSpan> result = new ArrayList<TimeSpan>();
		// An inverted range returns nothing and leaves list untouched.
		if (from.after(to)) {
			return result;
		}
		// Precondition: list is sorted by start. cursor is the first instant not yet known to be
		// covered and jumps one period past each overlapping span; with 15min, list [10:00,10:30]
		// and input [09:30,11:00], the gaps [09:30,09:45] and [10:45,11:00] are returned.
		Date cursor = from;
		for (TimeSpan timeSpan : list) {
			if (timeSpan.timeto.before(cursor)) {
				continue;
			}
			if (timeSpan.timefrom.after(to)) {
				break;
			}
			Date before = GetDate_offset(timeSpan.timefrom, time_period, -1);
			if (!before.before(cursor)) {
				result.add(new TimeSpan(cursor, before));
			}
			cursor = GetDate_offset(timeSpan.timeto, time_period, 1);
			if (cursor.after(to)) {
				break;
			}
		}
		if (!cursor.after(to)) {
			result.add(new TimeSpan(cursor, to));
		}

		// The copy is needed because list is cleared next. After sorting, a span that starts no
		// later than one period after the previous end is folded into it, so the example leaves
		// [09:30,11:00]. An empty list returns the whole input as one gap.
		List<TimeSpan> all = new ArrayList<TimeSpan>(list);
		all.add(new TimeSpan(from, to));
		Collections.sort(all, Comparator.comparing((TimeSpan timeSpan) -> timeSpan.timefrom));
		list.clear();
		for (TimeSpan timeSpan : all) {
			TimeSpan last = list.isEmpty() ? null : list.get(list.size() - 1);
			if (last != null && !timeSpan.timefrom.after(GetDate_offset(last.timeto, time_period, 1))) {
				if (timeSpan.timeto.after(last.timeto)) {
					list.set(list.size() - 1, new TimeSpan(last.timefrom, timeSpan.timeto));
				}
			} else {
				list.add(timeSpan);
			}
		}
		return result;
	}

	/**
	 * 输出时段按变量偏移展开为需读取的输入时段，并入 dest
	 */
	public void MergeTo(List<TimeSpan> src, String time_period, StepSpan step, List<TimeSpan> dest) {
		if (src == null) {
			return;
		}
		for (TimeSpan timeSpan : src) {
			// Widens each span to start+backward through end+forward periods, so backward -1 and
			// forward 0 at 15min turn [10:00,10:30] into [09:45,10:30]; a null step merges the
			// span unchanged.
			Merge(dest, GetDate_offset(timeSpan.timefrom, time_period, step == null ? 0 : step.backward),
					GetDate_offset(timeSpan.timeto, time_period, step == null ? 0 : step.forward), time_period);
		}
	}

	/**
	 * 输入变化的时段换算为 time_period 上受影响的时段，并入 dest。near（点值）取 [ceiling, floor]，
	 * 其他（累计量等）取 [floor, floor]；输出 t 读取输入 t+backward…t+forward，故再展开为 [from-forward, to-backward]
	 */
	public void ConvertAndMergeTo(List<TimeSpan> src, StepSpan step, String time_period, String data_class, List<TimeSpan> dest) {
		if (src == null) {
			return;
		}
		for (TimeSpan timeSpan : src) {
			// Non-near example with backward 0, forward 1 and 15min: a change over [10:05,10:20]
			// floors to [10:00,10:15] and shifts to [09:45,10:15]. A near change over
			// [10:05,10:10] gives 10:15 to 10:00 and is skipped, since no grid point lies inside
			// it.
			Date from = "near".equals(data_class) ? get_ceiling(timeSpan.timefrom, time_period) : get_floor(timeSpan.timefrom, time_period);
			Date to = get_floor(timeSpan.timeto, time_period);
			if (from.after(to)) {
				continue;
			}
			if (step != null) {
				from = GetDate_offset(from, time_period, -step.forward);
				to = GetDate_offset(to, time_period, -step.backward);
			}
			Merge(dest, from, to, time_period);
		}
	}

	public void ConvertAndMergeTo(List<TimeSpan> src, String time_period, String data_class, List<TimeSpan> dest) {
		ConvertAndMergeTo(src, null, time_period, data_class, dest);
	}
}
