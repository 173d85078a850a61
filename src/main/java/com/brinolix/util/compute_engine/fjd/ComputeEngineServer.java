/*
 * Boots the compute engine. main loads hbase-site.xml from the program path into a Hadoop
 * Configuration, starts a ZillionAgent, then calls Start and registers a shutdown hook that calls
 * Stop. Start makes sure the database and tables exist, initializes the two data manager
 * singletons and the output log DAO, creates the ZooKeeper root nodes, publishes each valid
 * instance's node, request status and compute interval, and then starts the compute, job and delay
 * threads. Stop asks every thread to stop, waits for all of them, and only then stops the agent
 * they share.
 */
package com.brinolix.util.compute_engine.fjd;

import com.brinolix.util.compute_engine.core.Dao_dataManager;
import com.brinolix.util.compute_engine.core.Dao_data_maxManager;
import com.brinolix.util.compute_engine.entity.Entity_ci_instance;
import com.brinolix.util.compute_engine.entity.Entity_ci_status;
import com.brinolix.util.compute_engine.util.Constant;
import com.brinolix.util.compute_engine.util.ConstantCE;
import com.brinolix.util.compute_engine.util.InstanceUtil;
import com.brinolix.util.compute_engine.util.QueryUtil;
import com.brinolix.util.compute_engine.util.ZKSyncUtil;
import com.zillion.database.agent.ZillionAgent;
import com.zillion.util.zk.ZKWrapper;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.hadoop.conf.Configuration;

/**
 * 计算引擎服务：连接数据库与 ZooKeeper，建表，登记实例节点，启动计算线程
 */
public class ComputeEngineServer
{
	public static void main(String[] args) throws Exception
	{
		Configuration configuration = new Configuration();
		configuration.addResource(new FileInputStream(Constant.GetPath() + "/hbase-site.xml"));
		ZillionAgent agent = new ZillionAgent(configuration);
		agent.Start();

		List<Thread> threadList = Start(agent, ConstantCE.database_name);
		// main returns right after this; Stop runs only when the JVM shuts down, and the lambda
		// captures the same agent and thread list Start used.
		Runtime.getRuntime().addShutdownHook(new Thread(() -> Stop(agent, threadList)));
	}

	public static List<Thread> Start(ZillionAgent agent, String database_name) throws Exception
	{
		// Order matters: the database must exist before tables are added, and tables before the
		// data managers are initialized against it.
		if(!QueryUtil.database_exist(agent, database_name))
		{	agent.NDL_AddDatabase(database_name);
		}
		TableUtil.AddTables(agent, database_name);

		Dao_dataManager.Instance().Initialize(agent, database_name);
		Dao_data_maxManager.Instance().Initialize(agent, database_name);
		ImplDao_log dao_log = new ImplDao_log(agent, database_name);

		// ZooKeeper：线程读取的持久节点，及每个有效实例的实例、请求状态与计算间隔节点
		ZKWrapper ZK = agent.container.ZK;
		String[] roots = { ConstantCE.compute_engine, ConstantCE.zk_root, ConstantCE.zk_instance, ConstantCE.zk_status,
				ConstantCE.zk_status_request, ConstantCE.zk_status_current, ConstantCE.zk_lock, ConstantCE.zk_compute_interval,
				ConstantCE.zk_compute_time_last };
		// Only missing root nodes are written, with the value "true"; existing nodes keep whatever
		// value they hold.
		for(String root : roots)
		{	if(ZK.exists(root, false) == null)
			{	ZKSyncUtil.Sync(ZK, root, "true");
			}
		}
		for(Entity_ci_instance instance : InstanceUtil.GetAll(agent, database_name).getInstances())
		{
			// A null or 0 flag_valid skips the instance; every other value counts as valid.
			if(instance.getFlag_valid() == null || instance.getFlag_valid() == 0)
			{	continue;
			}
			// The node name joins object_sign and instance_name with '_', e.g. "obj" and "inst"
			// give "obj_inst"; InstanceComparator later splits such names at the first '_'.
			String name = instance.getObject_sign() + "_" + instance.getInstance_name();
			Entity_ci_status status = InstanceUtil.Get_status(agent, database_name, instance.getObject_sign(), instance.getInstance_name());
			// With no ci_status row, or no stored request, the instance is published as "start".
			String status_request = status == null || status.getStatus_request() == null ? "start" : status.getStatus_request();
			Long interval = instance.getCompute_interval_seconds();
			ZKSyncUtil.Sync(ZK, ConstantCE.zk_instance + "/" + name, "true");
			ZKSyncUtil.Sync(ZK, ConstantCE.zk_status_request + "/" + name, status_request);
			// A null compute_interval_seconds is published as "0".
			ZKSyncUtil.Sync(ZK, ConstantCE.zk_compute_interval + "/" + name, String.valueOf(interval == null ? 0 : interval));
		}

		List<Thread> threadList = new ArrayList<Thread>();
		// All compute threads share the single dao_log created above.
		for(int i = 0; i < ConstantCE.thread_count; i++)
		{	threadList.add(new ThreadCompute(agent, database_name, dao_log));
		}
		// Job threads are added only when job_split is set, and the delay thread only when
		// original_delay_enable is set.
		if(ConstantCE.job_split)
		{	for(int i = 0; i < ConstantCE.job_thread_count; i++)
			{	threadList.add(new ThreadComputeJob());
			}
		}
		if(ConstantCE.original_delay_enable)
		{	threadList.add(new ThreadDelay(agent, database_name));
		}
		// Threads start only after the list is complete; the same list is returned so Stop can
		// reach each one.
		for(Thread thread : threadList)
		{	thread.start();
		}
		return threadList;
	}

	public static void Stop(ZillionAgent agent, List<Thread> threadList)
	{
		// Every stop request is sent before any join, so the threads wind down in parallel; each
		// of the three thread types Start creates is handled here.
		for(Thread thread : threadList)
		{
			if(thread instanceof ThreadCompute)
			{	((ThreadCompute) thread).requestStop();
			}
			else if(thread instanceof ThreadComputeJob)
			{	((ThreadComputeJob) thread).requestStop();
			}
			else if(thread instanceof ThreadDelay)
			{	((ThreadDelay) thread).requestStop();
			}
		}
		try
		{
			// Joins each thread in turn and stops the agent only after all have ended, since they
			// use it; an exception from a join or from agent.Stop is only logged.
			for(Thread thread : threadList)
			{	thread.join();
			}
			agent.Stop();
		} catch(Exception e)
		{
			Constant.error(e);
		}
	}
}
