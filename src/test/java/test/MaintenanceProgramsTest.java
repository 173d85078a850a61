/*
 * Runs standalone maintenance programs through their static main methods against rows inserted
 * into three test databases, then checks the tables, the captured log or the captured standard
 * output. Start creates db_test, db_time_data and ems_data with their tables once and routes root
 * log output into the shared log buffer. Clear empties that buffer and the stdout buffer before
 * each test, while table rows persist from test to test. Run invokes a program's main reflectively
 * with stdout redirected, and each test then queries the rows the program should have changed,
 * removed or kept.
 */
package test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brinolix.util.compute_engine.fjd.EngineTestSupport;
import com.brinolix.util.compute_engine.fjd.TableUtil;
import com.brinolix.util.compute_engine.util.QueryUtil;
import com.zillion.database.agent.ZillionAgent;

/** Each maintenance program through its main, on rows inserted for its hard-coded building and dates. */
public class MaintenanceProgramsTest {

	static ZillionAgent agent;
	/**
	 * Collects everything written to the root logger, so tests can search program log lines; it is
	 * emptied before each test.
	 */
	static StringWriter log = new StringWriter();
	/**
	 * Receives standard output while a program runs inside Run.
	 */
	static ByteArrayOutputStream out = new ByteArrayOutputStream();

	@BeforeClass
	public static void Start() throws Exception {
		EngineTestSupport.Conf("");
		agent = EngineTestSupport.Agent();
		for (String database : new String[] { "db_test", "db_time_data", "ems_data" }) {
			agent.NDL_AddDatabase(database);
			TableUtil.AddTables(agent, database);
		}
		// SimpleLayout writes each event as level, dash and message on its own line, which the
		// delay test splits on.
		Logger.getRootLogger().addAppender(new WriterAppender(new SimpleLayout(), log));
	}

	@Before
	public void Clear() {
		log.getBuffer().setLength(0);
		out.reset();
	}

	static JSONObject R(Object... pairs) {
		return EngineTestSupport.Row(pairs);
	}

	/**
	 * Wraps the rows in one JSONArray and stores them with a single batch_insert call.
	 */
	static void Insert(String database, String table, JSONObject... rows) throws Exception {
		JSONArray array = new JSONArray();
		for (JSONObject row : rows) {
			array.add(row);
		}
		QueryUtil.batch_insert(agent, database, table, array);
	}

	static JSONArray Select(String database, String table, JSONObject criteria) throws Exception {
		return QueryUtil.select(agent, database, table, criteria);
	}

	/**
	 * The cast to Object passes the empty array as main's single argument instead of spreading it
	 * as varargs. An exception from main comes back wrapped in InvocationTargetException. The
	 * finally block restores stdout either way, so a failing program does not leave output
	 * captured.
	 */
	static void Run(Class<?> program) throws Exception {
		PrintStream stdout = System.out;
		System.setOut(new PrintStream(out, true));
		try {
			program.getMethod("main", String[].class).invoke(null, (Object) new String[0]);
		} finally {
			System.setOut(stdout);
		}
	}

	static JSONObject Point(String building, String meter, long funcid) {
		return R("building", building, "meter", meter, "funcid", funcid);
	}

	@Test
	public void Clear_building() throws Exception {
		Insert("db_test", "ce_curround", R("object_sign", "1101080001", "instance_name", "servicedata", "compute_round", 3L));
		Insert("db_test", "fjd_0_near", R("building", "1101080001", "meter", "M1", "funcid", 1L, "time_period", "15min", "data_time", "20171101000000", "data_value", 1.0));
		Insert("db_test", "fjd_0_near", R("building", "1101080002", "meter", "M1", "funcid", 1L, "time_period", "15min", "data_time", "20171101000000", "data_value", 1.0));
		Insert("db_test", "fjd_0_buildingcomputetime", R("building", "1101080001", "compute_time", "20180101000000"));
		// Clear_building works on building 1101080001 only: its round and near rows go, building
		// 1101080002's near row stays, and its compute_time is reset to 20171101000000.
		Run(Clear_building.class);
		assertEquals(0, Select("db_test", "ce_curround", R("object_sign", "1101080001")).size());
		assertEquals(0, Select("db_test", "fjd_0_near", R("building", "1101080001")).size());
		assertEquals(1, Select("db_test", "fjd_0_near", R("building", "1101080002")).size());
		assertEquals("20171101000000", Select("db_test", "fjd_0_buildingcomputetime", R("building", "1101080001")).getJSONObject(0).getString("compute_time"));
	}

