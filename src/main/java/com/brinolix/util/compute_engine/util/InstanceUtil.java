/*
 * Reads and writes compute-instance records across the ci_instance, ci_instanceinput,
 * ci_instanceoutput and ci_status tables through QueryUtil, keyed by the pair object_sign and
 * instance_name. Read methods turn each JSON row into an entity with FastJsonUtil, and
 * GetAllDetail attaches input and output rows to their instance. Write methods build a criteria
 * object from the key pair plus a set or insert object. Add_tmp also registers a temporary
 * instance as ZooKeeper nodes, records its status in the database and adds its name to the
 * caller's node list.
 */
package com.brinolix.util.compute_engine.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brinolix.util.compute_engine.entity.Entity_ci_instance;
import com.brinolix.util.compute_engine.entity.Entity_ci_instanceinput;
import com.brinolix.util.compute_engine.entity.Entity_ci_instanceoutput;
import com.brinolix.util.compute_engine.entity.Entity_ci_instances;
import com.brinolix.util.compute_engine.entity.Entity_ci_status;
import com.zillion.database.agent.IZillionAgent;
import com.zillion.database.agent.ZillionAgent;
import com.zillion.util.zk.ZKWrapper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.zookeeper.CreateMode;
import org.zillion.util.json.FastJsonUtil;

// 计算任务实例
public class InstanceUtil {
	
	
	/**
	 * Node names are object_sign + "_" + instance name. Nothing is done when the temporary name is
	 * already in children. Otherwise it creates three ZooKeeper nodes, records status start_idle
	 * and inserts the name into children, changing the caller's list.
	 */
	public static void Add_tmp(List<String> children,String object_sign, String instance_name, String instance_name_tmp,ZKWrapper ZK,ZillionAgent agent,String database_name) throws Exception {
		
		String name = object_sign+"_"+instance_name;
		String name_tmp = object_sign+"_"+instance_name_tmp;
		
		boolean exist = false;
		for(String child : children) {
			if (child.equals(name_tmp)) {
				exist = true;
				break;
			}
		}
		if (!exist) {
			int interval_seconds = 0;
			// Interval chosen by substring: names containing "fjd_1" first, then "stat_Inst_stat",
			// otherwise the consumption interval.
			if(name_tmp.contains("fjd_1")) {
				interval_seconds = ConstantCE.interval_seconds_fjd_1; 
			}else if(name_tmp.contains("stat_Inst_stat")) {
				interval_seconds = ConstantCE.interval_seconds_stat_inststat; 
			}else {
				interval_seconds = ConstantCE.interval_seconds_stat_consumption; 
			}
			
			// Each create is wrapped separately and its exception discarded, so a failure on one
			// node, such as one that already exists, does not stop the later nodes or the database
			// sync.
			try {
				//初始化instancenodes的data，并上传至zk，数据实例表名
				ZK.create(ConstantCE.zk_instance + "/" + name_tmp,
						"true".getBytes(), CreateMode.PERSISTENT);
			}catch (Exception ex) {}
			
			try {
				ZK.create(ConstantCE.zk_status_request + "/" + name_tmp,
						"start".getBytes(), CreateMode.PERSISTENT);
			}catch (Exception ex) {}
			
			try {
				ZK.create(ConstantCE.zk_compute_interval + "/" + name_tmp,
						("" + interval_seconds).getBytes(), CreateMode.PERSISTENT);
			}catch (Exception ex) {}
			
			//数据库同步临时任务状态
			String status_current = "start_idle";
            StatusUtil.Sync_status_current(agent, database_name, object_sign, instance_name_tmp, status_current);
            
            // The temporary name goes right after the main name, for example [a_x, b_y] becomes
            // [a_x, a_x_tmp, b_y]. If the main name is absent from children, the list is left
            // unchanged.
            int my_index = -1;
            for(int i=0;i<children.size();i++) {
            	String child =  children.get(i);
            	if (child.equals(name)) {
            		my_index = i;
            		break;
            	}
            }
            if(my_index != -1) {
            	children.add(my_index+1, name_tmp);
            }
		}
	}	
	
