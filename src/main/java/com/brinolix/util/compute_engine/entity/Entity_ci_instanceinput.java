/*
 * Defines one input parameter of a compute instance: which parameter it is, its time period and
 * data class, and where its data is stored. dao_type names the store and dao_key is the index
 * inside it. It is created empty or from JSON text and bound by JAXB through its accessors, and
 * the three source fields are carried along unchanged.
 */
package com.brinolix.util.compute_engine.entity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import javax.xml.bind.annotation.XmlRootElement;

import org.zillion.util.json.FastJsonUtil;

/**
 * 编程引擎设定的各个参数的输入实体类
 */
@XmlRootElement(name = "Entity_ci_instanceinput")
public class Entity_ci_instanceinput {
	String object_sign;// OID
	String instance_name;// 实例名，此处为编程引擎文件名
	String input_sign;// 参数标识
	String time_period;// 时间周期
	String data_class;// 数据类型
	String dao_type;// 数据存储位置：ce_input——temp数据，dp_service——服务数据，dp_instant——近期计算结果数据
	/**
	 * The expected key depends on dao_type, but nothing here checks that the two agree or that
	 * dao_key is empty for ce_input.
	 */
	String dao_key;// 存储表索引：dp_service为功能ID，dp_instant为表具ID，ce_input为空字符串
	String source_object_sign;// 旧值预留
	String source_instance_name;// 旧值预留
	String source_output_sign;// 旧值预留

	public Entity_ci_instanceinput() {}

	/**
	 * Builds from JSON the same way as the other ci entities: the parsed value is cast to
	 * JSONObject and handed with this instance to FastJsonUtil.Set_JavaObject. Any failure is
	 * printed and swallowed, so a bad string yields an instance whose fields may still be null
	 * instead of an exception.
	 */
	public Entity_ci_instanceinput(String jsonText) {
		try {
			JSONObject json = (JSONObject) JSON.parse(jsonText);
			FastJsonUtil.Set_JavaObject(json, this);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public String getObject_sign() {
		return object_sign;
	}

	public void setObject_sign(String object_sign) {
		this.object_sign = object_sign;
	}

	public String getInstance_name() {
		return instance_name;
	}

	public void setInstance_name(String instance_name) {
		this.instance_name = instance_name;
	}

	public String getInput_sign() {
		return input_sign;
	}

	public void setInput_sign(String input_sign) {
		this.input_sign = input_sign;
	}

	public String getTime_period() {
		return time_period;
	}

	public void setTime_period(String time_period) {
		this.time_period = time_period;
	}

	public String getData_class() {
		return data_class;
	}

	public void setData_class(String data_class) {
		this.data_class = data_class;
	}

	public String getDao_type() {
		return dao_type;
	}

	public void setDao_type(String dao_type) {
		this.dao_type = dao_type;
	}

	public String getDao_key() {
		return dao_key;
	}

	public void setDao_key(String dao_key) {
		this.dao_key = dao_key;
	}

	public String getSource_object_sign() {
		return source_object_sign;
	}

	public void setSource_object_sign(String source_object_sign) {
		this.source_object_sign = source_object_sign;
	}

	public String getSource_instance_name() {
		return source_instance_name;
	}

	public void setSource_instance_name(String source_instance_name) {
		this.source_instance_name = source_instance_name;
	}

	public String getSource_output_sign() {
		return source_output_sign;
	}

	public void setSource_output_sign(String source_output_sign) {
		this.source_output_sign = source_output_sign;
	}
}
