/*
 * Neither test asserts a value: each passes when the call finishes without error or throws the
 * expected exception.
 */
package com.brinolix.util.compute_engine.core;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;

import com.alibaba.fastjson.JSONObject;
import com.brinolix.util.compute_engine.util.TimeSpan;

public class CoreComputeUtilTest {

	@Test
	public void daily_consumption_rolled_up_to_one_day_has_no_coarser_period() throws Exception {
		List<TimeSpan> timeSpanList = new ArrayList<TimeSpan>();
		timeSpanList.add(new TimeSpan(new Date(0), new Date(0)));
		// Rolling 1d data up to 1d over one zero-length span must finish without throwing.
		CoreComputeUtil.Stat_consumption("servicedata", new JSONObject(), timeSpanList, "1d", "1d");
	}

	@Test
	public void a_read_that_failed_is_not_taken_as_cached() throws Exception {
		DataCache dataCache = new DataCache();
		// Reading twice checks that a failed read leaves nothing cached: the unknown dao type
		// raises NullPointerException on both calls.
		for (int i = 0; i < 2; i++) {
			try {
				dataCache.GetData("servicedata_M1_1", "no_such_dao", new JSONObject(), "15min", new Date(0), new Date(3600000));
				throw new AssertionError("no error");
			} catch (NullPointerException e) {
			}
		}
	}
}
