/*
 * Registers instances against a running ComputeEngineServer and polls their tables until rows
 * appear. The instances are servicedata, an expression instance EMS with two expression outputs
 * and one custom output, the two _max instances and a check instance. Setup order matters: the
 * fjd_0_Acc building, its point and every instance row are inserted before Start launches the
 * threads. Stop uses the returned threads. The tests assume readings that rise one unit a minute,
 * so a quarter hour holds 15 and each expected number follows from that.
 */
package com.brinolix.util.compute_engine.fjd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brinolix.util.compute_engine.entity.Entity_ci_instance;
import com.brinolix.util.compute_engine.entity.Entity_ci_instanceinput;
import com.brinolix.util.compute_engine.entity.Entity_ci_instanceoutput;
import com.brinolix.util.compute_engine.util.InstanceUtil;
import com.brinolix.util.compute_engine.util.QueryUtil;
import com.zillion.database.agent.ZillionAgent;

/** servicedata, an expression instance (EMS), its _max and the _stat roll-ups, on the fjd_0 job's data. */
public class EngineFamiliesTest {

	/**
	 * Public and static so that JobSplitTest and TenantStatInstTest can set agent and B and reuse
	 * Register for their own building.
	 */
	public static ZillionAgent agent;
	static List<Thread> threadList;
	public static String B = "1101080003";

	/**
	 * Builds an output valid from 2000 to 2100 with a preset 15min period, so only sign, dao type,
	 * key, mode and expression differ between outputs.
	 */
	static Entity_ci_instanceoutput Output(String sign, String dao_type, String dao_key, String mode, String expression) {
		Entity_ci_instanceoutput output = new Entity_ci_instanceoutput();
		output.setOutput_sign(sign);
		output.setTime_begin("20000101000000");
		output.setTime_end("21000101000000");
		output.setData_class("consumption");
		output.setDao_type(dao_type);
		output.setDao_key(dao_key);
		output.setNeed_all_var_data(false);
		output.setTime_period_intialized(true);
		output.setTime_period("15min");
		output.setMode(mode);
		output.setExpression(expression);
		return output;
	}

	/**
	 * Inserts the instance for building B with a one-second compute interval, then inserts a start
	 * status for it. The server only picks the instance up if Start runs after this call.
	 */
	public static void Register(String instance_name, Entity_ci_instanceinput[] inputs, Entity_ci_instanceoutput[] outputs) throws Exception {
		Entity_ci_instance instance = new Entity_ci_instance();
		instance.setObject_sign(B);
		instance.setInstance_name(instance_name);
		instance.setFlag_valid(1L);
		instance.setCompute_interval_seconds(1L);
		instance.setInputs(inputs);
		instance.setOutputs(outputs);
		InstanceUtil.Insert(agent, "db_test", instance);
		InstanceUtil.Insert_status(agent, "db_test", instance, "start");
	}

	@BeforeClass
	public static void Start() throws Exception {
		EngineTestSupport.Conf("<Stat_enable>true</Stat_enable>");
		agent = EngineTestSupport.Database();
		ComputeEngineServerTest.agent = agent;
		// Ties the shared helpers to this test's agent before they insert the fjd_0_Acc job and
		// point M1.
		ComputeEngineServerTest.Register(B, "fjd_0_Acc", 1L);
		ComputeEngineServerTest.Point(B, "M1");
		Register("servicedata", new Entity_ci_instanceinput[0], new Entity_ci_instanceoutput[0]);

		Entity_ci_instanceinput input = new Entity_ci_instanceinput();
		input.setInput_sign("servicedata_M1_10101");
		input.setTime_period("15min");
		input.setData_class("consumption");
		input.setDao_type("servicedata");
		input.setDao_key("{\"building\":\"" + B + "\",\"meter\":\"M1\",\"funcid\":10101}");
		input.setSource_object_sign(B);
		input.setSource_instance_name("servicedata");
		input.setSource_output_sign("servicedata_M1_10101");
		String energy = "{\"building\":\"" + B + "\",\"energyModelSign\":\"E1\",\"energyModelNodeSign\":\"";
		Entity_ci_instanceoutput custom = Output("OB_1", "objectdata", "{\"building\":\"" + B + "\",\"objectSign\":\"O1\"}", "custom", null);
		custom.setCustom_function_name("custom_add");
		// custom_add receives the input sign as a and the constant 5 as b. With 15 a quarter hour
		// the test expects 20.
		custom.setCustom_paramsMap("{\"a\":\"servicedata_M1_10101\",\"b\":\"5\"}");
		// EM_1 with a quarter-hour value of 15 is (15+1)*2-6/3 = 32-2 = 30. EM_2 takes its first
		// branch because 15 is above 10, and the test expects 16 from it.
		Register("EMS", new Entity_ci_instanceinput[] { input }, new Entity_ci_instanceoutput[] {
				Output("EM_1", "energydata", energy + "N1\"}", "expression", "(servicedata_M1_10101+1)*2-6/3"),
				Output("EM_2", "energydata", energy + "N2\"}", "expression", "if (servicedata_M1_10101 > 10) {servicedata_M1_10101'-1+1} else {0}"),
				custom });
		Register("EMS_max", new Entity_ci_instanceinput[0], new Entity_ci_instanceoutput[0]);
		Register("servicedata_max", new Entity_ci_instanceinput[0], new Entity_ci_instanceoutput[0]);
		// The expression names servicedata_M9_10101, but the instance's only input is
		// servicedata_M1_10101. The second test expects no compute log and no N9 rows for it.
		Register("check", new Entity_ci_instanceinput[] { input }, new Entity_ci_instanceoutput[] { Output("EM_9", "energydata", energy + "N9\"}", "expression", "servicedata_M9_10101*2") });
		threadList = ComputeEngineServer.Start(agent, "db_test");
	}

