/*
 * Logs one compute round for a building: the data-time window it computed over, a text summary of
 * its content, a finished flag, a recompute flag, and the wall-clock start and end of the work.
 * Like the ce compute log, it keeps the data window separate from the operation times. Being a
 * plain holder, it enforces no order between any of the dates it stores.
 */
package com.brinolix.util.compute_engine.entity;

import java.util.Date;

/**
 * 计算日志实体类
 */
public class Entity_fjd_0_computelog {
	public String building;//楼宇OID
	public long compute_round;//计算轮数（计算流水号）
	public Date compute_time_from;//从这个点之后有数据，才有可能进行计算
	public Date compute_time_to;//计算时间点（区间端点）根据这个点取的数据进行计算
	/**
	 * detail_content is a single String, so any list of keys inside it is joined and split by the
	 * code that writes and reads it.
	 */
	public String detail_content;//计算内容（当前对楼宇级结果而言，将费用结果的key都写到这里，所有结果如何插入，还需再商讨一下）
	/**
	 * is_finished and is_recompute are longs that default to 0, and this class defines no values
	 * for them other than that default.
	 */
	public long is_finished;//是否已经计算完成
	public long is_recompute;//我保留的一个字段（应该可以用，如果没找到原来的计算详细日志，就可以根据这个字段）
	public Date operate_time_from;//计算开始时间（计算之前写入）
	public Date operate_time_to;//计算结束时间（计算之后修改）

	public String getBuilding() {
		return building;
	}
	public void setBuilding(String building) {
		this.building = building;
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
	public String getDetail_content() {
		return detail_content;
	}
	public void setDetail_content(String detail_content) {
		this.detail_content = detail_content;
	}
	public long getIs_finished() {
		return is_finished;
	}
	public void setIs_finished(long is_finished) {
		this.is_finished = is_finished;
	}
	public long getIs_recompute() {
		return is_recompute;
	}
	public void setIs_recompute(long is_recompute) {
		this.is_recompute = is_recompute;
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
