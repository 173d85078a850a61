/*
 * Reads raw meter readings for a building, meter and funcid from original_month, or from
 * original_day when the meter is marked high-frequency. SetPresent fills a per-building map of
 * Entity_originaldata keyed "meter_funcid"; GetDataListGteLte checks that map to choose the table.
 * When ConstantCE.use_original_funcidMap is on, the requested funcid may first be swapped through
 * ConstantCE.original_funcidMap, and the swapped id drives both the lookup and the query. Writes
 * and deletes do nothing, and time_period is ignored.
 */
package com.brinolix.extend.dao_data;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brinolix.util.compute_engine.core.AnnotationDescription;
import com.brinolix.util.compute_engine.core.IDao_data;
import com.brinolix.util.compute_engine.entity.Entity_originaldata;
import com.brinolix.util.compute_engine.util.ConstantCE;
import com.brinolix.util.compute_engine.util.DoubleTimeObject;
import com.brinolix.util.compute_engine.util.QueryUtil;
import com.zillion.database.agent.IZillionAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zillion.util.json.FastJsonUtil;

//只需要GetDataListGteLte，查询两个不同的表

@AnnotationDescription("dao_data")
public class ImplDao_ori implements IDao_data {
	IZillionAgent agent;
	String database_name;
	String table_name;//原始月表

	String dao_type = "ori";

	/**
	 * Building to (meter_funcid to entity); used only to decide on the day table.
	 */
	Map<String,Map<String,Entity_originaldata>> presentMapMap = new HashMap<String,Map<String,Entity_originaldata>>();
	
	
	/**
	 * Replaces any map stored earlier for the same building.
	 */
	public void SetPresent(String building,Map<String,Entity_originaldata> presentMap){
		presentMapMap.put(building, presentMap);
	}

	@Override
	public void Initialize(IZillionAgent agent, String database_name) {
		this.agent = agent;
		this.database_name = database_name;
		this.table_name = "original_month";
		
	}

	@Override
	public String GetName() {
		return dao_type;
	}

	@Override
	public List<DoubleTimeObject> GetDataListGteLte(JSONObject dao_key,
			String time_period, Date time_from, Date time_to, boolean GteLte)
			throws Exception {
		List<DoubleTimeObject> result = null;

		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String building = (String) dao_key.get("building");
		String meter = (String) dao_key.get("meter");
		long funcid = FastJsonUtil.getLong(dao_key,"funcid");
		
		
		// Defaults to the requested funcid when remapping is off or has no entry.
		long ori_funcid = funcid;

		if(ConstantCE.use_original_funcidMap&&ConstantCE.original_funcidMap.containsKey(funcid)){
			ori_funcid = ConstantCE.original_funcidMap.get(funcid).longValue();
		}

		// 高频数据查询原始日表
		String table_name_real = table_name;
		if(presentMapMap.containsKey(building)){
			Map<String,Entity_originaldata> presentMap = presentMapMap.get(building);
			// Example: meter "M1" with funcid 10 remapped to 20 gives the key "M1_20", so the
			// entity must be registered under the remapped id.
			String mf = meter+"_"+ori_funcid;
			if(presentMap.containsKey(mf)){
				Entity_originaldata entity = presentMap.get(mf);
				Boolean gaopin = entity.getGaopin();
				// The null check avoids unboxing a null Boolean. A null or false flag keeps the
				// month table.
				if(gaopin!=null&&gaopin){
					table_name_real = "original_day";
				}
			}
		}
		
		// Query
		JSONObject Criteria = new JSONObject();
		Criteria.put("building", building);
		Criteria.put("meter", meter);
		// The query uses the remapped id as well, so readings come back under the original funcid.
		Criteria.put("funcid", ori_funcid);
		JSONObject range = new JSONObject();
		range.put("$gte", sdf.format(time_from));
		if (GteLte) {
			range.put("$lte", sdf.format(time_to));
		} else {
			range.put("$lt", sdf.format(time_to));
		}
		// Raw tables are filtered on receivetime, not data_time. The $gte/$lt strings use the same
		// yyyyMMddHHmmss pattern.
		Criteria.put("receivetime", range);
		JSONArray resultContent = QueryUtil.select(agent, database_name,
				table_name_real, Criteria);
		List<DoubleTimeObject> dataList = new ArrayList<>();
		for (int ii = 0; ii < resultContent.size(); ii++) {
			JSONObject computelog = (JSONObject) resultContent.get(ii);
			DoubleTimeObject data = new DoubleTimeObject();
			data.data_time = sdf.parse((String) computelog.get("receivetime"));
			// The value is read from the column named "data".
			data.data_value = (Double) computelog.get("data");
			dataList.add(data);
		}
		result = dataList;
		return result;
	}

	@Override
	public void InsertDataListGteLte(JSONObject dao_key, String time_period,
			List<DoubleTimeObject> outputDataList) throws Exception {
		
	}

	@Override
	public void DeleteDataListGteLte(JSONObject dao_key, String time_period,
			Date time_from, Date time_to) throws Exception {
		
	}
	
}
