/*
 * Turns a stored instance entity into a CoreInstance by copying its identity and converting each
 * input and output entity field by field. Dao keys and custom parameters are parsed from JSON
 * text, and output begin and end times from yyyyMMddHHmmss strings. Inputs and outputs keep the
 * entity order; BuildNetwork later links and reorders them.
 */
package com.brinolix.util.compute_engine.core;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brinolix.util.compute_engine.entity.Entity_ci_instance;
import com.brinolix.util.compute_engine.entity.Entity_ci_instanceinput;
import com.brinolix.util.compute_engine.entity.Entity_ci_instanceoutput;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 仪器
 * 
 */
public class CoreInstance {
	public String object_sign;
	public String instance_name;
	
	public List<CoreInput> inputList = new ArrayList<>();
	public List<CoreOutput> outputList = new ArrayList<>();
	
	/**
	 * 由实例实体转换为仪器
	 * @param instance
	 * @return
	 */
	public static CoreInstance Convert(Entity_ci_instance instance){
		CoreInstance result = new CoreInstance();
		
		// A bad date string stops the conversion with an error to the caller.
		try {
			result.object_sign = instance.getObject_sign();
			result.instance_name = instance.getInstance_name();
			
			for(Entity_ci_instanceinput instanceinput : instance.getInputs()){
				CoreInput input = Convert_input(instanceinput);
				result.inputList.add(input);
			}
			
			for(Entity_ci_instanceoutput instanceoutput : instance.getOutputs()){
				CoreOutput output = Convert_output(instanceoutput);
				result.outputList.add(output);
			}
		} catch (ParseException e) {
			// Wrapping the ParseException as unchecked lets Convert declare no exceptions.
			throw new RuntimeException(e);
		}
		
		return result;
	}
	
	/**
	 * 核心输入
	 * @param instanceinput
	 * @return
	 */
	public static CoreInput Convert_input(Entity_ci_instanceinput instanceinput){
		// successorList stays null until BuildNetwork sets it.
		CoreInput input = new CoreInput();
		input.input_sign = instanceinput.getInput_sign();
		input.time_period = instanceinput.getTime_period();
		input.data_class = instanceinput.getData_class();
		input.dao_type = instanceinput.getDao_type();
		// The dao key text must parse to a JSON object, or the cast fails.
		input.dao_key = (JSONObject) JSON.parse(instanceinput.getDao_key());
		input.source_object_sign = instanceinput.getSource_object_sign();
		input.source_instance_name = instanceinput.getSource_instance_name();
		input.source_output_sign = instanceinput.getSource_output_sign();
		
		return input;
	}
	
	/**
	 * 核心输出
	 * @param instanceoutput
	 * @return
	 */
	public static CoreOutput Convert_output(Entity_ci_instanceoutput instanceoutput)throws ParseException{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		
		CoreOutput output = new CoreOutput();
		output.output_sign = instanceoutput.getOutput_sign();
		// Both times must match yyyyMMddHHmmss, or the parse throws ParseException.
		output.time_begin = sdf.parse(instanceoutput.getTime_begin());
		output.time_end = sdf.parse(instanceoutput.getTime_end());
		output.data_class = instanceoutput.getData_class();
		output.dao_type = instanceoutput.getDao_type();
		output.dao_key = (JSONObject) JSON.parse(instanceoutput.getDao_key());
		output.need_all_var_data = instanceoutput.getNeed_all_var_data();
		output.time_period_intialized = instanceoutput.getTime_period_intialized();
		output.time_period = instanceoutput.getTime_period();
		output.mode = instanceoutput.getMode();
		output.expression = instanceoutput.getExpression();
		output.custom_function_name = instanceoutput.getCustom_function_name();
		
		// Each custom parameter value must be a JSON string; a numeric value fails the String
		// cast.
		if(instanceoutput.getCustom_paramsMap() != null){
			JSONObject itemJSON = (JSONObject) JSON.parse(instanceoutput.getCustom_paramsMap());
			for(String key : itemJSON.keySet()){
				output.custom_paramsMap.put(key, (String)itemJSON.get(key));
			}
		}
		
		output.otherMap = instanceoutput.getOtherMap();
		
		return output;
	}
}
