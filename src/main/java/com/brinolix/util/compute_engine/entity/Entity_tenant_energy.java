/*
 * Holds one tenant_energy row, keyed by building, sign and energy type, with its price type and
 * soft_enable flag, plus the meters and price rows for that energy.
 */
package com.brinolix.util.compute_engine.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 租户能源
 */
public class Entity_tenant_energy {

	public String building;//楼宇
	public String sign;//租户编码
	public String energy_type;//能源类型 Dian、Shui、RanQi、Leng
	public String price_type;//价格类型 time_price 为分时价格
	public boolean soft_enable;//是否软充软扣

	/**
	 * meterMap and priceList are not table columns; they start empty and are filled directly,
	 * having no accessors.
	 */
	public Map<String, Entity_tenant_energy_meter> meterMap = new HashMap<String, Entity_tenant_energy_meter>();//表具 -> 租户表具
	/**
	 * A list rather than a map because the tenant_energy_price key includes valid_time_from, so
	 * one energy may have several price rows over time.
	 */
	public List<Entity_tenant_energy_price> priceList = new ArrayList<Entity_tenant_energy_price>();//价格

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
	public String getPrice_type() {
		return price_type;
	}
	public void setPrice_type(String price_type) {
		this.price_type = price_type;
	}
	public boolean getSoft_enable() {
		return soft_enable;
	}
	public void setSoft_enable(boolean soft_enable) {
		this.soft_enable = soft_enable;
	}

}
