/*
 * Reads, writes and deletes time-stamped double values for one energy model node, which the
 * dao_key JSON identifies by building, energyModelSign and energyModelNodeSign. Initialize must
 * run first, because it sets the agent, the database and the base table name that every query
 * uses. The public insert and delete methods hand off to private variants. Each variant targets
 * either the shared table, where time_period is a column, or a per-period table whose name ends in
 * the period, and ConstantCE flags choose one layout or both. Reads follow time_period_seperate
 * alone.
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

@AnnotationDescription("dao_data")
public class ImplDao_energydata implements IDao_data {
	IZillionAgent agent;
	String database_name;
	String table_name;
	String dao_type = "energydata";

	@Override
	public void Initialize(final IZillionAgent agent, final String database_name) {
		this.agent = agent;
		this.database_name = database_name;
		// The base table is data_energydata; per-period tables append _ and the period, so period
		// day gives data_energydata_day.
		this.table_name = "data_" + dao_type;
	}

	@Override
	public String GetName() {
		return dao_type;
	}

	@Override
	public List<DoubleTimeObject> GetDataListGteLte(final JSONObject dao_key, final String time_period, final Date time_from, final Date time_to,
			final boolean GteLte) throws Exception {
		List<DoubleTimeObject> result = null;
		// Each call builds its own formatter, so SimpleDateFormat's mutable state is never shared.
		// The fixed-width 14-digit form sorts in time order, which lets string range operators act
		// as a time range.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		final String building = (String) dao_key.get("building");
		final String energyModelSign = (String) dao_key.get("energyModelSign");
		final String energyModelNodeSign = (String) dao_key.get("energyModelNodeSign");

		JSONObject Criteria = new JSONObject();
		Criteria.put("building", building);
		Criteria.put("energyModelSign", energyModelSign);
		Criteria.put("energyModelNodeSign", energyModelNodeSign);
		// The shared table holds several periods together, so the period must filter the rows; in
		// per-period tables the table name already does this.
		if (ConstantCE.time_period_seperate == false) {
			Criteria.put("time_period", time_period);
		}

		JSONObject range = new JSONObject();
		range.put("$gte", sdf.format(time_from));
		// GteLte chooses an inclusive or an exclusive upper bound; the lower bound is always
		// inclusive.
		if (GteLte) {
			range.put("$lte", sdf.format(time_to));
		} else {
			range.put("$lt", sdf.format(time_to));
		}
		Criteria.put("data_time", range);

		String table_name_query;
		// Only time_period_seperate decides where to read. With time_period_seperate_save_two both
		// layouts are written, so either read mode finds the rows.
		if (ConstantCE.time_period_seperate == true) {
			table_name_query = this.table_name + "_" + time_period;
		} else {
			table_name_query = this.table_name;
		}

		JSONArray resultContent = QueryUtil.select(agent, database_name, table_name_query, Criteria);
		List<DoubleTimeObject> dataList = new ArrayList<DoubleTimeObject>();
		for (int ii = 0; ii < resultContent.size(); ii++) {
			JSONObject computelog = (JSONObject) resultContent.get(ii);
			DoubleTimeObject data = new DoubleTimeObject();
			data.data_time = sdf.parse((String) computelog.get("data_time"));
			// This cast needs the stored data_value to come back as a Double; rows keep the order
			// in which QueryUtil.select returns them.
			data.data_value = (Double) computelog.get("data_value");
			dataList.add(data);
		}
		result = dataList;
		return result;
	}

	@Override
	public void InsertDataListGteLte(final JSONObject dao_key, final String time_period, final List<DoubleTimeObject> outputDataList) throws Exception {
		// Writes to the shared table when save_two is set or separation is off, then to the
		// per-period table when save_two is set or separation is on. With save_two each row is
		// stored twice, once in each layout.
		if(ConstantCE.time_period_seperate_save_two||(!ConstantCE.time_period_seperate))InsertDataListGteLte(false, dao_key, time_period, outputDataList);
		if(ConstantCE.time_period_seperate_save_two||ConstantCE.time_period_seperate)InsertDataListGteLte(true, dao_key, time_period, outputDataList);
	}

	@Override
	public void DeleteDataListGteLte(final JSONObject dao_key, final String time_period, final Date time_from, final Date time_to)
			throws Exception {
		// Uses the same dispatch as insert, so a delete reaches every table the insert path writes
		// under the current flags.
		if(ConstantCE.time_period_seperate_save_two||(!ConstantCE.time_period_seperate))DeleteDataListGteLte(false, dao_key, time_period, time_from, time_to);
		if(ConstantCE.time_period_seperate_save_two||ConstantCE.time_period_seperate)DeleteDataListGteLte(true, dao_key, time_period, time_from, time_to);
	}

	private void DeleteDataListGteLte(final boolean time_period_seperate, final JSONObject dao_key, final String time_period, final Date time_from,
			final Date time_to) throws Exception {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		final String building = (String) dao_key.get("building");
		final String energyModelSign = (String) dao_key.get("energyModelSign");
		final String energyModelNodeSign = (String) dao_key.get("energyModelNodeSign");

		JSONObject Criteria = new JSONObject();
		Criteria.put("building", building);
		Criteria.put("energyModelSign", energyModelSign);
		Criteria.put("energyModelNodeSign", energyModelNodeSign);
		if (time_period_seperate == false) {
			Criteria.put("time_period", time_period);
		}

		JSONObject range = new JSONObject();
		range.put("$gte", sdf.format(time_from));
		// Unlike reads, deletes always include both ends of the range.
		range.put("$lte", sdf.format(time_to));
		Criteria.put("data_time", range);

		String table_name_query;
		if (time_period_seperate == true) {
			table_name_query = this.table_name + "_" + time_period;
		} else {
			table_name_query = this.table_name;
		}
		QueryUtil.delete(agent, database_name, table_name_query, Criteria);
	}

	private void InsertDataListGteLte(final boolean time_period_seperate, final JSONObject dao_key, final String time_period, final List<DoubleTimeObject> outputDataList)
			throws Exception {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		final String building = (String) dao_key.get("building");
		final String energyModelSign = (String) dao_key.get("energyModelSign");
		final String energyModelNodeSign = (String) dao_key.get("energyModelNodeSign");

		// Every row carries the same key fields; only data_time and data_value vary per element.
		// An empty list still reaches batch_insert as an empty array.
		JSONArray InsertObjects = new JSONArray();
		for (DoubleTimeObject data : outputDataList) {
			JSONObject InsertObject = new JSONObject();
			InsertObject.put("building", building);
			InsertObject.put("energyModelSign", energyModelSign);
			InsertObject.put("energyModelNodeSign", energyModelNodeSign);
			// Rows for per-period tables leave out time_period, because the table name carries it.
			if (time_period_seperate == false) {
				InsertObject.put("time_period", time_period);
			}
			InsertObject.put("data_time", sdf.format(data.data_time));
			InsertObject.put("data_value", data.data_value);
			InsertObjects.add(InsertObject);
		}

		String table_name_query;
		if (time_period_seperate == true) {
			table_name_query = this.table_name + "_" + time_period;
		} else {
			table_name_query = this.table_name;
		}
		QueryUtil.batch_insert(agent, database_name, table_name_query, InsertObjects);
	}
}
