/*
 * Builds a priceListMap keyed by energy name and checks that GetOtherValue picks the price entry
 * valid at a yyyyMMddHHmmss time. Names read time_price_<key>_<energy> or
 * fixed_price[_<key>]_<energy>: key selects an entry of a map price, and a scalar price is used as
 * is.
 */
package com.brinolix.util.compute_engine.core;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.brinolix.util.compute_engine.entity.Entity_tenant_energy_price;

/** The tenant price in force at a time: time-of-use prices by J/F/G/P, fixed prices, and periods. */
public class CoreComputeUtil_otherTest {

	/**
	 * A null bound marks an open end; Shui and Re, with both bounds null, are found at
	 * 20170301100000.
	 */
	static Entity_tenant_energy_price Price(String from, String to, Object price) {
		Entity_tenant_energy_price result = new Entity_tenant_energy_price();
		result.setValid_time_from(from);
		result.setValid_time_to(to);
		result.priceObject = price;
		return result;
	}

	@Test
	public void price_in_force() throws Exception {
		List<Entity_tenant_energy_price> dian = new ArrayList<Entity_tenant_energy_price>();
		dian.add(Price("20170101000000", "20170601000000", JSON.parse("{\"J\":1.2,\"F\":0.9,\"G\":0.5,\"P\":0.3}")));
		dian.add(Price("20170601000000", null, JSON.parse("{\"J\":1.5,\"F\":1,\"G\":0.6,\"P\":0.4}")));
		List<Entity_tenant_energy_price> shui = new ArrayList<Entity_tenant_energy_price>();
		shui.add(Price(null, null, 4.5));
		Map<String, List<Entity_tenant_energy_price>> priceListMap = new HashMap<String, List<Entity_tenant_energy_price>>();
		priceListMap.put("Dian", dian);
		priceListMap.put("Shui", shui);
		List<Entity_tenant_energy_price> re = new ArrayList<Entity_tenant_energy_price>();
		re.add(Price(null, null, JSON.parse("{\"J\":2.5,\"F\":2}")));
		priceListMap.put("Re", re);
		Map<String, Object> otherMap = new HashMap<String, Object>();
		otherMap.put("priceListMap", priceListMap);

		assertEquals(1.2, CoreComputeUtil_other.GetOtherValue("20170301100000", otherMap, "time_price_J_Dian"), 0);
		assertEquals(0.3, CoreComputeUtil_other.GetOtherValue("20170301100000", otherMap, "time_price_P_Dian"), 0);
		// 20170601000000 is both the first entry's end and the second entry's start, and the
		// second entry's F of 1 is returned, so the boundary instant takes the later price.
		assertEquals(1.0, CoreComputeUtil_other.GetOtherValue("20170601000000", otherMap, "time_price_F_Dian"), 0);
		assertEquals(4.5, CoreComputeUtil_other.GetOtherValue("20170301100000", otherMap, "fixed_price_Shui"), 0);
		// fixed_price_F_Re reads key F from the map price, giving 2.
		assertEquals(2.0, CoreComputeUtil_other.GetOtherValue("20170301100000", otherMap, "fixed_price_F_Re"), 0);
		try {
			// 20161231000000 is earlier than every Dian entry, so the lookup fails with the
			// message price not found.
			CoreComputeUtil_other.GetOtherValue("20161231000000", otherMap, "time_price_J_Dian");
			throw new AssertionError("no error");
		} catch (Exception e) {
			assertEquals("price not found", e.getMessage());
		}
	}
}
