/*
 * Carries one raw reading from original_present, original_month or original_day: building, meter
 * and function id, receive time and value, plus the gaopin flag.
 */
package com.brinolix.util.compute_engine.entity;

import java.util.Date;

/**
 * 原始数据（original_present、original_month、original_day）
 */
public class Entity_originaldata {

	public String building;//楼宇
	public String meter;//表具
	/**
	 * Only original_present defines a gaopin column, and its key is building, meter and funcid
	 * alone, so it holds one reading per point while the month and day tables add receivetime to
	 * the key.
	 */
	public long funcid;//功能ID
	public Date receivetime;//接收时间
	public Double data;//数值
	public Boolean gaopin;//是否高频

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
	public Date getReceivetime() {
		return receivetime;
	}
	public void setReceivetime(Date receivetime) {
		this.receivetime = receivetime;
	}
	public Double getData() {
		return data;
	}
	public void setData(Double data) {
		this.data = data;
	}
	public Boolean getGaopin() {
		return gaopin;
	}
	public void setGaopin(Boolean gaopin) {
		this.gaopin = gaopin;
	}

}
