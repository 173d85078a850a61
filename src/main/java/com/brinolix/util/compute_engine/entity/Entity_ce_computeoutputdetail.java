/*
 * Holds extra per-output data for one compute round of an object and instance: the parameter name,
 * the data-time interval its value is valid for, and when the row was last updated. It is a plain
 * holder with public fields and accessors, and no check relates the valid interval to the round or
 * to operate_time_to.
 */
package com.brinolix.util.compute_engine.entity;

import java.util.Date;

/**
 * 计算结果其他参数实体类
 */
public class Entity_ce_computeoutputdetail {
	public String object_sign;//OID
	public String instance_name;//实例名
	public long compute_round;//计算轮数
	public String output_sign;//参数名
	public Date valid_time_from;//有效时间左端点
	public Date valid_time_to;//有效时间右端点
	/**
	 * Only the end of the operation is stored here, with no matching start time, unlike the
	 * compute log, which keeps both.
	 */
	public Date operate_time_to;//最后更新时间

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
	public String getOutput_sign() {
		return output_sign;
	}
	public void setOutput_sign(String output_sign) {
		this.output_sign = output_sign;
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
	public Date getOperate_time_to() {
		return operate_time_to;
	}
	public void setOperate_time_to(Date operate_time_to) {
		this.operate_time_to = operate_time_to;
	}

}
