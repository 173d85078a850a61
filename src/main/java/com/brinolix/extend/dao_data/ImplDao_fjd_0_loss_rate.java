/*
 * Persists availability statistics per meter: each row, keyed by building, meter and funcid, holds
 * operate_time together with valid_count, valid_minutes and valid_rate, in tables based on
 * fjd_0_loss_rate. Initialize must run before any query to set the agent, the database and the
 * base table. InsertDataListGteLte_rate writes these rows and takes the table layout as an
 * argument. GetDataListGteLte_rate reads them and takes the layout from
 * ConstantCE.time_period_seperate, while deletes choose tables through the ConstantCE dispatch.
 */
package com.brinolix.extend.dao_data;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brinolix.util.compute_engine.core.AnnotationDescription;
import com.brinolix.util.compute_engine.core.IDao_data;
import com.brinolix.util.compute_engine.util.ConstantCE;
import com.brinolix.util.compute_engine.util.DoubleTimeObject;
import com.brinolix.util.compute_engine.util.DoubleTimeObject_loss_rate;
import com.brinolix.util.compute_engine.util.QueryUtil;
import com.zillion.database.agent.IZillionAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.zillion.util.json.FastJsonUtil;

@AnnotationDescription("dao_data")
public class ImplDao_fjd_0_loss_rate implements IDao_data{
	IZillionAgent agent;
	String database_name;
	String table_name;
	String dao_type = "fjd_0_loss_rate";

	@Override
	public void Initialize(final IZillionAgent agent, final String database_name) {
		this.agent = agent;
		this.database_name = database_name;
		// The table and the registered name are both fjd_0_loss_rate; per-period tables add _ and
		// the period, so period day gives fjd_0_loss_rate_day.
		this.table_name = "fjd_0_loss_rate";
	}

	@Override
	public String GetName() {
		return dao_type;
	}

	@Override
	public List<DoubleTimeObject> GetDataListGteLte(final JSONObject dao_key, final String time_period, final Date time_from, final Date time_to,
			final boolean GteLte) throws Exception {
		List<DoubleTimeObject> result = null;
		return result;
	}

	@Override
	public void InsertDataListGteLte(final JSONObject dao_key, final String time_period, final List<DoubleTimeObject> outputDataList) throws Exception {
	}

	@Override
	public void DeleteDataListGteLte(final JSONObject dao_key, final String time_period, final Date time_from, final Date time_to)
			throws Exception {
		// With save_two set, both deletes run; otherwise only the layout that matches
		// time_period_seperate is cleared.
		if(ConstantCE.time_period_seperate_save_two||(!ConstantCE.time_period_seperate))DeleteDataListGteLte(false, dao_key, time_period, time_from, time_to);
		if(ConstantCE.time_period_seperate_save_two||ConstantCE.time_period_seperate)DeleteDataListGteLte(true, dao_key, time_period, time_from, time_to);
	}

	private void DeleteDataListGteLte(final boolean time_period_seperate, final JSONObject dao_key, final String time_period, final Date time_from,
			final Date time_to) throws Exception {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		final String building = (String) dao_key.get("building");
		final String meter = (String) dao_key.get("meter");
		final long funcid = FastJsonUtil.getLong(dao_key, "funcid");

		JSONObject Criteria = new JSONObject();
		Criteria.put("building", building);
		Criteria.put("meter", meter);
		Criteria.put("funcid", funcid);
		if (time_period_seperate == false) {
			Criteria.put("time_period", time_period);
		}

		JSONObject range = new JSONObject();
		range.put("$gte", sdf.format(time_from));
		range.put("$lte", sdf.format(time_to));
		// The range applies to operate_time, because these rows carry no data_time; both ends are
		// inclusive.
		Criteria.put("operate_time", range);

		String table_name_query;
		if (time_period_seperate == true) {
			table_name_query = this.table_name + "_" + time_period;
		} else {
			table_name_query = this.table_name;
		}
		QueryUtil.delete(agent, database_name, table_name_query, Criteria);
	}

