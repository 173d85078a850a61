package com.brinolix.util.compute_engine.util;

import java.util.Date;

/**
 * 状态量在周期内各状态所占比例
 */
public class DoubleTimeObject_rate {
	public Date data_time;//周期开始时间
	public Long data_flag;//数据标志
	public Double status_value;//状态值
	/**
	 * Boxed fields may stay null.
	 */
	public Double status_ratio;//所占比例
}
