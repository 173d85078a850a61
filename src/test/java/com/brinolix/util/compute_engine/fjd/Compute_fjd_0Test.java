/*
 * Runs Compute_fjd_0 twice on one stored reading and then counts the 15min rows in fjd_0_rate. The
 * input and output are built once and reused by both calls. Each call gets a fresh span map keyed
 * by the input sign, and its own span as the time window. The later quarter hour is computed
 * first, so the count also checks that computing the earlier span leaves the later span's row in
 * place.
 */
package com.brinolix.util.compute_engine.fjd;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.brinolix.util.compute_engine.core.CoreInput;
import com.brinolix.util.compute_engine.core.CoreOutput;
import com.brinolix.util.compute_engine.core.Dao_dataManager;
import com.brinolix.util.compute_engine.util.QueryUtil;
import com.brinolix.util.compute_engine.util.TimeSpan;
import com.zillion.database.agent.ZillionAgent;

/** The state rates of an enum point, computed over spans in turn. */
public class Compute_fjd_0Test {

	@Test
	public void a_span_computed_again_keeps_the_rates_of_the_next_span() throws Exception {
		// Conf runs first because it starts the embedded ZooKeeper server and writes the
		// hbase-site.xml that the agent loads.
		EngineTestSupport.Conf("");
		ZillionAgent agent = EngineTestSupport.Database();
		Dao_dataManager.Instance().Initialize(agent, "db_test");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		// The only reading is at 10:05 with value 1.0. Both spans start after it, so every period
		// they write takes its state from this one earlier row.
		QueryUtil.insert(agent, "db_test", "original_month", EngineTestSupport.Row("building", "B1", "meter", "M1", "funcid", 1L, "receivetime", "20170101100500", "data", 1.0));
		CoreInput input = ComputeEngineUtilTest.Input("ori_M1_1", "ori", "B1", "M1");
		input.source_output_sign = "EnumV_ori_M1_1";
		CoreOutput output = new CoreOutput();
		output.output_sign = "fjd_0_M1_1";
		output.data_class = "state";
		output.dao_type = "fjd_0";
		output.dao_key = input.dao_key;
		output.time_period = "15min";
		// The spans run newest first, 10:30–10:45 and then 10:15–10:30, so the second call
		// recomputes an earlier span after the later span's row already exists.
		for (String[] span : new String[][] { { "20170101103000", "20170101104500" }, { "20170101101500", "20170101103000" } }) {
			Map<String, List<TimeSpan>> inputTimeSpanMap = new HashMap<String, List<TimeSpan>>();
			TimeSpan timeSpan = new TimeSpan(sdf.parse(span[0]), sdf.parse(span[1]));
			inputTimeSpanMap.put("ori_M1_1", Arrays.asList(timeSpan));
			Compute_fjd_0.Compute("B1", "fjd_0_EnumV", Arrays.asList(input), Arrays.asList(output), 1L, inputTimeSpanMap,
					new HashMap<String, List<TimeSpan>>(), timeSpan.timefrom, timeSpan.timeto, new ImplDao_log(agent, "db_test"));
		}
		// the periods of 10:00, 10:15 and 10:30 each hold state 1
		assertEquals(3, QueryUtil.select(agent, "db_test", "fjd_0_rate", EngineTestSupport.Row("building", "B1", "time_period", "15min")).size());
	}
}
