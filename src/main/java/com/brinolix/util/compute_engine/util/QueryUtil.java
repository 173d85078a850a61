/*
 * Builds JSON request objects for an IZillionAgent and sends them through its Query method. Each
 * request carries a QueryType, a Database and a Datatable, plus Criteria, Set, InsertObject(s),
 * OrderBy or Limit as the operation needs. Before insert, batch_insert, delete and update requests
 * are sent, they are logged as JSON to a per-table logger when QueryLogUtil.loggerMap has an entry
 * for that table name; ClearTable and the reads are not logged. Reads unwrap the reply: select and
 * the two existence checks take its Content array, and delete takes its Count.
 */
package com.brinolix.util.compute_engine.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zillion.database.agent.IZillionAgent;

public class QueryUtil {

	/**
	 * Sends an empty Criteria object with QueryType table_clear when is_clear is true and delete
	 * otherwise, so the two modes differ only in QueryType; the reply is ignored.
	 */
	public static void ClearTable(IZillionAgent agent,String database_name,String table_name,boolean is_clear) throws Exception{
		JSONObject Criteria=new JSONObject();
		JSONObject wrapperObject = new JSONObject();
		if(is_clear){
			wrapperObject.put("QueryType", "table_clear");
		}
		else{
			wrapperObject.put("QueryType", "delete");
		}
		wrapperObject.put("Criteria", Criteria);
		wrapperObject.put("Database", database_name);
		wrapperObject.put("Datatable", table_name);
		agent.Query(wrapperObject);
	}
	
	public static void insert(IZillionAgent agent,String database_name,String table_name,JSONObject InsertObject) throws Exception{

		JSONObject wrapperObject = new JSONObject();
		wrapperObject.put("QueryType", "insert");
		wrapperObject.put("InsertObject", InsertObject);
		wrapperObject.put("Database", database_name);
		wrapperObject.put("Datatable", table_name);
		
		// The request is logged before it is sent, so a query that then throws has already been
		// logged.
		if(QueryLogUtil.loggerMap.containsKey(table_name)){
			QueryLogUtil.loggerMap.get(table_name).info(wrapperObject.toJSONString());
		}
		
		agent.Query(wrapperObject);
	}	

	public static void batch_insert(IZillionAgent agent,String database_name,String table_name,JSONArray InsertObjects) throws Exception{

		JSONObject wrapperObject = new JSONObject();
		wrapperObject.put("QueryType", "batch_insert");
		wrapperObject.put("InsertObjects", InsertObjects);
		wrapperObject.put("Database", database_name);
		wrapperObject.put("Datatable", table_name);
		
		if(QueryLogUtil.loggerMap.containsKey(table_name)){
			QueryLogUtil.loggerMap.get(table_name).info(wrapperObject.toJSONString());
		}
		
		agent.Query(wrapperObject);
	}	
	
	/**
	 * Shorthand for the full select with no OrderBy and no Limit.
	 */
	public static JSONArray select(IZillionAgent agent,String database_name,String table_name,JSONObject Criteria) throws Exception{

		JSONArray resultContent=select(agent,database_name,table_name,Criteria,null,null);
		return resultContent;
	}	
	
	public static JSONArray select(IZillionAgent agent,String database_name,String table_name,JSONObject Criteria,JSONArray OrderBy,JSONObject Limit) throws Exception{

		JSONObject wrapperObject = new JSONObject();
		wrapperObject.put("QueryType", "select");
		wrapperObject.put("Criteria", Criteria);
		wrapperObject.put("Database", database_name);
		wrapperObject.put("Datatable", table_name);
		// A null OrderBy or Limit leaves the key out of the request instead of sending a null
		// value.
		if(OrderBy!=null) wrapperObject.put("OrderBy", OrderBy);
		if(Limit!=null) wrapperObject.put("Limit", Limit);
		
		JSONObject queryResult =  agent.Query(wrapperObject);		
		
		// Content is cast to JSONArray, so the reply must carry an array under that key.
		JSONArray resultContent = (JSONArray)queryResult.get("Content");
		
		return resultContent;
	}	
	
	/**
	 * Builds one OrderBy element to collect in a JSONArray for the full select; for example,
	 * OrderByItem("data_time", false) gives {Column:"data_time", Asc:false}.
	 */
	public static JSONObject OrderByItem(String Column,boolean Asc){
		JSONObject result=new JSONObject();
		result.put("Column",Column);
		result.put("Asc",Asc);
		return result;
	}
	
	public static long delete(IZillionAgent agent,String database_name,String table_name,JSONObject Criteria) throws Exception{

		JSONObject wrapperObject = new JSONObject();
		wrapperObject.put("QueryType", "delete");
		wrapperObject.put("Criteria", Criteria);
		wrapperObject.put("Database", database_name);
		wrapperObject.put("Datatable", table_name);
		
		if(QueryLogUtil.loggerMap.containsKey(table_name)){
			QueryLogUtil.loggerMap.get(table_name).info(wrapperObject.toJSONString());
		}
		
		JSONObject queryResult = agent.Query(wrapperObject);
		
		// Count is read from the reply as a Long and unboxed into the long return value.
		Long Count = (Long)queryResult.get("Count");
		return Count;
	}
	
	public static void update(IZillionAgent agent,String database_name,String table_name,JSONObject Criteria,JSONObject Set) throws Exception{
		JSONObject wrapperObject = new JSONObject();
		wrapperObject.put("QueryType", "update");
		wrapperObject.put("Criteria", Criteria);
		wrapperObject.put("Set", Set);
		wrapperObject.put("Database", database_name);
		wrapperObject.put("Datatable", table_name);
		
		if(QueryLogUtil.loggerMap.containsKey(table_name)){
			QueryLogUtil.loggerMap.get(table_name).info(wrapperObject.toJSONString());
		}
		
		agent.Query(wrapperObject);
	}
	
	/**
	 * Lists all databases and scans the names in order, stopping at the first exact equals match;
	 * an empty list yields false.
	 */
	public static boolean database_exist(IZillionAgent agent,String database_name) throws Exception{
		boolean result=false;
		JSONObject wrapperObject = new JSONObject();
		wrapperObject.put("QueryType", "database_list");
		
		JSONObject queryResult =  agent.Query(wrapperObject);
		
		JSONArray resultContent = (JSONArray)queryResult.get("Content");
		
		for(int i=0;i<resultContent.size();i++){
			String item=((String)resultContent.get(i));
			if (item.equals(database_name)){
				result=true;
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * Same linear scan as database_exist, but over the table_list of the given database.
	 */
	public static boolean table_exist(IZillionAgent agent,String database_name,String table_name) throws Exception{
		boolean result=false;
		JSONObject wrapperObject = new JSONObject();
		wrapperObject.put("QueryType", "table_list");
		wrapperObject.put("Database", database_name);
		JSONObject queryResult =  agent.Query(wrapperObject);
		
		JSONArray resultContent = (JSONArray)queryResult.get("Content");
		
		for(int i=0;i<resultContent.size();i++){
			String item=((String)resultContent.get(i));
			if (item.equals(table_name)){
				result=true;
				break;
			}
		}
		
		return result;
	}
	
}
