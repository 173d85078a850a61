/*
 * Extends the time-value pair with a numeric data flag.
 */
package com.brinolix.util.compute_engine.util;

/**
 * 补齐后的表数据，带数据标志
 */
public class DoubleTimeObject_fjd_near extends DoubleTimeObject {
	public long data_flag;//数据标志
}
