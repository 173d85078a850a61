/*
 * Stores and reads single-value time series for an object, keyed by building and objectSign, in
 * the table data_objectdata or a per-period table data_objectdata_<time_period>. Initialize sets
 * the agent, database and table name that every query needs. Insert and delete fan out to private
 * variants whose boolean picks the layout: the shared table with a time_period column, or the
 * per-period table without one. ConstantCE.time_period_seperate_save_two can make both run. Reads
 * pick one layout from ConstantCE.time_period_seperate, and timestamps are yyyyMMddHHmmss strings
 * throughout.
 */
package com.brinolix.extend.dao_data;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brinolix.util.compute_engine.core.AnnotationDescription;
import com.brinolix.util.compute_engine.core.IDao_data;
import com.brinolix.util.compute_engine.util.ConstantCE;
import com.brinolix.util.compute_engine.util.DoubleTimeObject;
import com.brinolix.util.compute_engine.util.QueryUtil;
import com.zillion.database.agent.IZillionAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@AnnotationDescription("dao_data")
public class ImplDao_objectdata implements IDao_data {
	/**
	 * Set by Initialize and shared by all queries.
	 */
	IZillionAgent agent;
	String database_name;
	String table_name;

	String dao_type = "objectdata";

	@Override
	public void Initialize(IZillionAgent agent, String database_name) {
		this.agent = agent;
		this.database_name = database_name;
		// Derived from dao_type, so the base table is "data_objectdata".
		this.table_name = "data_"+dao_type;
	}

	@Override
	public String GetName() {
		return dao_type;
	}

	@Override
	public List<DoubleTimeObject> GetDataListGteLte(JSONObject dao_key,
			String time_period, Date time_from, Date time_to, boolean GteLte)
			throws Exception {
		List<DoubleTimeObject> result = null;

		// Local formatter because SimpleDateFormat is not thread-safe. Its fixed-width output
		// makes string range comparison follow time order.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String building = (String) dao_key.get("building");
		String objectSign = (String) dao_key.get("objectSign");
		// Query
		JSONObject Criteria = new JSONObject();
		Criteria.put("building", building);
		Criteria.put("objectSign", objectSign);
		// The period is a filter only in the shared table; in the per-period layout it is part of
		// the table name.
		if(!ConstantCE.time_period_seperate){
			Criteria.put("time_period", time_period);
		}
		JSONObject range = new JSONObject();
		range.put("$gte", sdf.format(time_from));
		// GteLte true includes time_to; false excludes it, so adjacent windows share no row.
		if (GteLte) {
			range.put("$lte", sdf.format(time_to));
		} else {
			range.put("$lt", sdf.format(time_to));
		}
		Criteria.put("data_time", range);
		String table_name_query = "";
		// For time_period "hour" this gives data_objectdata_hour in the per-period layout, or
		// data_objectdata filtered by time_period "hour" otherwise.
		if(ConstantCE.time_period_seperate){
			table_name_query = table_name+"_"+time_period;
		}else{
			table_name_query = table_name;
		}
		JSONArray resultContent = QueryUtil.select(agent, database_name,
				table_name_query, Criteria);
		List<DoubleTimeObject> dataList = new ArrayList<>();
		for (int ii = 0; ii < resultContent.size(); ii++) {
			JSONObject computelog = (JSONObject) resultContent.get(ii);
			DoubleTimeObject data = new DoubleTimeObject();
			data.data_time = sdf.parse((String) computelog.get("data_time"));
			// Reads the key that the private insert writes.
			data.data_value = (Double) computelog.get("data_value");
			dataList.add(data);
		}
		result = dataList;
		return result;
	}

	@Override
	public void InsertDataListGteLte(JSONObject dao_key, String time_period,
			List<DoubleTimeObject> outputDataList) throws Exception {
		// Fan-out: save_two writes both layouts. Otherwise the flag picks one: false means the
		// shared table, true means the per-period table.
		if (ConstantCE.time_period_seperate_save_two||!ConstantCE.time_period_seperate) {
			InsertDataListGteLte(false, dao_key, time_period,
					outputDataList);
		}
		if (ConstantCE.time_period_seperate_save_two||ConstantCE.time_period_seperate) {
			InsertDataListGteLte(true, dao_key, time_period,
					outputDataList);
		}
	}

	@Override
	public void DeleteDataListGteLte(JSONObject dao_key, String time_period,
			Date time_from, Date time_to) throws Exception {
		// Mirrors the insert fan-out so that a delete clears each layout an insert filled.
		if (ConstantCE.time_period_seperate_save_two||!ConstantCE.time_period_seperate) {
			DeleteDataListGteLte(false, dao_key, time_period, time_from,
					time_to);
		}
		if (ConstantCE.time_period_seperate_save_two||ConstantCE.time_period_seperate) {
			DeleteDataListGteLte(true, dao_key, time_period, time_from,
					time_to);
		}
	}

	private void DeleteDataListGteLte(boolean time_period_seperate,
			JSONObject dao_key, String time_period, Date time_from, Date time_to)
			throws Exception {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String building = (String) dao_key.get("building");
		String objectSign = (String) dao_key.get("objectSign");
		JSONObject Criteria = new JSONObject();
		Criteria.put("building", building);
		Criteria.put("objectSign", objectSign);
		if(!time_period_seperate){
			Criteria.put("time_period", time_period);
		}
		JSONObject range = new JSONObject();
		range.put("$gte", sdf.format(time_from));
		// Delete ranges are always closed at both ends.
		range.put("$lte", sdf.format(time_to));
		Criteria.put("data_time", range);
		String table_name_query = "";
		if(time_period_seperate){
			table_name_query = table_name+"_"+time_period;
		}else{
			table_name_query = table_name;
		}
		QueryUtil.delete(agent, database_name, table_name_query, Criteria);
	}

	private void InsertDataListGteLte(boolean time_period_seperate,
			JSONObject dao_key, String time_period,
			List<DoubleTimeObject> outputDataList) throws Exception {
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String building = (String) dao_key.get("building");
		String objectSign = (String) dao_key.get("objectSign");
		JSONArray InsertObjects = new JSONArray();
		for (DoubleTimeObject data : outputDataList) {
			JSONObject InsertObject = new JSONObject();
			InsertObject.put("building", building);
			InsertObject.put("objectSign", objectSign);
			// The boolean argument decides this, so the same list is written once with the
			// time_period column and once without when both layouts run.
			if(!time_period_seperate){
				InsertObject.put("time_period", time_period);
			}
			InsertObject.put("data_time", sdf.format(data.data_time));
			InsertObject.put("data_value", data.data_value);
			InsertObjects.add(InsertObject);
		}
		String table_name_query = "";
		if(time_period_seperate){
			table_name_query = table_name+"_"+time_period;
		}else{
			table_name_query = table_name;
		}
		// One batch insert per target table. Rows are only added; nothing here removes earlier
		// rows for the same times.
		QueryUtil.batch_insert(agent, database_name, table_name_query, InsertObjects);
	}
}
