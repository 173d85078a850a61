/*
 * Extends the time-value pair with the old meter's final reading.
 */
package com.brinolix.util.compute_engine.util;

/**
 * 换表记录：data_value 为新表读数
 */
public class DoubleTimeObject_change extends DoubleTimeObject {
	public Double data_old;//旧表最后读数
}
