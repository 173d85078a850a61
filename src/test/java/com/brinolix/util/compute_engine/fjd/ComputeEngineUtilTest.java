/*
 * Seeds fjd_0_computelog and fjd_0_computedetail rows in a shared test database and checks which
 * input signs ComputeEngineUtil.Begin puts into inputdetailListMap. Each test uses its own
 * building codes. Dao_dataManager is initialised once for the class, before any Begin call.
 */
package com.brinolix.util.compute_engine.fjd;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.alibaba.fastjson.JSONObject;
import com.brinolix.util.compute_engine.core.CoreInput;
import com.brinolix.util.compute_engine.core.Dao_dataManager;
import com.brinolix.util.compute_engine.entity.Entitys_ce_compute;
import com.brinolix.util.compute_engine.util.QueryUtil;
import com.zillion.database.agent.ZillionAgent;

/** The rounds that Begin hands out: several fjd sources, and an fjd_0 round resumed. */
public class ComputeEngineUtilTest {

	static ZillionAgent agent;

	@BeforeClass
	public static void Start() throws Exception {
		EngineTestSupport.Conf("");
		agent = EngineTestSupport.Database();
		Dao_dataManager.Instance().Initialize(agent, "db_test");
	}

	/**
	 * Every input reads 15min data and names the fjd instance as its source, with output sign
	 * <meter>_1 and a dao key of building, meter and funcid 1.
	 */
	static CoreInput Input(String input_sign, String dao_type, String building, String meter) {
		CoreInput input = new CoreInput();
		input.input_sign = input_sign;
		input.time_period = "15min";
		input.dao_type = dao_type;
		input.dao_key = EngineTestSupport.Row("building", building, "meter", meter, "funcid", 1L);
		input.source_object_sign = building;
		input.source_instance_name = "fjd";
		input.source_output_sign = meter + "_1";
		return input;
	}

	@Test
	public void a_round_takes_the_inputs_of_every_fjd_source() throws Exception {
		List<CoreInput> inputList = new ArrayList<CoreInput>();
		for (String building : new String[] { "B1", "B2" }) {
			// B1 and B2 each get a finished round 1 whose detail marks M1 valid for the first hour
			// of 2017; Begin for the EMS instance of B0 must then list both inputs.
			QueryUtil.insert(agent, "db_test", "fjd_0_computelog", EngineTestSupport.Row("building", building, "compute_round", 1L, "compute_time_from", "20170101000000",
					"compute_time_to", "20170101010000", "is_finished", 1L, "is_recompute", 0L));
			QueryUtil.insert(agent, "db_test", "fjd_0_computedetail", EngineTestSupport.Row("building", building, "compute_round", 1L, "meter", "M1", "funcid", 1L,
					"valid_time_from", "20170101000000", "valid_time_to", "20170101010000"));
			inputList.add(Input("servicedata_" + building, "servicedata", building, "M1"));
		}
		Entitys_ce_compute compute = ComputeEngineUtil.Begin(agent, "db_test", "B0", "EMS", inputList);
		assertEquals(new HashSet<String>(Arrays.asList("servicedata_B1", "servicedata_B2")), compute.inputdetailListMap.keySet());
	}

	@Test
	public void a_resumed_fjd_0_round_skips_the_meters_it_has_written() throws Exception {
		// B3 has an unfinished recompute round 1 whose detail already holds M1, so Begin returns
		// only the M2 input.
		QueryUtil.insert(agent, "db_test", "fjd_0_buildingcomputetime", EngineTestSupport.Row("building", "B3", "compute_time", "20170101000000"));
		QueryUtil.insert(agent, "db_test", "fjd_0_computelog", EngineTestSupport.Row("building", "B3", "compute_round", 1L, "compute_time_from", "20170101000000",
				"compute_time_to", "20170101010000", "is_finished", 0L, "is_recompute", 1L));
		QueryUtil.insert(agent, "db_test", "fjd_0_computedetail", EngineTestSupport.Row("building", "B3", "compute_round", 1L, "meter", "M1", "funcid", 1L,
				"valid_time_from", "20170101000000", "valid_time_to", "20170101010000"));
		Entitys_ce_compute compute = ComputeEngineUtil.Begin(agent, "db_test", "B3", "fjd_0_Acc",
				Arrays.asList(Input("ori_M1_1", "ori", "B3", "M1"), Input("ori_M2_1", "ori", "B3", "M2")));
		assertEquals(new HashSet<String>(Arrays.asList("ori_M2_1")), compute.inputdetailListMap.keySet());
	}
}
