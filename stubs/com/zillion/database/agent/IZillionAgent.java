package com.zillion.database.agent;

import com.alibaba.fastjson.JSONObject;

/**
 * Stand-in for the outside database agent (not obtainable): the query call the project uses.
 */
public interface IZillionAgent {

	JSONObject Query(JSONObject request) throws Exception;
}
