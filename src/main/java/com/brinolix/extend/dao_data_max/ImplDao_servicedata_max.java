/*
 * Reads, writes and deletes maximum records, each a data_value with a data_time and a max_time,
 * keyed by building, meter and funcid. Each method builds a JSON criteria or row set from dao_key
 * and hands it to QueryUtil select, batch_insert or delete, converting times to and from
 * yyyyMMddHHmmss strings. ConstantCE flags decide whether rows live in one shared table that
 * carries a time_period column, in a table per period, or in both. Initialize must run first,
 * because every other call uses the agent, database name and table name it sets.
 */
package com.brinolix.extend.dao_data_max;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brinolix.util.compute_engine.core.AnnotationDescription;
import com.brinolix.util.compute_engine.core.IDao_data_max;
import com.brinolix.util.compute_engine.util.ConstantCE;
import com.brinolix.util.compute_engine.util.DoubleTimeObject_max;
import com.brinolix.util.compute_engine.util.QueryUtil;
import com.zillion.database.agent.IZillionAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.zillion.util.json.FastJsonUtil;

@AnnotationDescription("dao_data")
public class ImplDao_servicedata_max implements IDao_data_max
{
	IZillionAgent agent;
	String database_name;
	String table_name;
	/**
	 * Used as the GetName result and, after the data_ prefix, as the base table name.
	 */
	String dao_type = "servicedata_max";	

	@Override
	public void Initialize(IZillionAgent agent, String database_name) 
	{
		this.agent = agent;
		this.database_name = database_name;
		// Yields data_servicedata_max; per-period tables add an underscore and the period, so
		// period p maps to data_servicedata_max_p.
		this.table_name = "data_" + this.dao_type;
	}
	
	@Override
	public String GetName() 
	{
		return this.dao_type;
	}

	@Override
	public List<DoubleTimeObject_max> GetDataListGteLte(JSONObject dao_key, String time_period, Date time_from, Date time_to, boolean GteLte) throws Exception 
    {
	   	List<DoubleTimeObject_max> result = null;
	   	// Fixed-width yyyyMMddHHmmss strings sort in time order, which the string range below
	   	// relies on; a local instance avoids sharing a SimpleDateFormat, which is not thread-safe.
	   	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

	   	String building = (String) dao_key.get("building");
		String meter = (String) dao_key.get("meter");
		long funcid = FastJsonUtil.getLong(dao_key, "funcid");
		
		JSONObject Criteria = new JSONObject();
		Criteria.put("building", building);
		Criteria.put("meter", meter);
		Criteria.put("funcid", funcid);
		// Only the shared table mixes periods, so only there is time_period a filter.
		if(ConstantCE.time_period_seperate == false){
			Criteria.put("time_period", time_period);
		}	
	   	JSONObject range = new JSONObject();
	   	range.put("$gte", sdf.format(time_from));
        // True makes time_to inclusive; false makes it exclusive, so adjacent windows [a,b) and
        // [b,c) do not both return the row at b.
        if(GteLte)
        {
        	range.put("$lte", sdf.format(time_to));
        }
        else
        {
        	range.put("$lt", sdf.format(time_to));
        }
	   	Criteria.put("data_time", range);
	   
		String table_name_query = null;
		// Reads follow time_period_seperate alone, even when save_two makes writes go to both
		// tables.
		if(ConstantCE.time_period_seperate){
			table_name_query = this.table_name + "_" + time_period;
		}else{
			table_name_query = this.table_name;
		}	   	
	   	JSONArray resultContent = QueryUtil.select(this.agent, this.database_name, table_name_query, Criteria);
	   
	   	List<DoubleTimeObject_max> dataList = new ArrayList<DoubleTimeObject_max>();		
	   	// No rows gives an empty list, never null; each row must hold data_value as a Double and
	   	// both times as strings in the format above, or the cast or parse throws.
	   	for(int ii = 0; ii < resultContent.size(); ii++)
	   	{
	   		JSONObject computelog = (JSONObject)resultContent.get(ii);	   
	   		DoubleTimeObject_max data = new DoubleTimeObject_max();
	   		data.data_value = (Double)computelog.get("data_value");
	   		data.data_time = sdf.parse((String)computelog.get("data_time")); 	
	   		data.max_time = sdf.parse((String)computelog.get("max_time")); 		   		
	   		dataList.add(data);
	   	}
	    
	   	result = dataList;
	   
	   	return result;
    }
	
