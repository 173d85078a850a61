/*
 * Reads meter change records, each an old and a new value stamped with a receivetime, from
 * originalreport_change_meter for one building, meter and funcid. GetDataList returns every change
 * in a closed window. GetData_next and GetData_last fetch the single nearest change after or
 * before a time by sorting and keeping one row. Every row maps to a DoubleTimeObject_change, with
 * data_new put in data_value and data_old in data_old. Initialize must run first, since every
 * query uses the agent, database name and table name it stores.
 */
package com.brinolix.extend.dao_data;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brinolix.util.compute_engine.core.AnnotationDescription;
import com.brinolix.util.compute_engine.core.IDao_data;
import com.brinolix.util.compute_engine.util.DoubleTimeObject;
import com.brinolix.util.compute_engine.util.DoubleTimeObject_change;
import com.brinolix.util.compute_engine.util.QueryUtil;
import com.zillion.database.agent.IZillionAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.zillion.util.json.FastJsonUtil;

@AnnotationDescription(value = "dao_data")
public class ImplDao_report_change_meter implements IDao_data {
	IZillionAgent agent;
	String database_name;
	String table_name;
	String dao_type = "report_change_meter";
	
	public void Initialize(IZillionAgent agent, String database_name) {
		this.agent = agent;
		this.database_name = database_name;
		// Queries here add no data_type filter, unlike ImplDao_report.
		this.table_name = "originalreport_change_meter";
		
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
	 * Both window bounds are always inclusive and there is no GteLte switch, so a change stamped
	 * exactly at time_to is included.
	 */
	public List<DoubleTimeObject_change> GetDataList(JSONObject dao_key, Date time_from, Date time_to) throws Exception {
		// Created before the query, so the method returns an empty list rather than null when
		// nothing matches.
		List<DoubleTimeObject_change> result = new ArrayList<DoubleTimeObject_change>();
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String building = (String) dao_key.get("building");
		String meter = (String) dao_key.get("meter");
		long funcid = FastJsonUtil.getLong(dao_key, "funcid");
		
		JSONObject Criteria = new JSONObject();
		Criteria.put("building", building);
		Criteria.put("meter", meter);
		Criteria.put("funcid", funcid);
		
		JSONObject range = new JSONObject();
		range.put("$gte", sdf.format(time_from));
		range.put("$lte", sdf.format(time_to));
		Criteria.put("receivetime", range);
		
		JSONArray resultContent = QueryUtil.select(agent, database_name, table_name, Criteria);
		for (int ii = 0; ii < resultContent.size(); ii++) {
			JSONObject computelog = (JSONObject) resultContent.get(ii);
			DoubleTimeObject_change entity = new DoubleTimeObject_change();
			
			entity.data_time = sdf.parse((String) computelog.get("receivetime"));
			// The new reading is stored in data_value and the previous one in data_old.
			entity.data_value = (Double)computelog.get("data_new");
			entity.data_old = (Double)computelog.get("data_old");
			result.add(entity);
		}
		
		return result;
	}

	/**
	 * First change strictly after time, or null.
	 */
	public DoubleTimeObject_change GetData_next(JSONObject dao_key, Date time) throws Exception {
		DoubleTimeObject_change result = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String building = (String) dao_key.get("building");
		String meter = (String) dao_key.get("meter");
		long funcid = FastJsonUtil.getLong(dao_key, "funcid");
		
		JSONObject Criteria = new JSONObject();
		Criteria.put("building", building);
		Criteria.put("meter", meter);
		Criteria.put("funcid", funcid);
		
		JSONObject range = new JSONObject();
		// $gt leaves out a change stamped exactly at time, and GetData_last uses $lt, so such a
		// change is returned by neither.
		range.put("$gt", sdf.format(time));
		Criteria.put("receivetime", range);
		
		JSONArray OrderBy = new JSONArray();
		OrderBy.add(QueryUtil.OrderByItem("building", true));
		OrderBy.add(QueryUtil.OrderByItem("meter", true));
		OrderBy.add(QueryUtil.OrderByItem("funcid", true));
		// The criteria fix building, meter and funcid, so the ascending receivetime key alone
		// orders the rows. With Count 1 below, the earliest change after time is kept.
		OrderBy.add(QueryUtil.OrderByItem("receivetime", true));
		
		JSONObject Limit = new JSONObject();
		Limit.put("Skip", 0l);
		Limit.put("Count", 1l);
		
		JSONArray resultContent = QueryUtil.select(agent, database_name, table_name, Criteria, OrderBy, Limit);
		
		// An empty select leaves result null.
		if (resultContent.size() > 0) {
			JSONObject computelog = (JSONObject) resultContent.get(0);
			
			result = new DoubleTimeObject_change();
			result.data_time = sdf.parse((String) computelog.get("receivetime"));
			result.data_value = (Double)computelog.get("data_new");
			result.data_old = (Double)computelog.get("data_old");
		}
		
		return result;
	}

	/**
	 * Latest change strictly before time, or null when there is none. It mirrors GetData_next with
	 * the comparison and sort direction reversed.
	 */
	public DoubleTimeObject_change GetData_last(JSONObject dao_key, Date time) throws Exception {
		DoubleTimeObject_change result = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String building = (String) dao_key.get("building");
		String meter = (String) dao_key.get("meter");
		long funcid = FastJsonUtil.getLong(dao_key, "funcid");
		
		JSONObject Criteria = new JSONObject();
		Criteria.put("building", building);
		Criteria.put("meter", meter);
		Criteria.put("funcid", funcid);
		
		JSONObject range = new JSONObject();
		range.put("$lt", sdf.format(time));
		Criteria.put("receivetime", range);
		
		JSONArray OrderBy = new JSONArray();
		OrderBy.add(QueryUtil.OrderByItem("building", true));
		OrderBy.add(QueryUtil.OrderByItem("meter", true));
		OrderBy.add(QueryUtil.OrderByItem("funcid", true));
		// Descending receivetime puts the newest earlier change first, and the limit keeps only
		// that row.
		OrderBy.add(QueryUtil.OrderByItem("receivetime", false));
		
		JSONObject Limit = new JSONObject();
		Limit.put("Skip", 0l);
		Limit.put("Count", 1l);
		
		JSONArray resultContent = QueryUtil.select(agent, database_name, table_name, Criteria, OrderBy, Limit);
		
		// No earlier change leaves result null.
		if (resultContent.size() > 0) {
			JSONObject computelog = (JSONObject) resultContent.get(0);
			
			result = new DoubleTimeObject_change();
			result.data_time = sdf.parse((String) computelog.get("receivetime"));
			result.data_value = (Double)computelog.get("data_new");
			result.data_old = (Double)computelog.get("data_old");
		}
		
		return result;
	}

}
