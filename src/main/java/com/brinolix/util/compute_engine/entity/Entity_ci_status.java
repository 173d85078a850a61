/*
 * Holds the status of one compute instance: the state requested for it, the state it is in now,
 * its compute round, and who last operated on it and when. It is created empty or from JSON text
 * and bound by JAXB through its accessors. Nothing here moves status_current toward
 * status_request; the class only carries both values.
 */
package com.brinolix.util.compute_engine.entity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import javax.xml.bind.annotation.XmlRootElement;

import org.zillion.util.json.FastJsonUtil;

/**
 * 编程引擎状态实体类
 */
@XmlRootElement(name="Entity_ci_status")  
public class Entity_ci_status {
	String object_sign;// OID
	String instance_name;// 实例名，此处为编程引擎文件名
	String status_request;// 请求状态
	String status_current;// 当前状态
	/**
	 * This field is a boxed Long, so an unset round is null rather than 0.
	 */
	Long compute_round;// 计算轮次
	/**
	 * The operation time is kept as a String rather than a Date, so no format is enforced here.
	 */
	String operate_time;// 操作时间
	String operate_owner;// 操作拥有者

	public Entity_ci_status() {}

	/**
	 * Parse errors and non-object JSON values are printed and swallowed, so a bad string gives an
	 * instance with null fields rather than an exception.
	 */
	public Entity_ci_status(String jsonText) {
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

	public String getStatus_request() {
		return status_request;
	}

	public void setStatus_request(String status_request) {
		this.status_request = status_request;
	}

	public String getStatus_current() {
		return status_current;
	}

	public void setStatus_current(String status_current) {
		this.status_current = status_current;
	}

	public Long getCompute_round() {
		return compute_round;
	}

	public void setCompute_round(Long compute_round) {
		this.compute_round = compute_round;
	}

	public String getOperate_time() {
		return operate_time;
	}

	public void setOperate_time(String operate_time) {
		this.operate_time = operate_time;
	}

	public String getOperate_owner() {
		return operate_owner;
	}

	public void setOperate_owner(String operate_owner) {
		this.operate_owner = operate_owner;
	}

}
