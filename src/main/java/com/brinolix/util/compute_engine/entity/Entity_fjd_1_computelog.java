/*
 * Carries one row of the fjd_1_computelog table: a building's compute round, the span of fjd_0
 * rounds that round merges, its compute and operate time windows and a finished flag. Each getter
 * and setter only reads or writes the public field of the same name.
 */
package com.brinolix.util.compute_engine.entity;

import java.util.Date;

/**
 * fjd_1 计算日志
 */
public class Entity_fjd_1_computelog {

	public String building;//楼宇
	/**
	 * Together with building this is the table key (building, compute_round:L), so each building
	 * has at most one log row per round.
	 */
	public long compute_round;//轮数
	/**
	 * Both range ends are long columns (fjd_compute_round_from:L, fjd_compute_round_to:L) in
	 * fjd_1_computelog.
	 */
	public long fjd_compute_round_from;//合并的 fjd_0 起始轮数
	public long fjd_compute_round_to;//合并的 fjd_0 结束轮数
	/**
	 * The table keeps these four times as yyyyMMddHHmmss strings while this object holds Date, so
	 * a row and this object differ in type for them.
	 */
	public Date compute_time_from;//计算开始时间
	public Date compute_time_to;//计算结束时间
	/**
	 * Kept as a long to match the is_finished:L column, not as a boolean.
	 */
	public long is_finished;//是否完成
	public Date operate_time_from;//操作开始时间
	public Date operate_time_to;//操作结束时间

	public String getBuilding() {
		return building;
	}
	public void setBuilding(String building) {
		this.building = building;
	}
	public long getCompute_round() {
		return compute_round;
	}
	public void setCompute_round(long compute_round) {
		this.compute_round = compute_round;
	}
	public long getFjd_compute_round_from() {
		return fjd_compute_round_from;
	}
	public void setFjd_compute_round_from(long fjd_compute_round_from) {
		this.fjd_compute_round_from = fjd_compute_round_from;
	}
	public long getFjd_compute_round_to() {
		return fjd_compute_round_to;
	}
	public void setFjd_compute_round_to(long fjd_compute_round_to) {
		this.fjd_compute_round_to = fjd_compute_round_to;
	}
	public Date getCompute_time_from() {
		return compute_time_from;
	}
	public void setCompute_time_from(Date compute_time_from) {
		this.compute_time_from = compute_time_from;
	}
	public Date getCompute_time_to() {
		return compute_time_to;
	}
	public void setCompute_time_to(Date compute_time_to) {
		this.compute_time_to = compute_time_to;
	}
	public long getIs_finished() {
		return is_finished;
	}
	public void setIs_finished(long is_finished) {
		this.is_finished = is_finished;
	}
	public Date getOperate_time_from() {
		return operate_time_from;
	}
	public void setOperate_time_from(Date operate_time_from) {
		this.operate_time_from = operate_time_from;
	}
	public Date getOperate_time_to() {
		return operate_time_to;
	}
	public void setOperate_time_to(Date operate_time_to) {
		this.operate_time_to = operate_time_to;
	}

}
