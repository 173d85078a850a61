/*
 * Builds a tenant compute instance from tenant, tenant_energy and tenant_energy_meter rows, then
 * checks the fee expression produced for one time-of-use electricity meter. All three rows share
 * building B1 and sign T1. The energy row sets price_type to time_price, and the meter link names
 * M1. buildInstance reads those tables through the agent and fills instance.outputList, with the
 * point map supplying M1's points for funcids 10705 and 10707 only.
 */
package com.brinolix.util.compute_engine.fjd;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import com.brinolix.util.compute_engine.core.CoreInstance;
import com.brinolix.util.compute_engine.core.CoreOutput;
import com.brinolix.util.compute_engine.entity.Entity_point;
import com.brinolix.util.compute_engine.util.QueryUtil;
import com.zillion.database.agent.ZillionAgent;

/** The tenant instance built from its tables. */
public class TenantUtilTest {

	@Test
	public void a_time_of_use_meter_without_its_peak_point_keeps_its_prices() throws Exception {
		EngineTestSupport.Conf("");
		ZillionAgent agent = EngineTestSupport.Database();
		QueryUtil.insert(agent, "db_test", "tenant", EngineTestSupport.Row("building", "B1", "sign", "T1", "valid_time_from", "20000101000000", "soft_enable", false));
		QueryUtil.insert(agent, "db_test", "tenant_energy", EngineTestSupport.Row("building", "B1", "sign", "T1", "energy_type", "Dian", "price_type", "time_price", "soft_enable", false));
		QueryUtil.insert(agent, "db_test", "tenant_energy_meter", EngineTestSupport.Row("building", "B1", "sign", "T1", "energy_type", "Dian", "meter_sign", "M1"));
		Map<String, Entity_point> pointMap = new HashMap<String, Entity_point>();
		// Keys are meter sign, underscore and funcid, as in M1_10705, and each point gets a 15min
		// collect cycle.
		for (long funcid : new long[] { 10705, 10707 }) {
			Entity_point point = new Entity_point();
			point.collect_cycle = "15min";
			pointMap.put("M1_" + funcid, point);
		}
		CoreInstance instance = new CoreInstance();
		instance.object_sign = "B1";
		instance.instance_name = "tenant";
		TenantUtil.buildInstance(agent, "db_test", EngineTestSupport.Row("building", "B1"), instance, pointMap);
		String expression = null;
		// Keeps the last output with the wanted sign; if none matches, expression stays null and
		// the assertion fails.
		for (CoreOutput output : instance.outputList) {
			if (output.output_sign.equals("tenantfee_T1_Dian_M1")) {
				expression = output.expression;
			}
		}
		assertEquals("servicedata_M1_10705*other_time_price_F_Dian+servicedata_M1_10707*other_time_price_G_Dian", expression);
	}
}
