/*
 * Contract for DAOs that Dao_dataManager discovers, initializes with the agent and database name,
 * and registers by GetName.
 */
package com.brinolix.util.compute_engine.core;

import com.alibaba.fastjson.JSONObject;
import com.brinolix.util.compute_engine.util.DoubleTimeObject;
import com.zillion.database.agent.IZillionAgent;

import java.util.Date;
import java.util.List;

public interface IDao_data {

	void Initialize(IZillionAgent agent, String database_name);

	String GetName();

	/**
	 * DataCache calls this with inclusive set to true for each uncovered span.
	 */
	List<DoubleTimeObject> GetDataListGteLte(JSONObject dao_key, String time_period, Date timefrom, Date timeto,
			boolean inclusive) throws Exception;

	void DeleteDataListGteLte(JSONObject dao_key, String time_period, Date timefrom, Date timeto) throws Exception;

	void InsertDataListGteLte(JSONObject dao_key, String time_period, List<DoubleTimeObject> dataList) throws Exception;

}
