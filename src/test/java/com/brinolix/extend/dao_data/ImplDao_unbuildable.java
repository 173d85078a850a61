/*
 * A dao_data plug-in with no behaviour: GetName returns unbuildable, the read returns null, and
 * the initialise, delete and insert methods are empty.
 */
package com.brinolix.extend.dao_data;

import java.util.Date;
import java.util.List;

import com.alibaba.fastjson.JSONObject;
import com.brinolix.util.compute_engine.core.AnnotationDescription;
import com.brinolix.util.compute_engine.core.IDao_data;
import com.brinolix.util.compute_engine.util.DoubleTimeObject;
import com.zillion.database.agent.IZillionAgent;

/** Test plug-in without a no-argument constructor: the scan reports it and registers the others. */
@AnnotationDescription("dao_data")
public class ImplDao_unbuildable implements IDao_data {

	/**
	 * Declaring this constructor removes the implicit no-argument one, so building the class
	 * reflectively with no arguments fails; the name is ignored.
	 */
	public ImplDao_unbuildable(String name) {
	}

	public void Initialize(IZillionAgent agent, String database_name) {
	}

	public String GetName() {
		return "unbuildable";
	}

	public List<DoubleTimeObject> GetDataListGteLte(JSONObject dao_key, String time_period, Date time_from, Date time_to, boolean GteLte) throws Exception {
		return null;
	}

	public void DeleteDataListGteLte(JSONObject dao_key, String time_period, Date time_from, Date time_to) throws Exception {
	}

	public void InsertDataListGteLte(JSONObject dao_key, String time_period, List<DoubleTimeObject> outputDataList) throws Exception {
	}
}
