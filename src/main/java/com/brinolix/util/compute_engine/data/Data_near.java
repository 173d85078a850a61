/*
 * Carries one timestamped numeric reading identified by building, meter and function id, with a
 * time-period label and a long flag kept beside the value. Every field is public and also mirrored
 * by a plain getter and setter, so both access paths see the same state. Nothing is validated, and
 * a new instance holds null strings and date with zero for funcid, flag and value.
 */
package com.brinolix.util.compute_engine.data;

import java.util.Date;

public class Data_near {
	public String building;//楼宇ID
	public String meter;//表具ID
	public long funcid;//功能ID
	public String time_period;//时间周期，如三日、十分钟等
	public Date data_time;//数据时间
	public long data_flag;//数据标记
	public double data_value;//数据值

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
	public String getTime_period() {
		return time_period;
	}
	public void setTime_period(String time_period) {
		this.time_period = time_period;
	}
	public Date getData_time() {
		return data_time;
	}
	public void setData_time(Date data_time) {
		this.data_time = data_time;
	}
	public long getData_flag() {
		return data_flag;
	}
	public void setData_flag(long data_flag) {
		this.data_flag = data_flag;
	}
	public double getData_value() {
		return data_value;
	}
	public void setData_value(double data_value) {
		this.data_value = data_value;
	}

}
