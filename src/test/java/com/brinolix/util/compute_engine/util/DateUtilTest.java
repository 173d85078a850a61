/*
 * Checks DateUtil's period arithmetic on dates written as yyyyMMddHHmmss text: stepping by a
 * period, flooring and ceiling to a period grid, ordering period names, and trimming, merging and
 * converting lists of TimeSpan. The helpers D, S and L parse and print through one shared
 * formatter, so expected values read as plain timestamps.
 */
package com.brinolix.util.compute_engine.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;

public class DateUtilTest {

	static SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
	static DateUtil util = DateUtil.Instance();

	static Date D(String text) throws Exception {
		return sdf.parse(text);
	}

	/**
	 * Prints each span as [from,to] with no separator; an empty list gives an empty string.
	 */
	static String S(List<TimeSpan> list) {
		String result = "";
		for (TimeSpan timeSpan : list) {
			result += "[" + sdf.format(timeSpan.timefrom) + "," + sdf.format(timeSpan.timeto) + "]";
		}
		return result;
	}

	/**
	 * Takes arguments in pairs as start and end; an odd count throws
	 * ArrayIndexOutOfBoundsException on the last one.
	 */
	static List<TimeSpan> L(String... times) throws Exception {
		List<TimeSpan> result = new ArrayList<TimeSpan>();
		for (int i = 0; i < times.length; i += 2) {
			result.add(new TimeSpan(D(times[i]), D(times[i + 1])));
		}
		return result;
	}

	@Test
	public void offsets_across_month_and_year_ends() throws Exception {
		assertEquals(D("20170201000000"), util.GetDate_offset(D("20170131235000"), "10min", 1));
		assertEquals(D("20170131000000"), util.GetDate_offset(D("20170201000000"), "1d", -1));
		// A month step from January 31 lands on February 28 of 2018, not in March.
		assertEquals(D("20180228000000"), util.GetDate_offset(D("20180131000000"), "1m", 1));
		assertEquals(D("20171201000000"), util.GetDate_offset(D("20180101000000"), "1m", -1));
		// An hour step from 23:15 on December 31 keeps the minutes and crosses into the new year.
		assertEquals(D("20180101001500"), util.GetDate_offset(D("20171231231500"), "1h", 1));
		assertEquals(D("20190101000000"), util.GetDate_offset(D("20180101000000"), "1y", 1));
		// get_about gives a period's length in milliseconds, counting a month as 30 days: 30 *
		// 86400000.
		assertEquals(900000L, util.get_about("15min"));
		assertEquals(30 * 86400000L, util.get_about("1m"));
	}

	@Test
	public void floor_and_ceiling() throws Exception {
		assertEquals(D("20171105101500"), util.get_floor(D("20171105102959"), "15min"));
		// A time already on the 15min grid is its own floor, and likewise its own ceiling further
		// down.
		assertEquals(D("20171105101500"), util.get_floor(D("20171105101500"), "15min"));
		assertEquals(D("20171105100000"), util.get_floor(D("20171105105900"), "1h"));
		assertEquals(D("20171105000000"), util.get_floor(D("20171105235900"), "1d"));
		assertEquals(D("20171101000000"), util.get_floor(D("20171130120000"), "1m"));
		assertEquals(D("20171105103000"), util.get_ceiling(D("20171105101501"), "15min"));
		assertEquals(D("20171105101500"), util.get_ceiling(D("20171105101500"), "15min"));
		assertEquals(D("20171106000000"), util.get_ceiling(D("20171105000001"), "1d"));
		assertEquals(D("20171201000000"), util.get_ceiling(D("20171102000000"), "1m"));
		assertEquals(D("20171101000000"), util.get_ceiling(D("20171101000000"), "1m"));
	}

	@Test
	public void compare_orders_periods() throws Exception {
		assertTrue(util.compare("15min", "1h") < 0);
		assertTrue(util.compare("1y", "1m") > 0);
		assertEquals(0, util.compare("1d", "1d"));
		// A null period sorts before every named one, even 1min.
		assertTrue(util.compare(null, "1min") < 0);
	}

	@Test
	public void limit_trims_and_drops() throws Exception {
		List<TimeSpan> list = L("20170101000000", "20170105000000", "20170110000000", "20170120000000", "20170125000000", "20170126000000");
		// Spans are clipped to Jan 2 through Jan 15: the first loses its start, the second its
		// end, and the third, wholly after Jan 15, is removed.
		util.Limit(list, D("20170102000000"), D("20170115000000"));
		assertEquals("[20170102000000,20170105000000][20170110000000,20170115000000]", S(list));
	}

	@Test
	public void merge_returns_uncovered_parts_and_keeps_order() throws Exception {
		List<TimeSpan> list = L("20170101100000", "20170101110000", "20170101140000", "20170101150000");
		// With spans 10:00-11:00 and 14:00-15:00, a request for 10:30-12:00 returns only the
		// uncovered 11:15-12:00, one 15min step past the covered end. It also widens the first
		// span in place to 10:00-12:00.
		List<TimeSpan> result = util.Merge(list, D("20170101103000"), D("20170101120000"), "15min");
		assertEquals("[20170101111500,20170101120000]", S(result));
		assertEquals("[20170101100000,20170101120000][20170101140000,20170101150000]", S(list));
		result = util.Merge(list, D("20170101090000"), D("20170101160000"), "15min");
		// Each returned gap stops one step short of a covered span on either side, and afterwards
		// the list is a single span from 09:00 to 16:00.
		assertEquals("[20170101090000,20170101094500][20170101121500,20170101134500][20170101151500,20170101160000]", S(result));
		assertEquals("[20170101090000,20170101160000]", S(list));
		assertEquals(0, util.Merge(list, D("20170102000000"), D("20170101000000"), "15min").size());
	}

	@Test
	public void convert_near_consumption_and_step() throws Exception {
		List<TimeSpan> src = L("20170101101000", "20170101125000");
		List<TimeSpan> dest = new ArrayList<TimeSpan>();
		// near yields only the whole hours inside 10:10-12:50, which are 11:00 and 12:00;
		// consumption also takes 10:00, the hour holding the start.
		util.ConvertAndMergeTo(src, "1h", "near", dest);
		assertEquals("[20170101110000,20170101120000]", S(dest));
		dest = new ArrayList<TimeSpan>();
		util.ConvertAndMergeTo(src, "1h", "consumption", dest);
		assertEquals("[20170101100000,20170101120000]", S(dest));
		// x'+1 - x: an output at t reads t+1, so a change at 10:00 also changes 09:00
		dest = new ArrayList<TimeSpan>();
		util.ConvertAndMergeTo(src, new StepSpan(0, 1), "1h", "consumption", dest);
		assertEquals("[20170101090000,20170101120000]", S(dest));
		dest = new ArrayList<TimeSpan>();
		// 10:10-10:50 holds no whole hour, so near adds nothing.
		util.ConvertAndMergeTo(L("20170101101000", "20170101105000"), "1h", "near", dest);
		assertEquals(0, dest.size());
	}
}
