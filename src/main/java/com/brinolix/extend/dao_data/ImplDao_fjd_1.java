/*
 * Reads and writes timestamped double values for one building, meter and funcid. They live in the
 * fjd_1_near table or in per-period tables named fjd_1_near plus an underscore and the period,
 * although GetName reports fjd_1. Reads filter data_time with a range whose upper bound GteLte
 * makes inclusive or exclusive, and they turn each row back into a DoubleTimeObject. The public
 * insert and delete consult the ConstantCE flags to choose the shared table, the per-period table
 * or both, then call private overloads that take that choice as a boolean. Every row this class
 * writes gets data_flag 0, which its reads ignore.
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
public class ImplDao_fjd_1 implements IDao_data {

	/**
	 * Set by Initialize; every method passes these to QueryUtil, so Initialize must come first.
	 */
	IZillionAgent agent;
	String database_name;
	String table_name;
	String dao_type = "fjd_1";
	
	@Override
	public void Initialize(IZillionAgent agent, String database_name) {
		this.agent = agent;
		this.database_name = database_name;
		// The table name differs from dao_type; ImplDao_fjd_near writes this same table through
		// its _fjd_1 methods.
		this.table_name = "fjd_1_near";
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
		// Created per call because SimpleDateFormat is not thread-safe; its fixed-width pattern
		// makes string order match time order, which the range filter relies on.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String building = (String) dao_key.get("building");
		String meter = (String) dao_key.get("meter");
		long funcid = FastJsonUtil.getLong(dao_key, "funcid");
		
		JSONObject Criteria = new JSONObject();
		Criteria.put("building", building);
		Criteria.put("meter", meter);
		Criteria.put("funcid", funcid);
		// The shared table holds all periods, so time_period must join the filter there;
		// per-period tables need no such filter.
		if (!ConstantCE.time_period_seperate)
			Criteria.put("time_period",time_period);
		JSONObject range = new JSONObject();
		range.put("$gte", sdf.format(time_from));
		// GteLte true gives an inclusive upper bound and false an exclusive one, so reading
		// back-to-back windows with false puts a row on a boundary in only the later window.
		if (GteLte)
			range.put("$lte", sdf.format(time_to));
		else
			range.put("$lt", sdf.format(time_to));
		Criteria.put("data_time",range);
		
		String table_name_query;
		// Only time_period_seperate decides where reads go; when save_two is also set, the data
		// exists in both tables and the per-period copy is read.
		if (ConstantCE.time_period_seperate)
			table_name_query = table_name + "_" + time_period;
		else
			table_name_query = table_name;
		JSONArray resultContent = QueryUtil.select(agent, database_name, table_name_query, Criteria);
		List<DoubleTimeObject> dataList = new ArrayList<DoubleTimeObject>();
		for(int ii=0; ii < resultContent.size(); ++ii)
		{
			JSONObject computelog = (JSONObject) resultContent.get(ii);
			DoubleTimeObject data = new DoubleTimeObject();
			data.data_time = sdf.parse((String)computelog.get("data_time"));
			// Only data_time and data_value are read back, and the cast needs the stored value to
			// be a Double.
			data.data_value = (Double)computelog.get("data_value");
			dataList.add(data);
		}
		result = dataList;
		return result;
	}

	@Override
	public void InsertDataListGteLte(JSONObject dao_key, String time_period,
			List<DoubleTimeObject> outputDataList) throws Exception {
		// With save_two set, both branches run and the rows are written twice, once per table;
		// otherwise exactly one branch runs, picked by time_period_seperate.
		if (ConstantCE.time_period_seperate_save_two || !ConstantCE.time_period_seperate)
			InsertDataListGteLte(false,dao_key,time_period,outputDataList);
		if (ConstantCE.time_period_seperate_save_two || ConstantCE.time_period_seperate)
			InsertDataListGteLte(true,dao_key,time_period,outputDataList);
	}

	@Override
	public void DeleteDataListGteLte(JSONObject dao_key, String time_period,
			Date time_from, Date time_to) throws Exception {
		// Mirrors the insert's table choice, so deletes reach every table an insert wrote to.
		if (ConstantCE.time_period_seperate_save_two || !ConstantCE.time_period_seperate)
			DeleteDataListGteLte(false,dao_key,time_period,time_from,time_to);
		if (ConstantCE.time_period_seperate_save_two || ConstantCE.time_period_seperate)
			DeleteDataListGteLte(true,dao_key,time_period,time_from,time_to);
	}
	
	private void DeleteDataListGteLte(boolean time_period_seperate, JSONObject dao_key, String time_period,
			Date time_from, Date time_to) throws Exception {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String building = (String) dao_key.get("building");
		String meter = (String) dao_key.get("meter");
		long funcid = FastJsonUtil.getLong(dao_key, "funcid");
		
		JSONObject Criteria = new JSONObject();
		Criteria.put("building", building);
		Criteria.put("meter", meter);
		Criteria.put("funcid", funcid);
		if (!time_period_seperate)
			Criteria.put("time_period",time_period);
		JSONObject range = new JSONObject();
		range.put("$gte", sdf.format(time_from));
		// Deletes always include both ends of the range, unlike reads with GteLte false.
		range.put("$lte", sdf.format(time_to));
		Criteria.put("data_time",range);
		
		String table_name_query;
		if (time_period_seperate)
			table_name_query = table_name + "_" + time_period;
		else
			table_name_query = table_name;
		QueryUtil.delete(agent, database_name, table_name_query, Criteria);
	}
	
	private void InsertDataListGteLte(boolean time_period_seperate, JSONObject dao_key, String time_period,
			List<DoubleTimeObject> outputDataList) throws Exception {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String building = (String) dao_key.get("building");
		String meter = (String) dao_key.get("meter");
		long funcid = FastJsonUtil.getLong(dao_key, "funcid");
		JSONArray InsertObjects = new JSONArray();
		for (DoubleTimeObject data : outputDataList)
		{
			JSONObject InsertObject = new JSONObject();
			InsertObject.put("building",building);
			InsertObject.put("meter",meter);
			InsertObject.put("funcid",funcid);
			// time_period is stored only in shared-table rows, which matches the filters built for
			// reads and deletes.
			if (!time_period_seperate)
				InsertObject.put("time_period",time_period);
			InsertObject.put("data_time", sdf.format(data.data_time));
			InsertObject.put("data_value", data.data_value);
			// Written as a long 0 for every row; this class never takes a flag from the input
			// data.
			InsertObject.put("data_flag", 0L);
			InsertObjects.add(InsertObject);
		}
		String table_name_query;
		if (time_period_seperate)
			table_name_query = table_name + "_" + time_period;
		else
			table_name_query = table_name;
		QueryUtil.batch_insert(agent, database_name, table_name_query, InsertObjects);
	}
}
