/*
 * Writes a string as UTF-8 to a ZooKeeper path, creating a persistent node if it is absent and
 * otherwise overwriting it whatever its version (-1).
 */
package com.brinolix.util.compute_engine.util;

import com.zillion.util.zk.ZKWrapper;

import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.data.Stat;

public class ZKSyncUtil {
	public static void Sync(ZKWrapper ZK,String path,String data) throws Exception{
		Stat stat;
		stat = ZK.exists(path, false);
		
		if(stat==null){
			ZK.create(path, data.getBytes("UTF-8"), CreateMode.PERSISTENT);
		}
		else{
			ZK.setData(path, data.getBytes("UTF-8"), -1);
		}
	}
}
