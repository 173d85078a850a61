/*
 * Starts the server with job_split on, two job threads and a batch count of one. The building has
 * two fjd_0 points and a servicedata instance. The one test waits for a finished servicedata
 * compute log. It then checks that each meter has at least twelve 15min rows and that every
 * complete quarter holds 15.
 */
package com.brinolix.util.compute_engine.fjd;

import static org.junit.Assert.assertEquals;

import java.util.Date;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.brinolix.util.compute_engine.entity.Entity_ci_instanceinput;
import com.brinolix.util.compute_engine.entity.Entity_ci_instanceoutput;
import com.zillion.database.agent.ZillionAgent;

/** With job_split the fjd_0 and servicedata jobs run through ComputeJobRepository and ThreadComputeJob. */
public class JobSplitTest {

	static ZillionAgent agent;
	static List<Thread> threadList;
	static String B = "1101080004";

	@BeforeClass
	public static void Start() throws Exception {
		EngineTestSupport.Conf("<job_split>true</job_split><job_thread_count>2</job_thread_count><job_batch_count>1</job_batch_count>");
		agent = EngineTestSupport.Database();
		ComputeEngineServerTest.agent = agent;
		ComputeEngineServerTest.Register(B, "fjd_0_Acc", 1L);
		ComputeEngineServerTest.Point(B, "M1");
		ComputeEngineServerTest.Point(B, "M2");
		// Setting EngineFamiliesTest's shared agent and building lets its Register insert the
		// servicedata instance for this building.
		EngineFamiliesTest.agent = agent;
		EngineFamiliesTest.B = B;
		EngineFamiliesTest.Register("servicedata", new Entity_ci_instanceinput[0], new Entity_ci_instanceoutput[0]);
		threadList = ComputeEngineServer.Start(agent, "db_test");
	}

	@AfterClass
	public static void Stop() {
		ComputeEngineServer.Stop(agent, threadList);
	}

	@Test
	public void servicedata_through_the_job_split() throws Exception {
		EngineTestSupport.WaitRows(agent, "ce_computelog", EngineTestSupport.Row("object_sign", B, "instance_name", "servicedata", "is_finished", 1L), 1, 60);
		for (String meter : new String[] { "M1", "M2" }) {
			// At least 12 rows per meter, waiting at most 10 seconds, since the finished compute
			// log was already seen.
			JSONArray rows = EngineTestSupport.WaitRows(agent, "data_servicedata", EngineTestSupport.Row("building", B, "meter", meter, "time_period", "15min"), 12, 10);
			assertEquals(true, rows.size() >= 12);
			for (int i = 0; i < rows.size(); i++) {
				Date time = ComputeEngineServerTest.sdf.parse(rows.getJSONObject(i).getString("data_time"));
				// Only quarters that end by ComputeEngineServerTest.last are checked. 900000 ms is
				// one quarter, and a quarter cut off by the last reading can hold less than 15.
				if (time.getTime() + 900000 <= ComputeEngineServerTest.last.getTime()) {
					assertEquals(15.0, rows.getJSONObject(i).getDoubleValue("data_value"), 1e-9);
				}
			}
		}
	}
}
