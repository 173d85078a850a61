/*
 * Reads and writes per-tenant balance series, keyed by the building, tenant and energy_type fields
 * of a JSON dao_key. Initialize must run first, because it stores the agent and database and
 * derives table_name, which every generic series method queries through QueryUtil. Times are
 * stored as fixed-width yyyyMMddHHmmss strings, so range filters on data_time compare them in time
 * order. Beyond the IDao_data methods, it reads a tenant's initial balance and recharge records
 * from separate tables, marks recharges as used, and keeps a present-balance row per key in
 * data_tenantbalance_present.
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

@SuppressWarnings("all")
@AnnotationDescription("dao_data")
public class ImplDao_tenantbalance implements IDao_data {
	/**
	 * Set only by Initialize and passed with database_name to every QueryUtil call, so these stay
	 * null until Initialize runs.
	 */
	IZillionAgent agent;
	String database_name;
	String table_name;
	/**
	 * Feeds both GetName and the table name, so with this value table_name becomes
	 * data_tenantbalance.
	 */
	String dao_type = "tenantbalance";

	@Override
	public void Initialize(IZillionAgent agent, String database_name) {
		this.agent = agent;
		this.database_name = database_name;
		table_name = "data_" + dao_type;
	}

	@Override
	public String GetName() {
		return dao_type;
	}

	@Override
	public List<DoubleTimeObject> GetDataListGteLte(JSONObject dao_key, String time_period, Date time_from, Date time_to,
			boolean GteLte) throws Exception {
		List<DoubleTimeObject> result = null;

		// A new formatter is made on each call because SimpleDateFormat is not thread-safe, so
		// concurrent calls never share one.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

		String building = (String) dao_key.get("building");
		String tenant = (String) dao_key.get("tenant");
		String energy_type = (String) dao_key.get("energy_type");

		JSONObject Criteria = new JSONObject();
		Criteria.put("building", building);
		Criteria.put("tenant", tenant);
		Criteria.put("energy_type", energy_type);

		JSONObject range = new JSONObject();
		range.put("$gte", sdf.format(time_from));
		// A null time_to leaves the range open above, which returns every record from time_from
		// on. Otherwise GteLte picks an inclusive $lte or an exclusive $lt upper bound.
		if (time_to != null) {
			if (GteLte) {
				range.put("$lte", sdf.format(time_to));
			} else {
				range.put("$lt", sdf.format(time_to));
			}
		}
		Criteria.put("data_time", range);

		String table_name_query = table_name;
		JSONArray resultContent = QueryUtil.select(agent, database_name, table_name_query, Criteria);

		List<DoubleTimeObject> dataList = new ArrayList<DoubleTimeObject>();
		// 遍历 JSONArray 的方法
		for (int ii = 0; ii < resultContent.size(); ii++) {
			JSONObject computelog = (JSONObject) resultContent.get(ii);
			DoubleTimeObject data = new DoubleTimeObject();
			// Stored times come back as the same 14-digit strings and are parsed with the same
			// pattern. A data_value that is not a Double fails the cast.
			data.data_time = sdf.parse((String) computelog.get("data_time"));
			data.data_value = (Double) computelog.get("data_value");
			dataList.add(data);
		}

		result = dataList;
		return result;
	}

	@Override
	public void InsertDataListGteLte(JSONObject dao_key, String time_period, List<DoubleTimeObject> outputDataList)
			throws Exception {
		// With time_period_seperate_save_two set, both variants run. Otherwise exactly one runs:
		// the false variant when time_period_seperate is off, the true variant when it is on.
		if (ConstantCE.time_period_seperate_save_two || !ConstantCE.time_period_seperate)
			InsertDataListGteLte(false, dao_key, time_period, outputDataList);
		if (ConstantCE.time_period_seperate_save_two || ConstantCE.time_period_seperate)
			InsertDataListGteLte(true, dao_key, time_period, outputDataList);
	}

	@Override
	public void DeleteDataListGteLte(JSONObject dao_key, String time_period, Date time_from, Date time_to)
			throws Exception {
		// This uses the same flag dispatch as InsertDataListGteLte, so deletes reach the same
		// layouts that inserts write to.
		if (ConstantCE.time_period_seperate_save_two || !ConstantCE.time_period_seperate)
			DeleteDataListGteLte(false, dao_key, time_period, time_from, time_to);
		if (ConstantCE.time_period_seperate_save_two || ConstantCE.time_period_seperate)
			DeleteDataListGteLte(true, dao_key, time_period, time_from, time_to);
	}

	private void DeleteDataListGteLte(boolean time_period_seperate, JSONObject dao_key, String time_period,
			Date time_from, Date time_to) throws Exception {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

		String building = (String) dao_key.get("building");
		String tenant = (String) dao_key.get("tenant");
		String energy_type = (String) dao_key.get("energy_type");

		JSONObject Criteria = new JSONObject();
		Criteria.put("building", building);
		Criteria.put("tenant", tenant);
		Criteria.put("energy_type", energy_type);

		JSONObject range = new JSONObject();
		range.put("$gte", sdf.format(time_from));
		// Unlike the read path, the upper bound is always inclusive here. A null time_to deletes
		// every record from time_from on.
		if (time_to != null)
			range.put("$lte", sdf.format(time_to));
		Criteria.put("data_time", range);

		String table_name_query = table_name;
		QueryUtil.delete(agent, database_name, table_name_query, Criteria);
	}

	private void InsertDataListGteLte(boolean time_period_seperate, JSONObject dao_key, String time_period,
			List<DoubleTimeObject> outputDataList) throws Exception {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

		String building = (String) dao_key.get("building");
		String tenant = (String) dao_key.get("tenant");
		String energy_type = (String) dao_key.get("energy_type");

		// Every row repeats the key fields from dao_key, so one batch covers a single key. An
		// empty outputDataList gives an empty batch.
		JSONArray InsertObjects = new JSONArray();
		for (DoubleTimeObject data : outputDataList) {
			JSONObject InsertObject = new JSONObject();
			InsertObject.put("building", building);
			InsertObject.put("tenant", tenant);
			InsertObject.put("energy_type", energy_type);
			InsertObject.put("data_time", sdf.format(data.data_time));
			InsertObject.put("data_value", data.data_value);
			InsertObjects.add(InsertObject);
		}

		String table_name_query = table_name;
		QueryUtil.batch_insert(agent, database_name, table_name_query, InsertObjects);

	}

	// tenant_balance related:
	public DoubleTimeObject GetData_last(JSONObject dao_key, Date time) throws Exception {
		// Finds the latest record at or before time. data_time is filtered with $lte and sorted
		// with the opposite direction flag from the key fields, and Limit (Skip 0, Count 1) keeps
		// only the first row of that order.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

		String building = (String) dao_key.get("building");
		String tenant = (String) dao_key.get("tenant");
		String energy_type = (String) dao_key.get("energy_type");

		JSONObject Criteria = new JSONObject();
		Criteria.put("building", building);
		Criteria.put("tenant", tenant);
		Criteria.put("energy_type", energy_type);

		JSONObject range = new JSONObject();
		range.put("$lte", sdf.format(time));
		Criteria.put("data_time", range);

		JSONArray OrderBy = new JSONArray();
		OrderBy.add(QueryUtil.OrderByItem("building", true));
		OrderBy.add(QueryUtil.OrderByItem("tenant", true));
		OrderBy.add(QueryUtil.OrderByItem("energy_type", true));
		OrderBy.add(QueryUtil.OrderByItem("data_time", false));

		JSONObject Limit = new JSONObject();
		Limit.put("Skip", 0L);
		Limit.put("Count", 1L);

		String table_name_query = table_name;
		JSONArray resultContent = QueryUtil.select(agent, database_name, table_name_query, Criteria, OrderBy, Limit);

		// When no record lies at or before time, the method returns null rather than an empty
		// object, so callers must check for null.
		if (resultContent.size() > 0) {
			JSONObject computelog = (JSONObject) resultContent.get(0);
			DoubleTimeObject data = new DoubleTimeObject();
			data.data_time = sdf.parse((String) computelog.get("data_time"));
			data.data_value = (Double) computelog.get("data_value");
			return data;
		} else
			return null;
	}

	/**
	 * Initial balances live outside the series tables and carry no timestamp, so data_time is set
	 * to null. Without an energy_type the value comes from the tenant table; with one, it comes
	 * from tenant_energy. In both cases the dao_key tenant is matched against the sign column, and
	 * only the first matching row's soft_initial_yuer is used. No match returns null.
	 */
	public DoubleTimeObject GetBalance_initial(JSONObject dao_key) throws Exception {

		String building = (String) dao_key.get("building");
		String tenant = (String) dao_key.get("tenant");
		String energy_type = (String) dao_key.get("energy_type");

		if (energy_type == null) {
			JSONObject Criteria = new JSONObject();
			Criteria.put("building", building);
			Criteria.put("sign", tenant);

			String table_name_query = "tenant";
			JSONArray resultContent = QueryUtil.select(agent, database_name, table_name_query, Criteria);

			if (resultContent.size() > 0) {
				JSONObject computelog = (JSONObject) resultContent.get(0);
				DoubleTimeObject data = new DoubleTimeObject();
				data.data_time = null;
				data.data_value = (Double) computelog.get("soft_initial_yuer");
				return data;
			} else
				return null;
		} else {
			JSONObject Criteria = new JSONObject();
			Criteria.put("building", building);
			Criteria.put("sign", tenant);
			Criteria.put("energy_type", energy_type);

			String table_name_query = "tenant_energy";
			JSONArray resultContent = QueryUtil.select(agent, database_name, table_name_query, Criteria);

			if (resultContent.size() > 0) {
				JSONObject computelog = (JSONObject) resultContent.get(0);
				DoubleTimeObject data = new DoubleTimeObject();
				data.data_time = null;
				data.data_value = (Double) computelog.get("soft_initial_yuer");
				return data;
			} else
				return null;
		}

	}

	/**
	 * Collects recharges from tenant_recharge whose operate_time is at or after time, matching the
	 * tenant against sign. is_used is not part of the filter. No match gives an empty list rather
	 * than null.
	 */
	public List<DoubleTimeObject> GetRechargeList(JSONObject dao_key, Date time) throws Exception {
		List<DoubleTimeObject> result = new ArrayList<DoubleTimeObject>();

		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

		String building = (String) dao_key.get("building");
		String tenant = (String) dao_key.get("tenant");
		String energy_type = (String) dao_key.get("energy_type");

		JSONObject Criteria = new JSONObject();
		Criteria.put("building", building);
		Criteria.put("sign", tenant);
		Criteria.put("energy_type", energy_type);

		JSONObject range = new JSONObject();
		range.put("$gte", sdf.format(time));
		Criteria.put("operate_time", range);

		String table_name_query = "tenant_recharge";
		JSONArray resultContent = QueryUtil.select(agent, database_name, table_name_query, Criteria);

		for (int i = 0; i < resultContent.size(); i++) {
			JSONObject computelog = (JSONObject) resultContent.get(i);
			DoubleTimeObject data = new DoubleTimeObject();
			data.data_time = sdf.parse((String) computelog.get("operate_time"));
			data.data_value = (Double) computelog.get("amount");
			result.add(data);
		}
		return result;
	}

	/**
	 * Sets is_used to 1 only on recharge rows whose operate_time string equals the formatted time
	 * to the second. A time taken from GetRechargeList therefore matches the row it came from.
	 */
	public void SetRecharge_used(JSONObject dao_key, Date time) throws Exception {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

		String building = (String) dao_key.get("building");
		String tenant = (String) dao_key.get("tenant");
		String energy_type = (String) dao_key.get("energy_type");

		JSONObject Criteria = new JSONObject();
		Criteria.put("building", building);
		Criteria.put("sign", tenant);
		Criteria.put("energy_type", energy_type);
		Criteria.put("operate_time", sdf.format(time));

		String table_name_query = "tenant_recharge";
		JSONObject Set = new JSONObject();
		Set.put("is_used", 1L);
		QueryUtil.update(agent, database_name, table_name_query, Criteria, Set);
	}

	/**
	 * Looks up data_tenantbalance_present by building, tenant and energy_type with no time filter.
	 * The first row is taken as the current balance, and null means no row is stored for the key.
	 */
	public DoubleTimeObject GetBalance_present(JSONObject dao_key) throws Exception {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

		String building = (String) dao_key.get("building");
		String tenant = (String) dao_key.get("tenant");
		String energy_type = (String) dao_key.get("energy_type");

		JSONObject Criteria = new JSONObject();
		Criteria.put("building", building);
		Criteria.put("tenant", tenant);
		Criteria.put("energy_type", energy_type);

		String table_name_query = "data_tenantbalance_present";
		JSONArray resultContent = QueryUtil.select(agent, database_name, table_name_query, Criteria);

		if (resultContent.size() > 0) {
			JSONObject computelog = (JSONObject) resultContent.get(0);
			DoubleTimeObject data = new DoubleTimeObject();
			data.data_time = sdf.parse((String) computelog.get("data_time"));
			data.data_value = (Double) computelog.get("data_value");
			return data;
		} else
			return null;

	}

	/**
	 * Adds a present-balance row without looking for an existing one. UpdateBalance_present is the
	 * method that rewrites rows already matching the key.
	 */
	public void InsertDataBalance_present(JSONObject dao_key, DoubleTimeObject data) throws Exception {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

		String building = (String) dao_key.get("building");
		String tenant = (String) dao_key.get("tenant");
		String energy_type = (String) dao_key.get("energy_type");

		JSONObject InsertObject = new JSONObject();
		InsertObject.put("building", building);
		InsertObject.put("tenant", tenant);
		InsertObject.put("energy_type", energy_type);
		InsertObject.put("data_time", sdf.format(data.data_time));
		InsertObject.put("data_value", data.data_value);

		String table_name_query = "data_tenantbalance_present";
		QueryUtil.insert(agent, database_name, table_name_query, InsertObject);

	}

	/**
	 * Only data_time and data_value change. The three key fields in Criteria select the rows and
	 * are left as they are.
	 */
	public void UpdateBalance_present(JSONObject dao_key, DoubleTimeObject data) throws Exception {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

		String building = (String) dao_key.get("building");
		String tenant = (String) dao_key.get("tenant");
		String energy_type = (String) dao_key.get("energy_type");

		JSONObject Criteria = new JSONObject();
		Criteria.put("building", building);
		Criteria.put("tenant", tenant);
		Criteria.put("energy_type", energy_type);

		JSONObject Set = new JSONObject();
		Set.put("data_time", sdf.format(data.data_time));
		Set.put("data_value", data.data_value);
		String table_name_query = "data_tenantbalance_present";
		QueryUtil.update(agent, database_name, table_name_query, Criteria, Set);
	}

}
