/*
 * Stores and reads rate records (a time, a flag, a status value and a status ratio) for one
 * building, meter and funcid taken from the dao_key JSON. Records live in a shared fjd_0_rate
 * table or in one table per time period. Times travel as fixed-width "yyyyMMddHHmmss" strings, so
 * range filters on data_time compare in time order. The public insert and delete entry points pick
 * the target tables from ConstantCE flags and pass that choice as a boolean to overloads, which
 * build the criteria or rows and the table name and hand them to QueryUtil. The generic IDao_data
 * read returns null and its insert and delete do nothing, so rate data goes through the _rate
 * methods.
 */
package com.brinolix.extend.dao_data;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brinolix.util.compute_engine.core.AnnotationDescription;
import com.brinolix.util.compute_engine.core.IDao_data;
import com.brinolix.util.compute_engine.util.ConstantCE;
import com.brinolix.util.compute_engine.util.DoubleTimeObject;
import com.brinolix.util.compute_engine.util.DoubleTimeObject_rate;
import com.brinolix.util.compute_engine.util.QueryUtil;
import com.zillion.database.agent.IZillionAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.zillion.util.json.FastJsonUtil;

@AnnotationDescription(value = "dao_data")
public class ImplDao_fjd_0_rate implements IDao_data {

	/**
	 * Set by Initialize and passed to every QueryUtil call, so Initialize must run before any
	 * read, insert or delete.
	 */
	IZillionAgent agent;
	String database_name;
	/**
	 * Base table name; with per-period storage the period is appended after an underscore, e.g.
	 * time_period "month" gives fjd_0_rate_month.
	 */
	String table_name;
	String dao_type = "fjd_0_rate";
	
	@Override
	public void Initialize(IZillionAgent agent, String database_name) {
		this.agent = agent;
		this.database_name = database_name;
		this.table_name = "fjd_0_rate";
	}

	@Override
	public String GetName() {
		return dao_type;
	}

	@Override
	public List<DoubleTimeObject> GetDataListGteLte(JSONObject dao_key,
			String time_period, Date time_from, Date time_to, boolean GteLte)
			throws Exception {
		// Always null, so callers of this interface method get no rows from this class.
		List<DoubleTimeObject> result = null;
		return result;
	}

	@Override
	public void DeleteDataListGteLte(JSONObject dao_key, String time_period,
			Date time_from, Date time_to) throws Exception {

	}

	@Override
	public void InsertDataListGteLte(JSONObject dao_key, String time_period,
			List<DoubleTimeObject> outputDataList) throws Exception {

	}

	public List<DoubleTimeObject_rate> GetDataListGteLte_rate(JSONObject dao_key,
			String time_period, Date time_from, Date time_to, boolean GteLte)
			throws Exception {
		List<DoubleTimeObject_rate> result = null;
		// One formatter per call, since SimpleDateFormat keeps mutable state and is not
		// thread-safe.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String building = (String) dao_key.get("building");
		String meter = (String) dao_key.get("meter");
		// funcid is read as a long through FastJsonUtil, while building and meter are cast
		// straight to String, so a non-string value there throws ClassCastException.
		long funcid = FastJsonUtil.getLong(dao_key, "funcid");
		
		JSONObject Criteria = new JSONObject();
		Criteria.put("building", building);
		Criteria.put("meter", meter);
		Criteria.put("funcid", funcid);
		// time_period is filtered only in the shared table; per-period tables are already split by
		// period, and the rows this class writes there omit the column.
		if (!ConstantCE.time_period_seperate)
			Criteria.put("time_period",time_period);
		JSONObject range = new JSONObject();
		range.put("$gte", sdf.format(time_from));
		// GteLte true makes the upper bound inclusive ($lte) and false makes it exclusive ($lt);
		// the lower bound is always inclusive.
		if (GteLte)
			range.put("$lte", sdf.format(time_to));
		else
			range.put("$lt", sdf.format(time_to));
		Criteria.put("data_time",range);
		
		String table_name_query;
		// Reads consult only time_period_seperate, not time_period_seperate_save_two, so with both
		// flags set, reads come from the per-period table even though writes go to both.
		if (ConstantCE.time_period_seperate)
			table_name_query = table_name + "_" + time_period;
		else
			table_name_query = table_name;
		JSONArray resultContent = QueryUtil.select(agent, database_name, table_name_query, Criteria);
		List<DoubleTimeObject_rate> dataList = new ArrayList<DoubleTimeObject_rate>();
		for(int ii=0; ii < resultContent.size(); ++ii)
		{
			JSONObject computelog = (JSONObject) resultContent.get(ii);
			DoubleTimeObject_rate data = new DoubleTimeObject_rate();
			// data_time is parsed back with the same pattern it was written with; the casts need
			// the stored values to be String, Long and Double, and any other type throws
			// ClassCastException.
			data.data_time = sdf.parse((String)computelog.get("data_time"));
			data.data_flag = (Long)computelog.get("data_flag");
			data.status_value = (Double)computelog.get("status_value");
			data.status_ratio = (Double)computelog.get("status_ratio");
			dataList.add(data);
		}
		result = dataList;
		return result;
	}
	
