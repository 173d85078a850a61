/*
 * Plain holder that pairs a timestamp with a nullable value; the other result records extend it.
 */
package com.brinolix.util.compute_engine.util;

import java.util.Date;

/**
 * 时间点与数值
 */
public class DoubleTimeObject {
	public Date data_time;//数据时间
	public Double data_value;//数值，可为空

	public DoubleTimeObject() {
	}

	public DoubleTimeObject(Date data_time, Double data_value) {
		this.data_time = data_time;
		this.data_value = data_value;
	}
}
