package com.brinolix.util.compute_engine.entity;

import java.util.Date;

/**
 * Defaults to 0, meaning not a recompute, unless a caller sets it.
 */
public class Entity_ces_log {
	public long compute_round;// 轮数 ce_computelog中存在
	public Date compute_time_from; // 最后计算位置
	public Date compute_time_to; // 最后计算位置
	public long is_recompute=0; // 是否重新计算
}
