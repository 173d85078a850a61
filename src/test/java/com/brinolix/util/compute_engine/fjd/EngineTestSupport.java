package com.brinolix.util.compute_engine.fjd;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.apache.hadoop.conf.Configuration;
import org.apache.zookeeper.server.ServerCnxnFactory;
import org.apache.zookeeper.server.ZooKeeperServer;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brinolix.util.compute_engine.util.Constant;
import com.brinolix.util.compute_engine.util.QueryUtil;
import com.zillion.database.agent.ZillionAgent;

/**
 * Test helper: a conf folder of the test's own (config.xml with the given settings, hbase-site.xml
 * pointing at an embedded ZooKeeper server on a free loopback port and a temporary H2 folder).
 * Call Conf before anything touches ConstantCE; surefire gives each test class its own JVM.
 */
public class EngineTestSupport {

	/**
	 * Every call makes a new folder and a new ZooKeeper server and points compute_engine.conf at
	 * the folder. The property is set only after both files are written.
	 */
	public static File Conf(String settings) throws Exception {
		File dir = Files.createTempDirectory("ce_conf").toFile();
		ZooKeeperServer server = new ZooKeeperServer(new File(dir, "zk"), new File(dir, "zk"), 2000);
		// Port 0 lets the system pick a free port; the port it got is written to hbase-site.xml
		// below.
		ServerCnxnFactory factory = ServerCnxnFactory.createFactory(new InetSocketAddress("127.0.0.1", 0), 100);
		factory.startup(server);
		Files.writeString(new File(dir, "config.xml").toPath(), "<root><compute_engine>ce_test</compute_engine><zone>z1</zone>"
				+ "<database_name>db_test</database_name>" + settings + "</root>");
		Files.writeString(new File(dir, "hbase-site.xml").toPath(), "<configuration>"
				+ "<property><name>hbase.zookeeper.quorum</name><value>127.0.0.1</value></property>"
				+ "<property><name>hbase.zookeeper.property.clientPort</name><value>" + factory.getLocalPort() + "</value></property>"
				+ "<property><name>hbase.rootdir</name><value>" + new File(dir, "data") + "</value></property></configuration>");
		System.setProperty("compute_engine.conf", dir.getAbsolutePath());
		return dir;
	}

	public static ZillionAgent Agent() throws Exception {
		Configuration configuration = new Configuration();
		configuration.addResource(new FileInputStream(Constant.GetPath() + "/hbase-site.xml"));
		ZillionAgent agent = new ZillionAgent(configuration);
		agent.Start();
		return agent;
	}

	/** An agent holding db_test with the engine's tables. */
	public static ZillionAgent Database() throws Exception {
		ZillionAgent agent = Agent();
		agent.NDL_AddDatabase("db_test");
		TableUtil.AddTables(agent, "db_test");
		return agent;
	}

	/**
	 * Takes key, value, key, value. An odd count throws ArrayIndexOutOfBoundsException, and a
	 * repeated key keeps its last value.
	 */
	public static JSONObject Row(Object... pairs) {
		JSONObject row = new JSONObject();
		for (int i = 0; i < pairs.length; i += 2) {
			row.put((String) pairs[i], pairs[i + 1]);
		}
		return row;
	}

	/** Polls until the select gives at least count rows, at most timeout seconds. */
	public static JSONArray WaitRows(ZillionAgent agent, String table, JSONObject criteria, int count, int timeout) throws Exception {
		JSONArray rows = null;
		// timeout * 4 polls 250 ms apart make about timeout seconds. On timeout the last, shorter
		// result is returned, so callers must assert its size. A timeout of 0 returns null.
		for (int i = 0; i < timeout * 4; i++) {
			rows = QueryUtil.select(agent, "db_test", table, criteria);
			if (rows.size() >= count) {
				break;
			}
			Thread.sleep(250);
		}
		return rows;
	}
}
