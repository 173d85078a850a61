/*
 * Holds one tenant_energy_price row, keyed by building, sign, energy type and valid_time_from,
 * with the raw price text and its parsed form.
 */
package com.brinolix.util.compute_engine.entity;

/**
 * 租户能源价格
 */
public class Entity_tenant_energy_price {

	public String building;//楼宇
	public String sign;//租户编码
	public String energy_type;//能源类型
	public String price_content;//价格：数值，或 JSON {"J","F","G","P"}
	/**
	 * Part of the table key, so rows for one energy are told apart by their start time.
	 */
	public String valid_time_from;//生效时间 yyyyMMddHHmmss，空为不限
	public String valid_time_to;//失效时间，空为不限

	/**
	 * Not a column and has no accessor; it is set directly, so callers must check its runtime type
	 * before use.
	 */
	public Object priceObject;//解析后的价格：Double 或 JSONObject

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
	public String getPrice_content() {
		return price_content;
	}
	public void setPrice_content(String price_content) {
		this.price_content = price_content;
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

}
