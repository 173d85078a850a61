/*
 * Records, for one compute round of a receiving object and instance, which input field was used
 * and the left and right data times of the interval taken for it. The class is a plain holder with
 * public fields and accessors and applies no checks.
 */
package com.brinolix.util.compute_engine.entity;

import java.util.Date;

public class Entity_ce_computeinputdetail {
	public String object_sign;//被输入者的OID
	public String instance_name;//被输入者实例名
	public long compute_round;//被输入者的计算轮数
	public String input_sign;//被输入数据的对应字段
	/**
	 * Neither endpoint is checked against the other, so an interval whose from lies after its to
	 * is stored as given.
	 */
	public Date valid_time_from;//所取的有效时间区间的左侧数据时间
	public Date valid_time_to;//所取的有效时间区间的右侧数据时间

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
	public String getInput_sign() {
		return input_sign;
	}
	public void setInput_sign(String input_sign) {
		this.input_sign = input_sign;
	}
	public Date getValid_time_from() {
		return valid_time_from;
	}
	public void setValid_time_from(Date valid_time_from) {
		this.valid_time_from = valid_time_from;
	}
	public Date getValid_time_to() {
		return valid_time_to;
	}
	public void setValid_time_to(Date valid_time_to) {
		this.valid_time_to = valid_time_to;
	}

}
