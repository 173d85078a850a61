/*
 * Holds one detailed result parameter for a building: the compute round and meter it belongs to, a
 * function id, the data-time interval the value covers, and when the result was recorded.
 * Entity_fjd_1_computedetail extends this class without adding anything, so both share exactly
 * these fields and accessors.
 */
package com.brinolix.util.compute_engine.entity;

import java.util.Date;

/**
 * 计算结果详细参数实体类
 */
public class Entity_fjd_0_computedetail {
	public String building;//楼宇（floor_id）
	/**
	 * compute_round is a primitive long, so an absent round cannot be told apart from round 0.
	 */
	public long compute_round;//参数所属的计算轮数（与for_meter同时存在）
	public String meter;//参数所属的表具（与compute_round同时存在，否则可与for_building同时存在）
	/**
	 * A new instance has funcid 0, not -1, so code that relies on -1 must set it explicitly.
	 */
	public long funcid;//参数所属的功能（此处应传-1）
	public Date valid_time_from;//参数值所对应的有效时间区间的左侧时刻
	public Date valid_time_to;//参数值所对应的有效时间区间的右侧时刻
	public Date operate_time_to;//计算结果记录时刻（数据的记录时刻，而非数据时间）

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
	public String getMeter() {
		return meter;
	}
	public void setMeter(String meter) {
		this.meter = meter;
	}
	public long getFuncid() {
		return funcid;
	}
	public void setFuncid(long funcid) {
		this.funcid = funcid;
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
