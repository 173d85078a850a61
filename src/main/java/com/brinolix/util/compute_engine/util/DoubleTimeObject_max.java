/*
 * Extends the time-value pair with the time of the maximum.
 */
package com.brinolix.util.compute_engine.util;

import java.util.Date;

/**
 * 周期内最大值及其出现时间
 */
public class DoubleTimeObject_max extends DoubleTimeObject {
	public Date max_time;//最大值时间
}