	public void InsertDataListGteLte_rate(JSONObject dao_key, String time_period,
			List<DoubleTimeObject_rate> outputDataList) throws Exception {
		// If save_two is set, rows go to both the shared and the per-period table; otherwise
		// time_period_seperate false writes only the shared table and true writes only the
		// per-period one.
		if (ConstantCE.time_period_seperate_save_two || !ConstantCE.time_period_seperate)
			InsertDataListGteLte_rate(false,dao_key,time_period,outputDataList);
		if (ConstantCE.time_period_seperate_save_two || ConstantCE.time_period_seperate)
			InsertDataListGteLte_rate(true,dao_key,time_period,outputDataList);
	}
	
	public void DeleteDataListGteLte_rate(JSONObject dao_key, String time_period,
			Date time_from, Date time_to) throws Exception {
		// Uses the same table choice as the insert above, so a delete clears the same tables that
		// an insert under the same flags filled.
		if (ConstantCE.time_period_seperate_save_two || !ConstantCE.time_period_seperate)
			DeleteDataListGteLte_rate(false,dao_key,time_period,time_from,time_to);
		if (ConstantCE.time_period_seperate_save_two || ConstantCE.time_period_seperate)
			DeleteDataListGteLte_rate(true,dao_key,time_period,time_from,time_to);
	}
	
	/**
	 * The boolean parameter shadows the ConstantCE flag of the same name, and it alone decides the
	 * table and whether time_period joins the criteria.
	 */
	public void DeleteDataListGteLte_rate(boolean time_period_seperate, JSONObject dao_key, String time_period,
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
		// Unlike the read, the delete range is always inclusive at both ends.
		range.put("$lte", sdf.format(time_to));
		Criteria.put("data_time",range);
		
		String table_name_query;
		if (time_period_seperate)
			table_name_query = table_name + "_" + time_period;
		else
			table_name_query = table_name;
		QueryUtil.delete(agent, database_name, table_name_query, Criteria);
	}
	
	public void InsertDataListGteLte_rate(boolean time_period_seperate, JSONObject dao_key, String time_period,
			List<DoubleTimeObject_rate> outputDataList) throws Exception {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String building = (String) dao_key.get("building");
		String meter = (String) dao_key.get("meter");
		long funcid = FastJsonUtil.getLong(dao_key, "funcid");
		JSONArray InsertObjects = new JSONArray();
		for (DoubleTimeObject_rate data : outputDataList)
		{
			JSONObject InsertObject = new JSONObject();
			InsertObject.put("building",building);
			InsertObject.put("meter",meter);
			InsertObject.put("funcid",funcid);
			// Shared-table rows carry time_period so reads and deletes there can filter by it;
			// per-period rows omit it.
			if (!time_period_seperate)
				InsertObject.put("time_period",time_period);
			InsertObject.put("data_time", sdf.format(data.data_time));
			InsertObject.put("data_flag", data.data_flag);
			InsertObject.put("status_value", data.status_value);
			InsertObject.put("status_ratio", data.status_ratio);
			InsertObjects.add(InsertObject);
		}
		String table_name_query;
		if (time_period_seperate)
			table_name_query = table_name + "_" + time_period;
		else
			table_name_query = table_name;
		// All rows go in one batch call; an empty list still reaches QueryUtil.batch_insert as an
		// empty array.
		QueryUtil.batch_insert(agent, database_name, table_name_query, InsertObjects);
	}
}
