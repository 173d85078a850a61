package com.brinolix.util.compute_engine.fjd_1;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;

import com.brinolix.util.compute_engine.util.DoubleTimeObject;

/** How ProcessUtil2 classes the joins of a 15min meter series: zero, stay and increase. */
public class ProcessUtil2Test {

	interface Reading {
		double value(int i);
	}

	static EntitySpan Process(int count, Reading reading) throws Exception {
		List<DoubleTimeObject> list = new ArrayList<DoubleTimeObject>();
		for (int i = 0; i < count; i++) {
			// The start is rounded down to a 15min boundary: 1500000000000 / 900000 * 900000 =
			// 1499999400000; reading i comes i quarter hours later.
			list.add(new DoubleTimeObject(new Date(1500000000000L / 900000 * 900000 + i * 900000L), reading.value(i)));
		}
		EntitySpan span = new EntitySpan();
		ProcessUtil2.Process("b", "m", 10101, "15min", list, new ArrayList<DoubleTimeObject>(), span, new ArrayList<EntityValidSpan>());
		return span;
	}

	@Test
	public void zero_stay_and_increase() throws Exception {
		// back to 0 for a while, then on from where it was
		EntitySpan span = Process(55, i -> i < 20 ? 100 + i : i < 35 ? 0 : 86 + i);
		// Before the zero run the reading is 119 (i = 19); after it, 86 + 35 = 121, so no decrease
		// is expected.
		assertEquals("[19] [35] []", span.zeroList_from + " " + span.zeroList_to + " " + span.changeList_bianxiao);
		// flat for more than a day, then a jump
		span = Process(160, i -> i < 20 ? i : i < 140 ? 20 : 5000 + i);
		// The flat run at 20 lasts from i = 20 to 139, 120 readings or 30 hours.
		assertEquals("[20] [140] []", span.stayList_from + " " + span.stayList_to + " " + span.changeList_bianda);
		// a jump while rising
		span = Process(40, i -> i < 20 ? i : 5000 + i);
		assertEquals("[0] [] []", span.changeList_bianda + " " + span.stayList_from + " " + span.zeroList_from);
	}
}