	/**
	 * All three tables are read with empty criteria, so every row is loaded.
	 */
	public static List<Entity_ci_instance> GetAllDetail(IZillionAgent agent, String database_name) throws Exception {
		List<Entity_ci_instance> instancelist = new ArrayList<Entity_ci_instance>();
		JSONObject Criteria = new JSONObject();
		JSONArray resultContent = QueryUtil.select(agent, database_name, "ci_instance", Criteria);
		for (int i = 0; i < resultContent.size(); i++) {
			JSONObject contentItem = (JSONObject) resultContent.get(i);
			Entity_ci_instance detail = FastJsonUtil.To_JavaObject(contentItem, Entity_ci_instance.class);
			instancelist.add(detail);
		}
		
		List<Entity_ci_instanceinput> inputListAll = new ArrayList<Entity_ci_instanceinput>();
		JSONArray resultContentInner = QueryUtil.select(agent, database_name, "ci_instanceinput", Criteria);
		for (int ii = 0; ii < resultContentInner.size(); ii++) {
			JSONObject computelog = (JSONObject) resultContentInner.get(ii);
			Entity_ci_instanceinput entity = FastJsonUtil.To_JavaObject(computelog, Entity_ci_instanceinput.class);
			inputListAll.add(entity);
		}
		
		List<Entity_ci_instanceoutput> outputListAll = new ArrayList<Entity_ci_instanceoutput>();
		JSONArray resultContentInner1 = QueryUtil.select(agent, database_name, "ci_instanceoutput", Criteria);
		for (int ii = 0; ii < resultContentInner1.size(); ii++) {
			JSONObject computelog = (JSONObject) resultContentInner1.get(ii);
			Entity_ci_instanceoutput entity = FastJsonUtil.To_JavaObject(computelog, Entity_ci_instanceoutput.class);
			outputListAll.add(entity);
		}
		
		// Merge-style matching assumes the instance rows and the input rows both come back ordered
		// by object_sign, then instance_name. Rows that sort before the current instance are
		// skipped; the scan stops at the first row after it.
		int index_tmp_input = 0;
		for(int  i=0;i<instancelist.size();i++) {
			Entity_ci_instance instance = instancelist.get(i);
			List<Entity_ci_instanceinput> inputList = new ArrayList<Entity_ci_instanceinput>();
			for(int ii=index_tmp_input;ii<inputListAll.size();ii++) {
				Entity_ci_instanceinput entity = inputListAll.get(ii);
				// Remembers the scan position so the next instance starts here. Example: instances
				// (a,x),(a,y) and inputs (a,x),(a,x),(a,y); the first instance takes two rows and
				// breaks at index 2, and the second instance starts at 2.
				index_tmp_input = ii;
				int cmp1 = entity.getObject_sign().compareTo(instance.getObject_sign());
				int cmp2 = entity.getInstance_name().compareTo(instance.getInstance_name());
				if(cmp1<0) {
					continue;
				}else if(cmp1==0) {
					if(cmp2<0) {
						continue;
					}else if(cmp2==0) {
						inputList.add(entity);
					}else {
						break;
					}
				}else { // cmp1>0
					break;
				}
			}
			
			// An instance with no matching rows gets an empty array, not null.
			instance.setInputs(inputList.toArray(new Entity_ci_instanceinput[0]));
		}
		
		int index_tmp_output = 0;
		// Attaches output rows using the same ordered comparison as the inputs.
		for(int  i=0;i<instancelist.size();i++) {
			Entity_ci_instance instance = instancelist.get(i);
			List<Entity_ci_instanceoutput> outputList = new ArrayList<Entity_ci_instanceoutput>();
			for(int ii=index_tmp_output;ii<outputListAll.size();ii++) {
				Entity_ci_instanceoutput entity = outputListAll.get(ii);
				index_tmp_input = ii;
				int cmp1 = entity.getObject_sign().compareTo(instance.getObject_sign());
				int cmp2 = entity.getInstance_name().compareTo(instance.getInstance_name());
				if(cmp1<0) {
					continue;
				}else if(cmp1==0) {
					if(cmp2<0) {
						continue;
					}else if(cmp2==0) {
						outputList.add(entity);
					}else {
						break;
					}
				}else { // cmp1>0
					break;
				}
			}
			
			instance.setOutputs(outputList.toArray(new Entity_ci_instanceoutput[0]));
		}
		
		
		return instancelist;
	}

	// 获取实例状态
	public static Entity_ci_status Get_status(IZillionAgent agent, String database_name, String object_sign, String instance_name)
			throws Exception {
		Entity_ci_status result = null;
		JSONObject Criteria = new JSONObject();
		Criteria.put("object_sign", object_sign);
		Criteria.put("instance_name", instance_name);
		
		JSONArray resultContent = QueryUtil.select(agent, database_name, "ci_status", Criteria);
		if(resultContent.size()>0) {
			JSONObject contentItem = (JSONObject) resultContent.get(0);
			result = FastJsonUtil.To_JavaObject(contentItem, Entity_ci_status.class);
		}
		
		return result;
	}
	
