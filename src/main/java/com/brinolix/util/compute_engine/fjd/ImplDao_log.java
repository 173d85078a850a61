/*
 * Implements IDao_log by writing log rows, one at a time or as a batch, into
 * ce_computeoutputdetail through QueryUtil, using the agent and database given at construction.
 */
package com.brinolix.util.compute_engine.fjd;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brinolix.util.compute_engine.core.IDao_log;
import com.brinolix.util.compute_engine.util.QueryUtil;
import com.zillion.database.agent.IZillionAgent;

/**
 * 输出计算明细写入 ce_computeoutputdetail，下一轮计算由此读回已计算的时段
 */
public class ImplDao_log implements IDao_log {

	public IZillionAgent agent;
	public String database_name;

	public ImplDao_log(IZillionAgent agent, String database_name) {
		this.agent = agent;
		this.database_name = database_name;
	}

	/**
	 * The object must carry the table's key columns object_sign, instance_name, compute_round,
	 * output_sign and valid_time_from, as Compute_stat_Inst builds them.
	 */
	public void InsertData(JSONObject data) throws Exception {
		QueryUtil.insert(agent, database_name, "ce_computeoutputdetail", data);
	}

	public void InsertDataList(JSONArray data_list) throws Exception {
		QueryUtil.batch_insert(agent, database_name, "ce_computeoutputdetail", data_list);
	}
}