	@Test
	public void Clear_ce_EMS() throws Exception {
		Insert("db_test", "ci_instance", R("object_sign", "B2", "instance_name", "EMS", "flag_valid", 1L));
		// Two compute-log rows for B2, one for EMS and one for servicedata; exactly one must
		// remain afterwards.
		Insert("db_test", "ce_computelog", R("object_sign", "B2", "instance_name", "EMS", "compute_round", 1L), R("object_sign", "B2", "instance_name", "servicedata", "compute_round", 1L));
		// The monthly energydata table for 201711 is created before rows go into it.
		TableUtil.AddTable(agent, "db_test", "data_energydata_201711");
		Insert("db_test", "data_energydata_201711", R("building", "B2", "energyModelSign", "E", "energyModelNodeSign", "N", "time_period", "1h", "data_time", "20171101000000", "data_value", 1.0));
		Run(Clear_ce_EMS.class);
		assertEquals(1, Select("db_test", "ce_computelog", R("object_sign", "B2")).size());
		assertEquals(0, Select("db_test", "data_energydata_201711", R("building", "B2")).size());
		// The program is expected to log the object sign and instance name joined by a tab.
		assertTrue(log.toString().contains("B2\tEMS"));
	}

	@Test
	public void Reset_EMS_and_Reset_servicedata_EMS() throws Exception {
		Insert("db_test", "ci_instance", R("object_sign", "B3", "instance_name", "EMS", "flag_valid", 1L, "compute_interval_seconds", 60L),
				R("object_sign", "B3", "instance_name", "servicedata", "flag_valid", 1L, "compute_interval_seconds", 60L));
		Insert("db_test", "ci_status", R("object_sign", "B3", "instance_name", "EMS", "status_current", "start_idle", "compute_round", 5L),
				R("object_sign", "B3", "instance_name", "servicedata", "status_current", "start_idle", "compute_round", 7L));
		Insert("db_test", "ce_curround", R("object_sign", "B3", "instance_name", "EMS", "compute_round", 5L), R("object_sign", "B3", "instance_name", "servicedata", "compute_round", 7L));
		Insert("db_test", "data_energydata", R("building", "B3", "energyModelSign", "E", "energyModelNodeSign", "N", "time_period", "1h", "data_time", "20171101000000", "data_value", 1.0));
		// Reset_EMS must move the EMS status to start_rest with no compute_round, empty
		// data_energydata entirely (the empty criteria match every row), and leave only one of
		// B3's two round rows.
		Run(Reset_EMS.class);
		assertTrue(out.toString().contains("EMS"));
		JSONObject status = Select("db_test", "ci_status", R("object_sign", "B3", "instance_name", "EMS")).getJSONObject(0);
		assertEquals("start_rest", status.getString("status_current"));
		assertEquals(null, status.get("compute_round"));
		assertEquals(0, Select("db_test", "data_energydata", new JSONObject()).size());
		assertEquals(1, Select("db_test", "ce_curround", R("object_sign", "B3")).size());

		Insert("db_test", "data_servicedata", R("building", "B3", "meter", "M1", "funcid", 1L, "time_period", "1h", "data_time", "20171101000000", "data_value", 1.0));
		// Reset_servicedata_EMS then removes B3's remaining round row, rests the servicedata
		// status and empties data_servicedata.
		Run(Reset_servicedata_EMS.class);
		assertEquals(0, Select("db_test", "ce_curround", R("object_sign", "B3")).size());
		assertEquals("start_rest", Select("db_test", "ci_status", R("object_sign", "B3", "instance_name", "servicedata")).getJSONObject(0).getString("status_current"));
		assertEquals(0, Select("db_test", "data_servicedata", new JSONObject()).size());
	}

