/*
 * Runs as a worker thread that keeps cycling through the compute-instance names listed in
 * ZooKeeper under ConstantCE.zk_instance, or through a configured list, choosing the next name
 * each pass. A name is skipped while its stored interval has not yet passed since its last
 * recorded compute time. Otherwise the thread takes a ZooKeeper write lock keyed on a slice of the
 * name and calls Compute. Compute loads the instance definition and may swap in a related
 * definition for _stat, _max and fjd_1 names, then rebuilds its inputs and outputs from the
 * building's point tables before passing it to ComputeAndSave. Only a true result advances the
 * stored last-compute time, and Compute may hand the shared children list to InstanceUtil.Add_tmp.
 */
package com.brinolix.util.compute_engine.fjd;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brinolix.util.compute_engine.core.CoreComputeUtil;
import com.brinolix.util.compute_engine.core.CoreInput;
import com.brinolix.util.compute_engine.core.CoreInstance;
import com.brinolix.util.compute_engine.core.CoreOutput;
import com.brinolix.util.compute_engine.core.IDao_log;
import com.brinolix.util.compute_engine.entity.Entity_ci_instance;
import com.brinolix.util.compute_engine.entity.Entity_ci_instanceinput;
import com.brinolix.util.compute_engine.entity.Entity_ci_instanceoutput;
import com.brinolix.util.compute_engine.entity.Entity_point;
import com.brinolix.util.compute_engine.util.Constant;
import com.brinolix.util.compute_engine.util.ConstantCE;
import com.brinolix.util.compute_engine.util.InstanceUtil;
import com.brinolix.util.compute_engine.util.Parser_time_period;
import com.brinolix.util.compute_engine.util.QueryUtil;
import com.brinolix.util.compute_engine.util.SurveyUtil;
import com.zillion.database.agent.ZillionAgent;
import com.zillion.util.common.ByteToObject;
import com.zillion.util.zk.ZKLockRW;
import com.zillion.util.zk.ZKWrapper;

import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.data.Stat;
import org.zillion.util.json.FastJsonUtil;
import org.zillion.util.log.LogUtil;

public class ThreadCompute extends Thread
{
	/**
	 * Gives access to ZooKeeper through agent.container.ZK and is passed to every instance lookup,
	 * table query and save.
	 */
	ZillionAgent	agent;
	/**
	 * Database used for the point-list queries and for ComputeAndSave; the instance definitions
	 * are read from ConstantCE.database_name instead.
	 */
	String			database_name;
	/**
	 * Log DAO handed unchanged to ComputeEngineUtil.ComputeAndSave.
	 */
	IDao_log		dao_log;

	/**
	 * Instance node names the loop cycles through, kept sorted except in include mode, and also
	 * passed to InstanceUtil.Add_tmp in Compute.
	 */
	List<String>	children	= new ArrayList<String>();

	/**
	 * Only stores its collaborators; the work starts when the thread is started and run()
	 * executes.
	 */
	public ThreadCompute(ZillionAgent agent,String database_name,IDao_log dao_log)
	{
		this.agent = agent;
		this.database_name = database_name;
		this.dao_log = dao_log;
	}

	/**
	 * Declared volatile so a requestStop call from another thread is seen by the loop. The loop
	 * ends only after the current pass, including any Compute in progress, has finished.
	 */
	private volatile boolean stop = false;

	public void requestStop()
	{
		stop = true;
	}

	Random rand = new Random();

	/**
	 * Builds the owner label written into lock requests and the final log line: host address plus
	 * thread name, or the thread name alone if the host lookup throws.
	 */
	private String Name()
	{
		try
		{
			return InetAddress.getLocalHost().getHostAddress() + ":" + getName();
		} catch(Exception e)
		{
			return getName();
		}
	}