	@Override
	public void InsertDataListGteLte(JSONObject dao_key, String time_period, List<DoubleTimeObject_max> outputDataList) throws Exception 
	{
		// With save_two set both branches run and each row is stored twice; otherwise a false
		// time_period_seperate writes only the shared table and a true one only the per-period
		// table.
		if(ConstantCE.time_period_seperate_save_two || ConstantCE.time_period_seperate == false){ 
			InsertDataListGteLte(false, dao_key, time_period, outputDataList);
		}
		if(ConstantCE.time_period_seperate_save_two || ConstantCE.time_period_seperate){ 
			InsertDataListGteLte(true, dao_key, time_period, outputDataList);
		}		
	}
	
	@Override
	public void DeleteDataListGteLte(JSONObject dao_key, String time_period, Date time_from, Date time_to) throws Exception 
    {
		// Uses the same table choice as insert, so every copy insert wrote is removed.
		if(ConstantCE.time_period_seperate_save_two || ConstantCE.time_period_seperate == false){ 
			DeleteDataListGteLte(false, dao_key, time_period, time_from, time_to);
		}
		if(ConstantCE.time_period_seperate_save_two || ConstantCE.time_period_seperate){ 
			DeleteDataListGteLte(true, dao_key, time_period, time_from, time_to);
		}	
    }
 
	/**
	 * The flag picks the table for this one call, letting the public method run it once per table.
	 */
	private void DeleteDataListGteLte(boolean time_period_seperate, JSONObject dao_key, String time_period, Date time_from, Date time_to) throws Exception 
    { 
	   	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
	   	
	   	String building = (String) dao_key.get("building");
		String meter = (String) dao_key.get("meter");
		long funcid = FastJsonUtil.getLong(dao_key, "funcid");
		
		JSONObject Criteria = new JSONObject();
		Criteria.put("building", building);
		Criteria.put("meter", meter);
		Criteria.put("funcid", funcid);
		if(time_period_seperate == false){
			Criteria.put("time_period", time_period);
		}
	   	JSONObject range = new JSONObject();
	   	range.put("$gte", sdf.format(time_from));
	   	// Deletes always include time_to, whatever range reads use.
	   	range.put("$lte", sdf.format(time_to));
	   	Criteria.put("data_time", range);
		   
		String table_name_query = null;
		if(time_period_seperate){
			table_name_query = this.table_name + "_" + time_period;
		}else{
			table_name_query = this.table_name;
		}			
	   	QueryUtil.delete(this.agent, this.database_name, table_name_query, Criteria);
    }
    
 
    
	private void InsertDataListGteLte(boolean time_period_seperate, JSONObject dao_key, String time_period, List<DoubleTimeObject_max> outputDataList) throws Exception 
	{
	   	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

	   	String building = (String) dao_key.get("building");
		String meter = (String) dao_key.get("meter");
		long funcid = FastJsonUtil.getLong(dao_key, "funcid");
	   
	   	// All rows share the key fields from dao_key; an empty list still reaches batch_insert as
	   	// an empty array.
	   	JSONArray InsertObjects = new JSONArray();
	   	for(Iterator<DoubleTimeObject_max> iter = outputDataList.iterator(); iter.hasNext(); ) 
	   	{	      		   
	   		DoubleTimeObject_max data = (DoubleTimeObject_max) iter.next();
	   		JSONObject InsertObject = new JSONObject();
	   		InsertObject.put("building", building);
	   		InsertObject.put("meter", meter);
			InsertObject.put("funcid", funcid);
			if(time_period_seperate == false){
				InsertObject.put("time_period", time_period);
			}			
			InsertObject.put("data_time", sdf.format(data.data_time));
			InsertObject.put("data_value", data.data_value);
			InsertObject.put("max_time", sdf.format(data.max_time));
			InsertObjects.add(InsertObject);		   
	   	}
	   
		String table_name_query = null;
		if(time_period_seperate){
			table_name_query = this.table_name + "_" + time_period;
		}else{
			table_name_query = this.table_name;
		}
		QueryUtil.batch_insert(this.agent, this.database_name, table_name_query, InsertObjects);
	}
    
}