	@Test
	public void Reset_fjd_0_buildingcomputetime() throws Exception {
		Insert("db_test", "fjd_0_buildingcomputetime", R("building", "B4", "compute_time", "20180101000000", "first_compute_time", "20170301000000"),
				R("building", "B5", "compute_time", "20180101000000", "first_compute_time", "20160301000000"));
		// B4 falls back to its first_compute_time of 20170301000000. B5, whose first_compute_time
		// of 20160301000000 is earlier than 2017, is set to 20170101000000.
		Run(Reset_fjd_0_buildingcomputetime.class);
		assertTrue(out.toString().contains("first_compute_time"));
		assertEquals("20170301000000", Select("db_test", "fjd_0_buildingcomputetime", R("building", "B4")).getJSONObject(0).getString("compute_time"));
		assertEquals("20170101000000", Select("db_test", "fjd_0_buildingcomputetime", R("building", "B5")).getJSONObject(0).getString("compute_time"));
	}

	@Test
	public void set_dy_pointlist() throws Exception {
		Insert("db_test", "dy_pointlist", R("building", "1101080001", "meter", "A1", "funcid", 2L, "data_type", "Inst", "collect_cycle", "1h"),
				R("building", "1101080001", "meter", "a2", "funcid", 3L, "data_type", "Inst", "collect_cycle", "1h"),
				R("building", "1101080001", "meter", "a3", "funcid", 4L, "data_type", "Acc", "collect_cycle", "1h"));
		// The expected cycles are read by position, in insertion order: Inst A1 becomes 5min, Inst
		// a2 becomes 1min and Acc a3 becomes 15min.
		Run(set_dy_pointlist.class);
		JSONArray rows = Select("db_test", "dy_pointlist", R("building", "1101080001"));
		assertEquals("5min", rows.getJSONObject(0).getString("collect_cycle"));
		assertEquals("1min", rows.getJSONObject(1).getString("collect_cycle"));
		assertEquals("15min", rows.getJSONObject(2).getString("collect_cycle"));
	}

	@Test
	public void delete_ce_stat_Inst() throws Exception {
		Insert("db_test", "ci_instance", R("object_sign", "B6", "instance_name", "stat_Inst", "flag_valid", 1L), R("object_sign", "B6", "instance_name", "fjd_0_Acc", "flag_valid", 1L));
		Insert("db_test", "ce_curround", R("object_sign", "B6", "instance_name", "stat_Inst", "compute_round", 2L));
		// Only the stat_Inst instance of B6 and its round row should go; the fjd_0_Acc instance
		// stays.
		Run(delete_ce_stat_Inst.class);
		assertEquals(0, Select("db_test", "ci_instance", R("object_sign", "B6", "instance_name", "stat_Inst")).size());
		assertEquals(0, Select("db_test", "ce_curround", R("object_sign", "B6")).size());
		assertEquals(1, Select("db_test", "ci_instance", R("object_sign", "B6")).size());
	}

	@Test
	public void delete_209() throws Exception {
		JSONObject point = Point("B7", "M9", 209L);
		point.put("data_type", "Acc");
		Insert("db_test", "dy_pointlist", point);
		Insert("db_test", "fjd_0_near", R("building", "B7", "meter", "M9", "funcid", 209L, "time_period", "15min", "data_time", "20171201000000", "data_value", 1.0),
				R("building", "B7", "meter", "M9", "funcid", 209L, "time_period", "15min", "data_time", "20180301000000", "data_value", 1.0));
		// The Acc point M9/209 of B7 leaves dy_pointlist, and its near row of 20171201000000 is
		// deleted while the one of 20180301000000 stays. The log gives table, building, meter,
		// funcid and a count of 1, tab-separated.
		Run(delete_209.class);
		assertEquals(0, Select("db_test", "dy_pointlist", R("building", "B7")).size());
		assertEquals("20180301000000", Select("db_test", "fjd_0_near", R("building", "B7")).getJSONObject(0).getString("data_time"));
		assertTrue(log.toString().contains("fjd_0_near\tB7\tM9\t209\t1"));
	}

