/*
 * Stores and reads time-stamped double values for one tenant fee series, keyed by building,
 * tenant, energy_type, meter_sign and funcid, through QueryUtil calls on the agent. Initialize
 * sets the agent, the database and the base table name that every later call reads, so it has to
 * run first. Each row holds the key fields, a data_time string in yyyyMMddHHmmss form and a
 * data_value. The ConstantCE flags choose between one shared table filtered by a time_period
 * column and one table per period named base_period. Insert and delete write to one layout, or to
 * both when the save-two flag is set, while reads use only one layout.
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

@AnnotationDescription(value="dao_data")
public class ImplDao_tenantfee implements IDao_data {
	/**
	 * Store handle, database and base table name; set only by Initialize and read by every query
	 * method.
	 */
	IZillionAgent agent;
	String database_name;
	String table_name;

	/**
	 * Returned by GetName; with a data_ prefix it also forms the base table name data_tenantfee.
	 */
	String dao_type = "tenantfee";
	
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
	public List<DoubleTimeObject> GetDataListGteLte(JSONObject dao_key, String time_period, Date time_from, Date time_to,
			boolean GteLte) throws Exception {
		List<DoubleTimeObject> result = null;
		
		// A new formatter on each call means no SimpleDateFormat instance is shared between calls.
		// Its fixed-width 14-digit output sorts as strings in the same order as the times, and the
		// range filter relies on that.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");		
		String building = (String)dao_key.get("building");
		String tenant = (String)dao_key.get("tenant");
		String energy_type = (String)dao_key.get("energy_type");
		String meter_sign = (String)dao_key.get("meter_sign");
		// funcid must be stored in dao_key as a Long, or this cast throws.
		Long funcid = (Long)dao_key.get("funcid");
		
		JSONObject Criteria = new JSONObject();
		Criteria.put("building", building);
		Criteria.put("tenant", tenant);
		Criteria.put("energy_type", energy_type);
		Criteria.put("meter_sign", meter_sign);
		Criteria.put("funcid", funcid);
		// In the shared layout, rows of every period sit in one table, so time_period is a filter
		// field; in the split layout the table name already selects the period.
		if (!ConstantCE.time_period_seperate)
			Criteria.put("time_period", time_period);

		JSONObject range = new JSONObject();
		range.put("$gte", sdf.format(time_from));
		// A null time_to leaves only the $gte bound, so every row from time_from onward is read;
		// otherwise GteLte picks an inclusive or an exclusive end.
		if (time_to!=null) {
			if (GteLte)
				range.put("$lte", sdf.format(time_to));
			else 
				range.put("$lt", sdf.format(time_to));
		}
		Criteria.put("data_time", range);
		
		String table_name_query;
		// Reads follow only time_period_seperate and ignore the save-two flag; for example, a
		// period of day reads data_tenantfee_day when split and data_tenantfee when not.
		if (ConstantCE.time_period_seperate)
			table_name_query = this.table_name + "_" + time_period;
		else
			table_name_query = this.table_name;
		
		JSONArray resultContent = QueryUtil.select(agent, database_name, table_name_query, Criteria);
		
		List<DoubleTimeObject> dataList = new ArrayList<>();
		// Each row becomes one DoubleTimeObject, in the order the rows are returned, so an empty
		// result gives an empty list rather than null; data_value must come back as a Double.
		for (int ii = 0; ii < resultContent.size(); ii++) {
			JSONObject computelog = (JSONObject)resultContent.get(ii);
			DoubleTimeObject data = new DoubleTimeObject();
			data.data_time = sdf.parse((String)computelog.get("data_time"));
			data.data_value = (Double)computelog.get("data_value");
			dataList.add(data);
		}
		result = dataList;
		
		return result;
	}

	@Override
	public void InsertDataListGteLte(JSONObject dao_key, String time_period, List<DoubleTimeObject> outputDataList) throws Exception {
		// With save-two set, both layouts are written, shared table first, from the same list;
		// otherwise only the layout named by time_period_seperate is written.
		if (ConstantCE.time_period_seperate_save_two || !ConstantCE.time_period_seperate)
			InsertDataListGteLte(false, dao_key, time_period, outputDataList);
		if (ConstantCE.time_period_seperate_save_two || ConstantCE.time_period_seperate)
			InsertDataListGteLte(true, dao_key, time_period, outputDataList);
	}

	@Override
	public void DeleteDataListGteLte(JSONObject dao_key, String time_period, Date time_from, Date time_to)
			throws Exception {
		// Deletes use the same routing as inserts, so both layouts stay in step when save-two is
		// on.
		if (ConstantCE.time_period_seperate_save_two || !ConstantCE.time_period_seperate)
			DeleteDataListGteLte(false, dao_key, time_period, time_from, time_to);
		if (ConstantCE.time_period_seperate_save_two || ConstantCE.time_period_seperate)
			DeleteDataListGteLte(true, dao_key, time_period, time_from, time_to);
	}
	
	/**
	 * Unlike the read, both range ends are inclusive and time_to is always formatted; the flag
	 * argument, not ConstantCE, chooses the filter and the table.
	 */
	private void DeleteDataListGteLte(boolean time_period_seperate, JSONObject dao_key, String time_period, Date time_from, Date time_to) throws Exception {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");		
		String building = (String)dao_key.get("building");
		String tenant = (String)dao_key.get("tenant");
		String energy_type = (String)dao_key.get("energy_type");
		String meter_sign = (String)dao_key.get("meter_sign");
		Long funcid = (Long)dao_key.get("funcid");
		
		JSONObject Criteria = new JSONObject();
		Criteria.put("building", building);
		Criteria.put("tenant", tenant);
		Criteria.put("energy_type", energy_type);
		Criteria.put("meter_sign", meter_sign);
		Criteria.put("funcid", funcid);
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
	 * Builds one row per data point and repeats the key fields on each; an empty list passes an
	 * empty array to batch_insert.
	 */
	private void InsertDataListGteLte(boolean time_period_seperate, JSONObject dao_key, String time_period, List<DoubleTimeObject> outputDataList) throws Exception {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");		
		String building = (String)dao_key.get("building");
		String tenant = (String)dao_key.get("tenant");
		String energy_type = (String)dao_key.get("energy_type");
		String meter_sign = (String)dao_key.get("meter_sign");
		Long funcid = (Long)dao_key.get("funcid");
		
		JSONArray InsertObjects = new JSONArray();
		for (DoubleTimeObject data : outputDataList) {
			JSONObject InsertObject = new JSONObject();
			InsertObject.put("building", building);
			InsertObject.put("tenant", tenant);
			InsertObject.put("energy_type", energy_type);
			InsertObject.put("meter_sign", meter_sign);
			InsertObject.put("funcid", funcid);
			if (!time_period_seperate)
				InsertObject.put("time_period", time_period);

			InsertObject.put("data_time", sdf.format(data.data_time));
			InsertObject.put("data_value", data.data_value);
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