	public void run()
	{
		// Sets the text format of the last-compute times in ZooKeeper; parse and format must use
		// the same pattern. The formatter is local to run, so this thread does not share it.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

		ZKWrapper ZK = agent.container.ZK;

		// Counts only passes where Compute returned true; it is reported when the thread stops.
		int computed_count = 0;
		// The previous position is tracked by name (child_name) as well as by index, so a
		// refreshed list that gained or lost entries keeps the rotation in place.
		int child_index = 0;
		String child_name = null;
		try
		{
			// Include mode takes the configured names as given, with no ZooKeeper lookup, no
			// sorting and no later refresh.
			if(ConstantCE.config_mode.equalsIgnoreCase("include"))
			{
				children.addAll(ConstantCE.config_instanceList);
			} else
			{
				// Exclude mode keeps every ZooKeeper child whose name is not in the configured
				// list.
				if(ConstantCE.config_mode.equalsIgnoreCase("exclude"))
				{
					children = new ArrayList<String>();
					List<String> children_tmp = ZK.getChildren(ConstantCE.zk_instance, false);
					for(String child:children_tmp)
					{
						boolean exclude = false;
						for(String config_instance:ConstantCE.config_instanceList)
						{
							if(config_instance.equals(child))
							{
								exclude = true;
								break;
							}
						}
						if(!exclude)
						{
							children.add(child);
						}
					}
				} else
				{
					// Any other mode uses all ZooKeeper children.
					children = ZK.getChildren(ConstantCE.zk_instance, false);
				}
				// Sorting with InstanceComparator gives every refresh the same order, so an index
				// from one pass means the same thing in the next.
				Collections.sort(children, new InstanceComparator());

				StringBuffer sb = new StringBuffer();
				for(int i = 0;i < children.size();i++)
				{
					String child = children.get(i);
					sb.append("\n\t" + i + "\t" + child);
				}
				Constant.info("ThreadCompute instance initial:" + children.size() + sb.toString());
			}

			// The start position is random instead of always the first entry; with an empty list
			// it stays 0.
			if(children.size() > 0)
			{
				child_index = rand.nextInt(children.size());
			}
		} catch(Exception init_e)
		{
			// An initialisation failure is only printed. The loop still runs, and outside include
			// mode it rebuilds the list on its first pass.
			init_e.printStackTrace();
		}

		while(!stop)
		{
			try
			{
				// The 100 ms pause spaces passes even when every instance is skipped. An interrupt
				// is only printed; only the stop flag ends the loop.
				Thread.sleep(100);
			} catch(InterruptedException interrupted)
			{
				interrupted.printStackTrace();
			}

			try
			{
				// Outside include mode the list is rebuilt on every pass with the same filtering
				// as at start-up, so instances added or removed in ZooKeeper are picked up.
				if(!ConstantCE.config_mode.equalsIgnoreCase("include"))
				{
					if(ConstantCE.config_mode.equalsIgnoreCase("exclude"))
					{
						children = new ArrayList<String>();
						List<String> children_tmp = ZK.getChildren(ConstantCE.zk_instance, false);
						for(String child:children_tmp)
						{
							boolean exclude = false;
							for(String config_instance:ConstantCE.config_instanceList)
							{
								if(config_instance.equals(child))
								{
									exclude = true;
									break;
								}
							}
							if(!exclude)
							{
								children.add(child);
							}
						}
					} else
					{
						children = ZK.getChildren(ConstantCE.zk_instance, false);
					}
					Collections.sort(children, new InstanceComparator());
				}

				// With nothing to compute the pass ends and the loop sleeps again.
				if(children.size() == 0)
				{
					continue;
				}

				if(child_name != null)
				{
					// Finds the last computed name in the fresh list. If it is gone, the old index
					// is kept. Example: last was C at index 2 in [A,B,C]; the list becomes [A,C],
					// C is found at 1 and the next pick is index 0, A.
					for(int i = 0;i < children.size();i++)
					{
						String childInner = children.get(i);
						if(childInner.equals(child_name))
						{
							child_index = i;
							break;
						}
					}
				}

				// Moves to the next entry and wraps. Example: size 3, index 2 gives 3 % 3 = 0.
				child_index++;
				child_index %= children.size();
				child_name = children.get(child_index);

				String name = child_name;
				// The interval test runs only when a last-compute node exists, so an instance
				// never computed goes straight to locking.
				Stat stat = ZK.exists(ConstantCE.zk_compute_time_last + "/" + name, false);
				if(stat != null)
				{
					stat = new Stat();
					byte[] interval_bytes = ZK.getData(ConstantCE.zk_compute_interval + "/" + name, false, stat);
					String interval_string = ByteToObject.toString(interval_bytes);
					// The interval node holds seconds as text. A parse failure throws to the outer
					// catch, which logs it and ends this pass.
					long compute_interval_seconds = Long.parseLong(interval_string);

					stat = new Stat();
					byte[] last_time_bytes = ZK.getData(ConstantCE.zk_compute_time_last + "/" + name, false, stat);
					String last_time_string = ByteToObject.toString(last_time_bytes);
					Date compute_time_last = sdf.parse(last_time_string);
					Date currentDate = new Date();
					// Example: interval 300 s and 200000 ms elapsed; 200000 < 300000, so the
					// instance is skipped this pass.
					if(currentDate.getTime() - compute_time_last.getTime() < compute_interval_seconds * 1000)
					{
						continue;
					}
				}
				String lock_name;
				// The lock key is a fixed ten-character slice: after a two-character Pj or Bd
				// prefix, after a four-character VOBd prefix, or else from the start. Example:
				// Pj1234567890_servicedata gives 1234567890. Names sharing the slice share one
				// lock. A shorter name throws, and the outer catch logs it.
				if(name.startsWith("Pj")||name.startsWith("Bd"))
				{
					lock_name = name.substring(2, 12);
				} else if(name.startsWith("VOBd"))
				{
					lock_name = name.substring(4, 14);
				} else
				{
					lock_name = name.substring(0, 10);
				}
				String parent_path_meta = ConstantCE.zk_lock + "/" + lock_name;
				stat = ZK.exists(parent_path_meta, false);
				// The persistent parent node is created on first use. A concurrent creation by
				// another worker makes create throw, which is ignored.
				if(stat == null)
				{
					try
					{
						ZK.create(parent_path_meta, "true".getBytes("UTF-8"), CreateMode.PERSISTENT);
					} catch(Exception e)
					{
						// the node may have been created concurrently
					}
				}
				String lock_type_meta = "w";
				// Registers a write-type lock request under the parent node, labelled with Name().
				// The returned path is what WaitOnce and Finish work on.
				String node_path_meta = ZKLockRW.Create(ZK, parent_path_meta, lock_type_meta, Name());
				try
				{
					boolean wait_success = ZKLockRW.WaitOnce(ZK, parent_path_meta, node_path_meta);
					Constant.debug("ThreadCompute instance wait lock " + child_name + " " + node_path_meta + " "
						+ wait_success);

					// If WaitOnce reports false, this instance is not computed on this pass and
					// the rotation simply moves on.
					if(wait_success)
					{
						// The time is taken before Compute runs, so the stored value is the start
						// time and intervals are measured from start to start.
						Date currentDate = new Date();
						boolean computed = Compute(name);
						// Only a true result records the time. A stop request, an invalid flag or
						// a missing point table leaves the old time, so the instance is checked
						// again on later passes.
						if(computed)
						{
							computed_count++;
							stat = ZK.exists(ConstantCE.zk_compute_time_last + "/" + name, false);
							if(stat != null)
							{
								// Version -1 tells ZooKeeper to overwrite whatever version the
								// node has.
								ZK.setData(ConstantCE.zk_compute_time_last + "/" + name, sdf.format(currentDate)
									.getBytes(), -1);
							} else
							{
								ZK.create(ConstantCE.zk_compute_time_last + "/" + name, sdf.format(currentDate)
									.getBytes(), CreateMode.PERSISTENT);
							}
						}
					}
				} catch(Exception e)
				{
					// The exception is rethrown so the outer catch logs it, after the finally
					// block has released the lock request.
					throw e;
				} finally
				{
					// Runs whether Compute succeeded, returned false or threw, so the lock node is
					// always handed back.
					ZKLockRW.Finish(ZK, node_path_meta);
					Constant.debug("ThreadCompute instance finish lock " + child_name + " " + node_path_meta);
				}
			} catch(Exception e)
			{
				// A failure ends only the current pass; the loop carries on with the next
				// instance.
				Constant.warn(e);
			}
		}
		Constant.warn(Name() + "\tcomputed_count:" + computed_count + "\t" + "finish");
	}

