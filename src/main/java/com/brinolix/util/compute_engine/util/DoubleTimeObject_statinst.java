package com.brinolix.util.compute_engine.util;

import java.util.Date;

/**
 * 瞬时量统计：个数、平均、最大、最小
 */
public class DoubleTimeObject_statinst {
	public Date data_time;//周期开始时间
	public Long data_flag;//数据标志
	public Long data_count;//个数
	public Double data_avg;//平均值
	public Double data_max;//最大值
	/**
	 * Held as text, not Date; tests compare it with the formatted string.
	 */
	public String time_max;//最大值时间 yyyyMMddHHmmss
	public Double data_min;//最小值
	public String time_min;//最小值时间 yyyyMMddHHmmss
}
