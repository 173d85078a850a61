/*
 * Loads eight hours of quarter-hour readings for four points in two buildings, then starts the
 * server with fjd_1 gap repair and the raw-data delay monitor switched on. The tests poll the
 * fjd_1 tables for the repaired values and flags. They also poll the delay tables for the one
 * building whose ZooKeeper node and present time are set up. The delay test then pushes a later
 * processing time through ThreadDelay and reads the resulting statistic.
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
import com.brinolix.util.compute_engine.util.DateUtil;
import com.brinolix.util.compute_engine.util.DoubleTimeObject;
import com.brinolix.util.compute_engine.util.QueryUtil;
import com.brinolix.util.compute_engine.util.QueryUtil_fjd;
import com.brinolix.util.compute_engine.util.ZKSyncUtil;
import com.zillion.database.agent.ZillionAgent;

/** Gap repair (fjd_1) after the fjd_0 rounds, and the raw-data delay monitor. */
public class Fjd1DelayTest {

	static ZillionAgent agent;
	static List<Thread> threadList;
	static String B = "1101080007", B2 = "1101080008";
	/**
	 * T0 is the start of the current hour less eight hours, so the readings span up to nine hours.
	 */
	static Date T0 = DateUtil.Instance().GetDate_offset(DateUtil.Instance().get_floor(new Date(), "1h"), "1h", -8);
	/**
	 * The start of the current quarter hour. The delay node and M1's present time are both placed
	 * relative to it.
	 */
	static Date period = DateUtil.Instance().get_floor(new Date(), "15min");

	@BeforeClass
	public static void Start() throws Exception {
		// A lag of zero cycles and a minimum span of 3600 seconds set how fjd_1 rounds are sized
		// for these runs.
		EngineTestSupport.Conf("<fjd_1_enable>true</fjd_1_enable><fjd_1_lag_cycle_count>0</fjd_1_lag_cycle_count>"
				+ "<fjd_1_compute_min_span_second>3600</fjd_1_compute_min_span_second><original_delay_enable>true</original_delay_enable>");
		agent = EngineTestSupport.Database();
		ComputeEngineServerTest.agent = agent;
		// readings every 15 minutes rising one a minute: M1, N and Q jump by 5000 four hours after T0,
		// N reads NULL once, R reads 0 from four hours to seven hours after T0
		JSONArray rows = new JSONArray();
		for (String[] point : new String[][] { { B, "M1" }, { B2, "N" }, { B2, "Q" }, { B2, "R" } }) {
			// Only M1 and Q register the fjd_0_Acc job and a start time of T0. That is one point
			// in each building, so both B and B2 get jobs.
			if (point[1].equals("M1") || point[1].equals("Q")) {
				ComputeEngineServerTest.Register(point[0], "fjd_0_Acc", 1L);
				QueryUtil.insert(agent, "db_test", "fjd_0_buildingcomputetime", EngineTestSupport.Row("building", point[0], "compute_time", ComputeEngineServerTest.sdf.format(T0)));
			}
			QueryUtil.insert(agent, "db_test", "dy_pointlist", EngineTestSupport.Row("building", point[0], "meter", point[1], "funcid", 10101L, "data_type", "Acc", "collect_cycle", "15min"));
			String time = null;
			// One reading every 15 minutes from T0 until a minute before now.
			for (long minute = 0; T0.getTime() + minute * 60000 < System.currentTimeMillis() - 60000; minute += 15) {
				// At minute 225 the value is 100+225 = 325. At minute 240 it is 100+240+5000 =
				// 5340. R reads 0 for minutes 240 through 405.
				Double data = point[1].equals("R") && minute >= 240 && minute < 420 ? (Double) 0.0 : point[1].equals("N") && minute == 120 ? null : 100.0 + minute + (minute >= 240 && !point[1].equals("R") ? 5000 : 0);
				time = ComputeEngineServerTest.sdf.format(new Date(T0.getTime() + minute * 60000));
				rows.add(EngineTestSupport.Row("building", point[0], "meter", point[1], "funcid", 10101L, "receivetime", time, "data", data));
			}
			// The B2 points get their last reading time as their present time. B gets a separate
			// present time further down.
			if (point[0].equals(B2)) {
				QueryUtil.insert(agent, "db_test", "original_present", EngineTestSupport.Row("building", B2, "meter", point[1], "funcid", 10101L, "receivetime", time));
			}
		}
		QueryUtil.batch_insert(agent, "db_test", "original_month", rows);
		// 1200000 ms puts M1's present receivetime 20 minutes before the current period.
		QueryUtil.insert(agent, "db_test", "original_present", EngineTestSupport.Row("building", B, "meter", "M1", "funcid", 10101L, "receivetime", ComputeEngineServerTest.sdf.format(new Date(period.getTime() - 1200000))));
		// the delay monitor's node of the building, last processed one period ago
		for (String path : new String[] { "/ce_test", "/ce_test/z1", "/ce_test/z1/delay" }) {
			ZKSyncUtil.Sync(agent.container.ZK, path, "true");
		}
		// 900000 ms is one quarter, so the monitor starts from the period before the current one.
		ZKSyncUtil.Sync(agent.container.ZK, "/ce_test/z1/delay/" + B, ComputeEngineServerTest.sdf.format(new Date(period.getTime() - 900000)));
		threadList = ComputeEngineServer.Start(agent, "db_test");
	}

