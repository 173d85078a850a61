/*
 * Describes one configured compute instance: its object and instance names, a validity flag, the
 * seconds between computations, and arrays of its input and output definitions. It is built empty
 * or from JSON text. The fields are package-private, so JAXB binds the class through its public
 * getter and setter pairs. The numeric fields are boxed Long, so unset values read null rather
 * than 0.
 */
package com.brinolix.util.compute_engine.entity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import javax.xml.bind.annotation.XmlRootElement;

import org.zillion.util.json.FastJsonUtil;

/**
 * 编程引擎索引实体类
 */
@XmlRootElement(name="Entity_ci_instance")  
public class Entity_ci_instance {
	String object_sign;// OID
	String instance_name;// 实例名，此处为编程引擎文件名
	Long flag_valid;// 是否有效（0-无效/1-在用）
	Long compute_interval_seconds;// 计算间隔，秒
	Entity_ci_instanceinput[] inputs;// 输入
	Entity_ci_instanceoutput[] outputs;// 输出

	public Entity_ci_instance() {}

	/**
	 * Parses the text with fastjson, casts the result to JSONObject and passes it with this
	 * instance to FastJsonUtil.Set_JavaObject. Any exception, including a ClassCastException when
	 * the text is a JSON array or scalar, is only printed, so this constructor never throws and
	 * may leave fields unset.
	 */
	public Entity_ci_instance(String jsonText) {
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

	public Long getFlag_valid() {
		return flag_valid;
	}

	public void setFlag_valid(Long flag_valid) {
		this.flag_valid = flag_valid;
	}

	public Long getCompute_interval_seconds() {
		return compute_interval_seconds;
	}

	public void setCompute_interval_seconds(Long compute_interval_seconds) {
		this.compute_interval_seconds = compute_interval_seconds;
	}

	public Entity_ci_instanceinput[] getInputs() {
		return inputs;
	}

	public void setInputs(Entity_ci_instanceinput[] inputs) {
		this.inputs = inputs;
	}

	public Entity_ci_instanceoutput[] getOutputs() {
		return outputs;
	}

	public void setOutputs(Entity_ci_instanceoutput[] outputs) {
		this.outputs = outputs;
	}
}
