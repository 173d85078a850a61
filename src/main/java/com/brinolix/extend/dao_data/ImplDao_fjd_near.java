/*
 * Reads merged values for one building, meter and funcid from the dao_key through
 * QueryUtil_fjd.get_fjd_merge. The results come back as plain DoubleTimeObjects or, with the last
 * argument true, cast to DoubleTimeObject_fjd_near items. The generic IDao_data delete and insert
 * do nothing; writes go through the _fjd_1 pair, which fill and clear the fjd_1_near table with
 * the data_flag each item carries. Dates are passed on as "yyyyMMddHHmmss" strings, and only
 * ConstantCE.time_period_seperate decides between the shared table and a per-period one.
 */
package com.brinolix.extend.dao_data;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brinolix.util.compute_engine.core.AnnotationDescription;
import com.brinolix.util.compute_engine.core.IDao_data;
import com.brinolix.util.compute_engine.util.ConstantCE;
import com.brinolix.util.compute_engine.util.DoubleTimeObject;
import com.brinolix.util.compute_engine.util.DoubleTimeObject_fjd_near;
import com.brinolix.util.compute_engine.util.QueryUtil;
import com.brinolix.util.compute_engine.util.QueryUtil_fjd;
import com.zillion.database.agent.IZillionAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.zillion.util.json.FastJsonUtil;

/**
 * Reads merged fjd data through QueryUtil_fjd, and writes fjd_1_near where QueryUtil_fjd reads it.
 */
@AnnotationDescription(value = "dao_data")
public class ImplDao_fjd_near implements IDao_data {

	/**
	 * There is no table name field; the write methods name fjd_1_near inline.
	 */
	IZillionAgent agent;
	String database_name;
	String dao_type = "fjd_near";
	
	@Override
	public void Initialize(IZillionAgent agent, String database_name) {
		this.agent = agent;
		this.database_name = database_name;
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
		// A new formatter per call, as SimpleDateFormat is not thread-safe; the fixed-width
		// pattern keeps string order in time order.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String building = (String) dao_key.get("building");
		String meter = (String) dao_key.get("meter");
		long funcid = FastJsonUtil.getLong(dao_key, "funcid");
		
		// GteLte sets whether time_to is included; the trailing false is the only difference from
		// GetDataListGteLte_fjd_near below, which passes true.
		result = QueryUtil_fjd.get_fjd_merge(agent, database_name, building, 
				meter, funcid, 
				time_period, sdf.format(time_from), sdf.format(time_to), GteLte, false);

		return result;
	}
	
	public List<DoubleTimeObject_fjd_near> GetDataListGteLte_fjd_near(JSONObject dao_key,
			String time_period, Date time_from, Date time_to, boolean GteLte)
			throws Exception {
		// Starts empty rather than null, so an empty merge yields an empty list.
		List<DoubleTimeObject_fjd_near> result = new ArrayList<DoubleTimeObject_fjd_near>();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String building = (String) dao_key.get("building");
		String meter = (String) dao_key.get("meter");
		long funcid = FastJsonUtil.getLong(dao_key, "funcid");
		
		List<DoubleTimeObject> dataList = QueryUtil_fjd.get_fjd_merge(agent, database_name, building, 
				meter, funcid, 
				time_period, sdf.format(time_from), sdf.format(time_to), GteLte, true);
		// Each element is cast down, and the cast throws ClassCastException unless get_fjd_merge,
		// called with true, returned DoubleTimeObject_fjd_near instances.
		for (DoubleTimeObject data : dataList)
			result.add((DoubleTimeObject_fjd_near)data);
		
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

	public void DeleteDataListGteLte_fjd_1(JSONObject dao_key, String time_period,
			Date time_from, Date time_to) throws Exception {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String building = (String) dao_key.get("building");
		String meter = (String) dao_key.get("meter");
		long funcid = FastJsonUtil.getLong(dao_key, "funcid");
		
		JSONObject Criteria = new JSONObject();
		Criteria.put("building", building);
		Criteria.put("meter", meter);
		Criteria.put("funcid", funcid);
		// Unlike ImplDao_fjd_1, there is no time_period_seperate_save_two check, so deletes here
		// touch only one table, chosen by time_period_seperate.
		if (!ConstantCE.time_period_seperate)
			Criteria.put("time_period",time_period);
		JSONObject range = new JSONObject();
		range.put("$gte", sdf.format(time_from));
		// Both ends of the delete range are inclusive, whatever GteLte a read used.
		range.put("$lte", sdf.format(time_to));
		Criteria.put("data_time",range);
		
		// With per-period storage, time_period "month" gives fjd_1_near_month, and time_period
		// then stays out of the criteria.
		String table_name_query = ConstantCE.time_period_seperate ? "fjd_1_near" + "_" + time_period : "fjd_1_near";
		QueryUtil.delete(agent, database_name, table_name_query, Criteria);
	}
	
	public void InsertDataListGteLte_fjd_1(JSONObject dao_key, String time_period,
			List<DoubleTimeObject_fjd_near> outputDataList) throws Exception {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String building = (String) dao_key.get("building");
		String meter = (String) dao_key.get("meter");
		long funcid = FastJsonUtil.getLong(dao_key, "funcid");
		JSONArray InsertObjects = new JSONArray();
		for (DoubleTimeObject_fjd_near data : outputDataList)
		{
			JSONObject InsertObject = new JSONObject();
			InsertObject.put("building",building);
			InsertObject.put("meter",meter);
			InsertObject.put("funcid",funcid);
			// Shared-table rows carry time_period for the filters; per-period rows leave it out.
			if (!ConstantCE.time_period_seperate)
				InsertObject.put("time_period",time_period);
			InsertObject.put("data_time", sdf.format(data.data_time));
			InsertObject.put("data_value", data.data_value);
			// The flag comes from each item, unlike ImplDao_fjd_1, which writes 0 for every row.
			InsertObject.put("data_flag", data.data_flag);
			InsertObjects.add(InsertObject);
		}
		// The table name is built the same way as in the delete above, so both always touch the
		// same table.
		String table_name_query = ConstantCE.time_period_seperate ? "fjd_1_near" + "_" + time_period : "fjd_1_near";
		QueryUtil.batch_insert(agent, database_name, table_name_query, InsertObjects);
	}
}
