/*
 * Stores per-meter tenant series keyed by building, tenant, energy_type, meter_sign and funcid,
 * with the same read, insert and delete paths as the balance DAO. time_period decides where a row
 * lives. When separation is on, each period has its own table named table_name plus an underscore
 * and the period. When it is off, one table holds all periods and a time_period column tells them
 * apart. Initialize must run before any query to set the agent, database and table_name.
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

@SuppressWarnings("all")
@AnnotationDescription("dao_data")
public class ImplDao_tenantdata implements IDao_data{	
	IZillionAgent agent;
	String database_name;
	String table_name;
	String dao_type="tenantdata";
	
	public void Initialize(IZillionAgent agent, String database_name) {
		this.agent=agent;
		this.database_name=database_name;
		table_name="data_"+dao_type;
	}

	public String GetName() {
		return dao_type;
	}

	public List<DoubleTimeObject> GetDataListGteLte(JSONObject dao_key,String time_period,Date time_from,Date time_to,boolean GteLte) throws Exception{
		List<DoubleTimeObject> result = null;

		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

		String building=(String) dao_key.get("building");
		String tenant=(String) dao_key.get("tenant");
		String energy_type=(String) dao_key.get("energy_type");
		String meter_sign=(String) dao_key.get("meter_sign");
		// funcid is cast to Long, so the dao_key must hold it as a Long for the cast to succeed.
		Long funcid=(Long) dao_key.get("funcid");
		
		JSONObject Criteria=new JSONObject();
		Criteria.put("building", building);
		Criteria.put("tenant", tenant);
		Criteria.put("energy_type", energy_type);
		Criteria.put("meter_sign", meter_sign);
		Criteria.put("funcid", funcid);
		// This column filter and the suffixed table chosen below are two forms of the same choice.
		// Both read ConstantCE.time_period_seperate, so reads follow the global setting only.
		if (!ConstantCE.time_period_seperate)
			Criteria.put("time_period", time_period);
		JSONObject range=new JSONObject();
		range.put("$gte", sdf.format(time_from));
		// time_to is formatted with no null check, unlike the balance DAO, so callers pass an
		// upper bound. GteLte makes it inclusive or exclusive.
		if (GteLte){
			range.put("$lte", sdf.format(time_to));
		}else{
			range.put("$lt", sdf.format(time_to));
		}		
		Criteria.put("data_time", range);

		String table_name_query;
		// For example, a time_period of month reads data_tenantdata_month when separation is on.
		if (ConstantCE.time_period_seperate){
			table_name_query=table_name+"_"+time_period;
		}else{
			table_name_query=table_name;
		}
		JSONArray resultContent=QueryUtil.select(agent, database_name, table_name_query, Criteria);
		
		List<DoubleTimeObject> dataList = new ArrayList<DoubleTimeObject>();
		   for (int ii = 0; ii < resultContent.size(); ii++) {
			   JSONObject computelog =(JSONObject) resultContent.get(ii);
			   DoubleTimeObject data=new DoubleTimeObject();
			   data.data_time=sdf.parse((String) computelog.get("data_time"));
			   data.data_value = (Double) computelog.get("data_value");
			   dataList.add(data);
		   }

		   result=dataList;
		   return result;
	}

	/**
	 * When save_two is set, rows go to both the shared table and the per-period table, so each
	 * layout holds a full copy. Otherwise only the layout matching time_period_seperate is
	 * written.
	 */
	public void InsertDataListGteLte(JSONObject dao_key,String time_period,List<DoubleTimeObject> outputDataList) throws Exception{
		if (ConstantCE.time_period_seperate_save_two || !ConstantCE.time_period_seperate)
			InsertDataListGteLte(false,dao_key,time_period, outputDataList);
		if (ConstantCE.time_period_seperate_save_two || ConstantCE.time_period_seperate)
			InsertDataListGteLte(true,dao_key,time_period, outputDataList);
	}
	
	public void DeleteDataListGteLte(JSONObject dao_key,String time_period,Date time_from,Date time_to)throws Exception{
		if (ConstantCE.time_period_seperate_save_two || !ConstantCE.time_period_seperate)
			DeleteDataListGteLte(false,dao_key,time_period, time_from,time_to);
		if (ConstantCE.time_period_seperate_save_two || ConstantCE.time_period_seperate)
			DeleteDataListGteLte(true,dao_key,time_period, time_from,time_to);
	}
	
	/**
	 * Here the parameter, not ConstantCE, decides the layout, which lets the public method address
	 * both layouts in one pass. The delete range is inclusive at both ends.
	 */
	private void DeleteDataListGteLte(boolean time_period_seperate,JSONObject dao_key,String time_period,Date time_from,Date time_to)throws Exception{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

		String building=(String) dao_key.get("building");
		String tenant=(String) dao_key.get("tenant");
		String energy_type=(String) dao_key.get("energy_type");
		String meter_sign=(String) dao_key.get("meter_sign");
		Long funcid=(Long) dao_key.get("funcid");
		
		JSONObject Criteria=new JSONObject();
		Criteria.put("building", building);
		Criteria.put("tenant", tenant);
		Criteria.put("energy_type", energy_type);
		Criteria.put("meter_sign", meter_sign);
		Criteria.put("funcid", funcid);
		if (!time_period_seperate)
			Criteria.put("time_period", time_period);
		JSONObject range=new JSONObject();
		range.put("$gte", sdf.format(time_from));
		range.put("$lte", sdf.format(time_to));
		Criteria.put("data_time", range);

		String table_name_query;
		if (time_period_seperate){
			table_name_query=table_name+"_"+time_period;
		}else{
			table_name_query=table_name;
		}
		QueryUtil.delete(agent, database_name, table_name_query, Criteria);
	}

	private void InsertDataListGteLte(boolean time_period_seperate,JSONObject dao_key,String time_period,List<DoubleTimeObject> outputDataList) throws Exception{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		
		String building=(String) dao_key.get("building");
		String tenant=(String) dao_key.get("tenant");
		String energy_type=(String) dao_key.get("energy_type");
		String meter_sign=(String) dao_key.get("meter_sign");
		Long funcid=(Long) dao_key.get("funcid");

		JSONArray InsertObjects=new JSONArray();
		for (DoubleTimeObject data: outputDataList){
			JSONObject InsertObject=new JSONObject();
			InsertObject.put("building", building);
			InsertObject.put("tenant", tenant);
			InsertObject.put("energy_type", energy_type);
			InsertObject.put("meter_sign", meter_sign);
			InsertObject.put("funcid", funcid);
			// Rows in a per-period table leave out time_period, because the table name already
			// carries it.
			if (!time_period_seperate)
				InsertObject.put("time_period", time_period);
			InsertObject.put("data_time", sdf.format(data.data_time));
			InsertObject.put("data_value", data.data_value);
			InsertObjects.add(InsertObject);
		}
		
		String table_name_query;
		if (time_period_seperate){
			table_name_query=table_name+"_"+time_period;
		}else{
			table_name_query=table_name;
		}
		QueryUtil.batch_insert(agent, database_name, table_name_query, InsertObjects);
		
	}
}
