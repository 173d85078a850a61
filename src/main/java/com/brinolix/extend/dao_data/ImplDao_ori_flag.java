/*
 * Writes and deletes flagged raw-value rows in the table original_flag, keyed by building, meter
 * and funcid, with data_time as a yyyyMMddHHmmss string. Initialize must set the agent, database
 * and table name before either call. Unlike the other layouts, everything goes to one table:
 * time_period is ignored and no time_period column is written. Reading is not supported, since
 * GetDataListGteLte returns null.
 */
package com.brinolix.extend.dao_data;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brinolix.util.compute_engine.core.AnnotationDescription;
import com.brinolix.util.compute_engine.core.IDao_data;
import com.brinolix.util.compute_engine.util.DoubleTimeObject;
import com.brinolix.util.compute_engine.util.QueryUtil;
import com.zillion.database.agent.IZillionAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.zillion.util.json.FastJsonUtil;

//不处理GetDataListGteLte，但需要记录函数

@AnnotationDescription("dao_data")
public class ImplDao_ori_flag implements IDao_data {
	IZillionAgent agent;
	String database_name;
	String table_name;

	String dao_type = "ori_flag";

	@Override
	public void Initialize(IZillionAgent agent, String database_name) {
		this.agent = agent;
		this.database_name = database_name;
		this.table_name = "original_flag";
		
	}

	@Override
	public String GetName() {
		return dao_type;
	}

	@Override
	public List<DoubleTimeObject> GetDataListGteLte(JSONObject dao_key,
			String time_period, Date time_from, Date time_to, boolean GteLte)
			throws Exception {
		// Always null; this DAO only records rows.
		List<DoubleTimeObject> result = null;
		
		return result;
	}

	@Override
	public void DeleteDataListGteLte(JSONObject dao_key, String time_period,
			Date time_from, Date time_to) throws Exception {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String building = (String) dao_key.get("building");
		String meter = (String) dao_key.get("meter");
		long funcid = FastJsonUtil.getLong(dao_key,"funcid");
		JSONObject Criteria = new JSONObject();
		Criteria.put("building", building);
		Criteria.put("meter", meter);
		Criteria.put("funcid", funcid);
		JSONObject range = new JSONObject();
		range.put("$gte", sdf.format(time_from));
		// The range is closed at both ends, so rows stamped exactly at time_from or time_to are
		// removed.
		range.put("$lte", sdf.format(time_to));
		Criteria.put("data_time", range);
		String table_name_query = table_name;
		QueryUtil.delete(agent, database_name, table_name_query, Criteria);
	}

	@Override
	public void InsertDataListGteLte(JSONObject dao_key, String time_period,
			List<DoubleTimeObject> outputDataList) throws Exception {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String building = (String) dao_key.get("building");
		String meter = (String) dao_key.get("meter");
		long funcid = FastJsonUtil.getLong(dao_key,"funcid");
		JSONArray InsertObjects = new JSONArray();
		// Each input point becomes one row that carries the same building, meter and funcid from
		// dao_key.
		for (DoubleTimeObject data : outputDataList) {
			JSONObject InsertObject = new JSONObject();
			InsertObject.put("building", building);
			InsertObject.put("meter", meter);
			InsertObject.put("funcid", funcid);
			InsertObject.put("data_time", sdf.format(data.data_time));
			InsertObject.put("data_value", data.data_value);
			// Every row written gets data_flag 4, whatever the input holds.
			InsertObject.put("data_flag", 4L);
			InsertObjects.add(InsertObject);
		}
		String table_name_query = table_name;
		// A single batch goes to original_flag. An empty list reaches batch_insert as an empty
		// array.
		QueryUtil.batch_insert(agent, database_name, table_name_query, InsertObjects);
		
	}
	
}
