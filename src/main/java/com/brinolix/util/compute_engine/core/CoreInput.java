package com.brinolix.util.compute_engine.core;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * 仪器输入点
 * 
 */
public class CoreInput {
	/**
	 * 仪器内输入点标识
	 */
	public String input_sign;
	/**
	 * 数据周期
	 */
	public String time_period;
	/**
	 * 数据类别
	 */
	public String data_class;
	/**
	 * dao类型
	 */
	public String dao_type;
	/**
	 * dao中key
	 */
	public JSONObject dao_key;
	/**
	 * 资源标识（数据来源）
	 */
	public String source_object_sign;
	/**
	 * 实例标识（数据来源）
	 */
	public String source_instance_name;
	/**
	 * 输出标识（数据来源）
	 */
	public String source_output_sign;
	
	/**
	 * 数据类型
	 */
	public String data_type;
	
	/**
	 * 后继节点集合
	 */
	public List<CoreOutput> successorList;
}
