/*
 * Accepts log data as a single JSON object or as a JSON array.
 */
package com.brinolix.util.compute_engine.core;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public interface IDao_log {
	
	void InsertData(JSONObject data) throws Exception;
	
	void InsertDataList(JSONArray data_list) throws Exception;
	
}
