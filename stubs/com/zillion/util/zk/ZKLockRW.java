package com.zillion.util.zk;

import java.util.List;

import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.KeeperException;

/**
 * Stand-in for the outside agent library (not obtainable): a read/write lock of ephemeral
 * sequential nodes "r-" and "w-" under a parent node. A write lock is held when no earlier node
 * exists, a read lock when no earlier write node exists.
 */
public class ZKLockRW {

	public static String Create(ZKWrapper zk, String parentPath, String lockType, String ownerData) throws Exception {
		return zk.create(parentPath + "/" + lockType + "-", ownerData.getBytes("UTF-8"), CreateMode.EPHEMERAL_SEQUENTIAL);
	}

	public static boolean WaitOnce(ZKWrapper zk, String parentPath, String nodePath) throws Exception {
		String name = nodePath.substring(nodePath.lastIndexOf('/') + 1);
		List<String> children = zk.getChildren(parentPath, false);
		for (String child : children) {
			boolean earlier = Sequence(child) < Sequence(name);
			if (earlier && (name.startsWith("w") || child.startsWith("w"))) {
				return false;
			}
		}
		return true;
	}

	public static void Finish(ZKWrapper zk, String nodePath) throws Exception {
		try {
			zk.delete(nodePath, -1);
		} catch (KeeperException.NoNodeException e) {
		}
	}

	private static long Sequence(String name) {
		return Long.parseLong(name.substring(name.lastIndexOf('-') + 1));
	}
}