	@Test
	public void delete_instant() throws Exception {
		// B8 is listed in db_time_data's building table, and original_present lists two of its
		// points, funcids 4 and 10101, each with one reading in the 201711 monthly table.
		Insert("db_time_data", "fjd_0_buildingcomputetime", R("building", "B8"));
		Insert("db_time_data", "original_present", Point("B8", "M1", 4L), Point("B8", "M1", 10101L));
		TableUtil.AddTable(agent, "db_time_data", "original_month_201711");
		JSONObject row = Point("B8", "M1", 4L);
		row.put("receivetime", "20171105000000");
		JSONObject kept = Point("B8", "M1", 10101L);
		kept.put("receivetime", "20171105000000");
		Insert("db_time_data", "original_month_201711", row, kept);
		Run(delete_instant.class);
		// One of the two readings must remain, and the log must report one deletion.
		assertEquals(1, Select("db_time_data", "original_month_201711", R("building", "B8")).size());
		assertTrue(log.toString().contains("B8\tM1\tfuncid:1\tdelete:1"));
	}

	@Test
	public void delete_original_month_null() throws Exception {
		Insert("ems_data", "original_present", Point("4419000001", "M1", 1L));
		String[] times = { "20180401000000", "20180401001500", "20180401003000", "20180401004500", "20180401010000" };
		// Five quarter-hour readings from 00:00 to 01:00, three of them without a value; only the
		// two with values, 1 and 4, should remain, with 4 second.
		Double[] values = { 1.0, null, null, 4.0, null };
		for (int i = 0; i < times.length; i++) {
			JSONObject row = Point("4419000001", "M1", 1L);
			row.put("receivetime", times[i]);
			row.put("data", values[i]);
			Insert("ems_data", "original_month", row);
		}
		Run(delete_original_month_null.class);
		JSONArray rows = Select("ems_data", "original_month", R("building", "4419000001"));
		assertEquals(2, rows.size());
		assertEquals(4.0, rows.getJSONObject(1).getDoubleValue("data"), 0);
	}

	@Test
	public void modify_building() throws Exception {
		Insert("db_time_data", "original_present", Point("3101140002", "M1", 1L));
		TableUtil.AddTable(agent, "db_time_data", "original_month_201711");
		JSONObject row = Point("3101140002", "M1", 1L);
		row.put("receivetime", "20171102000000");
		row.put("data", 5.0);
		Insert("db_time_data", "original_month_201711", row);
		// The 201711 reading of building 3101140002 is expected in original_month under building
		// 1101020001 with the same time and value.
		Run(modify_building.class);
		JSONArray rows = Select("db_time_data", "original_month", R("building", "1101020001"));
		assertEquals(1, rows.size());
		assertEquals("20171102000000", rows.getJSONObject(0).getString("receivetime"));
		assertEquals(5.0, rows.getJSONObject(0).getDoubleValue("data"), 0);
	}

