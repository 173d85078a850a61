/*
 * Carries one row of the fjd_2_computelog or fjd_3_computelog table: a building's compute round,
 * its compute time window and a finished flag, with plain getters and setters.
 */
package com.brinolix.util.compute_engine.entity;

import java.util.Date;

/**
 * fjd_2、fjd_3 计算日志
 */
public class Entity_fjd_2_computelog {

	public String building;//楼宇
	/**
	 * With building this forms both tables' key (building, compute_round:L), one row per building
	 * and round.
	 */
	public long compute_round;//轮数
	public Date compute_time_from;//计算开始时间
	public Date compute_time_to;//计算结束时间
	public long is_finished;//是否完成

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

}
