/*
 * Loads, stores and removes CoreInstance records through an IZillionAgent, using three tables
 * joined on object_sign plus instance_name: ci_instance for the instances, and ci_instanceinput
 * and ci_instanceoutput for their inputs and outputs. Initialize must be called first, because
 * every other method uses the agent and database name it stores. GetList reads the instance table
 * and then attaches each input row and output row to its matching instance. Insert writes the same
 * three tables in the same order, and Delete removes rows from all three by key. Dates are kept as
 * yyyyMMddHHmmss strings, and dao_key and custom_paramsMap are kept as JSON text.
 */
package com.brinolix.util.compute_engine.ci;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brinolix.util.compute_engine.core.CoreInput;
import com.brinolix.util.compute_engine.core.CoreInstance;
import com.brinolix.util.compute_engine.core.CoreOutput;
import com.brinolix.util.compute_engine.util.QueryUtil;
import com.zillion.database.agent.IZillionAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Dao_ci
{
	/**
	 * Both fields are set only by Initialize and stay null until it is called.
	 */
	IZillionAgent agent;
	String database_name;
	
	public void Initialize(IZillionAgent agent,String database_name)
	{
		this.agent=agent;
		this.database_name=database_name;
	}
	
	@SuppressWarnings("deprecation")
	public List<CoreInstance> GetList() throws Exception
	{
		// The pattern runs year through second with no separators, and GetList parses time_begin
		// and time_end with it.
		SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMddHHmmss");

		List<CoreInstance> result=new ArrayList<CoreInstance>();

		JSONObject Criteria;
		JSONArray resultContent;
		//CoreInstance
		Criteria = new JSONObject();
		// Instances must be loaded first, because the input and output rows below are matched
		// against this list.
		resultContent = QueryUtil.select(agent, this.database_name, "ci_instance", Criteria);
		for (int ii=0;ii<resultContent.size();ii++)
		{
			JSONObject jsonItem = (JSONObject) resultContent.get(ii);
			
			CoreInstance data=new CoreInstance();
			data.object_sign=(String)jsonItem.get("object_sign");
			data.instance_name=(String)jsonItem.get("instance_name");
			result.add(data);
		}
		//CoreInput
		Criteria = new JSONObject();
		resultContent = QueryUtil.select(agent, this.database_name, "ci_instanceinput", Criteria);
		for (int ii=0;ii<resultContent.size();ii++)
		{
			JSONObject jsonItem = (JSONObject) resultContent.get(ii);
			
			String object_sign=(String)jsonItem.get("object_sign");
			String instance_name=(String)jsonItem.get("instance_name");
			CoreInstance data=null;
			// Each row scans the whole instance list, so the cost grows with rows times instances.
			// If keys repeat, the first matching instance wins.
			for (CoreInstance instance:result)
			{
				if ((instance.object_sign.equals(object_sign))&&(instance.instance_name.equals(instance_name)))
				{
					data=instance;
					break;
				}
			}
			// Input rows with no matching instance are silently dropped.
			if (data!=null)
			{
				CoreInput input=new CoreInput();
				input.input_sign=(String)jsonItem.get("input_sign");
				input.time_period=(String)jsonItem.get("time_period");
				input.data_class=(String)jsonItem.get("data_class");
				
				input.dao_type=(String)jsonItem.get("dao_type");
				// dao_key is stored as JSON text and parsed back into a JSONObject.
				input.dao_key=(JSONObject)JSON.parse((String)jsonItem.get("dao_key"));
				
				input.source_object_sign=(String)jsonItem.get("source_object_sign");
				input.source_instance_name=(String)jsonItem.get("source_instance_name");
				input.source_output_sign=(String)jsonItem.get("source_output_sign");

				data.inputList.add(input);
			}
		}
		//CoreOutput
		Criteria = new JSONObject();
		resultContent = QueryUtil.select(agent, this.database_name, "ci_instanceoutput", Criteria);
		for (int ii=0;ii<resultContent.size();ii++)
		{
			JSONObject jsonItem = (JSONObject) resultContent.get(ii);
			
			String object_sign=(String)jsonItem.get("object_sign");
			String instance_name=(String)jsonItem.get("instance_name");
			CoreInstance data=null;
			for (CoreInstance instance:result)
			{
				if ((instance.object_sign.equals(object_sign))&&(instance.instance_name.equals(instance_name)))
				{
					data=instance;
					break;
				}
			}
			if (data!=null)
			{
				CoreOutput output=new CoreOutput();
				output.output_sign=(String)jsonItem.get("output_sign");
				// Both time columns must be strings in the yyyyMMddHHmmss form; anything else
				// makes sdf.parse throw ParseException.
				output.time_begin=sdf.parse((String)jsonItem.get("time_begin"));
				output.time_end=sdf.parse((String)jsonItem.get("time_end"));
				output.data_class=(String)jsonItem.get("data_class");
				
				output.dao_type=(String)jsonItem.get("dao_type");
				output.dao_key=(JSONObject)JSON.parse((String)jsonItem.get("dao_key"));
				
				// These columns are cast straight to Boolean, so they must come back as Boolean or
				// null.
				output.need_all_var_data=(Boolean)jsonItem.get("need_all_var_data");
				output.time_period_intialized=(Boolean)jsonItem.get("time_period_intialized");
				output.time_period=(String)jsonItem.get("time_period");
				
				output.mode=(String)jsonItem.get("mode");
				// The optional columns are set only when the key is present and the value is
				// non-null, so otherwise the fields keep CoreOutput's starting values.
				if (jsonItem.containsKey("expression"))
				{
					Object itemObject=jsonItem.get("expression");
					if (itemObject!=null)
					{
						output.expression=(String)itemObject;
					}
				}
				if (jsonItem.containsKey("custom_function_name"))
				{
					Object itemObject=jsonItem.get("custom_function_name");
					if (itemObject!=null)
					{
						output.custom_function_name=(String)itemObject;
					}
				}
				if (jsonItem.containsKey("custom_paramsMap"))
				{
					Object itemObject=jsonItem.get("custom_paramsMap");
					if (itemObject!=null)
					{
						output.custom_paramsMap=new HashMap<String,String>();
						// The column holds a JSON object as text, and each value is cast to
						// String.
						JSONObject jsonColumn=(JSONObject)JSON.parse((String)itemObject);
						for (String key:jsonColumn.keySet())
						{
							output.custom_paramsMap.put(key, (String)jsonColumn.get(key));
						}
					}
				}
				data.outputList.add(output);
			}
		}
		return result;
	}
	
	@SuppressWarnings("deprecation")
	public void Insert(CoreInstance instance) throws Exception
	{
		SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMddHHmmss");
		
		JSONObject InsertObject=new JSONObject();
		InsertObject.put("object_sign", instance.object_sign);
		InsertObject.put("instance_name", instance.instance_name);
		// The instance row is written before its input and output rows.
		QueryUtil.insert(agent, this.database_name, "ci_instance", InsertObject);

		JSONArray InsertObjects;
		//CoreInput
		InsertObjects=new JSONArray();
		for (CoreInput data:instance.inputList)
		{
			JSONObject InsertObject1 = new JSONObject();
			
			InsertObject1.put("object_sign", instance.object_sign);
			InsertObject1.put("instance_name", instance.instance_name);
			
			InsertObject1.put("input_sign", data.input_sign);
			InsertObject1.put("time_period", data.time_period);
			InsertObject1.put("data_class", data.data_class);
			
			InsertObject1.put("dao_type", data.dao_type);
			// dao_key is serialized with toJSONString, which matches the JSON.parse in GetList.
			InsertObject1.put("dao_key", data.dao_key.toJSONString());
			
			InsertObject1.put("source_object_sign", data.source_object_sign);
			InsertObject1.put("source_instance_name", data.source_instance_name);
			InsertObject1.put("source_output_sign", data.source_output_sign);

			InsertObjects.add(InsertObject1);
		}
		// All input rows go to the database in a single batch call.
		QueryUtil.batch_insert(agent, this.database_name, "ci_instanceinput", InsertObjects);
		//CoreOutput
		InsertObjects=new JSONArray();
		for (CoreOutput data:instance.outputList)
		{
			JSONObject InsertObject1 = new JSONObject();
			
			InsertObject1.put("object_sign", instance.object_sign);
			InsertObject1.put("instance_name", instance.instance_name);
			
			InsertObject1.put("output_sign", data.output_sign);
			// Dates are formatted with the same pattern GetList parses, so a round trip keeps only
			// whole seconds.
			InsertObject1.put("time_begin", sdf.format(data.time_begin));
			InsertObject1.put("time_end", sdf.format(data.time_end));
			InsertObject1.put("data_class", data.data_class);
			
			InsertObject1.put("dao_type", data.dao_type);
			InsertObject1.put("dao_key", data.dao_key.toJSONString());
			
			InsertObject1.put("need_all_var_data", data.need_all_var_data);
			InsertObject1.put("time_period_intialized", data.time_period_intialized);
			InsertObject1.put("time_period", data.time_period);
			
			InsertObject1.put("mode", data.mode);
			// A null expression or function name is left out of the row rather than written as
			// null, and GetList treats a missing key and a null value the same way.
			if (data.expression!=null)
			{
				InsertObject1.put("expression", data.expression);
			}
			if (data.custom_function_name!=null)
			{
				InsertObject1.put("custom_function_name", data.custom_function_name);
			}
			// custom_paramsMap is written as JSON object text only when it has at least one entry.
			if (data.custom_paramsMap.size()>0)
			{
				JSONObject jsonColumn=new JSONObject();
				for (String key:data.custom_paramsMap.keySet())
				{
					jsonColumn.put(key, data.custom_paramsMap.get(key));
				}
				InsertObject1.put("custom_paramsMap", jsonColumn.toJSONString());
			}

			
			InsertObjects.add(InsertObject1);
		}
		QueryUtil.batch_insert(agent, this.database_name, "ci_instanceoutput", InsertObjects);
	}
	
	public void Delete(String object_sign,String instance_name) throws Exception
	{
		JSONObject Criteria = new JSONObject();
		Criteria.put("object_sign", object_sign);
		Criteria.put("instance_name", instance_name);
		// The same key criteria are used on all three tables, in separate calls, so an exception
		// in one leaves the later tables unchanged.
		QueryUtil.delete(agent, this.database_name, "ci_instance", Criteria);
		QueryUtil.delete(agent, this.database_name, "ci_instanceinput", Criteria);
		QueryUtil.delete(agent, this.database_name, "ci_instanceoutput", Criteria);
	}
}