	@Test
	public void modify_time_period() throws Exception {
		JSONObject point = Point("B9", "M1", 209L);
		point.put("collect_cycle", "15min");
		Insert("db_test", "dy_pointlist", point);
		Insert("db_test", "fjd_0_metercomputetime", R("building", "B9", "meter", "M1", "funcid", 209L, "next_data_time", "20171101004500"));
		// M1 has 15min near values 0, 15 and 30 at 00:00, 00:15 and 00:30, and its next data time
		// is 00:45.
		Insert("db_test", "fjd_0_near", R("building", "B9", "meter", "M1", "funcid", 209L, "time_period", "15min", "data_time", "20171101000000", "data_value", 0.0),
				R("building", "B9", "meter", "M1", "funcid", 209L, "time_period", "15min", "data_time", "20171101001500", "data_value", 15.0),
				R("building", "B9", "meter", "M1", "funcid", 209L, "time_period", "15min", "data_time", "20171101003000", "data_value", 30.0));
		// a reading without a value can't be converted: that point keeps its 15min rows
		JSONObject point2 = Point("B9", "M2", 209L);
		point2.put("collect_cycle", "15min");
		Insert("db_test", "dy_pointlist", point2);
		Insert("db_test", "fjd_0_near", R("building", "B9", "meter", "M2", "funcid", 209L, "time_period", "15min", "data_time", "20171101000000", "data_value", 0.0),
				R("building", "B9", "meter", "M2", "funcid", 209L, "time_period", "15min", "data_time", "20171101001500"));
		// For M1 the 15min rows are replaced by four 10min rows with values 0, 10, 20 and 30, the
		// readings' straight line sampled every 10 minutes. The point's cycle becomes 10min and
		// its next data time 00:40, while M2 keeps both its 15min rows.
		Run(modify_time_period.class);
		assertEquals(2, Select("db_test", "fjd_0_near", R("building", "B9", "meter", "M2", "time_period", "15min")).size());
		// Row 0 is M1's point, the first one inserted.
		assertEquals("10min", Select("db_test", "dy_pointlist", R("building", "B9")).getJSONObject(0).getString("collect_cycle"));
		assertEquals("20171101004000", Select("db_test", "fjd_0_metercomputetime", R("building", "B9")).getJSONObject(0).getString("next_data_time"));
		assertEquals(0, Select("db_test", "fjd_0_near", R("building", "B9", "meter", "M1", "time_period", "15min")).size());
		JSONArray rows = Select("db_test", "fjd_0_near", R("building", "B9", "meter", "M1", "time_period", "10min"));
		assertEquals(4, rows.size());
		for (int i = 0; i < rows.size(); i++) {
			assertEquals(10.0 * i, rows.getJSONObject(i).getDoubleValue("data_value"), 1e-9);
		}
	}

	@Test
	public void Check_servicedata() throws Exception {
		Insert("db_test", "dy_pointlist", R("building", "1101070037", "meter", "M1", "funcid", 0L, "data_type", "Acc", "collect_cycle", "15min"));
		for (int i = 0; i < 4; i++) {
			// i / 4 is always 0 here, so times run 20171101000000, 20171101001500, 20171101003000
			// and 20171101004500 with readings 0, 10, 20 and 30.
			String time = String.format("201711010%d%s00", i / 4, new String[] { "00", "15", "30", "45" }[i]);
			Insert("db_test", "original_month", R("building", "1101070037", "meter", "M1", "funcid", 0L, "receivetime", time, "data", 10.0 * i));
			// The 00:45 reading gets no near row and no 15min servicedata row.
			if (i < 3) {
				Insert("db_test", "fjd_0_near", R("building", "1101070037", "meter", "M1", "funcid", 0L, "time_period", "15min", "data_time", time, "data_value", 10.0 * i, "data_flag", 0L));
				Insert("db_test", "data_servicedata", R("building", "1101070037", "meter", "M1", "funcid", 0L, "time_period", "15min", "data_time", time, "data_value", 10.0));
			}
		}
		// The 1h row holds 20 while the three 15min servicedata rows hold 10 each.
		Insert("db_test", "data_servicedata", R("building", "1101070037", "meter", "M1", "funcid", 0L, "time_period", "1h", "data_time", "20171101000000", "data_value", 20.0));
		Run(Check_servicedata.class);
		// Expected log lines: one tagged ori!=meter for 00:45, and one for the 1h period at 00:00,
		// each giving building, meter, funcid and two times.
		assertTrue(log.toString(), log.toString().contains("1101070037\tM1\t0\tori!=meter\t20171101004500\t20171101004500"));
		assertTrue(log.toString(), log.toString().contains("1101070037\tM1\t0\t1h\t20171101000000\t20171101000000"));
	}

