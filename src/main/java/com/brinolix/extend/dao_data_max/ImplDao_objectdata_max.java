/*
 * Reads and writes per-object records keyed by building and objectSign, each with a data_value, a
 * data_time and a max_time stored as yyyyMMddHHmmss text. Initialize sets the agent, the database
 * name and the data_objectdata_max base table used by all later calls. Table choice follows
 * ConstantCE: one shared table filtered by time_period, a period-suffixed table, or both for
 * insert and delete under save-two. GetDataListGteLte selects rows in a data_time range and parses
 * them back, and the public delete and insert hand off to private versions that take the layout as
 * a flag.
 */
package com.brinolix.extend.dao_data_max;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brinolix.util.compute_engine.core.AnnotationDescription;
import com.brinolix.util.compute_engine.core.IDao_data_max;
import com.brinolix.util.compute_engine.util.ConstantCE;
import com.brinolix.util.compute_engine.util.DoubleTimeObject_max;
import com.brinolix.util.compute_engine.util.QueryUtil;
import com.zillion.database.agent.IZillionAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@AnnotationDescription(value="dao_data")
public class ImplDao_objectdata_max implements IDao_data_max {
	/**
	 * These hold no value until Initialize runs.
	 */
	IZillionAgent agent;
	String database_name;
	String table_name;

	/**
	 * The type name reported by GetName, which also builds the base table name.
	 */
	String dao_type = "objectdata_max";
	
	@Override
	public void Initialize(IZillionAgent agent, String database_name) {
		this.agent = agent;
		this.database_name = database_name;
		this.table_name = "data_" + dao_type;
	}

	@Override
	public String GetName() {
		return dao_type;
	}

	@Override
	public List<DoubleTimeObject_max> GetDataListGteLte(JSONObject dao_key, String time_period, Date time_from, Date time_to,
			boolean GteLte) throws Exception {
		List<DoubleTimeObject_max> result = null;
		
		// A per-call formatter whose zero-padded digits compare as strings in the same order as
		// the times; format and parse both use the JVM default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");		
		String building = (String)dao_key.get("building");
		String objectSign = (String)dao_key.get("objectSign");
		
		JSONObject Criteria = new JSONObject();
		Criteria.put("building", building);
		Criteria.put("objectSign", objectSign);
		// Rows in the shared table need the period filter, but a period-named table needs none.
		if (!ConstantCE.time_period_seperate)
			Criteria.put("time_period", time_period);

		JSONObject range = new JSONObject();
		range.put("$gte", sdf.format(time_from));
		// GteLte decides whether a row stamped exactly at time_to is included.
		if (GteLte)
			range.put("$lte", sdf.format(time_to));
		else 
			range.put("$lt", sdf.format(time_to));
		Criteria.put("data_time", range);
		
		String table_name_query;
		// Only time_period_seperate steers reads, so with save-two on and split off, reads use the
		// shared table even though writes fill both.
		if (ConstantCE.time_period_seperate)
			table_name_query = this.table_name + "_" + time_period;
		else
			table_name_query = this.table_name;
		
		JSONArray resultContent = QueryUtil.select(agent, database_name, table_name_query, Criteria);

		List<DoubleTimeObject_max> dataList = new ArrayList<>();
		// Rows keep the order QueryUtil returns them in, and no rows gives an empty list.
		for (int ii = 0; ii < resultContent.size(); ii++) {
			JSONObject computelog = (JSONObject)resultContent.get(ii);
			DoubleTimeObject_max data = new DoubleTimeObject_max();
			data.data_value = (Double)computelog.get("data_value");
			data.data_time = sdf.parse((String)computelog.get("data_time"));
			data.max_time = sdf.parse((String)computelog.get("max_time"));
			dataList.add(data);
		}
		result = dataList;		
		return result;
	}
	
	@Override
	public void InsertDataListGteLte(JSONObject dao_key, String time_period, List<DoubleTimeObject_max> outputDataList) throws Exception {
		// Both branches run only under save-two; otherwise exactly one of them runs.
		if (ConstantCE.time_period_seperate_save_two || !ConstantCE.time_period_seperate)
			InsertDataListGteLte(false, dao_key, time_period, outputDataList);
		if (ConstantCE.time_period_seperate_save_two || ConstantCE.time_period_seperate)
			InsertDataListGteLte(true, dao_key, time_period, outputDataList);		
	}

	@Override
	public void DeleteDataListGteLte(JSONObject dao_key, String time_period, Date time_from, Date time_to)
			throws Exception {
		// Uses the same routing as insert, so deleting a range before reinserting it clears every
		// table that gets written.
		if (ConstantCE.time_period_seperate_save_two || !ConstantCE.time_period_seperate)
			DeleteDataListGteLte(false, dao_key, time_period, time_from, time_to);
		if (ConstantCE.time_period_seperate_save_two || ConstantCE.time_period_seperate)
			DeleteDataListGteLte(true, dao_key, time_period, time_from, time_to);
	}

	/**
	 * Both ends are inclusive, and the flag argument, not ConstantCE, picks the filter and the
	 * table.
	 */
	private void DeleteDataListGteLte(boolean time_period_seperate, JSONObject dao_key, String time_period, Date time_from,
			Date time_to) throws Exception {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");		
		String building = (String)dao_key.get("building");
		String objectSign = (String)dao_key.get("objectSign");
		
		JSONObject Criteria = new JSONObject();
		Criteria.put("building", building);
		Criteria.put("objectSign", objectSign);
		if (!time_period_seperate)
			Criteria.put("time_period", time_period);

		JSONObject range = new JSONObject();
		range.put("$gte", sdf.format(time_from));
		range.put("$lte", sdf.format(time_to));
		Criteria.put("data_time", range);
		
		String table_name_query;
		if (time_period_seperate)
			table_name_query = this.table_name + "_" + time_period;
		else
			table_name_query = this.table_name;
		
		QueryUtil.delete(agent, database_name, table_name_query, Criteria);
	}

	/**
	 * Writes one row per point with building and objectSign repeated; time_period is added only
	 * for the shared table, which matches the read filter.
	 */
	private void InsertDataListGteLte(boolean time_period_seperate, JSONObject dao_key, String time_period, List<DoubleTimeObject_max> outputDataList) throws Exception {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");		
		String building = (String)dao_key.get("building");
		String objectSign = (String)dao_key.get("objectSign");
		
		JSONArray InsertObjects = new JSONArray();
		for (DoubleTimeObject_max data : outputDataList) {
			JSONObject InsertObject = new JSONObject();
			InsertObject.put("building", building);
			InsertObject.put("objectSign", objectSign);
			if (!time_period_seperate)
				InsertObject.put("time_period", time_period);

			InsertObject.put("data_time", sdf.format(data.data_time));
			InsertObject.put("data_value", data.data_value);

			InsertObject.put("max_time", sdf.format(data.max_time));
			InsertObjects.add(InsertObject);
		}

		String table_name_query;
		if (time_period_seperate)
			table_name_query = this.table_name + "_" + time_period;
		else
			table_name_query = this.table_name;
		QueryUtil.batch_insert(agent, database_name, table_name_query, InsertObjects);
	}
}