	@AfterClass
	public static void Stop() {
		ComputeEngineServer.Stop(agent, threadList);
	}

	static JSONArray Rows(String table, Object... criteria) throws Exception {
		return QueryUtil.select(agent, "db_test", table, EngineTestSupport.Row(criteria));
	}

	/**
	 * Waits up to 60 seconds for a matching row, then requires exactly one. A second row with the
	 * same criteria fails with the table and the criteria in the message.
	 */
	static double Value(String table, Object... criteria) throws Exception {
		JSONArray rows = EngineTestSupport.WaitRows(agent, table, EngineTestSupport.Row(criteria), 1, 60);
		assertEquals(table + " " + JSONObject.toJSONString(criteria), 1, rows.size());
		return rows.getJSONObject(0).getDoubleValue("data_value");
	}

	@Test
	public void servicedata_expressions_max_and_stat() throws Exception {
		// t15 is the quarter that starts 15 minutes after T0, so it is a full quarter of readings.
		String t15 = ComputeEngineServerTest.sdf.format(new Date(ComputeEngineServerTest.T0.getTime() + 15 * 60000));
		String t0 = ComputeEngineServerTest.sdf.format(ComputeEngineServerTest.T0);
		// readings rise one a minute: 15 a quarter hour, 60 an hour
		assertEquals(15.0, Value("data_servicedata", "building", B, "time_period", "15min", "data_time", t15), 1e-9);
		assertEquals(60.0, Value("data_servicedata", "building", B, "time_period", "1h", "data_time", t0), 1e-9);
		assertEquals(30.0, Value("data_energydata", "energyModelNodeSign", "N1", "time_period", "15min", "data_time", t15), 1e-9);
		assertEquals(16.0, Value("data_energydata", "energyModelNodeSign", "N2", "time_period", "15min", "data_time", t15), 1e-9);
		assertEquals(20.0, Value("data_objectdata", "objectSign", "O1", "time_period", "15min", "data_time", t15), 1e-9);
		// maxima as hourly rates
		assertEquals(120.0, Value("data_energydata_max", "energyModelNodeSign", "N1", "time_period", "1h", "data_time", t0), 1e-9);
		assertEquals(60.0, Value("data_servicedata_max", "building", B, "time_period", "1h", "data_time", t0), 1e-9);
		// the _stat instance rolls the days up to the months and the years
		EngineTestSupport.WaitRows(agent, "data_servicedata", EngineTestSupport.Row("building", B, "time_period", "1y"), 1, 60);
		assertEquals(Sum("1d"), Sum("1m"), 1e-9);
		assertEquals(Sum("1d"), Sum("1y"), 1e-9);
	}

	/**
	 * Adds data_value over every row of building B for the period. With no rows it returns 0, so
	 * two empty periods would still compare equal.
	 */
	static double Sum(String time_period) throws Exception {
		double sum = 0;
		for (Object row : Rows("data_servicedata", "building", B, "time_period", time_period)) {
			sum += ((JSONObject) row).getDoubleValue("data_value");
		}
		return sum;
	}

	@Test
	public void an_expression_naming_no_input_is_not_computed() throws Exception {
		// Waiting for a compute log of EMS shows that the server has already run instances before
		// the check instance is tested for having none.
		EngineTestSupport.WaitRows(agent, "ce_computelog", EngineTestSupport.Row("object_sign", B, "instance_name", "EMS"), 1, 60);
		assertEquals(0, Rows("ce_computelog", "object_sign", B, "instance_name", "check").size());
		assertEquals(0, Rows("data_energydata", "energyModelNodeSign", "N9").size());
	}
}
