/*
 * Stores and reads computed service data points for one building, meter and funcid, in tables
 * named from data_servicedata. Two ConstantCE flags choose the layout. One is a shared table with
 * a time_period column, another is one table per period named data_servicedata_ plus the period
 * without that column, and the third is both at once. Reads pick a single layout from
 * time_period_seperate, while insert and delete can write to both layouts through private helpers
 * that take the layout as a flag. Initialize must run before any call.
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

import org.zillion.util.json.FastJsonUtil;

@AnnotationDescription(value = "dao_data")
public class ImplDao_servicedata implements IDao_data {
	IZillionAgent agent;
	String database_name;
	String table_name;
	String dao_type = "servicedata";
	
	public void Initialize(IZillionAgent agent, String database_name) {
		this.agent = agent;
		this.database_name = database_name;
		// Base name data_servicedata. Per-period tables append an underscore and the time_period,
		// so period p uses data_servicedata_p.
		this.table_name = "data_" + dao_type;
		
	}

	public String GetName() {
		return dao_type;
	}
	
	/**
	 * Reads one period's points in a window, and GteLte makes time_to inclusive. Only
	 * time_period_seperate picks the table, so even with time_period_seperate_save_two set, reads
	 * use just one copy.
	 */
	public List<DoubleTimeObject> GetDataListGteLte(JSONObject dao_key, String time_period, Date time_from, Date time_to, boolean GteLte) throws Exception {
		List<DoubleTimeObject> result = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String building = (String) dao_key.get("building");
		String meter = (String) dao_key.get("meter");
		long funcid = FastJsonUtil.getLong(dao_key, "funcid");
		
		JSONObject Criteria = new JSONObject();
		Criteria.put("building", building);
		Criteria.put("meter", meter);
		Criteria.put("funcid", funcid);
		// In the shared table time_period is a column and must be filtered on. In a per-period
		// table the table name already fixes it.
		if (!ConstantCE.time_period_seperate) {
			Criteria.put("time_period", time_period);
		}
		
		JSONObject range = new JSONObject();
		range.put("$gte", sdf.format(time_from));
		if (GteLte) {
			range.put("$lte", sdf.format(time_to));
		} else {
			range.put("$lt", sdf.format(time_to));
		}
		Criteria.put("data_time", range);
		
		String table_name_query;
		if (ConstantCE.time_period_seperate) {
			table_name_query = table_name + "_" + time_period;
		}
		else {
			table_name_query = table_name;
		}
		
		JSONArray resultContent = QueryUtil.select(agent, database_name, table_name_query, Criteria);
		
		List<DoubleTimeObject> dataList = new ArrayList<DoubleTimeObject>();
		for (int ii = 0; ii < resultContent.size(); ii++) {
			JSONObject computelog = (JSONObject) resultContent.get(ii);
			DoubleTimeObject data = new DoubleTimeObject();
			
			
			data.data_time = sdf.parse((String) computelog.get("data_time"));
			data.data_value = (Double)computelog.get("data_value");
			dataList.add(data);
		}
		
		result = dataList;
				
		return result;
	}
	
	/**
	 * With save_two true, both the shared and the per-period table get the rows. With save_two
	 * false and seperate false, only the shared table gets them. With seperate true and save_two
	 * false, only the per-period table does. Each write is a separate batch.
	 */
	public void InsertDataListGteLte(JSONObject dao_key, String time_period, List<DoubleTimeObject> outputDataList) throws Exception {
		if (ConstantCE.time_period_seperate_save_two || !ConstantCE.time_period_seperate) {
			InsertDataListGteLte(false, dao_key, time_period, outputDataList);
		}
		if (ConstantCE.time_period_seperate_save_two || ConstantCE.time_period_seperate) {
			InsertDataListGteLte(true, dao_key, time_period, outputDataList);
		}
	}
	
	/**
	 * Uses the same flag rules as insert, so a delete clears every table that an insert with the
	 * same flags writes to.
	 */
	public void DeleteDataListGteLte(JSONObject dao_key, String time_period, Date time_from, Date time_to) throws Exception {
		if (ConstantCE.time_period_seperate_save_two || !ConstantCE.time_period_seperate) {
			DeleteDataListGteLte(false, dao_key, time_period, time_from, time_to);
		}
		if (ConstantCE.time_period_seperate_save_two || ConstantCE.time_period_seperate) {
			DeleteDataListGteLte(true, dao_key, time_period, time_from, time_to);
		}
	}

	/**
	 * Unlike reads, the window here is always inclusive at both ends.
	 */
	private void DeleteDataListGteLte(boolean time_period_seperate, JSONObject dao_key, String time_period, Date time_from, Date time_to) throws Exception {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String building = (String) dao_key.get("building");
		String meter = (String) dao_key.get("meter");
		long funcid = FastJsonUtil.getLong(dao_key, "funcid");
		
		JSONObject Criteria = new JSONObject();
		Criteria.put("building", building);
		Criteria.put("meter", meter);
		Criteria.put("funcid", funcid);
		if (!time_period_seperate) {
			Criteria.put("time_period", time_period);
		}
		
		JSONObject range = new JSONObject();
		range.put("$gte", sdf.format(time_from));
		range.put("$lte", sdf.format(time_to));
		Criteria.put("data_time", range);
		
		String table_name_query;
		if (time_period_seperate) {
			table_name_query = table_name + "_" + time_period;
		}
		else {
			table_name_query = table_name;
		}
		QueryUtil.delete(agent, database_name, table_name_query, Criteria);
	}
	
	/**
	 * Builds one row per point, tagging time_period only for the shared table. An empty
	 * outputDataList gives an empty array to batch_insert.
	 */
	private void InsertDataListGteLte(boolean time_period_seperate, JSONObject dao_key, String time_period, List<DoubleTimeObject> outputDataList) throws Exception {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String building = (String) dao_key.get("building");
		String meter = (String) dao_key.get("meter");
		long funcid = FastJsonUtil.getLong(dao_key, "funcid");
		
		JSONArray InsertObjects = new JSONArray();
		for (DoubleTimeObject data : outputDataList) {
			JSONObject InsertObject = new JSONObject();
			InsertObject.put("building", building);
			InsertObject.put("meter", meter);
			InsertObject.put("funcid", funcid);
			if (!time_period_seperate) {
				InsertObject.put("time_period", time_period);
			}
			// Stamps are written with the same pattern that reads parse, so milliseconds are
			// dropped and a point reads back at whole-second precision.
			InsertObject.put("data_time", sdf.format(data.data_time));
			InsertObject.put("data_value", data.data_value);
			InsertObjects.add(InsertObject);
		}
		String table_name_query;
		if (time_period_seperate) {
			table_name_query = table_name + "_" + time_period;
		}
		else {
			table_name_query = table_name;
		}
		QueryUtil.batch_insert(agent, database_name, table_name_query, InsertObjects);
	}
	
}