	/**
	 * The caller picks the layout through time_period_seperate and not through ConstantCE. Writing
	 * both layouts therefore takes two calls, one with false and one with true.
	 */
	public void InsertDataListGteLte_rate(final boolean time_period_seperate, final JSONObject dao_key, final String time_period, final List<DoubleTimeObject_loss_rate> outputDataList)
			throws Exception {
		// Timestamps are written as fixed-width yyyyMMddHHmmss text, the same form the range
		// queries compare as strings.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		final String building = (String) dao_key.get("building");
		final String meter = (String) dao_key.get("meter");
		final long funcid = FastJsonUtil.getLong(dao_key, "funcid");

		JSONArray InsertObjects = new JSONArray();
		for (DoubleTimeObject_loss_rate data : outputDataList) {
			JSONObject InsertObject = new JSONObject();
			InsertObject.put("building", building);
			InsertObject.put("meter", meter);
			InsertObject.put("funcid", funcid);
			// Shared-table rows need time_period to tell periods apart; per-period rows leave it
			// out.
			if (time_period_seperate == false) {
				InsertObject.put("time_period", time_period);
			}
			InsertObject.put("operate_time", sdf.format(data.operate_time));
			InsertObject.put("valid_count", data.valid_count);
			InsertObject.put("valid_minutes", data.valid_minutes);
			InsertObject.put("valid_rate", data.valid_rate);
			InsertObjects.add(InsertObject);
		}

		String table_name_query;
		if (time_period_seperate == true) {
			table_name_query = this.table_name + "_" + time_period;
		} else {
			table_name_query = this.table_name;
		}
		// An empty list still reaches batch_insert as an empty array.
		QueryUtil.batch_insert(agent, database_name, table_name_query, InsertObjects);
	}

	public List<DoubleTimeObject_loss_rate> GetDataListGteLte_rate(final JSONObject dao_key, final String time_period, final Date time_from, final Date time_to,
			final boolean GteLte) throws Exception {
		List<DoubleTimeObject_loss_rate> result = null;

		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		final String building = (String) dao_key.get("building");
		final String meter = (String) dao_key.get("meter");
		final long funcid = FastJsonUtil.getLong(dao_key, "funcid");

		JSONObject Criteria = new JSONObject();
		Criteria.put("building", building);
		Criteria.put("meter", meter);
		Criteria.put("funcid", funcid);
		// Reads choose the layout from the global flag, so they find rows that were written with a
		// matching time_period_seperate argument.
		if (ConstantCE.time_period_seperate == false) {
			Criteria.put("time_period", time_period);
		}

		JSONObject range = new JSONObject();
		range.put("$gte", sdf.format(time_from));
		// GteLte true closes the upper bound. With false it stays open, so a window that ends at
		// the next window's start leaves that start out.
		if (GteLte) {
			range.put("$lte", sdf.format(time_to));
		} else {
			range.put("$lt", sdf.format(time_to));
		}
		Criteria.put("operate_time", range);

		String table_name_query;
		// Period week with separation on reads from fjd_0_loss_rate_week.
		if (ConstantCE.time_period_seperate == true) {
			table_name_query = this.table_name + "_" + time_period;
		} else {
			table_name_query = this.table_name;
		}

		JSONArray resultContent = QueryUtil.select(agent, database_name, table_name_query, Criteria);
		List<DoubleTimeObject_loss_rate> dataList = new ArrayList<DoubleTimeObject_loss_rate>();
		for (int ii = 0; ii < resultContent.size(); ii++) {
			JSONObject computelog = (JSONObject) resultContent.get(ii);
			DoubleTimeObject_loss_rate data = new DoubleTimeObject_loss_rate();
			// operate_time comes back as a yyyyMMddHHmmss string; a value that does not start in
			// that form makes parse throw ParseException.
			data.operate_time = sdf.parse((String) computelog.get("operate_time"));
			// The read path casts valid_count and valid_minutes to Long and valid_rate to Double,
			// so stored values must come back as those types.
			data.valid_count = (Long) computelog.get("valid_count");
			data.valid_minutes = (Long) computelog.get("valid_minutes");
			data.valid_rate = (Double) computelog.get("valid_rate");
			dataList.add(data);
		}
		result = dataList;
		return result;
	}
}
