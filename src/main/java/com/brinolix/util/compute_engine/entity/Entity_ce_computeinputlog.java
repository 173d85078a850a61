/*
 * Links one compute round of a receiving object and instance to the source object and instance
 * that fed it. It is a plain holder with public fields and accessors, and nothing ties the source
 * names to the receiving ones.
 */
package com.brinolix.util.compute_engine.entity;

public class Entity_ce_computeinputlog {
	public String object_sign;//被输入者的OID
	public String instance_name;//被输入者实例名
	public long compute_round;//被输入者的计算轮数
	public String source_object_sign;//输入给被输入者的OID
	public String source_instance_name;//输入给被输入者的实例名
	/**
	 * Unlike the long compute_round above, the source rounds are held as a String, so any format
	 * or list inside it belongs to the code that writes and reads it; no parsing or range check
	 * happens here.
	 */
	public String compute_rounds;//输入给被输入者的计算轮数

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
	public long getCompute_round() {
		return compute_round;
	}
	public void setCompute_round(long compute_round) {
		this.compute_round = compute_round;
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
	public String getCompute_rounds() {
		return compute_rounds;
	}
	public void setCompute_rounds(String compute_rounds) {
		this.compute_rounds = compute_rounds;
	}

}
