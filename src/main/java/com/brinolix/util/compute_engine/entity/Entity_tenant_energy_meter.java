/*
 * Holds one tenant_energy_meter row linking a tenant's energy type to a meter; building, sign,
 * energy_type and meter_sign together form the table key.
 */
package com.brinolix.util.compute_engine.entity;

/**
 * 租户能源的表具
 */
public class Entity_tenant_energy_meter {

	public String building;//楼宇
	public String sign;//租户编码
	public String energy_type;//能源类型
	public String meter_sign;//表具
	/**
	 * Boxed Double so that a missing ratio stays null and is not confused with a ratio of 0.
	 */
	public Double share_ratio;//分摊比例，空为不分摊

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
	public String getEnergy_type() {
		return energy_type;
	}
	public void setEnergy_type(String energy_type) {
		this.energy_type = energy_type;
	}
	public String getMeter_sign() {
		return meter_sign;
	}
	public void setMeter_sign(String meter_sign) {
		this.meter_sign = meter_sign;
	}
	public Double getShare_ratio() {
		return share_ratio;
	}
	public void setShare_ratio(Double share_ratio) {
		this.share_ratio = share_ratio;
	}

}
