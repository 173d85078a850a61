package com.brinolix.util.compute_engine.util;

import java.util.Date;

/**
 * 数据丢失率
 */
public class DoubleTimeObject_loss_rate {
	public Date operate_time;//周期开始时间
	public long valid_count;//有效数据个数
	public long valid_minutes;//有效分钟数
	/**
	 * Primitive fields read 0 until set.
	 */
	public double valid_rate;//有效比例
}
