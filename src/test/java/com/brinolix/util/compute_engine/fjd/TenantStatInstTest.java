/*
 * Registers a tenant, its price, its meter share and a prepaid recharge for a building whose
 * fjd_0_Acc_Inst job covers M1. It also stores readings every five minutes for an instantaneous
 * point P1. One test checks tenant data, fees and the prepaid balance. The other checks
 * fjd_statinst's 15min statistics and their count-weighted daily roll-up. Every row is inserted
 * before Start so the first rounds see it.
 */
package com.brinolix.util.compute_engine.fjd;

import static org.junit.Assert.assertEquals;

import java.util.Date;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brinolix.util.compute_engine.entity.Entity_ci_instanceinput;
import com.brinolix.util.compute_engine.entity.Entity_ci_instanceoutput;
import com.brinolix.util.compute_engine.util.QueryUtil;
import com.zillion.database.agent.ZillionAgent;

/** The tenant job (data and fees from servicedataoftenant) and the statistics of instantaneous points. */
public class TenantStatInstTest {

	static ZillionAgent agent;
	static List<Thread> threadList;
	static String B = "1101080006";

	/**
	 * Builds a row from alternating name and value pairs and inserts it into db_test.
	 */
	static void Insert(String table, Object... pairs) throws Exception {
		QueryUtil.insert(agent, "db_test", table, EngineTestSupport.Row(pairs));
	}

	@BeforeClass
	public static void Start() throws Exception {
		EngineTestSupport.Conf("");
		agent = EngineTestSupport.Database();
		ComputeEngineServerTest.agent = agent;
		ComputeEngineServerTest.Register(B, "fjd_0_Acc_Inst", 1L);
		ComputeEngineServerTest.Point(B, "M1");
		// Setting EngineFamiliesTest's statics makes Register insert these instances for this
		// building.
		EngineFamiliesTest.agent = agent;
		EngineFamiliesTest.B = B;
		EngineFamiliesTest.Register("servicedataoftenant", new Entity_ci_instanceinput[0], new Entity_ci_instanceoutput[0]);
		EngineFamiliesTest.Register("tenant", new Entity_ci_instanceinput[0], new Entity_ci_instanceoutput[0]);
		// The tenant starts with a prepaid balance of 100, valid from 2000.
		Insert("tenant", "building", B, "sign", "T1", "valid_time_from", "20000101000000", "soft_enable", true, "soft_initial_yuer", 100.0);
		// A recharge of 50 at T0+20 minutes, not yet used. The test expects it to be marked used
		// once the tenant job runs.
		Insert("tenant_recharge", "building", B, "sign", "T1", "energy_type", null, "operate_time", ComputeEngineServerTest.sdf.format(new Date(ComputeEngineServerTest.T0.getTime() + 20 * 60000)), "amount", 50.0, "is_used", 0L);
		Insert("tenant_energy", "building", B, "sign", "T1", "energy_type", "Dian", "price_type", "fixed", "soft_enable", false);
		Insert("tenant_energy_price", "building", B, "sign", "T1", "energy_type", "Dian", "valid_time_from", "20000101000000", "price_content", "0.8");
		Insert("tenant_energy_meter", "building", B, "sign", "T1", "energy_type", "Dian", "meter_sign", "M1", "share_ratio", 0.5);

		// an Inst point, read every 5 minutes: 0, 1, 2, 0, 1, 2, ...
		EngineFamiliesTest.Register("stat_Inst", new Entity_ci_instanceinput[0], new Entity_ci_instanceoutput[0]);
		Insert("dy_pointlist", "building", B, "meter", "P1", "funcid", 1L, "data_type", "Inst", "collect_cycle", "15min");
		JSONArray rows = new JSONArray();
		Date last = null;
		// k counts five-minute steps (300000 ms) until a minute before now. The value is k%3, so
		// each quarter gets 0 at its start, 1 at five minutes and 2 at ten minutes.
		for (int k = 0; ComputeEngineServerTest.T0.getTime() + k * 300000L < System.currentTimeMillis() - 60000; k++) {
			last = new Date(ComputeEngineServerTest.T0.getTime() + k * 300000L);
			rows.add(EngineTestSupport.Row("building", B, "meter", "P1", "funcid", 1L, "receivetime", ComputeEngineServerTest.sdf.format(last), "data", (double) (k % 3)));
		}
		QueryUtil.batch_insert(agent, "db_test", "original_month", rows);
		// The present time of P1 is its last stored reading.
		Insert("original_present", "building", B, "meter", "P1", "funcid", 1L, "receivetime", ComputeEngineServerTest.sdf.format(last));
		threadList = ComputeEngineServer.Start(agent, "db_test");
	}