	@Test
	public void Test_instance() throws Exception {
		// The input template lacks its closing brace; each use appends an input_sign and the
		// brace.
		String input = "{\"object_sign\":\"1101060003-001\",\"instance_name\":\"EMS\",\"time_period\":\"1h\",\"data_class\":\"consumption\",\"dao_type\":\"servicedata\",\"dao_key\":\"{}\"";
		String output = "{\"object_sign\":\"1101060003-001\",\"instance_name\":\"EMS\",\"output_sign\":\"EM_1\",\"time_begin\":\"20170101000000\",\"time_end\":\"20180101000000\","
				+ "\"data_class\":\"consumption\",\"dao_type\":\"energydata\",\"dao_key\":\"{}\",\"need_all_var_data\":false,\"time_period_intialized\":false,\"mode\":\"expression\",";
		Insert("db_test", "ci_instance", R("object_sign", "1101060003-001", "instance_name", "EMS", "flag_valid", 1L));
		Insert("db_test", "ci_instanceinput", JSONObject.parseObject(input + ",\"input_sign\":\"servicedata_M1_1\"}"), JSONObject.parseObject(input + ",\"input_sign\":\"servicedata_M2_1\"}"));
		// The expression uses only the two declared inputs, so the first run completes.
		Insert("db_test", "ci_instanceoutput", JSONObject.parseObject(output + "\"expression\":\"servicedata_M1_1+servicedata_M2_1'-1*2\"}"));
		Run(Test_instance.class);
		// A second output naming servicedata_M3_1, which no input declares, must make the next run
		// fail with var not exist in input.
		Insert("db_test", "ci_instanceoutput", JSONObject.parseObject(output.replace("EM_1", "EM_2") + "\"expression\":\"servicedata_M3_1\"}"));
		try {
			Run(Test_instance.class);
			throw new AssertionError("no error");
		} catch (InvocationTargetException e) {
			assertTrue(e.getCause().getMessage(), e.getCause().getMessage().contains("var not exist in input"));
		}
	}

	@Test
	public void stat_fjd_delay_index_reports_lag() throws Exception {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		long interval = 15 * 60 * 1000L;
		// Start of the next 15min slot; the three points' next data times lie 2, 4 and 6 slots
		// before it.
		long next_time = System.currentTimeMillis() / interval * interval + interval;
		Insert("db_test", "fjd_0_metercomputetime", R("building", "C1", "meter", "M1", "funcid", 0L, "next_data_time", sdf.format(new Date(next_time - 2 * interval))),
				R("building", "C1", "meter", "M2", "funcid", 0L, "next_data_time", sdf.format(new Date(next_time - 4 * interval))),
				R("building", "C2", "meter", "M1", "funcid", 0L, "next_data_time", sdf.format(new Date(next_time - 6 * interval))));
		// main runs on a daemon thread so the test can poll the log and move on without it
		// returning; its exceptions are swallowed.
		Thread thread = new Thread(() -> {
			try {
				Run(stat_fjd_delay_index.class);
			} catch (Exception e) {
			}
		});
		thread.setDaemon(true);
		thread.start();
		// Polls for up to 25 seconds (100 × 250 ms) until the log holds at least two finish lines.
		// split gives three pieces once two appear, because a line break follows each one.
		for (int i = 0; i < 100 && log.toString().split("finish").length < 3; i++) {
			Thread.sleep(250);
		}
		// Interrupting asks the program thread to stop; being a daemon, it cannot keep the JVM
		// alive either way.
		thread.interrupt();
		String[] lines = log.toString().split("\\R");
		// three points with lags 2, 4 and 6; buildings C1 (best 2) and C2 (6); one more each if a
		// quarter hour has passed since
		assertTrue(log.toString(), lines[0].matches(".*\\b3\t(4|5)\\.0\tfinish"));
		assertTrue(log.toString(), lines[1].matches(".*\\b2\t(4|5)\\.0\tfinish"));
	}
}
