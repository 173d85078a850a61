/*
 * Keeps the per-meter compute position for a building and function: the time of the next data to
 * read and the first compute time.
 */
package com.brinolix.util.compute_engine.entity;

import java.util.Date;

/**
 * 计算进行时间实体类
 */
public class Entity_fjd_0_metercomputetime {

	public String building;//楼宇（floor_id）
	public String meter;//表具（meter）
	/**
	 * Unlike the primitive funcid in the data and detail classes, this one is a boxed Long, so an
	 * unset function id is null and unboxing it throws NullPointerException.
	 */
	public Long funcid;//功能ID
	public Date next_data_time;//下一次计算（取近期数据）的时间点，为已计算的最后一条数据的时间
	public Date first_compute_time;//进行计算的时间点，应填写为一次计算之后，面积成本和人员成本计算之前

	public String getBuilding() {
		return building;
	}
	public void setBuilding(String building) {
		this.building = building;
	}
	public String getMeter() {
		return meter;
	}
	public void setMeter(String meter) {
		this.meter = meter;
	}
	public Long getFuncid() {
		return funcid;
	}
	public void setFuncid(Long funcid) {
		this.funcid = funcid;
	}
	public Date getNext_data_time() {
		return next_data_time;
	}
	public void setNext_data_time(Date next_data_time) {
		this.next_data_time = next_data_time;
	}
	public Date getFirst_compute_time() {
		return first_compute_time;
	}
	public void setFirst_compute_time(Date first_compute_time) {
		this.first_compute_time = first_compute_time;
	}

}
