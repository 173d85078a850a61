/*
 * Adds tables by name and checks the key columns that TableUtil gives a period twin and a month
 * table. It then checks that AddTables recreates a dropped table and keeps rows in the tables that
 * still exist. Last, it checks which 15min twins exist when time_period_seperate is not set. Only
 * the plain agent is used, and it is stopped at the end.
 */
package com.brinolix.util.compute_engine.fjd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.alibaba.fastjson.JSONObject;
import com.brinolix.util.compute_engine.util.QueryUtil;
import com.zillion.database.agent.ZillionAgent;
import com.zillion.util.table.ZillionTableSchema;

public class TableUtilTest {

	@Test
	public void tables_from_names_and_AddTables_keeps_existing_rows() throws Exception {
		EngineTestSupport.Conf("");
		ZillionAgent agent = EngineTestSupport.Agent();
		agent.NDL_AddDatabase("db_test");

		// a period twin drops time_period; a month table keeps the base columns
		TableUtil.AddTable(agent, "db_test", "data_energydata_15min");
		ZillionTableSchema twin = agent.container.repositoryMap.get("db_test").GetTable("data_energydata_15min");
		// The twin's key keeps building, the energy model signs and data_time, without
		// time_period.
		assertEquals("[building, energyModelSign, energyModelNodeSign, data_time]", twin.Key.toString());
		TableUtil.AddTable(agent, "db_test", "original_month_201711");
		assertEquals("[building, meter, funcid, receivetime]", agent.container.repositoryMap.get("db_test").GetTable("original_month_201711").Key.toString());

		TableUtil.AddTables(agent, "db_test");
		// This row is checked after the second AddTables to show that existing tables are not
		// rebuilt.
		QueryUtil.insert(agent, "db_test", "ci_instance", EngineTestSupport.Row("object_sign", "B1", "instance_name", "EMS", "flag_valid", 1L));
		// Dropping data_energydata before the second call checks that AddTables creates any table
		// that is missing.
		agent.DDL_DropTable("db_test", "data_energydata");
		TableUtil.AddTables(agent, "db_test");
		assertTrue(QueryUtil.table_exist(agent, "db_test", "data_energydata"));
		assertEquals(1, QueryUtil.select(agent, "db_test", "ci_instance", new JSONObject()).size());
		// without time_period_seperate only the always-written twins exist
		assertTrue(QueryUtil.table_exist(agent, "db_test", "fjd_0_loss_rate_15min"));
		assertFalse(QueryUtil.table_exist(agent, "db_test", "data_servicedata_15min"));
		agent.Stop();
	}
}
