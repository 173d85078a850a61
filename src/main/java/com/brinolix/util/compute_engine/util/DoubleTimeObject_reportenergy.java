package com.brinolix.util.compute_engine.util;

import java.util.Date;

/**
 * 上报的时段能耗
 */
public class DoubleTimeObject_reportenergy {
	/**
	 * This is a span with two ends, not one grid time as in DoubleTimeObject.
	 */
	public Date time_from;//开始时间
	public Date time_to;//结束时间
	public Double data;//能耗
}