	// 获取所有实例状态
	public static List<Entity_ci_status> GetList_status(IZillionAgent agent, String database_name)
			throws Exception {
		List<Entity_ci_status> instancelist = new ArrayList<Entity_ci_status>();
		JSONObject Criteria = new JSONObject();
		
		JSONArray resultContent = QueryUtil.select(agent, database_name, "ci_status", Criteria);
		for (int i = 0; i < resultContent.size(); i++) {
			JSONObject contentItem = (JSONObject) resultContent.get(i);
			Entity_ci_status detail = FastJsonUtil.To_JavaObject(contentItem, Entity_ci_status.class);
			instancelist.add(detail);
		}
		
		return instancelist;
	}

	/**
	 * 获取所有实例信息
	 * 
	 * @return 所有实例
	 * @throws Exception
	 */
	public static Entity_ci_instances GetAll(IZillionAgent agent, String database_name) throws Exception {
		List<Entity_ci_instance> instancelist = new ArrayList<Entity_ci_instance>();
		JSONObject Criteria = new JSONObject();
		JSONArray resultContent = QueryUtil.select(agent, database_name, "ci_instance", Criteria);
		for (int i = 0; i < resultContent.size(); i++) {
			JSONObject contentItem = (JSONObject) resultContent.get(i);
			Entity_ci_instance detail = FastJsonUtil.To_JavaObject(contentItem, Entity_ci_instance.class);
			instancelist.add(detail);
		}
		Entity_ci_instances result = new Entity_ci_instances();
		result.setInstances(instancelist.toArray(new Entity_ci_instance[0]));
		return result;
	}

	/**
	 * 获取单个实例详细信息
	 * 
	 * @return 单个实例的详细信息，不存在时返回null
	 * @throws Exception
	 */
	public static Entity_ci_instance Get(IZillionAgent agent, String database_name, String object_sign,
			String instance_name) throws Exception {
		JSONObject Criteria = new JSONObject();
		Criteria.put("object_sign", object_sign);
		Criteria.put("instance_name", instance_name);
		// The same criteria object filters the input and output tables, so the child rows are
		// fetched by the same key pair.
		JSONArray resultContent = QueryUtil.select(agent, database_name, "ci_instance", Criteria);
		if (resultContent.size() > 0) {
			JSONObject contentItem = (JSONObject) resultContent.get(0);
			Entity_ci_instance detail = FastJsonUtil.To_JavaObject(contentItem, Entity_ci_instance.class);
			
			List<Entity_ci_instanceinput> inputList = new ArrayList<Entity_ci_instanceinput>();
			JSONArray resultContentInner = QueryUtil.select(agent, database_name, "ci_instanceinput", Criteria);
			for (int ii = 0; ii < resultContentInner.size(); ii++) {
				JSONObject computelog = (JSONObject) resultContentInner.get(ii);
				Entity_ci_instanceinput entity = FastJsonUtil.To_JavaObject(computelog, Entity_ci_instanceinput.class);
				inputList.add(entity);
			}
			detail.setInputs(inputList.toArray(new Entity_ci_instanceinput[0]));
			
			List<Entity_ci_instanceoutput> outputList = new ArrayList<Entity_ci_instanceoutput>();
			resultContentInner = QueryUtil.select(agent, database_name, "ci_instanceoutput", Criteria);
			for (int ii = 0; ii < resultContentInner.size(); ii++) {
				JSONObject computelog = (JSONObject) resultContentInner.get(ii);
				Entity_ci_instanceoutput entity = FastJsonUtil.To_JavaObject(computelog, Entity_ci_instanceoutput.class);
				outputList.add(entity);
			}
			detail.setOutputs(outputList.toArray(new Entity_ci_instanceoutput[0]));

			return detail;
		} else {
			return null;
		}
	}

	/**
	 * Writes only status_request on the ci_status rows that match the key pair.
	 */
	public static void Request(IZillionAgent agent, String database_name, String object_sign, String instance_name,
			String status_request) throws Exception {
		JSONObject Criteria = new JSONObject();
		Criteria.put("object_sign", object_sign);
		Criteria.put("instance_name", instance_name);
		JSONObject Set = new JSONObject();
		Set.put("status_request", status_request);
		QueryUtil.update(agent, database_name, "ci_status", Criteria, Set);
	}
	
