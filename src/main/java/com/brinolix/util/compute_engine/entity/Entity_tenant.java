/*
 * Holds one tenant row, keyed by building and sign, with its validity window and soft_enable flag,
 * and in energyMap the tenant's energy records grouped by energy type.
 */
package com.brinolix.util.compute_engine.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * 租户
 */
public class Entity_tenant {

	public String building;//楼宇
	public String sign;//租户编码
	/**
	 * A fixed-width yyyyMMddHHmmss string, so two such times compare in time order with
	 * String.compareTo.
	 */
	public String valid_time_from;//生效时间 yyyyMMddHHmmss
	public String valid_time_to;//失效时间，空为不限
	public boolean soft_enable;//是否软充软扣

	/**
	 * Not a table column and has no accessor: callers fill it directly; putting a second energy of
	 * the same type replaces the first.
	 */
	public Map<String, Entity_tenant_energy> energyMap = new HashMap<String, Entity_tenant_energy>();//能源类型 -> 租户能源

	public String getBuilding() {
		return building;
	}
	public void setBuilding(String building) {
		this.building = building;
	}
	public String getSign() {
		return sign;
	}
	public void setSign(String sign) {
		this.sign = sign;
	}
	public String getValid_time_from() {
		return valid_time_from;
	}
	public void setValid_time_from(String valid_time_from) {
		this.valid_time_from = valid_time_from;
	}
	public String getValid_time_to() {
		return valid_time_to;
	}
	public void setValid_time_to(String valid_time_to) {
		this.valid_time_to = valid_time_to;
	}
	public boolean getSoft_enable() {
		return soft_enable;
	}
	public void setSoft_enable(boolean soft_enable) {
		this.soft_enable = soft_enable;
	}

}
