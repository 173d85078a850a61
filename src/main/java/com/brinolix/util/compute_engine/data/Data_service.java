/*
 * Carries one timestamped numeric value identified by building, meter and function id plus a
 * time-period label. It matches Data_near field for field except that it has no data_flag. The
 * public fields and trivial accessors check nothing, so a new instance has null strings and date
 * and zeros for funcid and data_value.
 */
package com.brinolix.util.compute_engine.data;

import java.util.Date;

public class Data_service {
	public String building;//大楼ID
	public String meter;//表具ID
	public long funcid;//功能ID
	public String time_period;//时间周期，如三日十分钟
	public Date data_time;//数据时间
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
	public double getData_value() {
		return data_value;
	}
	public void setData_value(double data_value) {
		this.data_value = data_value;
	}

}
