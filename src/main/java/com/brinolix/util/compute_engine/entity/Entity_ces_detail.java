package com.brinolix.util.compute_engine.entity;

import java.util.Date;

/**
 * A lighter view of ce_computeoutputdetail with public fields and no accessors.
 */
public class Entity_ces_detail {
	public long compute_round;// 轮数 ce_computeoutputdetail中存在
	public String output_sign; // 参数名 ，ce_computeoutputdetail中存在
	public Date valid_time_from; // compute_time - signal_duration
	public Date valid_time_to;
}
