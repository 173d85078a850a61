/*
 * Reads meter readings from the originalreport_data table for one building, meter and funcid. Each
 * row carries a data_type tag and a receivetime. Each read method builds the same criteria object
 * and turns its Date bounds into yyyyMMddHHmmss text. It then runs QueryUtil.select through the
 * agent that Initialize stored and maps the rows to time/value objects. energy_GteLte and
 * read_data_GteLte return every row in a window. read_data_last and read_data_next sort the rows
 * and keep one, giving the nearest reading before or after a time. Initialize must run before any
 * query, because every query uses the agent, database name and table name it sets.
 */
package com.brinolix.extend.dao_data;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brinolix.util.compute_engine.core.AnnotationDescription;
import com.brinolix.util.compute_engine.core.IDao_data;
import com.brinolix.util.compute_engine.util.DoubleTimeObject;
import com.brinolix.util.compute_engine.util.DoubleTimeObject_reportenergy;
import com.brinolix.util.compute_engine.util.QueryUtil;
import com.zillion.database.agent.IZillionAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.zillion.util.json.FastJsonUtil;

@AnnotationDescription(value = "dao_data")
public class ImplDao_report implements IDao_data {
	/**
	 * Set only by Initialize and shared by every query method.
	 */
	IZillionAgent agent;
	String database_name;
	String table_name;
	String dao_type = "report";
	
	public void Initialize(IZillionAgent agent, String database_name) {
		this.agent = agent;
		this.database_name = database_name;
		// The table name is fixed here, not built from dao_type as ImplDao_servicedata does.
		this.table_name = "originalreport_data";
		
	}
	
	public String GetName() {
		return dao_type;
	}
	
	public List<DoubleTimeObject> GetDataListGteLte(JSONObject dao_key, String time_period, Date time_from, Date time_to, boolean GteLte) throws Exception {
		return null;
	}
	
	public void DeleteDataListGteLte(JSONObject dao_key, String time_period, Date time_from, Date time_to) throws Exception {
		
	}
	
	public void InsertDataListGteLte(JSONObject dao_key, String time_period, List<DoubleTimeObject> outputDataList) throws Exception {

	}

	/**
	 * Returns the energy rows whose receivetime falls in the window, each with its own
	 * time_from/time_to span and value. GteLte chooses whether time_to is inclusive. When no row
	 * matches, the result is an empty list, not null.
	 */
	public List<DoubleTimeObject_reportenergy> energy_GteLte(JSONObject dao_key, Date time_from, Date time_to, boolean GteLte) throws Exception {
		String data_type = "energy";
		List<DoubleTimeObject_reportenergy> result = null;
		// A new formatter per call means no SimpleDateFormat state is shared between concurrent
		// calls. The fixed-width digit pattern makes the text order of stamps match their time
		// order, which the range bounds rely on.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		// dao_key must carry building, meter and funcid. Together with data_type they narrow the
		// query to one series.
		String building = (String) dao_key.get("building");
		String meter = (String) dao_key.get("meter");
		long funcid = FastJsonUtil.getLong(dao_key, "funcid");
		
		JSONObject Criteria = new JSONObject();
		Criteria.put("building", building);
		Criteria.put("meter", meter);
		Criteria.put("funcid", funcid);
		Criteria.put("data_type", data_type);
		
		JSONObject range = new JSONObject();
		range.put("$gte", sdf.format(time_from));
		// Example: with GteLte true, a row stamped exactly at time_to is returned. With false it
		// is left out, so adjacent windows [a,b) and [b,c) never both return it.
		if (GteLte) {
			range.put("$lte", sdf.format(time_to));
		} else {
			range.put("$lt", sdf.format(time_to));
		}

		Criteria.put("receivetime", range);
		
		JSONArray resultContent = QueryUtil.select(agent, database_name, table_name, Criteria);
		
		List<DoubleTimeObject_reportenergy> dataList = new ArrayList<DoubleTimeObject_reportenergy>();
		for (int ii = 0; ii < resultContent.size(); ii++) {
			JSONObject computelog = (JSONObject) resultContent.get(ii);
			DoubleTimeObject_reportenergy data = new DoubleTimeObject_reportenergy();
			
			
			// Energy rows keep their period bounds in time_from/time_to, parsed back with the same
			// pattern. receivetime only selects the rows.
			data.time_from = sdf.parse((String) computelog.get("time_from"));
			data.time_to = sdf.parse((String) computelog.get("time_to"));
			data.data = (Double)computelog.get("data");
			dataList.add(data);
		}
		
		result = dataList;
				
		return result;
	}

