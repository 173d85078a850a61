/*
 * Loads one compute instance from the store and runs it through the engine's setup steps. It
 * fetches the ci_instance entry for a fixed object_sign and the name "EMS", converts it to a
 * CoreInstance, and then calls Refresh followed by BuildNetwork on it. The agent is stopped in a
 * finally block.
 */
package test;

import com.brinolix.util.compute_engine.core.CoreComputeUtil;
import com.brinolix.util.compute_engine.core.CoreComputeUtilUtil;
import com.brinolix.util.compute_engine.core.CoreInstance;
import com.brinolix.util.compute_engine.entity.Entity_ci_instance;
import com.brinolix.util.compute_engine.util.Constant;
import com.brinolix.util.compute_engine.util.ConstantCE;
import com.brinolix.util.compute_engine.util.InstanceUtil;
import com.zillion.database.agent.ZillionAgent;

import java.io.FileInputStream;

import org.apache.hadoop.conf.Configuration;
import org.zillion.util.log.LogUtil;

/**
 * CE way
 * 
 * dependency:
 * 		hbase-site.xml
 */
public class Test_instance
{
	public static void main(String[] args) throws Exception
	{
		//组件ZILLION
		Configuration c = new Configuration();
		c.addResource(new FileInputStream(Constant.GetPath() + "/hbase-site.xml"));
		ZillionAgent agent = new ZillionAgent(c);
		agent.Start();
		
		// The try/finally stops the agent even if any of the four calls throws. The exception
		// still propagates out of main.
		try {
			String object_sign = "1101060003-001";
			String instance_name = "EMS";
			// The lookup is made by database, object_sign and instance_name. The later steps work
			// only on the converted CoreInstance, not on the agent.
			Entity_ci_instance ci_instance = InstanceUtil.Get(agent, ConstantCE.database_name, object_sign, instance_name);
			CoreInstance instance = CoreInstance.Convert(ci_instance);
			// Refresh runs before BuildNetwork on the same instance object.
			CoreComputeUtil.Refresh(instance);
			CoreComputeUtilUtil.BuildNetwork(instance);
		} finally {
			agent.Stop();
		}
		
		LogUtil.warn("");
	}
}
