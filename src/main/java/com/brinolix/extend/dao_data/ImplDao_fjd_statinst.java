/*
 * Stores and reads per-interval statistics rows (flag, count, average, maximum and minimum with
 * their times) keyed by building, meter and funcid. Initialize must run first, since every query
 * uses the agent, database and base table name it sets. The public statinst insert and delete pass
 * a boolean to private variants that pick one of two layouts: the shared table fjd_statinst with a
 * time_period column, or a table per period named fjd_statinst_<time_period> without that column.
 * The ConstantCE flags decide whether one layout or both are written. Reads use only
 * ConstantCE.time_period_seperate to pick a single layout. The interface methods on
 * DoubleTimeObject do nothing here.
 */
package com.brinolix.extend.dao_data;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brinolix.util.compute_engine.core.AnnotationDescription;
import com.brinolix.util.compute_engine.core.IDao_data;
import com.brinolix.util.compute_engine.util.ConstantCE;
import com.brinolix.util.compute_engine.util.DoubleTimeObject;
import com.brinolix.util.compute_engine.util.DoubleTimeObject_statinst;
import com.brinolix.util.compute_engine.util.QueryUtil;
import com.zillion.database.agent.IZillionAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.zillion.util.json.FastJsonUtil;

//特殊处理，不写GetDataListGteLte，直接写GetDataListGteLte_statinst和InsertDataListGteLte_statinst

@AnnotationDescription("dao_data")
public class ImplDao_fjd_statinst implements IDao_data {
	/**
	 * Set by Initialize; null until then, so every query before it has no agent.
	 */
	IZillionAgent agent;
	String database_name;
	String table_name;

	/**
	 * Returned by GetName.
	 */
	String dao_type = "fjd_statinst";

	@Override
	public void Initialize(IZillionAgent agent, String database_name) {
		this.agent = agent;
		this.database_name = database_name;
		this.table_name = "fjd_statinst";
	}

	@Override
	public String GetName() {
		return dao_type;
	}