	// 假删除
	public static void Delete_fake(IZillionAgent agent, String database_name, String object_sign, String instance_name) throws Exception {
		JSONObject Criteria = new JSONObject();
		Criteria.put("object_sign", object_sign);
		Criteria.put("instance_name", instance_name);
		JSONObject Set = new JSONObject();
		Set.put("flag_valid", 0L);
		QueryUtil.update(agent, database_name, "ci_instance", Criteria, Set);
	}

	public static void Delete(IZillionAgent agent, String database_name, String object_sign, String instance_name) throws Exception {
		JSONObject Criteria = new JSONObject();
		Criteria.put("object_sign", object_sign);
		Criteria.put("instance_name", instance_name);
		// Removes the key pair's rows from all four tables, one call per table.
		QueryUtil.delete(agent, database_name, "ci_instance", Criteria);
		QueryUtil.delete(agent, database_name, "ci_instanceinput", Criteria);
		QueryUtil.delete(agent, database_name, "ci_instanceoutput", Criteria);
		QueryUtil.delete(agent, database_name, "ci_status", Criteria);
	}

	// 实例化
	public static void Insert(IZillionAgent agent, String database_name, Entity_ci_instance instance) throws Exception {
		for (Entity_ci_instanceinput input : instance.getInputs()) {
			input.setObject_sign(instance.getObject_sign());
			input.setInstance_name(instance.getInstance_name());
		}
		
		JSONArray InsertObjects = new JSONArray();
		for (Entity_ci_instanceinput input : instance.getInputs()) {
			JSONObject json = (JSONObject) FastJsonUtil.To_JSON(input);
			InsertObjects.add(json);
		}
		QueryUtil.batch_insert(agent, database_name, "ci_instanceinput", InsertObjects); // 对象名添加至表单
		
		
		for (Entity_ci_instanceoutput input : instance.getOutputs()) {
			input.setObject_sign(instance.getObject_sign());
			input.setInstance_name(instance.getInstance_name());
		}
		
		InsertObjects = new JSONArray();
		for (Entity_ci_instanceoutput input : instance.getOutputs()) {
			JSONObject json = (JSONObject) FastJsonUtil.To_JSON(input);
			InsertObjects.add(json);
		}
		QueryUtil.batch_insert(agent, database_name, "ci_instanceoutput", InsertObjects); // 对象名添加至表单
		
		JSONObject InsertObject = new JSONObject();
		InsertObject.put("object_sign", instance.getObject_sign());
		InsertObject.put("instance_name", instance.getInstance_name());
		// Only these four fields of the instance go into ci_instance; inputs and outputs live in
		// their own tables.
		InsertObject.put("flag_valid", instance.getFlag_valid());
		InsertObject.put("compute_interval_seconds", instance.getCompute_interval_seconds());

		QueryUtil.insert(agent, database_name, "ci_instance", InsertObject); // 对象名添加至表单
	}

	// 插入实例状态
	public static void Insert_status(IZillionAgent agent, String database_name, Entity_ci_instance instance, String status_request)
			throws Exception {
		JSONObject InsertObject = new JSONObject();
		InsertObject.put("object_sign", instance.getObject_sign());
		InsertObject.put("instance_name", instance.getInstance_name());
		InsertObject.put("status_request", status_request);

		QueryUtil.insert(agent, database_name, "ci_status", InsertObject); // 任务状态写入表单
	}

	public static void Update_status_current(String agent_name, IZillionAgent agent, String database_name,
			String object_sign, String instance_name, String status_current) throws Exception {
		 // A new formatter is built on every call, so no SimpleDateFormat is shared between
		 // threads.
		 SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

		JSONObject Criteria = new JSONObject();
		Criteria.put("object_sign", object_sign);
		Criteria.put("instance_name", instance_name);
		JSONObject Set = new JSONObject();
		Set.put("status_current", status_current);
		Set.put("operate_time", sdf.format(new Date()));
		// Records which agent and which thread made the change, for example "agentA worker-1".
		Set.put("operate_owner", agent_name + " " + Thread.currentThread().getName());
		QueryUtil.update(agent, database_name, "ci_status", Criteria, Set);
	}

	/**
	 * Overwrites compute_round on the matching ci_status row.
	 */
	public static void Update_compute_round(IZillionAgent agent, String database_name, String object_sign,
			String instance_name, long compute_round) throws Exception {
		JSONObject Criteria = new JSONObject();
		Criteria.put("object_sign", object_sign);
		Criteria.put("instance_name", instance_name);
		JSONObject Set = new JSONObject();
		Set.put("compute_round", compute_round);
		QueryUtil.update(agent, database_name, "ci_status", Criteria, Set);
	}

}
