/*
 * Wraps an array of compute instance definitions so that a whole set can be parsed from one JSON
 * text or bound by JAXB as a single root element.
 */
package com.brinolix.util.compute_engine.entity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import javax.xml.bind.annotation.XmlRootElement;

import org.zillion.util.json.FastJsonUtil;

/**
 * 编程引擎索引实体类
 */
@XmlRootElement(name="Entity_ci_instances")  
public class Entity_ci_instances {
	Entity_ci_instance[] instances;

	public Entity_ci_instances() {}

	/**
	 * A parse or cast failure is printed and swallowed and may leave instances null, so check it
	 * before iterating.
	 */
	public Entity_ci_instances(String jsonText) {
		try {
			JSONObject json = (JSONObject) JSON.parse(jsonText);
			FastJsonUtil.Set_JavaObject(json, this);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public Entity_ci_instance[] getInstances() {
		return instances;
	}

	public void setInstances(Entity_ci_instance[] instances) {
		this.instances = instances;
	}
}
