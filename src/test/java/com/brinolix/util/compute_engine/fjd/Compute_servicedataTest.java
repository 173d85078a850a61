/*
 * Stores one energy report that covers 10:00 to 10:05 and runs Compute_servicedata once for its
 * meter. It then reads the 15min data_servicedata value for the building. The output's expression
 * is just the input sign, so the written value is the reported amount itself. The output's begin
 * and end reach from 2000 to 2100, so no validity window can drop the row.
 */
package com.brinolix.util.compute_engine.fjd;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.brinolix.util.compute_engine.core.CoreInput;
import com.brinolix.util.compute_engine.core.CoreOutput;
import com.brinolix.util.compute_engine.core.Dao_dataManager;
import com.brinolix.util.compute_engine.util.QueryUtil;
import com.brinolix.util.compute_engine.util.TimeSpan;
import com.zillion.database.agent.ZillionAgent;

/** servicedata from a meter's reported energy. */
public class Compute_servicedataTest {

	@Test
	public void energy_reported_for_less_than_a_period_falls_in_that_period() throws Exception {
		EngineTestSupport.Conf("");
		ZillionAgent agent = EngineTestSupport.Database();
		Dao_dataManager.Instance().Initialize(agent, "db_test");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		QueryUtil.insert(agent, "db_test", "originalreport_data", EngineTestSupport.Row("building", "B1", "meter", "M1", "funcid", 1L, "data_type", "energy",
				"receivetime", "20170101100000", "time_from", "20170101100000", "time_to", "20170101100500", "data", 3.0));
		CoreInput input = ComputeEngineUtilTest.Input("meterdata_M1_1", "report", "B1", "M1");
		// The report input points to the report instance as its source. The energy itself comes
		// from originalreport_data.
		input.source_instance_name = "report";
		CoreOutput output = new CoreOutput();
		output.output_sign = "servicedata_M1_1";
		output.time_begin = sdf.parse("20000101000000");
		output.time_end = sdf.parse("21000101000000");
		output.data_class = "consumption";
		output.dao_type = "servicedata";
		output.dao_key = input.dao_key;
		output.time_period = "15min";
		output.expression = "meterdata_M1_1";
		Map<String, List<TimeSpan>> inputTimeSpanMap = new HashMap<String, List<TimeSpan>>();
		// The input span is empty, with from and to both at 10:00, yet the report whose time_from
		// is 10:00 is still read for it.
		inputTimeSpanMap.put("meterdata_M1_1", Arrays.asList(new TimeSpan(sdf.parse("20170101100000"), sdf.parse("20170101100000"))));
		Compute_servicedata.Compute("B1", "servicedata", Arrays.asList(input), Arrays.asList(output), 1L, inputTimeSpanMap,
				new HashMap<String, List<TimeSpan>>(), new ImplDao_log(agent, "db_test"));
		JSONArray rows = QueryUtil.select(agent, "db_test", "data_servicedata", EngineTestSupport.Row("building", "B1", "time_period", "15min"));
		// The whole 3.0 reported for the five minutes lands in the 10:00 quarter, not spread over
		// it, because the report is shorter than one period.
		assertEquals(3.0, rows.getJSONObject(0).getDoubleValue("data_value"), 1e-9);
	}
}