	@AfterClass
	public static void Stop() {
		ComputeEngineServer.Stop(agent, threadList);
	}

	@Test
	public void tenant_data_and_fees() throws Exception {
		String t15 = ComputeEngineServerTest.sdf.format(new Date(ComputeEngineServerTest.T0.getTime() + 15 * 60000));
		// 15 a quarter hour, half of it the tenant's, at 0.8 a unit
		JSONObject data = EngineTestSupport.Row("building", B, "tenant", "T1", "energy_type", "Dian", "meter_sign", "M1", "time_period", "15min", "data_time", t15);
		// A quarter's 15 times the 0.5 share is 7.5, and 7.5 at 0.8 a unit is 6.0.
		assertEquals(7.5, EngineTestSupport.WaitRows(agent, "data_tenantdata", data, 1, 60).getJSONObject(0).getDoubleValue("data_value"), 1e-9);
		assertEquals(6.0, EngineTestSupport.WaitRows(agent, "data_tenantfee", data, 1, 60).getJSONObject(0).getDoubleValue("data_value"), 1e-9);
		// With meter and energy type set to null, the criteria match the tenant-level fee. It is
		// also 6.0 because M1 is the tenant's only meter.
		data.put("meter_sign", null);
		data.put("energy_type", null);
		assertEquals(6.0, EngineTestSupport.WaitRows(agent, "data_tenantfee", data, 1, 60).getJSONObject(0).getDoubleValue("data_value"), 1e-9);
		// prepaid: the initial 100 and the recharge of 50, less the fees
		JSONObject present = EngineTestSupport.WaitRows(agent, "data_tenantbalance_present", EngineTestSupport.Row("building", B, "tenant", "T1", "energy_type", null), 1, 60).getJSONObject(0);
		// Without data_time the select sums the tenant-level fees over all quarters, which the
		// balance should have spent.
		data.remove("data_time");
		double fees = 0;
		for (Object fee : QueryUtil.select(agent, "db_test", "data_tenantfee", data)) {
			fees += ((JSONObject) fee).getDoubleValue("data_value");
		}
		// 150 is the initial 100 plus the recharge of 50.
		assertEquals(150.0 - fees, present.getDoubleValue("data_value"), 1e-9);
		assertEquals(1L, EngineTestSupport.WaitRows(agent, "tenant_recharge", EngineTestSupport.Row("building", B, "sign", "T1"), 1, 60).getJSONObject(0).getLongValue("is_used"));
	}

	@Test
	public void statistics_of_instantaneous_points() throws Exception {
		JSONObject criteria = EngineTestSupport.Row("building", B, "meter", "P1", "time_period", "15min", "data_time", ComputeEngineServerTest.sdf.format(ComputeEngineServerTest.T0));
		JSONObject row = EngineTestSupport.WaitRows(agent, "fjd_statinst", criteria, 1, 60).getJSONObject(0);
		// The first quarter holds k = 0, 1 and 2: count 3, average (0+1+2)/3 = 1, maximum 2 at
		// T0+10 minutes, minimum 0.
		assertEquals(3L, row.getLongValue("data_count"));
		assertEquals(1.0, row.getDoubleValue("data_avg"), 1e-9);
		assertEquals(2.0, row.getDoubleValue("data_max"), 0);
		assertEquals(ComputeEngineServerTest.sdf.format(new Date(ComputeEngineServerTest.T0.getTime() + 600000)), row.getString("time_max"));
		assertEquals(0.0, row.getDoubleValue("data_min"), 0);
		// the day is the count-weighted roll-up of its 15min rows
		String day = ComputeEngineServerTest.sdf.format(ComputeEngineServerTest.T0).substring(0, 8);
		criteria.put("time_period", "1d");
		criteria.put("data_time", day + "000000");
		JSONObject daily = EngineTestSupport.WaitRows(agent, "fjd_statinst", criteria, 1, 60).getJSONObject(0);
		double total = 0;
		long count = 0;
		for (Object item : QueryUtil.select(agent, "db_test", "fjd_statinst", EngineTestSupport.Row("building", B, "time_period", "15min"))) {
			JSONObject quarter = (JSONObject) item;
			// Only quarters of T0's day are summed, so rows from a following day do not count.
			if (quarter.getString("data_time").startsWith(day)) {
				total += quarter.getDoubleValue("data_avg") * quarter.getLongValue("data_count");
				count += quarter.getLongValue("data_count");
			}
		}
		assertEquals(count, daily.getLongValue("data_count"));
		// Weighting each quarter's average by its count gives the mean of all readings of the day,
		// which the daily row must match.
		assertEquals(total / count, daily.getDoubleValue("data_avg"), 1e-9);
		assertEquals(2.0, daily.getDoubleValue("data_max"), 0);
	}
}
