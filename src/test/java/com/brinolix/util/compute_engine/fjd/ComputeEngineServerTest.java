/*
 * Seeds a test database with two fjd_0_Acc instances, one per building, of which only the first
 * has flag_valid 1. Each building gets a 15min accumulated meter with raw readings, and the engine
 * threads are started once for the whole class. The tests wait for a finished fjd_0_computelog row
 * of the valid building, then check the interpolated fjd_0_near values, the registered dao types,
 * and that the invalid building produced nothing. All tests share the engine, the database and the
 * static fields.
 */
package com.brinolix.util.compute_engine.fjd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brinolix.util.compute_engine.core.Dao_dataManager;
import com.brinolix.util.compute_engine.entity.Entity_ci_instance;
import com.brinolix.util.compute_engine.entity.Entity_ci_instanceinput;
import com.brinolix.util.compute_engine.entity.Entity_ci_instanceoutput;
import com.brinolix.util.compute_engine.util.DateUtil;
import com.brinolix.util.compute_engine.util.InstanceUtil;
import com.brinolix.util.compute_engine.util.QueryUtil;
import com.zillion.database.agent.ZillionAgent;

/** The fjd_0 meter-data job through the start class: raw readings become 15min grid values. */
public class ComputeEngineServerTest {

	public static ZillionAgent agent;
	static List<Thread> threadList;
	static SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
	/**
	 * The current hour floored, minus three hours: at 14:25 the floor is 14:00 and T0 is 11:00, so
	 * the readings span at least three hours.
	 */
	static Date T0 = DateUtil.Instance().GetDate_offset(DateUtil.Instance().get_floor(new Date(), "1h"), "1h", -3);
	/**
	 * Point rewrites this on each call, so after Start it holds the last reading time written for
	 * M2, the second meter.
	 */
	static Date last;//the last reading: grid points after it are not interpolated

	public static void Register(String building, String instance_name, long flag_valid) throws Exception {
		Entity_ci_instance instance = new Entity_ci_instance();
		instance.setObject_sign(building);
		instance.setInstance_name(instance_name);
		instance.setFlag_valid(flag_valid);
		instance.setCompute_interval_seconds(1L);
		instance.setInputs(new Entity_ci_instanceinput[0]);
		instance.setOutputs(new Entity_ci_instanceoutput[0]);
		InstanceUtil.Insert(agent, "db_test", instance);
		InstanceUtil.Insert_status(agent, "db_test", instance, "start");
	}

	public static void Point(String building, String meter) throws Exception {
		QueryUtil.insert(agent, "db_test", "dy_pointlist", EngineTestSupport.Row("building", building, "meter", meter, "funcid", 10101L, "data_type", "Acc", "collect_cycle", "15min"));
		QueryUtil.insert(agent, "db_test", "fjd_0_buildingcomputetime", EngineTestSupport.Row("building", building, "compute_time", sdf.format(T0), "first_compute_time", sdf.format(T0)));
		// readings every 7 minutes from T0-20min, value = 100 + minutes since T0
		JSONArray rows = new JSONArray();
		for (long minute = -20; T0.getTime() + minute * 60000 < System.currentTimeMillis() - 60000; minute += 7) {
			last = new Date(T0.getTime() + minute * 60000);
			rows.add(EngineTestSupport.Row("building", building, "meter", meter, "funcid", 10101L, "receivetime", sdf.format(last), "data", 100.0 + minute));
		}
		QueryUtil.batch_insert(agent, "db_test", "original_month", rows);
		// original_present records the meter's latest receive time.
		QueryUtil.insert(agent, "db_test", "original_present", EngineTestSupport.Row("building", building, "meter", meter, "funcid", 10101L, "receivetime", sdf.format(last)));
	}

	@BeforeClass
	public static void Start() throws Exception {
		EngineTestSupport.Conf("");
		agent = EngineTestSupport.Database();
		Register("1101080001", "fjd_0_Acc", 1L);
		Point("1101080001", "M1");
		Register("1101080002", "fjd_0_Acc", 0L);
		Point("1101080002", "M2");
		threadList = ComputeEngineServer.Start(agent, "db_test");
	}

	@AfterClass
	public static void Stop() {
		ComputeEngineServer.Stop(agent, threadList);
	}

	@Test
	public void fjd_0_interpolates_onto_the_15min_grid() throws Exception {
		JSONObject criteria = EngineTestSupport.Row("building", "1101080001", "is_finished", 1L);
		// Exactly one finished round of the valid building must appear within the wait limit
		// before its rows are read.
		assertEquals(1, EngineTestSupport.WaitRows(agent, "fjd_0_computelog", criteria, 1, 60).size());
		for (String time_period : new String[] { "15min", "1h" }) {
			JSONArray rows = QueryUtil.select(agent, "db_test", "fjd_0_near", EngineTestSupport.Row("building", "1101080001", "meter", "M1", "time_period", time_period));
			// Three hours hold 12 quarter-hours, so T0 through T0+3h gives 13 grid points; the
			// hourly grid needs at least three.
			assertTrue(rows.size() >= (time_period.equals("1h") ? 3 : 13));
			for (int i = 0; i < rows.size(); i++) {
				JSONObject row = rows.getJSONObject(i);
				if (sdf.parse(row.getString("data_time")).after(last)) {
					continue;
				}
				double minutes = (sdf.parse(row.getString("data_time")).getTime() - T0.getTime()) / 60000.0;
				// The row's JSON is the failure message, showing which grid point disagrees.
				assertEquals(row.toJSONString(), 100.0 + minutes, row.getDoubleValue("data_value"), 1e-6);
			}
		}
	}

	@Test
	public void a_plug_in_that_cannot_be_built_leaves_the_others_registered() {
		// Each listed dao type must resolve, even though an annotated plug-in with no no-argument
		// constructor is scanned as well.
		for (String dao_type : new String[] { "energydata", "fjd_0", "fjd_0_loss_rate", "fjd_0_rate", "fjd_1", "fjd_near", "fjd_statinst", "objectdata",
				"ori", "ori_flag", "report", "report_change_meter", "servicedata", "tenantbalance", "tenantdata", "tenantfee" }) {
			assertNotNull(dao_type, Dao_dataManager.Instance().Get(dao_type));
		}
	}

	@Test
	public void invalid_instance_computes_nothing() throws Exception {
		// Waits for the valid building's finished round, then checks that the building with
		// flag_valid 0 has neither output nor log rows.
		EngineTestSupport.WaitRows(agent, "fjd_0_computelog", EngineTestSupport.Row("building", "1101080001", "is_finished", 1L), 1, 60);
		assertEquals(0, QueryUtil.select(agent, "db_test", "fjd_0_near", EngineTestSupport.Row("building", "1101080002")).size());
		assertEquals(0, QueryUtil.select(agent, "db_test", "fjd_0_computelog", EngineTestSupport.Row("building", "1101080002")).size());
	}
}
