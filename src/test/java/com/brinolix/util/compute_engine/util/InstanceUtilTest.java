/*
 * Both tests share one agent, opened once before the class, and write into db_test. The first test
 * inserts definitions A1 and A2 and a status row for A1. It reads them back singly, in full and as
 * summaries, then walks through a status request, a soft delete and a hard delete. The second test
 * converts a definition to a CoreInstance, stores it through Dao_ci and compares the fields that
 * come back from GetList.
 */
package com.brinolix.util.compute_engine.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.alibaba.fastjson.JSONObject;
import com.brinolix.util.compute_engine.ci.Dao_ci;
import com.brinolix.util.compute_engine.core.CoreInstance;
import com.brinolix.util.compute_engine.entity.Entity_ci_instance;
import com.brinolix.util.compute_engine.entity.Entity_ci_instanceinput;
import com.brinolix.util.compute_engine.entity.Entity_ci_instanceoutput;
import com.brinolix.util.compute_engine.fjd.EngineTestSupport;
import com.zillion.database.agent.ZillionAgent;

/** Instance definitions with two inputs and two outputs round-trip through InstanceUtil and Dao_ci. */
public class InstanceUtilTest {

	static ZillionAgent agent;

	@BeforeClass
	public static void Start() throws Exception {
		EngineTestSupport.Conf("");
		agent = EngineTestSupport.Database();
	}

	/**
	 * Every definition is an EMS instance with inputs for meters M0 and M1 (funcid 10101, 15min)
	 * and outputs EM_0 and EM_1. Only EM_0 needs all variable data, and output i multiplies the M1
	 * term by i, so EM_1's expression ends in *1.
	 */
	static Entity_ci_instance Definition(String object_sign) {
		Entity_ci_instance instance = new Entity_ci_instance();
		instance.setObject_sign(object_sign);
		instance.setInstance_name("EMS");
		instance.setFlag_valid(1L);
		instance.setCompute_interval_seconds(60L);
		Entity_ci_instanceinput[] inputs = new Entity_ci_instanceinput[2];
		Entity_ci_instanceoutput[] outputs = new Entity_ci_instanceoutput[2];
		for (int i = 0; i < 2; i++) {
			inputs[i] = new Entity_ci_instanceinput();
			inputs[i].setInput_sign("servicedata_M" + i + "_10101");
			inputs[i].setTime_period("15min");
			inputs[i].setDao_type("servicedata");
			// dao_key is stored as JSON text here; Dao_ci later hands it back parsed.
			inputs[i].setDao_key("{\"meter\":\"M" + i + "\",\"funcid\":10101}");
			outputs[i] = new Entity_ci_instanceoutput();
			outputs[i].setOutput_sign("EM_" + i);
			outputs[i].setTime_begin("20170101000000");
			outputs[i].setTime_end("20180101000000");
			outputs[i].setDao_type("energydata");
			outputs[i].setDao_key("{\"energyModelNodeSign\":\"N" + i + "\"}");
			outputs[i].setNeed_all_var_data(i == 0);
			outputs[i].setTime_period_intialized(false);
			outputs[i].setMode("expression");
			outputs[i].setExpression("servicedata_M0_10101+servicedata_M1_10101*" + i);
		}
		instance.setInputs(inputs);
		instance.setOutputs(outputs);
		return instance;
	}

	@Test
	public void InstanceUtil_round_trip() throws Exception {
		InstanceUtil.Insert(agent, "db_test", Definition("A1"));
		InstanceUtil.Insert(agent, "db_test", Definition("A2"));
		// Only A1 gets a status row, which is why GetList_status later counts one.
		InstanceUtil.Insert_status(agent, "db_test", Definition("A1"), "start");
		Entity_ci_instance loaded = InstanceUtil.Get(agent, "db_test", "A1", "EMS");
		assertEquals(2, loaded.getInputs().length);
		assertEquals("servicedata_M0_10101+servicedata_M1_10101*1", loaded.getOutputs()[1].getExpression());
		assertEquals(Boolean.TRUE, loaded.getOutputs()[0].getNeed_all_var_data());
		List<Entity_ci_instance> all = InstanceUtil.GetAllDetail(agent, "db_test");
		assertEquals(2, all.size());
		// GetAllDetail is expected to list A2 after A1, with its outputs filled in.
		assertEquals("A2", all.get(1).getObject_sign());
		assertEquals(2, all.get(1).getOutputs().length);
		assertEquals(2, InstanceUtil.GetAll(agent, "db_test").getInstances().length);

		InstanceUtil.Request(agent, "db_test", "A1", "EMS", "stop");
		assertEquals("stop", InstanceUtil.Get_status(agent, "db_test", "A1", "EMS").getStatus_request());
		assertEquals(1, InstanceUtil.GetList_status(agent, "db_test").size());
		// Delete_fake keeps the instance row and sets flag_valid to 0; Delete then removes both
		// the instance and its status row.
		InstanceUtil.Delete_fake(agent, "db_test", "A1", "EMS");
		assertEquals(0L, (long) InstanceUtil.Get(agent, "db_test", "A1", "EMS").getFlag_valid());
		InstanceUtil.Delete(agent, "db_test", "A1", "EMS");
		assertNull(InstanceUtil.Get(agent, "db_test", "A1", "EMS"));
		assertNull(InstanceUtil.Get_status(agent, "db_test", "A1", "EMS"));
	}

	@Test
	public void Dao_ci_round_trip() throws Exception {
		Dao_ci dao = new Dao_ci();
		dao.Initialize(agent, "db_test");
		CoreInstance instance = CoreInstance.Convert(Definition("D1"));
		// The custom parameter goes on the second output only, to check that it is stored and
		// reloaded.
		instance.outputList.get(1).custom_paramsMap.put("a", "servicedata_M0_10101");
		dao.Insert(instance);
		CoreInstance loaded = null;
		// Keeps the last instance signed D1; if none is found, loaded stays null and the next line
		// throws NullPointerException.
		for (CoreInstance item : dao.GetList()) {
			if (item.object_sign.equals("D1")) {
				loaded = item;
			}
		}
		assertEquals(2, loaded.inputList.size());
		assertEquals(JSONObject.parseObject("{\"meter\":\"M1\",\"funcid\":10101}"), loaded.inputList.get(1).dao_key);
		assertEquals("servicedata_M0_10101", loaded.outputList.get(1).custom_paramsMap.get("a"));
		assertEquals(instance.outputList.get(0).time_end, loaded.outputList.get(0).time_end);
		dao.Delete("D1", "EMS");
		// After Delete no listed instance may be D1; an empty list also passes.
		for (CoreInstance item : dao.GetList()) {
			assertEquals(false, item.object_sign.equals("D1"));
		}
	}
}
