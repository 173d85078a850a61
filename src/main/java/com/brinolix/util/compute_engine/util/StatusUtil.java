/*
 * Publishes an instance's current status to a ZooKeeper node named object_sign_instance_name under
 * ConstantCE.zk_status_current, then records it through InstanceUtil; if the ZooKeeper write
 * throws, the second update is skipped.
 */
package com.brinolix.util.compute_engine.util;

import com.zillion.database.agent.ZillionAgent;
import com.zillion.util.zk.ZKWrapper;

public class StatusUtil {
	public static void Sync_status_current(ZillionAgent agent,String database_name, String object_sign,String instance_name,String status_current) throws Exception{
		String name=object_sign+"_"+instance_name;
		ZKWrapper ZK=agent.container.ZK;
		ZKSyncUtil.Sync(ZK, ConstantCE.zk_status_current+"/"+name, status_current);

		InstanceUtil.Update_status_current(agent.getFull_name(),agent,database_name, object_sign, instance_name, status_current);
	}
}