	@Override
	public List<DoubleTimeObject> GetDataListGteLte(JSONObject dao_key,
			String time_period, Date time_from, Date time_to, boolean GteLte)
			throws Exception {
		// Always null for this DAO; statistics rows are read through GetDataListGteLte_statinst.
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
	
	public List<DoubleTimeObject_statinst> GetDataListGteLte_statinst(JSONObject dao_key,
			String time_period, Date time_from, Date time_to, boolean GteLte)
			throws Exception {
		List<DoubleTimeObject_statinst> result = null;

		// A new formatter per call, because SimpleDateFormat is not thread-safe. The fixed-width
		// yyyyMMddHHmmss strings sort in time order, which lets the $gte/$lt range on data_time
		// work on strings.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String building = (String) dao_key.get("building");
		String meter = (String) dao_key.get("meter");
		long funcid = FastJsonUtil.getLong(dao_key,"funcid");
		// Query
		JSONObject Criteria = new JSONObject();
		Criteria.put("building", building);
		Criteria.put("meter", meter);
		Criteria.put("funcid", funcid);
		// In the per-period layout the period is already in the table name, so it is not added as
		// a filter.
		if(!ConstantCE.time_period_seperate){
			Criteria.put("time_period", time_period);
		}
		JSONObject range = new JSONObject();
		range.put("$gte", sdf.format(time_from));
		// With GteLte false the upper bound is exclusive, so a row stamped exactly at time_to is
		// left out. Back-to-back windows [a,b) and [b,c) then never both return it.
		if (GteLte) {
			range.put("$lte", sdf.format(time_to));
		} else {
			range.put("$lt", sdf.format(time_to));
		}
		Criteria.put("data_time", range);
		String table_name_query = "";
		// For time_period "day": the separate layout reads table fjd_statinst_day with no
		// time_period filter. Otherwise it reads fjd_statinst filtered by time_period "day".
		if(ConstantCE.time_period_seperate){
			table_name_query = table_name+"_"+time_period;
		}else{
			table_name_query = table_name;
		}
		JSONArray resultContent = QueryUtil.select(agent, database_name,
				table_name_query, Criteria);
		List<DoubleTimeObject_statinst> dataList = new ArrayList<>();
		for (int ii = 0; ii < resultContent.size(); ii++) {
			JSONObject computelog = (JSONObject) resultContent.get(ii);
			DoubleTimeObject_statinst data = new DoubleTimeObject_statinst();
			// The key names read here must match the ones InsertDataListGteLte_statinst writes.
			// data_time is parsed back with the same pattern.
			data.data_time = sdf.parse((String) computelog.get("data_time"));
			data.data_flag = (Long) computelog.get("data_flag");
			data.data_count = (Long) computelog.get("data_count");
			data.data_avg = (Double) computelog.get("data_avg");
			data.data_max = (Double) computelog.get("data_max");
			data.time_max = (String) computelog.get("time_max");
			data.data_min = (Double) computelog.get("data_min");
			data.time_min = (String) computelog.get("time_min");
			dataList.add(data);
		}
		result = dataList;
		return result;
	}

	public void InsertDataListGteLte_statinst(JSONObject dao_key,
			String time_period, List<DoubleTimeObject_statinst> outputDataList) throws Exception { 
		// save_two true writes both layouts. With save_two false, only the shared table is written
		// when time_period_seperate is false, and only the per-period table when it is true.
		if (ConstantCE.time_period_seperate_save_two||!ConstantCE.time_period_seperate) {
			InsertDataListGteLte_statinst(false, dao_key, time_period,
					outputDataList);
		}
		if (ConstantCE.time_period_seperate_save_two||ConstantCE.time_period_seperate) {
			InsertDataListGteLte_statinst(true, dao_key, time_period,
					outputDataList);
		}
	}

	public void DeleteDataListGteLte_statinst(JSONObject dao_key, String time_period,
			Date time_from, Date time_to) throws Exception {
		// Same fan-out as insert, so deletes reach every layout that inserts write to.
		if (ConstantCE.time_period_seperate_save_two||!ConstantCE.time_period_seperate) {
			DeleteDataListGteLte_statinst(false, dao_key, time_period, time_from,
					time_to);
		}
		if (ConstantCE.time_period_seperate_save_two||ConstantCE.time_period_seperate) {
			DeleteDataListGteLte_statinst(true, dao_key, time_period, time_from,
					time_to);
		}
	}

	private void DeleteDataListGteLte_statinst(boolean time_period_seperate,
			JSONObject dao_key, String time_period, Date time_from, Date time_to)
			throws Exception {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String building = (String) dao_key.get("building");
		String meter = (String) dao_key.get("meter");
		long funcid = FastJsonUtil.getLong(dao_key,"funcid");
		JSONObject Criteria = new JSONObject();
		Criteria.put("building", building);
		Criteria.put("meter", meter);
		Criteria.put("funcid", funcid);
		if(!time_period_seperate){
			Criteria.put("time_period", time_period);
		}
		JSONObject range = new JSONObject();
		range.put("$gte", sdf.format(time_from));
		// Deletes always include both ends of the range, whatever bound the reads used.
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

	private void InsertDataListGteLte_statinst(boolean time_period_seperate,
			JSONObject dao_key, String time_period, List<DoubleTimeObject_statinst> outputDataList)
			throws Exception {
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String building = (String) dao_key.get("building");
		String meter = (String) dao_key.get("meter");
		long funcid = FastJsonUtil.getLong(dao_key,"funcid");
		JSONArray InsertObjects = new JSONArray();
		for (DoubleTimeObject_statinst data : outputDataList) {
			JSONObject InsertObject = new JSONObject();
			InsertObject.put("building", building);
			InsertObject.put("meter", meter);
			InsertObject.put("funcid", funcid);
			// The boolean argument, not the ConstantCE flag, decides here, so one call of the
			// public method can fill both layouts.
			if(!time_period_seperate){
				InsertObject.put("time_period", time_period);
			}
			// Formatted with the pattern that the range queries compare against.
			InsertObject.put("data_time", sdf.format(data.data_time));
			InsertObject.put("data_flag", data.data_flag);
			InsertObject.put("data_count", data.data_count);
			InsertObject.put("data_avg", data.data_avg);
			InsertObject.put("data_max", data.data_max);
			InsertObject.put("time_max", data.time_max);
			InsertObject.put("data_min", data.data_min);
			InsertObject.put("time_min", data.time_min);
			InsertObjects.add(InsertObject);
		}
		String table_name_query = "";
		if(time_period_seperate){
			table_name_query = table_name+"_"+time_period;
		}else{
			table_name_query = table_name;
		}
		// One batch per target table. An empty list still reaches batch_insert as an empty array.
		QueryUtil.batch_insert(agent, database_name, table_name_query, InsertObjects);
	}
}
