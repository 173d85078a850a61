/*
 * Keeps the per-building compute schedule: the next compute time and the first compute time, keyed
 * by the building id. It is a plain holder whose accessors do no checks.
 */
package com.brinolix.util.compute_engine.entity;

import java.util.Date;

/**
 * 计算进行时间实体类
 */
public class Entity_fjd_0_buildingcomputetime {
	public String building;//楼宇（floor_id）
	public Date compute_time;//下一计算时间。若想计算此时间点之前的数据，需本时间点之后有数据
	/**
	 * The whole-day rule in the note beside this field is not enforced, so a Date that carries a
	 * time of day is stored as given.
	 */
	public Date first_compute_time;//进行计算的时间点，应填写为一次计算之后，面积成本和人员成本计算之前；单位为年/月/日/0时/0分/0秒

	public String getBuilding() {
		return building;
	}
	public void setBuilding(String building) {
		this.building = building;
	}
	public Date getCompute_time() {
		return compute_time;
	}
	public void setCompute_time(Date compute_time) {
		this.compute_time = compute_time;
	}
	public Date getFirst_compute_time() {
		return first_compute_time;
	}
	public void setFirst_compute_time(Date first_compute_time) {
		this.first_compute_time = first_compute_time;
	}

}
