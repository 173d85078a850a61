/*
 * Same contract as IDao_data but over DoubleTimeObject_max points; Dao_data_maxManager discovers,
 * initializes and registers implementations.
 */
package com.brinolix.util.compute_engine.core;

import com.alibaba.fastjson.JSONObject;
import com.brinolix.util.compute_engine.util.DoubleTimeObject_max;
import com.zillion.database.agent.IZillionAgent;

import java.util.Date;
import java.util.List;

public interface IDao_data_max {

	void Initialize(IZillionAgent agent, String database_name);

	/**
	 * Registry key in Dao_data_maxManager; a repeated name replaces the earlier DAO.
	 */
	String GetName();
	
	List<DoubleTimeObject_max> GetDataListGteLte(JSONObject dao_key, String time_period, Date timefrom, Date timeto,
			boolean inclusive) throws Exception;

	void DeleteDataListGteLte(JSONObject dao_key, String time_period, Date timefrom, Date timeto) throws Exception;

	void InsertDataListGteLte(JSONObject dao_key, String time_period, List<DoubleTimeObject_max> dataList) throws Exception;

}