	@AfterClass
	public static void Stop() {
		ComputeEngineServer.Stop(agent, threadList);
	}

	static JSONObject First(String table, Object... criteria) throws Exception {
		JSONArray rows = EngineTestSupport.WaitRows(agent, table, EngineTestSupport.Row(criteria), 1, 60);
		assertEquals(table, 1, rows.size());
		return rows.getJSONObject(0);
	}

	@Test
	public void fjd_1_repairs_the_jump() throws Exception {
		First("fjd_1_computelog", "building", B, "is_finished", 1L);
		// the reading before the jump is held (59) and the jump lands on the next grid point (3)
		String before = ComputeEngineServerTest.sdf.format(new Date(T0.getTime() + 225 * 60000));
		// Minute 225 is the last reading before the jump, with value 100+225 = 325.
		JSONObject row = First("fjd_1_near", "building", B, "meter", "M1", "time_period", "15min", "data_time", before);
		assertEquals(325.0, row.getDoubleValue("data_value"), 1e-9);
		assertEquals(59L, row.getLongValue("data_flag"));
		// Minute 240 carries the 5000 jump, so the value is 5340.
		row = First("fjd_1_near", "building", B, "meter", "M1", "time_period", "15min", "data_time", ComputeEngineServerTest.sdf.format(new Date(T0.getTime() + 240 * 60000)));
		assertEquals(5340.0, row.getDoubleValue("data_value"), 1e-9);
		assertEquals(3L, row.getLongValue("data_flag"));
		// The repair detail for M1 starts its valid range at the held reading at minute 225.
		assertEquals(before, First("fjd_1_computedetail", "building", B, "meter", "M1").getString("valid_time_from"));
	}

	@Test
	public void fjd_1_hourly_values_come_from_the_repairs() throws Exception {
		// the zeros are spread from 325 before them to 520 after them, 16.25 a step, and the hours
		// are read where the engine reads them
		First("fjd_1_computedetail", "building", B2, "meter", "R");
		// R's zeros run from minute 240 to 405. The repaired steps go from 325 up to the 520 read
		// at minute 420. The hourly points at 4, 5, 6 and 7 hours are then 325+16.25 = 341.25,
		// 325+5×16.25 = 406.25, 325+9×16.25 = 471.25 and 520.
		List<DoubleTimeObject> hours = QueryUtil_fjd.get_fjd_merge(agent, "db_test", B2, "R", 10101L, "1h",
				ComputeEngineServerTest.sdf.format(new Date(T0.getTime() + 4 * 3600000)), ComputeEngineServerTest.sdf.format(new Date(T0.getTime() + 7 * 3600000)), true, false);
		double[] expected = { 341.25, 406.25, 471.25, 520.0 };
		assertEquals(4, hours.size());
		for (int hour = 0; hour < 4; hour++) {
			assertEquals(expected[hour], hours.get(hour).data_value, 1e-9);
		}
	}

	@Test
	public void fjd_1_round_passes_a_null_reading() throws Exception {
		First("fjd_1_computelog", "building", B2, "is_finished", 1L);
		// B2's round must finish even though N read NULL at minute 120. Q's jump at minute 240 is
		// then flagged 3, the same flag M1's jump gets.
		assertEquals(3L, First("fjd_1_near", "building", B2, "meter", "Q", "time_period", "15min", "data_time", ComputeEngineServerTest.sdf.format(new Date(T0.getTime() + 240 * 60000))).getLongValue("data_flag"));
	}

	@Test
	public void delay_monitor_logs_the_period_and_the_day() throws Exception {
		JSONObject log = EngineTestSupport.WaitRows(agent, "original_delaylog", EngineTestSupport.Row("building", B), 1, 60).getJSONObject(0);
		Date operate_time = ComputeEngineServerTest.sdf.parse(log.getString("operate_time"));
		assertTrue(!operate_time.before(period));
		assertEquals(1L, log.getLongValue("total_count"));
		// read 20 minutes before the period: within two periods, so good
		JSONObject detail = First("original_delaydetail", "building", B, "operate_time", log.getString("operate_time"));
		// The expected delay is operate time minus M1's present receivetime, which is 1200 seconds
		// before the period. If the operate time equals the period, the delay is 1200.
		assertEquals((operate_time.getTime() - period.getTime()) / 1000 + 1200, detail.getLongValue("delay_second"));
		// The flag is 0 only when the monitor ran exactly at the period start. good_count mirrors
		// it as 1 minus the flag.
		assertEquals(operate_time.equals(period) ? 0L : 1L, detail.getLongValue("flag"));
		assertEquals(1L - detail.getLongValue("flag"), log.getLongValue("good_count"));
		// Pushing a processing time one quarter after the operate time drives the statistic. Its
		// one valid row must average to the detail's delay.
		ThreadDelay.Push(EngineTestSupport.Row("building", B, "curr_proc_time", ComputeEngineServerTest.sdf.format(new Date(operate_time.getTime() + 900000))));
		JSONObject stat = First("original_delaystat", "building", B);
		assertEquals(1L, stat.getLongValue("valid_count"));
		assertEquals(detail.getLongValue("delay_second"), stat.getDoubleValue("delay_second_avg"), 0);
	}
}
