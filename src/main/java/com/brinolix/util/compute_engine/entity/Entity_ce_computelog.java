/*
 * Describes one compute round of an object and instance in three parts: the data-time window the
 * round works on, whether it finished, and the wall-clock start and end of the work itself. The
 * compute_time pair is about the data being processed, while the operate_time pair is about when
 * processing ran, so the two pairs are not interchangeable. The class only stores these values and
 * enforces no ordering among any of them.
 */
package com.brinolix.util.compute_engine.entity;

import java.util.Date;

/**
 * 计算日志实体类
 */
public class Entity_ce_computelog {
	public String object_sign;//OID
	public String instance_name;//实例名
	public long compute_round;//计算轮数
	public Date compute_time_from;//从这个点之后有数据，才有可能进行计算
	public Date compute_time_to;//计算时间点（区间端点）根据这个点取的数据进行计算
	/**
	 * Kept as a long rather than a boolean, so a new instance reads 0; the meaning of any non-zero
	 * value is settled by the code that sets it.
	 */
	public long is_finished;//是否完成
	public Date operate_time_from;//开始进行计算的时间
	public Date operate_time_to;//结束进行计算的时间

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
	public Date getCompute_time_from() {
		return compute_time_from;
	}
	public void setCompute_time_from(Date compute_time_from) {
		this.compute_time_from = compute_time_from;
	}
	public Date getCompute_time_to() {
		return compute_time_to;
	}
	public void setCompute_time_to(Date compute_time_to) {
		this.compute_time_to = compute_time_to;
	}
	public long getIs_finished() {
		return is_finished;
	}
	public void setIs_finished(long is_finished) {
		this.is_finished = is_finished;
	}
	public Date getOperate_time_from() {
		return operate_time_from;
	}
	public void setOperate_time_from(Date operate_time_from) {
		this.operate_time_from = operate_time_from;
	}
	public Date getOperate_time_to() {
		return operate_time_to;
	}
	public void setOperate_time_to(Date operate_time_to) {
		this.operate_time_to = operate_time_to;
	}

}