	/**
	 * Same query as energy_GteLte but with data_type read_data. Each row becomes a single point
	 * timed by its receivetime, and an empty match gives an empty list.
	 */
	public List<DoubleTimeObject> read_data_GteLte(JSONObject dao_key, Date time_from, Date time_to, boolean GteLte) throws Exception {
		String data_type = "read_data";
		List<DoubleTimeObject> result = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String building = (String) dao_key.get("building");
		String meter = (String) dao_key.get("meter");
		long funcid = FastJsonUtil.getLong(dao_key, "funcid");
		
		JSONObject Criteria = new JSONObject();
		Criteria.put("building", building);
		Criteria.put("meter", meter);
		Criteria.put("funcid", funcid);
		Criteria.put("data_type", data_type);
		
		JSONObject range = new JSONObject();
		range.put("$gte", sdf.format(time_from));
		if (GteLte) {
			range.put("$lte", sdf.format(time_to));
		} else {
			range.put("$lt", sdf.format(time_to));
		}

		Criteria.put("receivetime", range);
		
		JSONArray resultContent = QueryUtil.select(agent, database_name, table_name, Criteria);
		
		List<DoubleTimeObject> dataList = new ArrayList<DoubleTimeObject>();
		for (int ii = 0; ii < resultContent.size(); ii++) {
			JSONObject computelog = (JSONObject) resultContent.get(ii);
			DoubleTimeObject data = new DoubleTimeObject();
			
			data.data_time = sdf.parse((String) computelog.get("receivetime"));
			data.data_value = (Double)computelog.get("data");
			dataList.add(data);
		}
		
		result = dataList;
				
		return result;
	}

	/**
	 * Latest read_data point strictly before time, or null when there is none.
	 */
	public DoubleTimeObject read_data_last(JSONObject dao_key, Date time) throws Exception {
		String data_type = "read_data";
		DoubleTimeObject result = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String building = (String) dao_key.get("building");
		String meter = (String) dao_key.get("meter");
		long funcid = FastJsonUtil.getLong(dao_key, "funcid");
		
		JSONObject Criteria = new JSONObject();
		Criteria.put("building", building);
		Criteria.put("meter", meter);
		Criteria.put("funcid", funcid);
		Criteria.put("data_type", data_type);
		
		JSONObject range = new JSONObject();
		// $lt leaves out a reading stamped exactly at time, and read_data_next uses $gt, so a
		// reading at exactly time is returned by neither.
		range.put("$lt", sdf.format(time));
		Criteria.put("receivetime", range);
		
		JSONArray OrderBy = new JSONArray();
		// The criteria pin building, meter and funcid to one value each, so only the descending
		// receivetime key decides the order. The first row is therefore the newest one before
		// time.
		OrderBy.add(QueryUtil.OrderByItem("building", true));
		OrderBy.add(QueryUtil.OrderByItem("meter", true));
		OrderBy.add(QueryUtil.OrderByItem("funcid", true));
		OrderBy.add(QueryUtil.OrderByItem("receivetime", false));
		
		JSONObject Limit = new JSONObject();
		// Skip 0 and Count 1 cut the sorted result down to its first row.
		Limit.put("Skip", 0l);
		Limit.put("Count", 1l);
		
		JSONArray resultContent = QueryUtil.select(agent, database_name, table_name, Criteria, OrderBy, Limit);
		
		// With no earlier reading the select is empty and result stays null.
		if (resultContent.size() > 0) {
			JSONObject computelog = (JSONObject) resultContent.get(0);
			
			result = new DoubleTimeObject();
			result.data_time = sdf.parse((String) computelog.get("receivetime"));
			result.data_value = (Double)computelog.get("data");
		}
		
		return result;
	}

	/**
	 * First reading strictly after time, or null.
	 */
	public DoubleTimeObject read_data_next(JSONObject dao_key, Date time) throws Exception {
		String data_type = "read_data";
		DoubleTimeObject result = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String building = (String) dao_key.get("building");
		String meter = (String) dao_key.get("meter");
		long funcid = FastJsonUtil.getLong(dao_key, "funcid");
		
		JSONObject Criteria = new JSONObject();
		Criteria.put("building", building);
		Criteria.put("meter", meter);
		Criteria.put("funcid", funcid);
		Criteria.put("data_type", data_type);
		
		JSONObject range = new JSONObject();
		range.put("$gt", sdf.format(time));
		Criteria.put("receivetime", range);
		
		JSONArray OrderBy = new JSONArray();
		OrderBy.add(QueryUtil.OrderByItem("building", true));
		OrderBy.add(QueryUtil.OrderByItem("meter", true));
		OrderBy.add(QueryUtil.OrderByItem("funcid", true));
		// Ascending receivetime, combined with the one-row limit below, yields the earliest
		// reading after time.
		OrderBy.add(QueryUtil.OrderByItem("receivetime", true));
		
		JSONObject Limit = new JSONObject();
		Limit.put("Skip", 0l);
		Limit.put("Count", 1l);
		
		JSONArray resultContent = QueryUtil.select(agent, database_name, table_name, Criteria, OrderBy, Limit);
		
		if (resultContent.size() > 0) {
			JSONObject computelog = (JSONObject) resultContent.get(0);
			
			result = new DoubleTimeObject();
			result.data_time = sdf.parse((String) computelog.get("receivetime"));
			result.data_value = (Double)computelog.get("data");
		}
		
		return result;
	}

}
