/*
 * Keeps maximum records per tenant, each a data_value with its data_time and max_time, keyed by
 * building, tenant, energy_type, meter_sign and funcid. Get, insert and delete each turn dao_key
 * into a criteria object or a batch of rows and pass it to QueryUtil, formatting every time as a
 * yyyyMMddHHmmss string. The ConstantCE flags choose between one shared table with a time_period
 * column, a table per period, or writing both. Initialize has to run before the other methods,
 * since they all read the agent, database name and table name it stores.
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

@AnnotationDescription("dao_data")
public class ImplDao_tenantdata_max implements IDao_data_max
{
	IZillionAgent agent;
	String database_name;
	String table_name;
	/**
	 * Returned by GetName and used, behind data_, as the table name.
	 */
	String dao_type = "tenantdata_max";	

	@Override
	public void Initialize(IZillionAgent agent, String database_name) 
	{
		this.agent = agent;
		this.database_name = database_name;
		// Gives data_tenantdata_max; with period separation, period p is stored in
		// data_tenantdata_max_p.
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
	   	// Fixed-width digits make string comparison agree with time order, which the $gte/$lt
	   	// filter needs; the instance is local because SimpleDateFormat is not thread-safe.
	   	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

	   	String building = (String) dao_key.get("building");
		String tenant = (String) dao_key.get("tenant");
		String energy_type = (String) dao_key.get("energy_type");
		String meter_sign = (String) dao_key.get("meter_sign");
		// funcid is cast straight to Long, so dao_key must hold it as a Long; a JSON Integer makes
		// the cast throw.
		Long funcid = (Long) dao_key.get("funcid");

		JSONObject Criteria = new JSONObject();
		Criteria.put("building", building);
		Criteria.put("tenant", tenant);
		Criteria.put("energy_type", energy_type);
		Criteria.put("meter_sign", meter_sign);
		Criteria.put("funcid", funcid);
		// A per-period table holds only one period, so the time_period filter is needed only in
		// the shared table.
		if(ConstantCE.time_period_seperate == false){
			Criteria.put("time_period", time_period);
		}	
	   	JSONObject range = new JSONObject();
	   	range.put("$gte", sdf.format(time_from));
        // GteLte picks an inclusive ($lte) or exclusive ($lt) upper bound; with $lt a row exactly
        // at time_to is left for the next window.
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
		// Only time_period_seperate picks the read table; save_two does not change where reads go.
		if(ConstantCE.time_period_seperate){
			table_name_query = this.table_name + "_" + time_period;
		}else{
			table_name_query = this.table_name;
		}	   	
	   	JSONArray resultContent = QueryUtil.select(this.agent, this.database_name, table_name_query, Criteria);
	   
	   	List<DoubleTimeObject_max> dataList = new ArrayList<DoubleTimeObject_max>();		
	   	// Returns an empty list when nothing matches; a stored data_value that is not a Double, or
	   	// a time string in another format, throws here.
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
		// save_two true writes both tables; false writes the shared table when
		// time_period_seperate is false and the per-period table when it is true.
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
		// Mirrors the insert table choice so a delete reaches each table insert may have written.
		if(ConstantCE.time_period_seperate_save_two || ConstantCE.time_period_seperate == false){ 
			DeleteDataListGteLte(false, dao_key, time_period, time_from, time_to);
		}
		if(ConstantCE.time_period_seperate_save_two || ConstantCE.time_period_seperate){ 
			DeleteDataListGteLte(true, dao_key, time_period, time_from, time_to);
		}	
    }
 


	/**
	 * The boolean argument, not the ConstantCE flag, sets both the table and whether time_period
	 * is filtered.
	 */
	private void DeleteDataListGteLte(boolean time_period_seperate, JSONObject dao_key, String time_period, Date time_from, Date time_to) throws Exception 
    { 
	   	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
	   	
	   	String building = (String) dao_key.get("building");
		String tenant = (String) dao_key.get("tenant");
		String energy_type = (String) dao_key.get("energy_type");
		String meter_sign = (String) dao_key.get("meter_sign");
		Long funcid = (Long) dao_key.get("funcid");

		JSONObject Criteria = new JSONObject();
		Criteria.put("building", building);
		Criteria.put("tenant", tenant);
		Criteria.put("energy_type", energy_type);
		Criteria.put("meter_sign", meter_sign);
		Criteria.put("funcid", funcid);
		if(time_period_seperate == false){
			Criteria.put("time_period", time_period);
		}
	   	JSONObject range = new JSONObject();
	   	range.put("$gte", sdf.format(time_from));
	   	// Both bounds are inclusive here, so a row at time_to is removed too.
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
		String tenant = (String) dao_key.get("tenant");
		String energy_type = (String) dao_key.get("energy_type");
		String meter_sign = (String) dao_key.get("meter_sign");
		Long funcid = (Long) dao_key.get("funcid");
	   
	   	// Key fields repeat unchanged in every row; only data_time, data_value and max_time come
	   	// from the list elements.
	   	JSONArray InsertObjects = new JSONArray();
	   	for(Iterator<DoubleTimeObject_max> iter = outputDataList.iterator(); iter.hasNext(); ) 
	   	{	      		   
	   		DoubleTimeObject_max data = (DoubleTimeObject_max) iter.next();
	   		JSONObject InsertObject = new JSONObject();
	   		InsertObject.put("building", building);
			InsertObject.put("tenant", tenant);
			InsertObject.put("energy_type", energy_type);
			InsertObject.put("meter_sign", meter_sign);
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
		// Uses the same naming rule as reads and deletes, so rows written here can be found by
		// them.
		if(time_period_seperate){
			table_name_query = this.table_name + "_" + time_period;
		}else{
			table_name_query = this.table_name;
		}
		QueryUtil.batch_insert(this.agent, this.database_name, table_name_query, InsertObjects);
	}
    
}