	/**
	 * Returns ComputeAndSave's result. It returns false for a stop request, a zero valid flag or a
	 * missing dy_pointlist table where that table is needed, and throws when no definition is
	 * found.
	 */
	private boolean Compute(String name) throws Exception
	{
		ZKWrapper ZK = agent.container.ZK;
		String parent_path_meta = ConstantCE.zk_status_request + "/" + name;
		Stat stat = new Stat();
		byte[] data_bytes = ZK.getData(parent_path_meta, false, stat);
		// The request node's content is read as UTF-8, and exactly "stop" suppresses computing.
		String request = new String(data_bytes, "UTF-8");
		if(request.equals("stop"))
		{
			return false;
		}

		// Splits at the first underscore. Example: B1_fjd_0_Acc gives object_sign B1 and
		// instance_name fjd_0_Acc. A name with no underscore makes substring throw.
		int index_ = name.indexOf("_");
		String object_sign = name.substring(0, index_);
		String instance_name = name.substring(index_ + 1);

		Entity_ci_instance ci_instance = InstanceUtil.Get(agent, ConstantCE.database_name, object_sign, instance_name);

		// These _stat names reuse the base definition (the name without _stat), renamed; their
		// inputs are rewired in the _stat block near the end.
		if(instance_name.equals("servicedata_stat")
			|| instance_name.equals("servicedataoftenant_stat")
			|| instance_name.equals("EMS_stat")
			|| instance_name.equals("tenant_stat")
			|| instance_name.equals("stat_Inst_stat"))
		{
			ci_instance = InstanceUtil.Get(agent, ConstantCE.database_name, object_sign, instance_name.substring(0,
					instance_name.length() - "_stat".length()));
			ci_instance.setInstance_name(instance_name);
		}else if(instance_name.equals("servicedata_max")
			|| instance_name.equals("servicedataoftenant_max")
			|| instance_name.equals("EMS_max")
			|| instance_name.equals("tenant_max"))
		{
			// For _max names the interval comes from the _max record itself, read before it is
			// replaced by the base definition, so that record must exist. Each base output then
			// becomes an input reading it and an expression output copying it, with _max appended
			// to its dao_type.
			String source_instance_name = instance_name.substring(0, instance_name.length() - "_max".length());
			long compute_interval_seconds = ci_instance.getCompute_interval_seconds();
			ci_instance = InstanceUtil.Get(agent, ConstantCE.database_name, object_sign, source_instance_name);
			ci_instance.setInstance_name(instance_name);
			ci_instance.setCompute_interval_seconds(compute_interval_seconds);

			List<Entity_ci_instanceinput> inputList = new ArrayList<Entity_ci_instanceinput>();
			List<Entity_ci_instanceoutput> outputList = new ArrayList<Entity_ci_instanceoutput>();

			Entity_ci_instanceoutput[] outputs_tmp = ci_instance.getOutputs();
			// Example: a base output x with dao_type servicedata yields input x sourced from the
			// base instance, and output x with expression x and dao_type servicedata_max.
			for(Entity_ci_instanceoutput output_tmp:outputs_tmp)
			{
				Entity_ci_instanceinput input = new Entity_ci_instanceinput();
				input.setObject_sign(object_sign);
				input.setInstance_name(instance_name);
				input.setInput_sign(output_tmp.getOutput_sign());
				input.setTime_period(output_tmp.getTime_period());
				input.setData_class(output_tmp.getData_class());
				input.setDao_type(output_tmp.getDao_type());
				input.setDao_key(output_tmp.getDao_key());
				input.setSource_object_sign(object_sign);
				input.setSource_instance_name(source_instance_name);
				input.setSource_output_sign(output_tmp.getOutput_sign());
				inputList.add(input);

				Entity_ci_instanceoutput output = new Entity_ci_instanceoutput();
				output.setObject_sign(object_sign);
				output.setInstance_name(instance_name);
				output.setOutput_sign(output_tmp.getOutput_sign());
				output.setTime_begin(output_tmp.getTime_begin());
				output.setTime_end(output_tmp.getTime_end());
				output.setData_class(output_tmp.getData_class());
				output.setDao_type(output_tmp.getDao_type() + "_max");
				output.setDao_key(output_tmp.getDao_key());
				output.setNeed_all_var_data(false);
				output.setTime_period_intialized(true);
				output.setTime_period(output_tmp.getTime_period());
				output.setMode("expression");
				output.setExpression(output_tmp.getOutput_sign());
				outputList.add(output);

			}
			ci_instance.setInputs(inputList.toArray(new Entity_ci_instanceinput[0]));
			ci_instance.setOutputs(outputList.toArray(new Entity_ci_instanceoutput[0]));

		} else if(instance_name.startsWith("fjd_1"))
		{
			// fjd_1 names reuse the fjd_0 definition: fjd_1_Acc loads fjd_0_Acc, because both
			// prefixes have the same length.
			ci_instance = InstanceUtil.Get(agent, ConstantCE.database_name, object_sign, "fjd_0"
				+ instance_name.substring("fjd_0".length()));
			ci_instance.setInstance_name(instance_name);
		}

		// Checked after the substitutions, so a missing base definition is reported here too,
		// except on the _max and _stat paths, which use the record before this check.
		if(ci_instance == null)
		{
			LogUtil.error(name + " not exist in db!");
			throw new Exception(name + " not exist in db!");
		}

		// A zero flag skips the instance without counting it as computed.
		if(ci_instance.getFlag_valid().longValue() == 0)
		{
			return false;
		}

		if(ConstantCE.Stat_enable)
		{
			// When statistics are enabled, each of these base names registers its _stat companion
			// via Add_tmp, passing the shared children list.
			if(instance_name.equals("servicedata")
				|| instance_name.equals("servicedataoftenant")
				|| instance_name.equals("EMS")
				|| instance_name.equals("tenant")
				|| instance_name.equals("stat_Inst"))
			{
				String instance_name_tmp = instance_name + "_stat";
				InstanceUtil.Add_tmp(children, object_sign, instance_name, instance_name_tmp, ZK, agent, database_name);
			}
		}

		if(ConstantCE.fjd_1_enable)
		{
			// When enabled, each fjd_0 instance registers its fjd_1 companion the same way.
			if(instance_name.startsWith("fjd_0"))
			{
				String instance_name_tmp = "fjd_1" + instance_name.substring("fjd_0".length());
				InstanceUtil.Add_tmp(children, object_sign, instance_name, instance_name_tmp, ZK, agent, database_name);
			}
		}

		// The later branches edit the converted instance's input and output lists directly, not
		// the entity arrays.
		CoreInstance instance = CoreInstance.Convert(ci_instance);

		// The object sign serves as the building key for every point-table query.
		String building = instance.object_sign;
		if(instance.instance_name.startsWith("fjd_0") || instance.instance_name.startsWith("fjd_1"))
		{
			// fjd instances are rebuilt entirely from dy_pointlist. The data types come from
			// marker substrings in the name, and a name may hold several, such as _Acc_Inst. A
			// name with no marker matches no points and leaves the instance empty.
			instance.inputList.clear();
			instance.outputList.clear();

			List<String> data_typeList = new ArrayList<String>();
			if(instance.instance_name.contains("_Acc"))
			{
				data_typeList.add("Acc");
				data_typeList.add("InAc");
			}
			if(instance.instance_name.contains("_Inst"))
			{
				data_typeList.add("Inst");
			}
			if(instance.instance_name.contains("_EnumV"))
			{
				data_typeList.add("Boolv");
				data_typeList.add("Enumv");
				data_typeList.add("Step");
				data_typeList.add("Set_Inst");
				data_typeList.add("Set_Boolv");
				data_typeList.add("Set_Enumv");
			}

			if(!QueryUtil.table_exist(agent, database_name, "dy_pointlist"))
				return false;

			JSONObject Criteria = new JSONObject();
			Criteria.put("building", building);

			JSONArray content = new JSONArray();

			JSONArray point_rows = QueryUtil.select(agent, database_name, "dy_pointlist", Criteria);
			for(int i = 0;i < point_rows.size();i++)
			{
				JSONObject contentItem = (JSONObject) point_rows.get(i);
				// Tagging rows ori makes ori the dao_type of every input built below.
				contentItem.put("point_class", "ori");
				content.add(contentItem);
			}

			for(int i = 0;i < content.size();i++)
			{
				JSONObject json = (JSONObject) content.get(i);
				Entity_point detail = FastJsonUtil.To_JavaObject(json, Entity_point.class);

				boolean match = false;
				for(String data_type:data_typeList)
				{
					// The match here ignores case, while the stat_Inst and servicedata branches
					// compare exactly.
					if(detail.data_type.equalsIgnoreCase(data_type))
					{
						match = true;
						break;
					}
				}
				if(!match)
				{
					continue;
				}

				// compute atom instance
				if(ConstantCE.funcid_IncludesMap.size() > 0)
				{
					// A non-empty include map admits only its funcids, and the exclude map always
					// wins; the same filter repeats in every branch.
					if(ConstantCE.funcid_IncludesMap.containsKey(detail.funcid) == false)
						continue;
				}
				if(ConstantCE.funcid_ExcludesMap.containsKey(detail.funcid) == true)
					continue;

				Entity_ci_instanceinput input = new Entity_ci_instanceinput();
				input.setObject_sign(object_sign);
				input.setInstance_name(instance_name);
				// Example: meter M1, funcid 10 gives input ori_M1_10, output fjd_0_M1_10, and an
				// expression that reads that input. The output dao_type is fjd_0 even for fjd_1
				// instances.
				input.setInput_sign("ori_" + detail.meter + "_" + detail.funcid);
				input.setTime_period(detail.collect_cycle);
				input.setData_class("near");
				input.setDao_type(detail.point_class);

				JSONObject input_dao_key = new JSONObject();
				input_dao_key.put("building", building);
				input_dao_key.put("meter", detail.meter);
				input_dao_key.put("funcid", detail.funcid);
				input.setDao_key(input_dao_key.toJSONString());

				input.setSource_object_sign(building);
				input.setSource_instance_name("ori");
				input.setSource_output_sign(detail.data_type + "_ori_" + detail.meter + "_" + detail.funcid);

				CoreInput core_input = CoreInstance.Convert_input(input);
				instance.inputList.add(core_input);

				Entity_ci_instanceoutput output = new Entity_ci_instanceoutput();
				output.setObject_sign(object_sign);
				output.setInstance_name(instance_name);
				output.setOutput_sign("fjd_0_" + detail.meter + "_" + detail.funcid);

				output.setTime_begin("19700101000000");
				output.setTime_end("99990101000000");

				output.setData_class("near");
				output.setDao_type("fjd_0");

				JSONObject output_dao_key = new JSONObject();
				output_dao_key.put("building", building);
				output_dao_key.put("meter", detail.meter);
				output_dao_key.put("funcid", detail.funcid);
				output.setDao_key(output_dao_key.toJSONString());

				output.setNeed_all_var_data(true);

				output.setTime_period_intialized(true);
				output.setTime_period(detail.collect_cycle);

				output.setMode("expression");
				output.setExpression("ori_" + detail.meter + "_" + detail.funcid);

				CoreOutput core_output = CoreInstance.Convert_output(output);
				instance.outputList.add(core_output);
			}
		} else if(instance.instance_name.startsWith("stat_Inst"))
		{
			// stat_Inst instances, and stat_Inst_stat through this prefix, take Inst points only
			// and map fjd_near meter data to inststat outputs.
			instance.inputList.clear();
			instance.outputList.clear();

			if(!QueryUtil.table_exist(agent, database_name, "dy_pointlist"))
				return false;

			JSONObject Criteria = new JSONObject();
			Criteria.put("building", building);

			JSONArray content = QueryUtil.select(agent, database_name, "dy_pointlist", Criteria);
			for(int i = 0;i < content.size();i++)
			{
				JSONObject json = (JSONObject) content.get(i);
				Entity_point detail = FastJsonUtil.To_JavaObject(json, Entity_point.class);

				if(!detail.data_type.equals("Inst"))
				{
					continue;
				}
				// compute atom instance
				if(ConstantCE.funcid_IncludesMap.size() > 0)
				{
					if(ConstantCE.funcid_IncludesMap.containsKey(detail.funcid) == false)
						continue;
				}
				if(ConstantCE.funcid_ExcludesMap.containsKey(detail.funcid) == true)
					continue;

				Entity_ci_instanceinput input = new Entity_ci_instanceinput();
				input.setObject_sign(object_sign);
				input.setInstance_name(instance_name);
				// Example: meter M1, funcid 10 reads meterdata_M1_10 and writes inststat_M1_10.
				input.setInput_sign("meterdata_" + detail.meter + "_" + detail.funcid);
				input.setTime_period(detail.collect_cycle);
				input.setData_class("near");
				input.setDao_type("fjd_near");

				JSONObject input_dao_key = new JSONObject();
				input_dao_key.put("building", building);
				input_dao_key.put("meter", detail.meter);
				input_dao_key.put("funcid", detail.funcid);
				input.setDao_key(input_dao_key.toJSONString());

				input.setSource_object_sign(building);
				input.setSource_instance_name("fjd");
				input.setSource_output_sign(detail.meter + "_" + detail.funcid);

				CoreInput core_input = CoreInstance.Convert_input(input);
				instance.inputList.add(core_input);

				Entity_ci_instanceoutput output = new Entity_ci_instanceoutput();
				output.setObject_sign(object_sign);
				output.setInstance_name(instance_name);
				output.setOutput_sign("inststat_" + detail.meter + "_" + detail.funcid);

				output.setTime_begin("19700101000000");
				output.setTime_end("99990101000000");

				output.setData_class("inststat");
				output.setDao_type("inststat");

				JSONObject output_dao_key = new JSONObject();
				output_dao_key.put("building", building);
				output_dao_key.put("meter", detail.meter);
				output_dao_key.put("funcid", detail.funcid);
				output.setDao_key(output_dao_key.toJSONString());

				output.setNeed_all_var_data(true);

				output.setTime_period_intialized(true);
				output.setTime_period(detail.collect_cycle);

				output.setMode("expression");
				output.setExpression("meterdata_" + detail.meter + "_" + detail.funcid);

				CoreOutput core_output = CoreInstance.Convert_output(output);
				instance.outputList.add(core_output);
			}
		} else if(instance.instance_name.startsWith("servicedata"))
		{
			// In survey mode the loaded inputs are kept, and those whose source output sign equals
			// a report row's meter_funcid are switched to the report source.
			if(ConstantCE.servicedata_use_survey)
			{
				JSONObject Criteria = new JSONObject();
				Criteria.put("building", building);
				JSONArray content = new JSONArray();

				JSONArray report_rows = QueryUtil.select(agent, database_name, "dy_reportpointlist", Criteria);
				for(int i = 0;i < report_rows.size();i++)
				{
					JSONObject contentItem = (JSONObject) report_rows.get(i);
					contentItem.put("point_class", "report");
					content.add(contentItem);
				}

				for(CoreInput core_input:instance.inputList)
				{
					boolean is_report = false;
					for(int i = 0;i < content.size();i++)
					{
						JSONObject contentItem = (JSONObject) content.get(i);
						String meter = (String) contentItem.get("meter");
						long funcid = (Long) contentItem.get("funcid");
						String source_output_sign = meter + "_" + funcid;
						if(source_output_sign.equals(core_input.source_output_sign))
						{
							is_report = true;
							break;
						}
					}
					if(is_report)
					{
						core_input.data_class = "report";
						core_input.dao_type = "report";
						core_input.source_instance_name = "report";
					}
				}
			}else
			{
				// Otherwise the instance is rebuilt from dy_pointlist rows tagged fjd_near,
				// followed by dy_reportpointlist rows tagged report; only Acc and InAc points are
				// used.
				instance.inputList.clear();
				instance.outputList.clear();

				if(!QueryUtil.table_exist(agent, database_name, "dy_pointlist"))
					return false;

				JSONObject Criteria = new JSONObject();
				Criteria.put("building", building);

				JSONArray content = new JSONArray();

				JSONArray point_rows = QueryUtil.select(agent, database_name, "dy_pointlist", Criteria);
				for(int i = 0;i < point_rows.size();i++)
				{
					JSONObject contentItem = (JSONObject) point_rows.get(i);
					contentItem.put("point_class", "fjd_near");
					content.add(contentItem);
				}

				JSONArray report_rows = QueryUtil.select(agent, database_name, "dy_reportpointlist", Criteria);
				for(int i = 0;i < report_rows.size();i++)
				{
					JSONObject contentItem = (JSONObject) report_rows.get(i);
					contentItem.put("point_class", "report");
					content.add(contentItem);
				}


				for(int i = 0;i < content.size();i++)
				{
					JSONObject json = (JSONObject) content.get(i);
					Entity_point detail = FastJsonUtil.To_JavaObject(json, Entity_point.class);

					if(!detail.data_type.equals("Acc") && !detail.data_type.equals("InAc"))
					{
						continue;
					}
					// compute atom instance
					if(ConstantCE.funcid_IncludesMap.size() > 0)
					{
						if(ConstantCE.funcid_IncludesMap.containsKey(detail.funcid) == false)
							continue;
					}
					if(ConstantCE.funcid_ExcludesMap.containsKey(detail.funcid) == true)
						continue;

					Entity_ci_instanceinput input = new Entity_ci_instanceinput();
					input.setObject_sign(object_sign);
					input.setInstance_name(instance_name);
					input.setInput_sign("meterdata_" + detail.meter + "_" + detail.funcid);
					input.setTime_period(detail.collect_cycle);
					// A report row gets a report source; a point-list row reads near data from the
					// fjd instance.
					if(detail.point_class.equals("report"))
					{
						input.setData_class("report");
						input.setDao_type("report");
						input.setSource_instance_name("report");
					} else
					{
						input.setData_class("near");
						input.setDao_type("fjd_near");
						input.setSource_instance_name("fjd");
					}

					input.setSource_object_sign(building);
					input.setSource_output_sign(detail.meter + "_" + detail.funcid);

					JSONObject input_dao_key = new JSONObject();
					input_dao_key.put("building", building);
					input_dao_key.put("meter", detail.meter);
					input_dao_key.put("funcid", detail.funcid);
					input.setDao_key(input_dao_key.toJSONString());

					CoreInput core_input = CoreInstance.Convert_input(input);
					instance.inputList.add(core_input);

					Entity_ci_instanceoutput output = new Entity_ci_instanceoutput();
					output.setObject_sign(object_sign);
					output.setInstance_name(instance_name);
					// Example: meter M1, funcid 10 writes servicedata_M1_10 as consumption. Its
					// expression text names meterdata_M1_10 twice and is left for the core engine
					// to interpret.
					output.setOutput_sign("servicedata_" + detail.meter + "_" + detail.funcid);

					output.setTime_begin("19700101000000");
					output.setTime_end("99990101000000");

					output.setData_class("consumption");
					output.setDao_type("servicedata");

					JSONObject output_dao_key = new JSONObject();
					output_dao_key.put("building", building);
					output_dao_key.put("meter", detail.meter);
					output_dao_key.put("funcid", detail.funcid);
					output.setDao_key(output_dao_key.toJSONString());

					output.setNeed_all_var_data(true);

					output.setTime_period_intialized(true);
					output.setTime_period(detail.collect_cycle);

					output.setMode("expression");
					output.setExpression("meterdata_" + detail.meter + "_" + detail.funcid + "'+1-meterdata_"
						+ detail.meter + "_" + detail.funcid);

					CoreOutput core_output = CoreInstance.Convert_output(output);
					instance.outputList.add(core_output);
				}
				// A _max instance rebuilt from the points takes their outputs as its inputs, as tenant_max does
				if(instance.instance_name.endsWith("_max"))
				{
					// Runs only after a rebuild from the point tables; in survey mode a _max
					// instance already has the inputs built earlier in Compute.
					instance = SurveyUtil.Convert_max(instance);
				}
			}

			// copy the point data_type onto the matching inputs
			{
				// Runs in both servicedata modes. Each matching Acc or InAc point sets data_type
				// on the first input with the sign meterdata_meter_funcid; inputs with no matching
				// point keep theirs.
				JSONObject Criteria = new JSONObject();
				Criteria.put("building", building);

				JSONArray content = new JSONArray();

				JSONArray point_rows = QueryUtil.select(agent, database_name, "dy_pointlist", Criteria);
				for(int i = 0;i < point_rows.size();i++)
				{
					JSONObject contentItem = (JSONObject) point_rows.get(i);
					contentItem.put("point_class", "fjd_near");
					content.add(contentItem);
				}

				JSONArray report_rows = QueryUtil.select(agent, database_name, "dy_reportpointlist", Criteria);
				for(int i = 0;i < report_rows.size();i++)
				{
					JSONObject contentItem = (JSONObject) report_rows.get(i);
					contentItem.put("point_class", "report");
					content.add(contentItem);
				}

				for(int i = 0;i < content.size();i++)
				{
					JSONObject json = (JSONObject) content.get(i);
					Entity_point detail = FastJsonUtil.To_JavaObject(json, Entity_point.class);

					if(!detail.data_type.equals("Acc") && !detail.data_type.equals("InAc"))
					{
						continue;
					}
					// compute atom instance
					if(ConstantCE.funcid_IncludesMap.size() > 0)
					{
						if(ConstantCE.funcid_IncludesMap.containsKey(detail.funcid) == false)
							continue;
					}
					if(ConstantCE.funcid_ExcludesMap.containsKey(detail.funcid) == true)
						continue;


					for(CoreInput core_input:instance.inputList)
					{
						if(core_input.input_sign.equals("meterdata_" + detail.meter + "_" + detail.funcid))
						{
							core_input.data_type =detail.data_type;
							break;
						}
					}
				}
			}
		} else if(instance.instance_name.startsWith("tenant"))
		{
			// tenant instances keep Acc points only, matched ignoring case, keyed meter_funcid; a
			// repeated key keeps the last row. TenantUtil then builds the instance from that map.
			instance.inputList.clear();
			instance.outputList.clear();

			List<String> data_typeList = new ArrayList<String>();
			data_typeList.add("Acc");

			if(!QueryUtil.table_exist(agent, database_name, "dy_pointlist"))
				return false;

			JSONObject Criteria = new JSONObject();
			Criteria.put("building", building);

			JSONArray content = QueryUtil.select(agent, database_name, "dy_pointlist", Criteria);
			Map<String, Entity_point> pointMap = new HashMap<String, Entity_point>();
			for(int i = 0;i < content.size();i++)
			{
				JSONObject json = (JSONObject) content.get(i);
				Entity_point detail = FastJsonUtil.To_JavaObject(json, Entity_point.class);

				boolean match = false;
				for(String data_type:data_typeList)
				{
					if(detail.data_type.equalsIgnoreCase(data_type))
					{
						match = true;
						break;
					}
				}
				if(!match)
				{
					continue;
				}
				// compute atom instance
				if(ConstantCE.funcid_IncludesMap.size() > 0)
				{
					if(ConstantCE.funcid_IncludesMap.containsKey(detail.funcid) == false)
						continue;
				}
				if(ConstantCE.funcid_ExcludesMap.containsKey(detail.funcid) == true)
					continue;

				pointMap.put(detail.meter + "_" + detail.funcid, detail);
			}

			TenantUtil.buildInstance(agent, database_name, Criteria, instance, pointMap);

			// Exact name only: other tenant-prefixed _max names do not reach Convert_max in this
			// branch.
			if(instance.instance_name.equals("tenant_max"))
			{
				instance = SurveyUtil.Convert_max(instance);
			}

		}

		// Applies after any branch: servicedata_stat and tenant_stat are rebuilt first, EMS_stat
		// keeps its base definition. Each output gets one input reading the same-named output of
		// the base instance, then computes its own sign with _stat appended to its dao_type.
		if(instance.instance_name.endsWith("_stat"))
		{
			instance.inputList.clear();
			for(CoreOutput output:instance.outputList)
			{
				Entity_ci_instanceinput input = new Entity_ci_instanceinput();
				input.setObject_sign(object_sign);
				input.setInstance_name(instance_name);
				input.setInput_sign(output.output_sign);
				if(instance.instance_name.equals("stat_Inst_stat"))
				{
					// stat_Inst_stat
					List<String> biggerList = Parser_time_period.getBigger("1y", output.time_period);
					input.setTime_period(biggerList.get(1));
				}else
				{
					input.setTime_period("1d");
				}
				input.setData_class(output.data_class);
				input.setDao_type(output.dao_type);

				input.setSource_object_sign(object_sign);
				input.setSource_instance_name(instance_name
					.substring(0, instance_name.length() - "_stat".length()));
				input.setSource_output_sign(output.output_sign);
				input.setDao_key(output.dao_key.toJSONString());

				CoreInput core_input = CoreInstance.Convert_input(input);
				instance.inputList.add(core_input);

				output.expression = output.output_sign;
				output.dao_type = output.dao_type + "_stat";
			}
		}

		// The instance is refreshed after all list edits and before saving, and the save result
		// decides whether run records a new compute time.
		CoreComputeUtil.Refresh(instance);
		return ComputeEngineUtil.ComputeAndSave(agent, database_name, instance, dao_log);
	}
}
