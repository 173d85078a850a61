/*
 * Describes one measuring point from dy_pointlist or dy_reportpointlist, keyed in both tables by
 * building, meter and funcid, with its data type and collect cycle.
 */
package com.brinolix.util.compute_engine.entity;

/**
 * 测点（dy_pointlist、dy_reportpointlist）
 */
public class Entity_point {

	public String building;//楼宇
	public String meter;//表具
	public long funcid;//功能ID
	public String data_type;//数据类型 Acc、InAc、Inst……
	public String collect_cycle;//采集周期
	/**
	 * Neither table has a point_class column, so this value exists only in memory and tells which
	 * source the point came from.
	 */
	public String point_class;//数据来源 ori、fjd_near、report，由程序写入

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
	public long getFuncid() {
		return funcid;
	}
	public void setFuncid(long funcid) {
		this.funcid = funcid;
	}
	public String getData_type() {
		return data_type;
	}
	public void setData_type(String data_type) {
		this.data_type = data_type;
	}
	public String getCollect_cycle() {
		return collect_cycle;
	}
	public void setCollect_cycle(String collect_cycle) {
		this.collect_cycle = collect_cycle;
	}
	public String getPoint_class() {
		return point_class;
	}
	public void setPoint_class(String point_class) {
		this.point_class = point_class;
	}

}
