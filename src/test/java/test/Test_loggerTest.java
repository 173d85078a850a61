/*
 * Runs the Test_logger program twice with no arguments, then reads back every row of the
 * data_energydata_15min table in db_public and requires exactly nine rows, each holding a
 * data_value of 250.0.
 */
package test;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brinolix.util.compute_engine.fjd.EngineTestSupport;
import com.brinolix.util.compute_engine.util.QueryUtil;
import com.zillion.database.agent.ZillionAgent;

public class Test_loggerTest {

	@Test
	public void writes_nine_rows_and_a_second_run_keeps_nine() throws Exception {
		EngineTestSupport.Conf("");
		Test_logger.main(new String[0]);
		// Repeating the run checks that rows already written are not added again, so the count
		// stays at nine.
		Test_logger.main(new String[0]);
		ZillionAgent agent = EngineTestSupport.Agent();
		JSONArray rows = QueryUtil.select(agent, "db_public", "data_energydata_15min", new JSONObject());
		assertEquals(9, rows.size());
		for (int i = 0; i < rows.size(); i++) {
			assertEquals(250.0, rows.getJSONObject(i).getDoubleValue("data_value"), 0);
		}
		agent.Stop();
	}
}
