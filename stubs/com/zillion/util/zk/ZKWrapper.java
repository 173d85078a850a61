package com.zillion.util.zk;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.Watcher;
import org.apache.zookeeper.ZooDefs;
import org.apache.zookeeper.ZooKeeper;
import org.apache.zookeeper.data.Stat;

/**
 * Stand-in for the outside agent library (not obtainable): a thin wrapper over the real
 * ZooKeeper client. It connects on first use, so a program that never touches ZooKeeper needs
 * no server.
 */
public class ZKWrapper {

	private String connectString;
	private int sessionTimeout;
	private ZooKeeper zk;

	public ZKWrapper(String connectString, int sessionTimeout) {
		this.connectString = connectString;
		this.sessionTimeout = sessionTimeout;
	}

	private synchronized ZooKeeper Get() throws Exception {
		if (zk == null || !zk.getState().isAlive()) {
			CountDownLatch connected = new CountDownLatch(1);
			ZooKeeper client = new ZooKeeper(connectString, sessionTimeout, event -> {
				if (event.getState() == Watcher.Event.KeeperState.SyncConnected) {
					connected.countDown();
				}
			});
			if (!connected.await(sessionTimeout, TimeUnit.MILLISECONDS)) {
				client.close();
				throw new Exception("ZooKeeper not reachable: " + connectString);
			}
			zk = client;
		}
		return zk;
	}

	public Stat exists(String path, boolean watch) throws Exception {
		return Get().exists(path, watch);
	}

	public String create(String path, byte[] data, CreateMode mode) throws Exception {
		return Get().create(path, data, ZooDefs.Ids.OPEN_ACL_UNSAFE, mode);
	}

	public Stat setData(String path, byte[] data, int version) throws Exception {
		return Get().setData(path, data, version);
	}

	public byte[] getData(String path, boolean watch, Stat stat) throws Exception {
		return Get().getData(path, watch, stat);
	}

	public List<String> getChildren(String path, boolean watch) throws Exception {
		return Get().getChildren(path, watch);
	}

	public void delete(String path, int version) throws Exception {
		Get().delete(path, version);
	}

	public synchronized void close() throws InterruptedException {
		if (zk != null) {
			zk.close();
			zk = null;
		}
	}
}
