/*
 * Plans and runs one compute round for an object and instance of a compute engine, keeping all
 * bookkeeping in database tables through QueryUtil. ComputeAndSave is the entry point: it asks
 * Begin for a round description (an Entitys_ce_compute holding the round's time window and its
 * per-input and per-output time spans), publishes status through ZooKeeper and StatusUtil,
 * dispatches to a computation routine, then flags the round finished. Begin has three planners:
 * fjd_0 derives a window from fjd_0_buildingcomputetime and original data receive times, fjd_1
 * merges a chain of finished fjd_0 rounds, and every other instance stitches finished rounds of
 * its source instances into ce_computelog rounds through Begin_ce_compute and
 * Generate_ce_computeList. An unfinished round found in a log table is resumed before a new one is
 * planned, and ce_curround holds the latest round number issued per object and instance, written
 * through Generate_round.
 */
package com.brinolix.util.compute_engine.fjd;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brinolix.extend.dao_data.ImplDao_ori;
import com.brinolix.util.compute_engine.core.CoreComputeUtil;
import com.brinolix.util.compute_engine.core.CoreComputeUtilUtil;
import com.brinolix.util.compute_engine.core.CoreInput;
import com.brinolix.util.compute_engine.core.CoreInstance;
import com.brinolix.util.compute_engine.core.CoreOutputBag;
import com.brinolix.util.compute_engine.core.Dao_dataManager;
import com.brinolix.util.compute_engine.core.IDao_log;
import com.brinolix.util.compute_engine.entity.Entity_ce_computeinputdetail;
import com.brinolix.util.compute_engine.entity.Entity_ce_computeinputlog;
import com.brinolix.util.compute_engine.entity.Entity_ce_computelog;
import com.brinolix.util.compute_engine.entity.Entity_ce_computeoutputdetail;
import com.brinolix.util.compute_engine.entity.Entity_ces_detail;
import com.brinolix.util.compute_engine.entity.Entity_ces_log;
import com.brinolix.util.compute_engine.entity.Entity_fjd_0_buildingcomputetime;
import com.brinolix.util.compute_engine.entity.Entity_fjd_0_computedetail;
import com.brinolix.util.compute_engine.entity.Entity_fjd_0_computelog;
import com.brinolix.util.compute_engine.entity.Entity_fjd_0_metercomputetime;
import com.brinolix.util.compute_engine.entity.Entity_fjd_1_computedetail;
import com.brinolix.util.compute_engine.entity.Entity_fjd_1_computelog;
import com.brinolix.util.compute_engine.entity.Entity_fjd_2_computedetail;
import com.brinolix.util.compute_engine.entity.Entity_fjd_2_computelog;
import com.brinolix.util.compute_engine.entity.Entity_originaldata;
import com.brinolix.util.compute_engine.entity.Entitys_ce_compute;
import com.brinolix.util.compute_engine.util.Constant;
import com.brinolix.util.compute_engine.util.ConstantCE;
import com.brinolix.util.compute_engine.util.DateUtil;
import com.brinolix.util.compute_engine.util.InstanceUtil;
import com.brinolix.util.compute_engine.util.QueryUtil;
import com.brinolix.util.compute_engine.util.StatusUtil;
import com.brinolix.util.compute_engine.util.TimeSpan;
import com.brinolix.util.compute_engine.util.ZKSyncUtil;
import com.zillion.database.agent.IZillionAgent;
import com.zillion.database.agent.ZillionAgent;
import com.zillion.util.common.ByteToObject;
import com.zillion.util.zk.ZKWrapper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.zookeeper.data.Stat;
import org.zillion.util.json.FastJsonUtil;
import org.zillion.util.log.LogUtil;

/**
 * Holds only static methods and no fields; all state between calls lives in the tables it queries
 * and in the ZooKeeper status node.
 */
public class ComputeEngineUtil {
	
	/**
	 * Returns the round to run for object_sign and instance_name, or null when nothing is due.
	 * Names starting fjd_0 or fjd_1 are planned inline; any other name has its inputs grouped into
	 * source bags and handed to Begin_ce_compute. Planning may insert log rows and advance
	 * ce_curround, so the returned round must be run and flagged finished or it is resumed on the
	 * next call.
	 */
	public static Entitys_ce_compute Begin(IZillionAgent agent,String database_name,String object_sign,String instance_name,List<CoreInput> inputList) throws Exception {
		// Timestamps are fixed-width yyyyMMddHHmmss strings, so comparing two of them as strings
		// orders them the same way as the instants they encode; the string comparisons below rely
		// on this.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		
		if(instance_name.startsWith("fjd_0")){
			Entitys_ce_compute result=null;
			JSONObject Criteria = new JSONObject();
			Criteria.put("building", object_sign);
			// A building without a fjd_0_buildingcomputetime row is never planned; that row's
			// compute_time is the start of every new non-recompute window.
			JSONArray resultContent = QueryUtil.select(agent,database_name,"fjd_0_buildingcomputetime",Criteria);
			if(resultContent.size()==0){
				return null;
			}
			Entity_fjd_0_buildingcomputetime fjd_0_buildingcomputetime = FastJsonUtil.To_JavaObject((JSONObject)resultContent.get(0), Entity_fjd_0_buildingcomputetime.class);
			
			// Last fjd_0 round issued for this building, or null when ce_curround has no row; null
			// is treated as 0 below.
			Long curround = null;
			Criteria = new JSONObject();
			Criteria.put("object_sign", object_sign);
			Criteria.put("instance_name", "fjd_0");
			JSONArray resultContent1 = QueryUtil.select(agent,database_name,"ce_curround",Criteria);
			if(resultContent1.size()>0){
				JSONObject ce_curround = (JSONObject)resultContent1.get(0);
				curround = (Long)ce_curround.get("compute_round");
			}
			
			boolean recompute_not_processed = false;
			String compute_time_from = null;
			String compute_time_to = null;
			String detail_content = null;
			//检查是否存在未处理的重算请求
			{
				// Only the first request row returned is examined, and only while its is_processed
				// is 0; its window and optional detail_content drive the split below.
				JSONObject CriteriaInner = new JSONObject();
				CriteriaInner.put("building", object_sign);
				JSONArray resultContent2 = QueryUtil.select(agent,database_name,"fjd_0_compute_request",CriteriaInner);
				if(resultContent2.size()>0){
					JSONObject cr = (JSONObject)resultContent2.get(0);
					long is_processed = (long)cr.get("is_processed");
					if(is_processed==0){
						recompute_not_processed = true;
						compute_time_from = (String)cr.get("compute_time_from");
						compute_time_to = (String)cr.get("compute_time_to");
						detail_content = (String)cr.get("detail_content");
					}
				}
			}
			
			// Maximum length of one fjd_0 window, converted from minutes to milliseconds.
			long max_compute = 60*1000L * ConstantCE.fjd_0_MaxMinute;
			if(recompute_not_processed){
				// Recompute rounds are numbered on from the last issued round, one round per
				// chunk.
				long tmp_round = (curround==null?0L:curround)+1;
				Date tmp = sdf.parse(compute_time_from);
				// Cuts the requested window into consecutive chunks of max_compute, the last one
				// ending at compute_time_to. With a 60-minute maximum, a 150-minute request yields
				// three unfinished rows of 60, 60 and 30 minutes, all flagged is_recompute 1 and
				// carrying the same detail_content.
				while(tmp.getTime()<sdf.parse(compute_time_to).getTime()){
					Date next_tmp = new Date(tmp.getTime()+max_compute);
					String inner_time_to = sdf.format(next_tmp);
					if(inner_time_to.compareTo(compute_time_to)>0){
						inner_time_to = compute_time_to;
					}
					JSONObject InsertObject = new JSONObject();
					InsertObject.put("building", object_sign);
					InsertObject.put("compute_round", tmp_round++);
					InsertObject.put("compute_time_from", sdf.format(tmp));
					InsertObject.put("compute_time_to", inner_time_to);
					InsertObject.put("detail_content", detail_content);
					InsertObject.put("is_finished", 0L);
					InsertObject.put("is_recompute", 1L);
					InsertObject.put("operate_time_from", null);
					InsertObject.put("operate_time_to", null);
					QueryUtil.insert(agent,database_name, "fjd_0_computelog", InsertObject);
					tmp = new Date(tmp.getTime()+max_compute);
				}
				//更新round到ce_curround
				Generate_round(agent, database_name, object_sign, "fjd_0", tmp_round-1);
				//修改重算请求状态
				{
					// ce_curround now holds the last recompute round; the request is then marked
					// processed so the same request is not split again on the next call.
					JSONObject CriteriaInner = new JSONObject();
					CriteriaInner.put("building", object_sign);
					JSONObject Set = new JSONObject();
					Set.put("is_processed", 1L);
					
					QueryUtil.update(agent,database_name,"fjd_0_compute_request",CriteriaInner,Set);
				}
			}
			
			// Looks for an unfinished fjd_0 round with a widening window: the lower bound is
			// curround minus 1, 2, 4, 8 and so on, floored at 1. The search stops once the rows
			// returned show a finished row before the first unfinished one, or once the bound
			// reaches 1. With curround 10 the bounds tried are 9, 8, 6, 2 and then 1. The first
			// unfinished row seen in the last window, if any, is resumed.
			JSONObject ce_computelog_not_finished = null;
			{
				long sub = 1L;
				while(true){
					// curround is the value read before any recompute rows were added; the query
					// has only a lower bound, so it still covers those new rows.
					long start_round = (curround==null?0:curround)-sub;
					sub *= 2;
					JSONObject CriteriaInner = new JSONObject();
					CriteriaInner.put("building", object_sign);
					JSONObject range = new JSONObject();
					range.put("$gte", start_round<1L?1L:start_round);
					CriteriaInner.put("compute_round", range);
					JSONArray resultContent2 = QueryUtil.select(agent,database_name,"fjd_0_computelog",CriteriaInner);
					boolean find_finished = false;
					JSONObject not_finished_inner = null;
					if(resultContent2.size()>0){
						for(int i=0;i<resultContent2.size();i++){
							JSONObject ce_computelogInner = (JSONObject)resultContent2.get(i);
							long is_finished = (long)ce_computelogInner.get("is_finished");
							if(is_finished==0){
								not_finished_inner = ce_computelogInner;								
								break;
							}else{
								find_finished = true;
							}
						}
					}
					if(start_round<=1L||find_finished){
						if(not_finished_inner!=null){
							ce_computelog_not_finished = not_finished_inner;
						}
						break;
					}
				}
			}
			
			Entity_fjd_0_computelog fjd_0_computelog = new Entity_fjd_0_computelog();
			// Resuming: the window, recompute flag and detail_content come from the stored row,
			// and output spans already recorded in fjd_0_computedetail for this round are loaded
			// so the input loop can skip them.
			if(ce_computelog_not_finished!=null){//构造出结构体Entitys_ce_compute
				result = new Entitys_ce_compute();
				Entity_fjd_0_computelog computelog  = FastJsonUtil.To_JavaObject(ce_computelog_not_finished, Entity_fjd_0_computelog.class);
				
				result.log = new Entity_ce_computelog();
				result.log.compute_round = computelog.compute_round;
				result.log.compute_time_from = computelog.compute_time_from;
				result.log.compute_time_to = computelog.compute_time_to;
				result.log.is_finished = computelog.is_finished;
				result.is_recompute = computelog.is_recompute;
				
				//fjd_0_computelog
				fjd_0_computelog.building = object_sign;
				fjd_0_computelog.compute_round = result.log.compute_round;
				fjd_0_computelog.compute_time_from = result.log.compute_time_from;
				fjd_0_computelog.compute_time_to = result.log.compute_time_to;
				fjd_0_computelog.is_finished = result.log.is_finished;
				fjd_0_computelog.is_recompute = result.is_recompute;
				fjd_0_computelog.detail_content = computelog.detail_content;
				
				JSONObject CriteriaInner = new JSONObject();
				CriteriaInner.put("building", object_sign);
				CriteriaInner.put("compute_round", result.log.compute_round);
				JSONArray resultContentInner = QueryUtil.select(agent,database_name,"fjd_0_computedetail",CriteriaInner);
				for(int i=0;i<resultContentInner.size();i++){
					JSONObject ce_computeoutputdetail = (JSONObject)resultContentInner.get(i);
					Entity_fjd_0_computedetail detail  = FastJsonUtil.To_JavaObject(ce_computeoutputdetail, Entity_fjd_0_computedetail.class);
					// Output spans are keyed fjd_0_<meter>_<funcid>; the input loop checks the
					// same key to skip meters whose output this round already has.
					if(!result.outputdetailListMap.containsKey("fjd_0_"+detail.meter+"_"+detail.funcid)){
						result.outputdetailListMap.put("fjd_0_"+detail.meter+"_"+detail.funcid, new ArrayList<TimeSpan>());
					}
					List<TimeSpan> timeSpanList = result.outputdetailListMap.get("fjd_0_"+detail.meter+"_"+detail.funcid);
					timeSpanList.add(new TimeSpan(detail.valid_time_from, detail.valid_time_to));
				}
			}else{//飞机档构造出结构体Entitys_ce_compute
				
				// New round: from is the building's compute_time, and to is the next hour boundary
				// counted in epoch milliseconds, capped at from plus max_compute. For example,
				// with compute_time 10:20, now 10:45 and a 60-minute cap, hourTime is 11:00 and
				// the window is 10:20 to 11:00. If compute_time is not before that hour, to stays
				// equal to from.
				Date currentTime = new Date();
				//下一个整点
				Date hourTime = new Date(currentTime.getTime()/3600000L*3600000L + 3600000L);

				result = new Entitys_ce_compute();
				result.log = new Entity_ce_computelog();
				
				// One past ce_curround; it is only written to ce_curround once the round is known
				// to have work.
				result.log.compute_round = (curround==null?0L:curround)+1;
				
				//fjd时间处理
				result.log.compute_time_from = fjd_0_buildingcomputetime.getCompute_time();
				result.log.compute_time_to = fjd_0_buildingcomputetime.getCompute_time();
				
				if(hourTime.compareTo(result.log.compute_time_from)>0){
					if(hourTime.getTime() - result.log.compute_time_from.getTime() > max_compute){
						result.log.compute_time_to = new Date(result.log.compute_time_from.getTime() + max_compute);
					}else{
						result.log.compute_time_to = hourTime;
					}
				}
				
				result.log.is_finished = 0;
				
				//Entity_fjd_0_computelog
				fjd_0_computelog.building = object_sign;
				fjd_0_computelog.compute_round = result.log.compute_round;
				fjd_0_computelog.compute_time_from = result.log.compute_time_from;
				fjd_0_computelog.compute_time_to = result.log.compute_time_to;
				fjd_0_computelog.is_finished = result.log.is_finished;
			}
			
			
			// Per-meter next_data_time rows keyed <meter>_<funcid>; meters first seen in this call
			// are inserted below but not added to this map.
			Map<String,Entity_fjd_0_metercomputetime> fjd_0_metercomputetimeMap = new HashMap<String,Entity_fjd_0_metercomputetime>();//需要更新的
			// Latest original data per <meter>_<funcid> for this building; its receivetime bounds
			// how far each input can be computed.
			Map<String,Entity_originaldata> originaldatapresentMap = new HashMap<String,Entity_originaldata>();
			
			{
				//查询fjd_0_metercomputetime
				JSONObject CriteriaInner = new JSONObject();
				CriteriaInner.put("building", object_sign);
				JSONArray resultContentInner = QueryUtil.select(agent,database_name,"fjd_0_metercomputetime",CriteriaInner);
				for(int i=0;i<resultContentInner.size();i++){
					Entity_fjd_0_metercomputetime detail  = FastJsonUtil.To_JavaObject((JSONObject)resultContentInner.get(i), Entity_fjd_0_metercomputetime.class);
					fjd_0_metercomputetimeMap.put(detail.meter+"_"+detail.funcid,detail);
				}
				
				//查询出所有的originaldatapresent入map
				JSONArray resultContentInner1 = QueryUtil.select(agent,database_name,"original_present",CriteriaInner);
				for(int i=0;i<resultContentInner1.size();i++){
					Entity_originaldata detail  = FastJsonUtil.To_JavaObject((JSONObject)resultContentInner1.get(i), Entity_originaldata.class);
					originaldatapresentMap.put(detail.meter+"_"+detail.funcid,detail);
				}
				
				//将数据保存到缓存中
				ImplDao_ori dao_ori = (ImplDao_ori) Dao_dataManager.Instance().Get("ori");
				dao_ori.SetPresent(object_sign, originaldatapresentMap);
			}
			
			// For a recompute round with detail_content, only points listed in its "points" array,
			// matched as <meter>_<funcid>, get input spans; without detail_content every ori input
			// is recomputed.
			Map<String,Boolean> detail_content_pointMap = new HashMap<String,Boolean>();
			if(fjd_0_computelog.is_recompute==1&&fjd_0_computelog.detail_content!=null){
				JSONObject detail_content1 = (JSONObject) JSON.parse(fjd_0_computelog.detail_content);
				JSONArray points = (JSONArray)detail_content1.get("points");
				for(int i=0;i<points.size();i++){
					String point = (String) points.get(i);
					detail_content_pointMap.put(point, true);
				}
			}
			
			//处理表原始表数据输入，无则不写
			for(CoreInput input:inputList){
				// Each input is identified by meter and funcid in its dao_key; only inputs whose
				// dao_type is "ori" and whose output is not already recorded for a resumed round
				// get a span.
				String meter = (String)input.dao_key.get("meter");
				Long funcid = FastJsonUtil.getLong(input.dao_key, "funcid");
				
				if(result.outputdetailListMap.containsKey("fjd_0_"+meter+"_"+funcid)){
					continue;
				}
				
				if(!input.dao_type.equals("ori")){
					continue;
				}
				
				// When the funcid map is enabled, a mapped funcid is used only to look up original
				// data; spans and meter compute times stay keyed by the input's own funcid.
				long ori_funcid = funcid;
				if(ConstantCE.use_original_funcidMap&&ConstantCE.original_funcidMap.containsKey(funcid)){
					ori_funcid = ConstantCE.original_funcidMap.get(funcid);
				}
			
				// Length of one input period in milliseconds as DateUtil derives it from
				// time_period; all window arithmetic below steps in this unit.
				long interval = DateUtil.Instance().get_about(input.time_period);
				if(fjd_0_computelog.is_recompute==1){
					if(fjd_0_computelog.detail_content!=null//detail_content为null则不按点过滤
							&&!detail_content_pointMap.containsKey(meter+"_"+funcid)){
						continue;
					}
					
					if(!result.inputdetailListMap.containsKey("ori_"+meter+"_"+funcid)){
						result.inputdetailListMap.put("ori_"+meter+"_"+funcid, new ArrayList<TimeSpan>());
					}
					// A recompute span starts one period after the round start and ends at the
					// round end.
					result.inputdetailListMap.get("ori_"+meter+"_"+funcid).add(new TimeSpan(new Date(fjd_0_computelog.compute_time_from.getTime()+interval), fjd_0_computelog.compute_time_to));
				}else{
					
					// Without original data for the meter nothing is added, so that input gets no
					// span this round.
					if(originaldatapresentMap.containsKey(meter+"_"+ori_funcid)){
							// time_canCompute is the receive time floored to a period boundary.
							// For Acc_, Inst_ and InAc_ sources it moves one period later when the
							// receive time lies in the last third of its period: with a 15-minute
							// period, 10:11 floors to 10:00, 4 remaining minutes times 3 is 12,
							// not above 15, so it becomes 10:15; 10:09 leaves 6 minutes, 18 is
							// above 15, so it stays 10:00.
							Entity_originaldata originaldatapresent = originaldatapresentMap.get(meter+"_"+ori_funcid);
							
							//构造结构体Entitys_ce_compute
							Date time_canCompute = new Date(originaldatapresent.receivetime.getTime()/interval*interval);
							//原始数据最大值-计算周期
							if((input.source_output_sign.startsWith("Acc_")||input.source_output_sign.startsWith("Inst_")||input.source_output_sign.startsWith("InAc_"))&&
									(interval-(originaldatapresent.receivetime.getTime()-time_canCompute.getTime()))*3 <=interval){
								time_canCompute = new Date(time_canCompute.getTime()+interval);
							}

							// The computable point never goes past the round's end.
							time_canCompute = result.log.compute_time_to.compareTo(time_canCompute)>0?time_canCompute:result.log.compute_time_to;
							
							// A meter seen for the first time gets a stored row whose
							// next_data_time and first_compute_time are the round start.
							Entity_fjd_0_metercomputetime fjd_0_metercomputetime = null;
							if(!fjd_0_metercomputetimeMap.containsKey(meter+"_"+funcid)){
								fjd_0_metercomputetime = new Entity_fjd_0_metercomputetime();
								fjd_0_metercomputetime.building = object_sign;
								fjd_0_metercomputetime.meter = meter;
								fjd_0_metercomputetime.funcid = funcid;
								fjd_0_metercomputetime.next_data_time = result.log.compute_time_from;
								fjd_0_metercomputetime.first_compute_time = fjd_0_metercomputetime.next_data_time;
								
								JSONObject InsertObject = (JSONObject)FastJsonUtil.To_JSON(fjd_0_metercomputetime);
								QueryUtil.insert(agent,database_name, "fjd_0_metercomputetime", InsertObject);
							}else{
								fjd_0_metercomputetime = fjd_0_metercomputetimeMap.get(meter+"_"+funcid);
							}
							
							// Start of the input span: next_data_time floored to a period
							// boundary, then capped at round start plus one period, then raised to
							// no earlier than round start minus fjd_0_LagDay days.
							Date meter_data_time = new Date(fjd_0_metercomputetime.next_data_time.getTime()/interval*interval);
							//超出本轮开始时间一个周期的限制到该位置
							if(meter_data_time.getTime()>result.log.compute_time_from.getTime()+interval){
								meter_data_time = new Date(result.log.compute_time_from.getTime()+interval);
							}
							
							//距离某飞机上一次计算时间超过ConstantCE.fjd_0_LagDay天,往大了调
							if(result.log.compute_time_from.getTime()-meter_data_time.getTime()>(24*60*60*1000L)*ConstantCE.fjd_0_LagDay){
								meter_data_time = new Date(result.log.compute_time_from.getTime()-(24*60*60*1000L)*ConstantCE.fjd_0_LagDay);
							}
							
							// A span is added only when the computable point is not before the
							// start; equal points give a zero-length span.
							if(time_canCompute.compareTo(meter_data_time) >=0){
								if(!result.inputdetailListMap.containsKey("ori_"+meter+"_"+funcid)){
									result.inputdetailListMap.put("ori_"+meter+"_"+funcid, new ArrayList<TimeSpan>());
								}
								result.inputdetailListMap.get("ori_"+meter+"_"+funcid).add(new TimeSpan(meter_data_time, time_canCompute));
							}
					}
				}
			}
			
			// Only a freshly planned round is persisted here; a resumed round already has its log
			// row.
			if(ce_computelog_not_finished==null){
				Criteria = new JSONObject();
				Criteria.put("building", object_sign);
				// Report data counts as pending while originalreport_round's round_used differs
				// from round_exist; round_used is advanced in the report branch of
				// Generate_ce_computeList.
				boolean need_compute_report = false;
				{
					JSONArray content_originalreport_round = QueryUtil.select(agent,database_name,"originalreport_round",Criteria);
					if(content_originalreport_round.size()>0){
						JSONObject originalreport_round = (JSONObject)content_originalreport_round.get(0);
						long round_exist = (long)originalreport_round.get("round_exist");
						long round_used = (long)originalreport_round.get("round_used");
						if(round_used!=round_exist){
							need_compute_report = true;
						}
					}
				}
				
				// With no ori input spans and no pending report, no round is issued, ce_curround
				// is left unchanged and null is returned.
				if(result.inputdetailListMap.size()<=0&&!need_compute_report){
					//originaldata没有更新
					//originalreport没有更新
					return null;
				}else{
					// 插入fjd_0_computelog
					Generate_round(agent, database_name, object_sign, "fjd_0", fjd_0_computelog.compute_round);
					// ce_curround was just set to the new round; the unfinished log row follows,
					// stamped with the current time as operate_time_from.
					JSONObject InsertObject = (JSONObject)FastJsonUtil.To_JSON(fjd_0_computelog);
					InsertObject.put("operate_time_from", sdf.format(new Date()));
		
					QueryUtil.insert(agent,database_name, "fjd_0_computelog", InsertObject);
				}
			}
			
			// The resumed or new round; result.is_recompute is set only on the resumed path, and
			// ComputeAndSave reads it to decide whether compute_time advances.
			return result;
		}
		else if(instance_name.startsWith("fjd_1")){
			Entitys_ce_compute result=null;
			
			String building = object_sign;
			
			Entity_fjd_1_computelog computelog = null;
			JSONObject Criteria = new JSONObject();
			{
				Long curround = null;
				Criteria = new JSONObject();
				Criteria.put("object_sign", object_sign);
				Criteria.put("instance_name", "fjd_1");
				JSONArray resultContent = QueryUtil.select(agent,database_name,"ce_curround",Criteria);
				if(resultContent.size()>0){
					JSONObject ce_curround = (JSONObject)resultContent.get(0);
					curround = (Long)ce_curround.get("compute_round");
				}
				
				// Reads fjd_1 log rows from one below the last issued round upward and takes the
				// last one returned; with no ce_curround row all rows of the building are read.
				JSONObject entity = null;
				Long last_finished = null;
				Criteria = new JSONObject();
				Criteria.put("building", building);
				if(curround!=null){
					JSONObject range = new JSONObject();
					range.put("$gte", curround-1);
					Criteria.put("compute_round", range);
				}
				JSONArray resultContent1 = QueryUtil.select(agent,database_name,"fjd_1_computelog",Criteria);
				if(resultContent1.size()>0){
					entity = (JSONObject)resultContent1.get(resultContent1.size()-1);
					last_finished = (Long) entity.get("is_finished");
				}
				
				
				//检查是否允许再次开启
				if(entity==null||last_finished!=0){
					// A new round may open when no row was found or the last row is finished. Its
					// number is one past that row's compute_round (1 when there is none), and only
					// fjd_0 rounds after that row's fjd_compute_round_to are eligible.
					curround = 0L;
					long last_fjd_compute_round_to = 0L;
					if(entity!=null){
						curround = (Long)entity.get("compute_round");
						last_fjd_compute_round_to = (Long) entity.get("fjd_compute_round_to");
					}
					
					entity = null;
					Criteria = new JSONObject();
					Criteria.put("building", building);
					
					JSONObject range = new JSONObject();
					range.put("$gt", last_fjd_compute_round_to);
					Criteria.put("compute_round", range);
					JSONArray resultContent2 = QueryUtil.select(agent,database_name,"fjd_0_computelog",Criteria);
					List<JSONObject> dataList_finish = new ArrayList<JSONObject>();
					// The last fjd_1_lag_cycle_count fjd_0 rows are held back, the scan stops at
					// the first unfinished row, and recompute rows are left out. With 10 rows
					// returned and a lag count of 2, rows 0 to 7 are considered.
					for(int m=0;m<resultContent2.size()-ConstantCE.fjd_1_lag_cycle_count;m++){//最后fjd_1_lag_cycle_count条不参与
						JSONObject json = (JSONObject)resultContent2.get(m);
						Long is_finished = (Long)json.get("is_finished");
						Long is_recompute = (Long)json.get("is_recompute");
						if(is_finished==0){
							break;
						}
						
						if(is_recompute==null||is_recompute!=1){
							dataList_finish.add(json);
						}
					}
					
					if(dataList_finish.size()>0){
						Entity_fjd_0_computelog computelog0_frist = FastJsonUtil.To_JavaObject(dataList_finish.get(0), Entity_fjd_0_computelog.class);
						Entity_fjd_0_computelog computelog0_final = null;
						List<JSONObject> dataList_span = new ArrayList<JSONObject>();
						
						// Collects rows from the first eligible one until the span from the first
						// row's start to the current row's end reaches
						// fjd_1_compute_min_span_second, or the next row no longer chains on (its
						// from must lie within the current from and to, and its to must not be
						// earlier). If the list runs out first, computelog0_final stays null and
						// no round opens.
						for(int m=0;m<dataList_finish.size();m++){
							Entity_fjd_0_computelog computelog0_tmp = FastJsonUtil.To_JavaObject(dataList_finish.get(m), Entity_fjd_0_computelog.class);
							
							JSONObject json = dataList_finish.get(m);
							
							String time_from = (String)json.get("compute_time_from");
							String time_to = (String)json.get("compute_time_to");
							
							dataList_span.add(json);
							
							if(sdf.parse(time_to).getTime()-computelog0_frist.compute_time_from.getTime()>=1000L*ConstantCE.fjd_1_compute_min_span_second){
								computelog0_final = computelog0_tmp;
								break;
							}
							
							if(m<dataList_finish.size()-1){
								JSONObject jsonNext = dataList_finish.get(m+1);
								
								String time_fromNext = (String)jsonNext.get("compute_time_from");
								String time_toNext = (String)jsonNext.get("compute_time_to");
								
								//time_fromNext在time_from和time_to之间且time_toNext不早于time_to时继续叠加运算，否则停止
								if(time_fromNext.compareTo(time_from)<0||
										time_fromNext.compareTo(time_to)>0||
										time_toNext.compareTo(time_to)<0){
									computelog0_final = computelog0_tmp;
									break;
								}
							}
						}
						
						// The new round spans the first row's from to the final row's to and
						// covers fjd_0 rounds first through final; ce_curround is updated before
						// the unfinished fjd_1 log row is inserted.
						if(computelog0_final != null){
							//fjd_0_computelog 合并成 fjd_1_computelog
							
							result = new Entitys_ce_compute();
							
							
							result.log = new Entity_ce_computelog();
							
							result.log.compute_round = (curround==null?0L:curround)+1;
							result.log.compute_time_from = computelog0_frist.compute_time_from;
							result.log.compute_time_to = computelog0_final.compute_time_to;
							result.log.is_finished = 0;
							
							//更新round到ce_curround
							Generate_round(agent, database_name, object_sign, "fjd_1", result.log.compute_round);
							//保存fjd_1_computelog
							computelog = new Entity_fjd_1_computelog();
							computelog.building = building;
							computelog.compute_round = result.log.compute_round;
							computelog.fjd_compute_round_from = computelog0_frist.compute_round;
							computelog.fjd_compute_round_to = computelog0_final.compute_round;
							computelog.compute_time_from = computelog0_frist.compute_time_from;
							computelog.compute_time_to = computelog0_final.compute_time_to;
							computelog.is_finished = 0L;
							
							JSONObject InsertObject = (JSONObject)FastJsonUtil.To_JSON(computelog);
							InsertObject.put("operate_time_from", sdf.format(new Date()));
							
							QueryUtil.insert(agent,database_name, "fjd_1_computelog", InsertObject);
						}
					}
				}else{
					// The last row is unfinished, so it is resumed together with the output spans
					// already in fjd_1_computedetail, keyed fjd_1_<meter>_<funcid>.
					result = new Entitys_ce_compute();
					computelog = FastJsonUtil.To_JavaObject(entity, Entity_fjd_1_computelog.class);
					
					result.log = new Entity_ce_computelog();
					result.log.compute_round = computelog.compute_round;
					result.log.compute_time_from = computelog.compute_time_from;
					result.log.compute_time_to = computelog.compute_time_to;
					result.log.is_finished = computelog.is_finished;
					
					//fjd_1_computedetail
					JSONObject CriteriaInner = new JSONObject();
					CriteriaInner.put("building", object_sign);
					CriteriaInner.put("compute_round", result.log.compute_round);
					JSONArray resultContentInner = QueryUtil.select(agent,database_name,"fjd_1_computedetail",CriteriaInner);
					for(int i=0;i<resultContentInner.size();i++){
						JSONObject ce_computeoutputdetail = (JSONObject)resultContentInner.get(i);
						Entity_fjd_1_computedetail detail  = FastJsonUtil.To_JavaObject(ce_computeoutputdetail, Entity_fjd_1_computedetail.class);
						if(!result.outputdetailListMap.containsKey("fjd_1_"+detail.meter+"_"+detail.funcid)){
							result.outputdetailListMap.put("fjd_1_"+detail.meter+"_"+detail.funcid, new ArrayList<TimeSpan>());
						}
										
						List<TimeSpan> timeSpanList = result.outputdetailListMap.get("fjd_1_"+detail.meter+"_"+detail.funcid);
						timeSpanList.add(new TimeSpan(detail.valid_time_from, detail.valid_time_to));
					}
				}
			}
			
			//找出fjd_compute_round_from到fjd_compute_round_to之间的fjd_0计算细节
			if(result!=null){
				{
					// Input spans are the fjd_0 detail rows of every covered fjd_0 round, keyed
					// <meter>_<funcid> with no prefix; a meter collects one span per detail row.
					Criteria = new JSONObject();
					Criteria.put("building", building);
					JSONObject Range = new JSONObject();
					Range.put("$gte", computelog.fjd_compute_round_from);
					Range.put("$lte", computelog.fjd_compute_round_to);
					Criteria.put("compute_round", Range);
					JSONArray resultContentInner = QueryUtil.select(agent,database_name,"fjd_0_computedetail",Criteria);
					for(int i=0;i<resultContentInner.size();i++){
						JSONObject ce_computeoutputdetail = (JSONObject)resultContentInner.get(i);
						Entity_fjd_1_computedetail detail  = FastJsonUtil.To_JavaObject(ce_computeoutputdetail, Entity_fjd_1_computedetail.class);
						if(!result.inputdetailListMap.containsKey(detail.meter+"_"+detail.funcid)){
							result.inputdetailListMap.put(detail.meter+"_"+detail.funcid, new ArrayList<TimeSpan>());
						}
										
						List<TimeSpan> timeSpanList = result.inputdetailListMap.get(detail.meter+"_"+detail.funcid);
						timeSpanList.add(new TimeSpan(detail.valid_time_from, detail.valid_time_to));
					}
				}
				
			}
			
			// Null when no fjd_1 round is open and no new chain is complete.
			return result;
		}else{
			// Inputs are grouped into bags by source object and source instance, with inputs from
			// source instance "fjd" kept apart so they can be expanded later; within a bag
			// outputMap is keyed by source_output_sign, and a repeated sign keeps the last input.
			List<CoreOutputBag> fjd_bagList = new ArrayList<CoreOutputBag>();
			List<CoreOutputBag> other_bagList = new ArrayList<CoreOutputBag>();
			for(CoreInput input:inputList){
				if(input.source_instance_name.equals("fjd")){
					CoreOutputBag exist_bag  = null;
					for(CoreOutputBag bag:fjd_bagList){
						if(bag.source_object_sign.equals(input.source_object_sign)&&bag.source_instance_name.equals(input.source_instance_name)){
							exist_bag = bag;
							break;
						}
					}
					
					if(exist_bag==null){
						exist_bag = new CoreOutputBag(input.source_object_sign, input.source_instance_name);
						fjd_bagList.add(exist_bag);
					}
					exist_bag.outputMap.put(input.source_output_sign, input);
				}else{
					CoreOutputBag exist_bag  = null;
					for(CoreOutputBag bag:other_bagList){
						if(bag.source_object_sign.equals(input.source_object_sign)&&bag.source_instance_name.equals(input.source_instance_name)){
							exist_bag = bag;
							break;
						}
					}
					
					if(exist_bag==null){
						exist_bag = new CoreOutputBag(input.source_object_sign, input.source_instance_name);
						other_bagList.add(exist_bag);
					}
					exist_bag.outputMap.put(input.source_output_sign, input);
				}
			}
			Entitys_ce_compute result = Begin_ce_compute(agent, database_name, object_sign, instance_name, fjd_bagList, other_bagList);
			return result;
		}
	}
	
	/**
	 * Resumes the first unfinished ce_computelog round found by the same widening search as fjd_0
	 * and restores its spans from ce_computeinputdetail and ce_computeoutputdetail; otherwise it
	 * generates new rounds and returns the first. With no ce_curround row curround is 0, the first
	 * bound is -1, and one query from round 1 settles the search.
	 */
	private static Entitys_ce_compute Begin_ce_compute(IZillionAgent agent,String database_name,String object_sign,String instance_name,List<CoreOutputBag> fjd_bagList,List<CoreOutputBag> other_bagList) throws Exception {
		Entitys_ce_compute result=null;
		
			Long curround = 0L;
			JSONObject ce_computelog_not_finished = null;
			JSONObject Criteria = new JSONObject();
			{
				Criteria = new JSONObject();
				Criteria.put("object_sign", object_sign);
				Criteria.put("instance_name", instance_name);
				JSONArray resultContent = QueryUtil.select(agent,database_name,"ce_curround",Criteria);
				if(resultContent.size()>0){
					JSONObject ce_curround = (JSONObject)resultContent.get(0);
					curround = (Long)ce_curround.get("compute_round");
				}
				
				long sub = 1L;
				while(true){
					long start_round = curround-sub;
					sub *= 2;
					
					JSONObject Criteria1 = new JSONObject();
					Criteria1.put("object_sign", object_sign);
					Criteria1.put("instance_name", instance_name);
					JSONObject range = new JSONObject();
					range.put("$gte", start_round<1L?1L:start_round);
					Criteria1.put("compute_round", range);
					JSONArray resultContent1 = QueryUtil.select(agent,database_name,"ce_computelog",Criteria1);
					boolean find_finished = false;
					JSONObject not_finished_inner = null;
					if(resultContent1.size()>0){
						for(int i=0;i<resultContent1.size();i++){
							JSONObject ce_computelogInner = (JSONObject)resultContent1.get(i);
							long is_finished = (long)ce_computelogInner.get("is_finished");
							if(is_finished==0){
								not_finished_inner = ce_computelogInner;
								break;
							}else{
								find_finished = true;
							}
						}
					}
					if(start_round<=1L||find_finished){
						if(not_finished_inner!=null){
							ce_computelog_not_finished = not_finished_inner;
						}
						break;
					}
				}
			}
			
			// Resumed spans are keyed by input_sign and output_sign, the keys Insert_ce_compute
			// wrote them under.
			if(ce_computelog_not_finished!=null){//构造出结构体Entitys_ce_compute
				result = new Entitys_ce_compute();
				result.log = FastJsonUtil.To_JavaObject(ce_computelog_not_finished, Entity_ce_computelog.class);
				
				{
					JSONObject CriteriaInner = new JSONObject();
					CriteriaInner.put("object_sign", object_sign);
					CriteriaInner.put("instance_name", instance_name);
					CriteriaInner.put("compute_round", result.log.compute_round);
					JSONArray resultContentInner = QueryUtil.select(agent,database_name,"ce_computeinputdetail",CriteriaInner);
					for(int i=0;i<resultContentInner.size();i++){
						JSONObject ce_computeoutputdetail = (JSONObject)resultContentInner.get(i);
						Entity_ce_computeinputdetail detail  = FastJsonUtil.To_JavaObject(ce_computeoutputdetail, Entity_ce_computeinputdetail.class);
						if(!result.inputdetailListMap.containsKey(detail.input_sign)){
							result.inputdetailListMap.put(detail.input_sign, new ArrayList<TimeSpan>());
						}
						List<TimeSpan> timeSpanList = result.inputdetailListMap.get(detail.input_sign);
						timeSpanList.add(new TimeSpan(detail.valid_time_from, detail.valid_time_to));
					}
				}
				
				{
					JSONObject CriteriaInner = new JSONObject();
					CriteriaInner.put("object_sign", object_sign);
					CriteriaInner.put("instance_name", instance_name);
					CriteriaInner.put("compute_round", result.log.compute_round);
					JSONArray resultContentInner = QueryUtil.select(agent,database_name,"ce_computeoutputdetail",CriteriaInner);
					for(int i=0;i<resultContentInner.size();i++){
						JSONObject ce_computeoutputdetail = (JSONObject)resultContentInner.get(i);
						Entity_ce_computeoutputdetail detail  = FastJsonUtil.To_JavaObject(ce_computeoutputdetail, Entity_ce_computeoutputdetail.class);
						if(!result.outputdetailListMap.containsKey(detail.output_sign)){
							result.outputdetailListMap.put(detail.output_sign, new ArrayList<TimeSpan>());
						}
						List<TimeSpan> timeSpanList = result.outputdetailListMap.get(detail.output_sign);
						timeSpanList.add(new TimeSpan(detail.valid_time_from, detail.valid_time_to));
					}
				}
			}else{//构造出结构体Entitys_ce_compute
				// Generate_ce_computeList inserts every planned round as unfinished; only the
				// first is returned, and the rest stay unfinished in ce_computelog for the search
				// to pick up on later calls.
				List<Entitys_ce_compute> postcomputeList = Generate_ce_computeList(agent, database_name, object_sign, instance_name, fjd_bagList, other_bagList, curround);
				// An empty list means no source had new finished rounds, and null is returned.
				if(postcomputeList.size()>0){
					result = postcomputeList.get(0);
				}
			}
		
		return result;
	}
	
	/**
	 * For each source bag, reads the finished source rounds after the last one consumed
	 * (ce_preroundindex), groups them into new rounds of this instance, inserts them and advances
	 * ce_preroundindex. Recompute source rounds become one round each and are placed after the
	 * regular ones, which are sorted by window.
	 */
	private static List<Entitys_ce_compute> Generate_ce_computeList(IZillionAgent agent,String database_name,String object_sign,String instance_name,List<CoreOutputBag> fjd_bagList,List<CoreOutputBag> other_bagList,long curround) throws Exception{
		// Formats the report receive times parsed below.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		
		List<Entitys_ce_compute> postcomputeList = new ArrayList<Entitys_ce_compute>();
		List<Entitys_ce_compute> postcomputeList_recompute = new ArrayList<Entitys_ce_compute>();
		
		// Each fjd bag is expanded into four bags for source instances fjd_1, fjd_0, fjd_2 and
		// fjd_3, all sharing the original outputMap. Other bags come first, then one block per
		// instance: with 2 other bags and 3 fjd bags the array has 14 entries, fjd_1 at 2 to 4,
		// fjd_0 at 5 to 7, fjd_2 at 8 to 10 and fjd_3 at 11 to 13.
		int fjd_count = 4;
		//将fjd拆分到fjd_0~fjd_3执行
		CoreOutputBag[] all_bags = new CoreOutputBag[other_bagList.size()+fjd_bagList.size()*fjd_count];
		for(int i=0;i<other_bagList.size();i++){
			all_bags[i] = other_bagList.get(i);
		}
		for(int i=0;i<fjd_bagList.size();i++){
			CoreOutputBag bag = fjd_bagList.get(i);
			all_bags[other_bagList.size()+fjd_bagList.size()*0+i] = new CoreOutputBag(bag.source_object_sign, "fjd_1");all_bags[other_bagList.size()+fjd_bagList.size()*0+i].outputMap = bag.outputMap;
			all_bags[other_bagList.size()+fjd_bagList.size()*1+i] = new CoreOutputBag(bag.source_object_sign, "fjd_0");all_bags[other_bagList.size()+fjd_bagList.size()*1+i].outputMap = bag.outputMap;
			all_bags[other_bagList.size()+fjd_bagList.size()*2+i] = new CoreOutputBag(bag.source_object_sign, "fjd_2");all_bags[other_bagList.size()+fjd_bagList.size()*2+i].outputMap = bag.outputMap;
			all_bags[other_bagList.size()+fjd_bagList.size()*3+i] = new CoreOutputBag(bag.source_object_sign, "fjd_3");all_bags[other_bagList.size()+fjd_bagList.size()*3+i].outputMap = bag.outputMap;
		}
		
		// Last consumed source round per bag, matched on source object and instance; it stays 0
		// when ce_preroundindex has no row, so reading starts after round 0.
		long[] exist_rounds = new long[all_bags.length];
		JSONObject Criteria = new JSONObject();
		Criteria.put("object_sign", object_sign);
		Criteria.put("instance_name", instance_name);
		JSONArray resultContent = QueryUtil.select(agent,database_name,"ce_preroundindex",Criteria);
		for(int i=0;i<resultContent.size();i++){
			JSONObject ce_preroundindex = (JSONObject)resultContent.get(i);
			String source_object_sign = (String) ce_preroundindex.get("source_object_sign");
			String source_instance_name = (String) ce_preroundindex.get("source_instance_name");
			long compute_round = (long)ce_preroundindex.get("compute_round");
			for(int ii=0;ii<all_bags.length;ii++){
				CoreOutputBag bag = all_bags[ii];
				if(bag.source_object_sign.equals(source_object_sign)&&bag.source_instance_name.equals(source_instance_name)){
					exist_rounds[ii] = compute_round;
					break;
				}
			}
		}
		
		// Parallel per-bag arrays: kept source logs, their detail rows, and a used flag per log.
		@SuppressWarnings("unchecked")
		List<Entity_ces_log>[] logLists = new List[all_bags.length];
		@SuppressWarnings("unchecked")
		List<Entity_ces_detail>[] detailLists = new List[all_bags.length];
		int[][] log_usedss = new int[all_bags.length][];
		
		for(int i=0;i<all_bags.length;i++){
			CoreOutputBag bag = all_bags[i];
			Map<String,CoreInput> outputMap = bag.outputMap;
			String source_object_sign = bag.source_object_sign;
			String source_instance_name = bag.source_instance_name;
			long exist_round = exist_rounds[i];
			
			List<Entity_ces_log> logList = new ArrayList<Entity_ces_log>();
			List<Entity_ces_detail> detailList = new ArrayList<Entity_ces_detail>();
			// Each branch reads at most 24*60 source log rows after exist_round and keeps only
			// finished ones (the report branch keeps every row). It then loads detail rows over
			// the kept round range whose <meter>_<funcid>, or output_sign for generic sources, is
			// in the bag's outputMap.
			if(source_instance_name.startsWith("fjd_0")){
				JSONObject CriteriaInner = new JSONObject();
				CriteriaInner.put("building", source_object_sign);
				JSONObject range = new JSONObject();
				range.put("$gt", exist_round);
				CriteriaInner.put("compute_round", range);
				JSONObject LimitInner = new JSONObject();
				LimitInner.put("Skip", 0L);
				LimitInner.put("Count", 24*60L);
				JSONArray resultContentInner = QueryUtil.select(agent,database_name,"fjd_0_computelog",CriteriaInner,null,LimitInner);
				for(int ii=0;ii<resultContentInner.size();ii++){
					JSONObject computelog = (JSONObject)resultContentInner.get(ii);
					Entity_fjd_0_computelog entity  = FastJsonUtil.To_JavaObject(computelog, Entity_fjd_0_computelog.class);
					// Only this branch copies is_recompute into the source log, so only fjd_0
					// rounds can take the recompute pass below.
					if(entity.is_finished==1){
						Entity_ces_log log = new Entity_ces_log();
						log.compute_round = entity.compute_round;
						log.compute_time_from = entity.compute_time_from;
						log.compute_time_to = entity.compute_time_to;
						log.is_recompute = entity.is_recompute;
						logList.add(log);
					}
				}
				
				{
					// Details are fetched for the whole range from the first to the last kept
					// round, so rows of rounds in between that were not kept also land in the
					// list; they are never matched, since the passes below match details to kept
					// logs by compute_round.
					if(logList.size()>0){
						JSONObject CriteriaInner1 = new JSONObject();
						CriteriaInner1.put("building", source_object_sign);
						JSONObject range1 = new JSONObject();
						range1.put("$gte", logList.get(0).compute_round);
						range1.put("$lte", logList.get(logList.size()-1).compute_round);
						CriteriaInner1.put("compute_round", range1);
						JSONArray resultContentInner1 = QueryUtil.select(agent,database_name,"fjd_0_computedetail",CriteriaInner1);
						for(int ii=0;ii<resultContentInner1.size();ii++){
							JSONObject computedetail = (JSONObject)resultContentInner1.get(ii);
							String meter = (String)computedetail.get("meter");
							long funcid = FastJsonUtil.getLong(computedetail, "funcid");
							if(outputMap.containsKey(meter+"_"+funcid)){
								Entity_fjd_0_computedetail entity  = FastJsonUtil.To_JavaObject(computedetail, Entity_fjd_0_computedetail.class);
								Entity_ces_detail detail = new Entity_ces_detail();
								detail.compute_round = entity.compute_round;
								detail.output_sign = entity.meter+"_"+entity.funcid;
								detail.valid_time_from = entity.valid_time_from;
								detail.valid_time_to = entity.valid_time_to;
								detailList.add(detail);
							}
						}
					}
				}
				
			}
			else if(source_instance_name.equals("fjd_1")){
				JSONObject CriteriaInner = new JSONObject();
				CriteriaInner.put("building", source_object_sign);
				JSONObject range = new JSONObject();
				range.put("$gt", exist_round);
				CriteriaInner.put("compute_round", range);
				JSONObject LimitInner = new JSONObject();
				LimitInner.put("Skip", 0L);
				//限制最大值
				LimitInner.put("Count", 24*60L);
				JSONArray resultContentInner = QueryUtil.select(agent,database_name,"fjd_1_computelog",CriteriaInner,null,LimitInner);
				for(int ii=0;ii<resultContentInner.size();ii++){
					JSONObject computelog = (JSONObject)resultContentInner.get(ii);
					Entity_fjd_1_computelog entity  = FastJsonUtil.To_JavaObject(computelog, Entity_fjd_1_computelog.class);
					if(entity.is_finished==1){
						Entity_ces_log log = new Entity_ces_log();
						log.compute_round = entity.compute_round;
						log.compute_time_from = entity.compute_time_from;
						log.compute_time_to = entity.compute_time_to;
						logList.add(log);
					}
				}
				
				{
					if(logList.size()>0){
						JSONObject CriteriaInner1 = new JSONObject();
						CriteriaInner1.put("building", source_object_sign);
						JSONObject range1 = new JSONObject();
						range1.put("$gte", logList.get(0).compute_round);
						range1.put("$lte", logList.get(logList.size()-1).compute_round);
						CriteriaInner1.put("compute_round", range1);
						JSONArray resultContentInner1 = QueryUtil.select(agent,database_name,"fjd_1_computedetail",CriteriaInner1);
						for(int ii=0;ii<resultContentInner1.size();ii++){
							JSONObject computedetail = (JSONObject)resultContentInner1.get(ii);
							String meter = (String)computedetail.get("meter");
							long funcid = FastJsonUtil.getLong(computedetail, "funcid");
							if(outputMap.containsKey(meter+"_"+funcid)){
								Entity_fjd_1_computedetail entity  = FastJsonUtil.To_JavaObject(computedetail, Entity_fjd_1_computedetail.class);
								Entity_ces_detail detail = new Entity_ces_detail();
								detail.compute_round = entity.compute_round;
								detail.output_sign = entity.meter+"_"+entity.funcid;
								detail.valid_time_from = entity.valid_time_from;
								detail.valid_time_to = entity.valid_time_to;
								detailList.add(detail);
							}
						}
					}
				}
			}
			else if(source_instance_name.equals("fjd_2")||source_instance_name.equals("fjd_3")){
				// fjd_2 and fjd_3 share one layout, with table names built from the source
				// instance name.
				JSONObject CriteriaInner = new JSONObject();
				CriteriaInner.put("building", source_object_sign);
				JSONObject range = new JSONObject();
				range.put("$gt", exist_round);
				CriteriaInner.put("compute_round", range);
				JSONObject LimitInner = new JSONObject();
				LimitInner.put("Skip", 0L);
				LimitInner.put("Count", 24*60L);
				JSONArray resultContentInner = QueryUtil.select(agent,database_name,source_instance_name+"_computelog",CriteriaInner,null,LimitInner);
				for(int ii=0;ii<resultContentInner.size();ii++){
					JSONObject computelog = (JSONObject)resultContentInner.get(ii);
					Entity_fjd_2_computelog entity  = FastJsonUtil.To_JavaObject(computelog, Entity_fjd_2_computelog.class);
					if(entity.is_finished==1){
						Entity_ces_log log = new Entity_ces_log();
						log.compute_round = entity.compute_round;
						log.compute_time_from = entity.compute_time_from;
						log.compute_time_to = entity.compute_time_to;
						logList.add(log);
					}
				}
				
				{
					if(logList.size()>0){
						JSONObject CriteriaInner1 = new JSONObject();
						CriteriaInner1.put("building", source_object_sign);
						JSONObject range1 = new JSONObject();
						range1.put("$gte", logList.get(0).compute_round);
						range1.put("$lte", logList.get(logList.size()-1).compute_round);
						CriteriaInner1.put("compute_round", range1);
						JSONArray resultContentInner1 = QueryUtil.select(agent,database_name,source_instance_name+"_computedetail",CriteriaInner1);
						for(int ii=0;ii<resultContentInner1.size();ii++){
							JSONObject computedetail = (JSONObject)resultContentInner1.get(ii);
							String meter = (String)computedetail.get("meter");
							long funcid = FastJsonUtil.getLong(computedetail, "funcid");
							if(outputMap.containsKey(meter+"_"+funcid)){
								Entity_fjd_2_computedetail entity  = FastJsonUtil.To_JavaObject(computedetail, Entity_fjd_2_computedetail.class);
								Entity_ces_detail detail = new Entity_ces_detail();
								detail.compute_round = entity.compute_round;
								detail.output_sign = entity.meter+"_"+entity.funcid;
								detail.valid_time_from = entity.valid_time_from;
								detail.valid_time_to = entity.valid_time_to;
								detailList.add(detail);
							}
						}
					}
				}
			}else if(source_instance_name.equals("report")){
				// Report bags are the other_bagList objects themselves, so this finds the bag's
				// own outputMap.
				Map<String,CoreInput> outputMapInner = null;
				for(CoreOutputBag ob:other_bagList){
					if(ob.source_object_sign.equals(source_object_sign)&&ob.source_instance_name.equals(source_instance_name)){
						outputMapInner = ob.outputMap;
						break;
					}
				}
				
				JSONObject CriteriaInner = new JSONObject();
				CriteriaInner.put("building", source_object_sign);
				JSONObject range = new JSONObject();
				range.put("$gt", exist_round);
				CriteriaInner.put("round", range);
				JSONObject LimitInner = new JSONObject();
				LimitInner.put("Skip", 0L);
				LimitInner.put("Count", 24*60L);
				// Every originalreport_log row after exist_round becomes a zero-length source log
				// at its receivetime; a detail is added only for meters in the outputMap.
				JSONArray resultContentInner = QueryUtil.select(agent,database_name,"originalreport_log",CriteriaInner,null,LimitInner);
				Long round_used = null;
				for(int ii=0;ii<resultContentInner.size();ii++){
					JSONObject computelog = (JSONObject)resultContentInner.get(ii);
					long round = (long)computelog.get("round");
					String meter = (String)computelog.get("meter");
					long funcid = (long)computelog.get("funcid");
					
					round_used = round;
					Entity_ces_log log = new Entity_ces_log();
					log.compute_round = round;
					log.compute_time_from = sdf.parse((String)computelog.get("receivetime"));
					log.compute_time_to = sdf.parse((String)computelog.get("receivetime"));
					logList.add(log);
					
					if(outputMapInner.containsKey(meter+"_"+funcid)){
						Entity_ces_detail detail = new Entity_ces_detail();
						detail.compute_round = round;
						detail.output_sign = meter+"_"+funcid;
						detail.valid_time_from = sdf.parse((String)computelog.get("receivetime"));
						detail.valid_time_to = sdf.parse((String)computelog.get("receivetime"));
						detailList.add(detail);
					}
				}
				
				// round_used becomes the round of the last row read, the value fjd_0 planning
				// compares with round_exist to decide whether report data is still pending.
				if(round_used!=null){
					//更新最大值到originalreport_round
					CriteriaInner = new JSONObject();
					CriteriaInner.put("building", source_object_sign);
					JSONObject Set = new JSONObject();
					Set.put("round_used", round_used);
					QueryUtil.update(agent,database_name,"originalreport_round",CriteriaInner,Set);
				}
			}
			else{//非飞机档的计算日志拼接
				// Generic sources are read from ce_computelog and ce_computeoutputdetail and
				// matched by output_sign.
				JSONObject CriteriaInner = new JSONObject();
				CriteriaInner.put("object_sign", source_object_sign);
				CriteriaInner.put("instance_name", source_instance_name);
				JSONObject range = new JSONObject();
				range.put("$gt", exist_round);
				CriteriaInner.put("compute_round", range);
				JSONObject LimitInner = new JSONObject();
				LimitInner.put("Skip", 0L);
				LimitInner.put("Count", 24*60L);
				JSONArray resultContentInner = QueryUtil.select(agent,database_name,"ce_computelog",CriteriaInner,null,LimitInner);
				for(int ii=0;ii<resultContentInner.size();ii++){
					JSONObject computelog = (JSONObject)resultContentInner.get(ii);
					Entity_ce_computelog entity  = FastJsonUtil.To_JavaObject(computelog, Entity_ce_computelog.class);
					if(entity.is_finished==1){
						Entity_ces_log log = new Entity_ces_log();
						log.compute_round = entity.compute_round;
						log.compute_time_from = entity.compute_time_from;
						log.compute_time_to = entity.compute_time_to;
						logList.add(log);
					}
				}
				
				{
					if(logList.size()>0){
						JSONObject CriteriaInner1 = new JSONObject();
						CriteriaInner1.put("object_sign", source_object_sign);
						CriteriaInner1.put("instance_name", source_instance_name);
						JSONObject range1 = new JSONObject();
						range1.put("$gte", logList.get(0).compute_round);
						range1.put("$lte", logList.get(logList.size()-1).compute_round);
						CriteriaInner1.put("compute_round", range1);
						JSONArray resultContentInner1 = QueryUtil.select(agent,database_name,"ce_computeoutputdetail",CriteriaInner1);
						for(int ii=0;ii<resultContentInner1.size();ii++){
							JSONObject computedetail = (JSONObject)resultContentInner1.get(ii);
							String output_sign = (String)computedetail.get("output_sign");
							if(outputMap.containsKey(output_sign)){
								Entity_ce_computeoutputdetail entity  = FastJsonUtil.To_JavaObject(computedetail, Entity_ce_computeoutputdetail.class);
								Entity_ces_detail detail = new Entity_ces_detail();
								detail.compute_round = entity.compute_round;
								detail.output_sign = entity.output_sign;
								detail.valid_time_from = entity.valid_time_from;
								detail.valid_time_to = entity.valid_time_to;
								detailList.add(detail);
							}
						}
					}
				}
			}
			
			logLists[i] = logList;
			detailLists[i] = detailList;
		}
		
		// One used flag per kept source log, all starting at 0.
		for(int i=0;i<all_bags.length;i++){
			List<Entity_ces_log> logList = logLists[i];
			log_usedss[i] = new int[logList.size()];
		}
		
		//优先处理重算
		for(int i=0;i<logLists.length;i++){
			// Recompute pass: each unused recompute log becomes its own round with the log's
			// window, and its detail spans are merged per input_sign by DateUtil.Merge using that
			// input's time_period.
			List<Entity_ces_log> logList = logLists[i];
			List<Entity_ces_detail> detailList = detailLists[i];
			CoreOutputBag bag = all_bags[i];
			String source_object_sign = bag.source_object_sign;
			String source_instance_name = bag.source_instance_name;
			int[] log_useds = log_usedss[i];
			
			for(int ii=0;ii<logList.size();ii++){
				if(log_useds[ii]==0){
					Entity_ces_log log = logList.get(ii);
					if(log.is_recompute!=1){
						continue;
					}
					Date time_from_real = log.compute_time_from;
					Date time_to_real = log.compute_time_to;

					Entitys_ce_compute fjd_postcompute = new Entitys_ce_compute();
					fjd_postcompute.log = new Entity_ce_computelog();
					fjd_postcompute.log.object_sign = object_sign;
					fjd_postcompute.log.instance_name = instance_name;
					fjd_postcompute.log.is_finished = 0;
					List<Entity_ce_computeinputlog> inputlogList = new ArrayList<Entity_ce_computeinputlog>();
					Map<String,List<TimeSpan>> timeSpanListMap = new HashMap<String,List<TimeSpan>>();
				
					Entity_ces_log logInner = log;
					if(time_from_real.getTime()>logInner.compute_time_from.getTime()){
						time_from_real = logInner.compute_time_from;
					}
					if(time_to_real.getTime()<logInner.compute_time_to.getTime()){
						time_to_real = logInner.compute_time_to;
					}
					
					// A new input log is made for every recompute round, listing only this one
					// source round.
					Entity_ce_computeinputlog exist_inputlog = null;
					if(exist_inputlog==null){
						exist_inputlog = new Entity_ce_computeinputlog();
						exist_inputlog.object_sign = object_sign;
						exist_inputlog.instance_name = instance_name;
						exist_inputlog.source_object_sign = source_object_sign;
						exist_inputlog.source_instance_name = source_instance_name;
						exist_inputlog.compute_rounds = "";
						inputlogList.add(exist_inputlog);
					}
					if(exist_inputlog.compute_rounds.length()==0){
						exist_inputlog.compute_rounds += ""+logInner.compute_round;
					}else{
						exist_inputlog.compute_rounds += ","+logInner.compute_round;
					}
				
					for(Entity_ces_detail detail:detailList){
						if(detail.compute_round == logInner.compute_round){
							Map<String,CoreInput> outputMapInner = bag.outputMap;
							// A detail was kept only if its output_sign is in the outputMap, so
							// this lookup finds an input.
							CoreInput input = outputMapInner.get(detail.output_sign);
							
							if(!timeSpanListMap.containsKey(input.input_sign)){
								timeSpanListMap.put(input.input_sign, new ArrayList<TimeSpan>());
							}
							List<TimeSpan> timeSpanList = timeSpanListMap.get(input.input_sign);
							DateUtil.Instance().Merge(timeSpanList, detail.valid_time_from, detail.valid_time_to, input.time_period);
						}
					}
				
					fjd_postcompute.log.compute_time_from = time_from_real;
					fjd_postcompute.log.compute_time_to = time_to_real;
					fjd_postcompute.inputlogList = inputlogList;
					fjd_postcompute.inputdetailListMap = timeSpanListMap;
					
					postcomputeList_recompute.add(fjd_postcompute);
					
					// Flagged used so the regular pass skips this log.
					log_useds[ii] = 1;
				}
			}
		}
		// Regular pass: each still-unused log, in bag order then log order, opens a new round
		// anchored at its compute_time_from.
		for(int i=0;i<logLists.length;i++){
			List<Entity_ces_log> logList = logLists[i];
			int[] log_useds = log_usedss[i];
			
			for(int ii=0;ii<logList.size();ii++){
				if(log_useds[ii]==0){
					Entity_ces_log log = logList.get(ii);
					
					Date base_time = log.compute_time_from;
					
					Date time_from_real = log.compute_time_from;
					Date time_to_real = log.compute_time_to;

					Entitys_ce_compute fjd_postcompute = new Entitys_ce_compute();
					fjd_postcompute.log = new Entity_ce_computelog();
					fjd_postcompute.log.object_sign = object_sign;
					fjd_postcompute.log.instance_name = instance_name;
					fjd_postcompute.log.is_finished = 0;
					List<Entity_ce_computeinputlog> inputlogList = new ArrayList<Entity_ce_computeinputlog>();
					Map<String,List<TimeSpan>> timeSpanListMap = new HashMap<String,List<TimeSpan>>();
					
					// Scans this bag from the anchor log on and every later bag; earlier bags need
					// no scan because the outer loop has already consumed every log in them. A log
					// joins when its start lies within three days either side of base_time, or
					// when it fits wholly inside the window collected so far, and the window
					// widens to cover it.
					for(int k=i;k<logLists.length;k++){
						List<Entity_ces_log> logListInner = logLists[k];
						List<Entity_ces_detail> detailListInner = detailLists[k];
						String source_object_sign = all_bags[k].source_object_sign;
						String source_instance_name = all_bags[k].source_instance_name;
						int[] log_usedsInner = log_usedss[k];
						for(int kk=0;kk<logListInner.size();kk++){
							if((k==i&&kk<ii)||log_usedsInner[kk]==1){//必须在ii后面才执行
								continue;
							}
							Entity_ces_log logInner = logListInner.get(kk);
							
							if((base_time.getTime()-24*60*60*1000L*3<=logInner.compute_time_from.getTime()&&logInner.compute_time_from.getTime()<=base_time.getTime()+24*60*60*1000L*3)//至少是以base_time的3天为核心的
									||logInner.compute_time_from.getTime()>=time_from_real.getTime()&&logInner.compute_time_to.getTime()<=time_to_real.getTime()){//在真实时间范围内的
								
								log_usedsInner[kk] = 1;
								
								if(time_from_real.getTime()>logInner.compute_time_from.getTime()){
									time_from_real = logInner.compute_time_from;
								}
								if(time_to_real.getTime()<logInner.compute_time_to.getTime()){
									time_to_real = logInner.compute_time_to;
								}
								
								// One input log per source object and instance collects the joined
								// source rounds as a comma-separated list, for example "12,13,15".
								Entity_ce_computeinputlog exist_inputlog = null;
								for(Entity_ce_computeinputlog inputlog:inputlogList){
									if(inputlog.source_object_sign.equals(source_object_sign)&&inputlog.source_instance_name.equals(source_instance_name)){
										exist_inputlog = inputlog;
										break;
									}
								}
								if(exist_inputlog==null){
									exist_inputlog = new Entity_ce_computeinputlog();
									exist_inputlog.object_sign = object_sign;
									exist_inputlog.instance_name = instance_name;
									exist_inputlog.source_object_sign = source_object_sign;
									exist_inputlog.source_instance_name = source_instance_name;
									exist_inputlog.compute_rounds = "";
									inputlogList.add(exist_inputlog);
								}
								if(exist_inputlog.compute_rounds.length()==0){
									exist_inputlog.compute_rounds += ""+logInner.compute_round;
								}else{
									exist_inputlog.compute_rounds += ","+logInner.compute_round;
								}
								
								for(Entity_ces_detail detail:detailListInner){
									if(detail.compute_round == logInner.compute_round){
										Map<String,CoreInput> outputMapInner = all_bags[k].outputMap;
										CoreInput input = outputMapInner.get(detail.output_sign);
										
										if(!timeSpanListMap.containsKey(input.input_sign)){
											timeSpanListMap.put(input.input_sign, new ArrayList<TimeSpan>());
										}
										List<TimeSpan> timeSpanList = timeSpanListMap.get(input.input_sign);
										DateUtil.Instance().Merge(timeSpanList, detail.valid_time_from, detail.valid_time_to, input.time_period);
									}
								}
							}
						}
					}
					
					fjd_postcompute.log.compute_time_from = time_from_real;
					fjd_postcompute.log.compute_time_to = time_to_real;
					fjd_postcompute.inputlogList = inputlogList;
					fjd_postcompute.inputdetailListMap = timeSpanListMap;
					
					// Inserts the round so the list stays ordered by compute_time_from, then
					// compute_time_to: it goes before the first entry with a later start, or with
					// the same start and an end not earlier. With entries (1,5) and (3,4) in
					// hours, a new (3,4) goes to index 1, ahead of the equal entry.
					int insert_index = 0;
					for(int k=0;k<postcomputeList.size();k++){
						Entitys_ce_compute fjd_postcompute_tmp = postcomputeList.get(k);
						int cmp_from = fjd_postcompute_tmp.log.compute_time_from.compareTo(fjd_postcompute.log.compute_time_from);
						int cmp_to = fjd_postcompute_tmp.log.compute_time_to.compareTo(fjd_postcompute.log.compute_time_to);
						if(cmp_from<0){
							insert_index = k+1;
						}else if(cmp_from==0){
							if(cmp_to<0){
								insert_index = k+1;
							}else{
								insert_index = k;
								break;
							}
						}else{
							insert_index = k;
							break;
						}
					}
					
					postcomputeList.add(insert_index, fjd_postcompute);
				}
			}
		}
		
		// Recompute rounds follow all regular rounds.
		postcomputeList.addAll(postcomputeList_recompute);
		
		// ce_curround advances by the number of rounds before they are inserted; with curround 7
		// and three rounds it becomes 10. With no rounds it is rewritten with curround unchanged.
		Generate_round(agent, database_name, object_sign, instance_name, curround+postcomputeList.size());
		
		// Rounds are numbered from curround+1 in list order (8, 9 and 10 in that example), and
		// each input log takes its round's number before insertion.
		for(int ii=0;ii<postcomputeList.size();ii++){
			Entitys_ce_compute fjd_postcompute = postcomputeList.get(ii);
			long compute_round = curround+1+ii;
			fjd_postcompute.log.compute_round = compute_round;
			for(Entity_ce_computeinputlog input:fjd_postcompute.inputlogList){
				input.compute_round = compute_round;
			}
			
			Insert_ce_compute(agent, database_name, fjd_postcompute);
		}
		
		
		// Both passes place every kept log in a round, so each bag's consumed position moves to
		// the compute_round of its last kept log.
		for(int k=0;k<logLists.length;k++){
			long exist_round = exist_rounds[k];
			long current_round = exist_round;
			List<Entity_ces_log> logList = logLists[k];
			if(logList.size()>0){
				Entity_ces_log entity = logList.get(logList.size()-1);
				current_round = entity.compute_round;
			}
			String source_object_sign = all_bags[k].source_object_sign;
			String source_instance_name = all_bags[k].source_instance_name;
			
			// A position of 0 means no ce_preroundindex row was found, so one is inserted;
			// otherwise the row is updated. Nothing is written when no new log was read.
			if(exist_round==0){
				if(current_round!=exist_round){
					JSONObject InsertObject = new JSONObject();
					InsertObject.put("object_sign", object_sign);
					InsertObject.put("instance_name", instance_name);
					InsertObject.put("source_object_sign", source_object_sign);
					InsertObject.put("source_instance_name", source_instance_name);
					InsertObject.put("compute_round", current_round);
					
					QueryUtil.insert(agent,database_name,"ce_preroundindex", InsertObject);
				}
			}else{
				if(current_round!=exist_round){
					JSONObject CriteriaInner = new JSONObject();
					CriteriaInner.put("object_sign", object_sign);
					CriteriaInner.put("instance_name", instance_name);
					CriteriaInner.put("source_object_sign", source_object_sign);
					CriteriaInner.put("source_instance_name", source_instance_name);
					JSONObject Set = new JSONObject();
					Set.put("compute_round", current_round);
					
					QueryUtil.update(agent,database_name,"ce_preroundindex", CriteriaInner, Set);
				}
			}
		}
		
		return postcomputeList;
	}
	
	/**
	 * Writes one round: its input logs, one ce_computeinputdetail row per merged span with times
	 * as yyyyMMddHHmmss strings, and last the ce_computelog row with operate_time_from set to now.
	 * Because the log row comes last, a round becomes visible to the unfinished-round search,
	 * which reads ce_computelog, only after its input rows are inserted.
	 */
	private static void Insert_ce_compute(IZillionAgent agent, String database_name, Entitys_ce_compute fjd_postcompute)
			throws Exception {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		
		for(Entity_ce_computeinputlog input:fjd_postcompute.inputlogList){
			JSONObject InsertObject = (JSONObject)FastJsonUtil.To_JSON(input);
			QueryUtil.insert(agent,database_name, "ce_computeinputlog", InsertObject);
		}

		for(String input_sign:fjd_postcompute.inputdetailListMap.keySet()){
			List<TimeSpan> timeSpanList = fjd_postcompute.inputdetailListMap.get(input_sign);
			for(TimeSpan timeSpan:timeSpanList){
				JSONObject InsertObject = new JSONObject();
				InsertObject.put("object_sign", fjd_postcompute.log.object_sign);
				InsertObject.put("instance_name", fjd_postcompute.log.instance_name);
				InsertObject.put("compute_round", fjd_postcompute.log.compute_round);
				InsertObject.put("input_sign", input_sign);
				InsertObject.put("valid_time_from", sdf.format(timeSpan.timefrom));
				InsertObject.put("valid_time_to", sdf.format(timeSpan.timeto));
				
				QueryUtil.insert(agent,database_name, "ce_computeinputdetail", InsertObject);
			}
		}

		JSONObject InsertObject = (JSONObject)FastJsonUtil.To_JSON(fjd_postcompute.log);
		InsertObject.put("operate_time_from", sdf.format(new Date()));

		QueryUtil.insert(agent,database_name, "ce_computelog", InsertObject);
	}

	/**
	 * Sets ce_curround for the object and instance to round_new, or to the stored value plus 1 (1
	 * when there is no row) when round_new is null, updating the existing row or inserting one.
	 */
	private static void Generate_round(IZillionAgent agent, String database_name, String object_sign, String instance_name, Long round_new)
			throws Exception {
		//round_new为null时在已有round上加1
		JSONObject Criteria = new JSONObject();
		Criteria.put("object_sign", object_sign);
		Criteria.put("instance_name", instance_name);
		JSONArray resultContent = QueryUtil.select(agent,database_name,"ce_curround",Criteria);
		long compute_round;
		if(round_new==null){
			long exist = 0L;
			if(resultContent.size()>0){
				JSONObject roundmax = (JSONObject)resultContent.get(0);
				exist = (long)roundmax.get("compute_round");
			}
			compute_round = exist+1;
		}else{
			compute_round = round_new;
		}

		if(resultContent.size()>0){
			JSONObject Set = new JSONObject();
			Set.put("compute_round", compute_round);
			QueryUtil.update(agent,database_name,"ce_curround", Criteria, Set);
		}else{
			JSONObject InsertObject = new JSONObject();
			InsertObject.put("object_sign", object_sign);
			InsertObject.put("instance_name", instance_name);
			InsertObject.put("compute_round", compute_round);
			QueryUtil.insert(agent,database_name, "ce_curround", InsertObject);
		}
	}
	
	/**
	 * 处理计算服务
	 * 
	 * @param agent
	 * @param database_name
	 * @param instance
	 * @param dao_log
	 * @throws Exception 
	 */
	public static boolean ComputeAndSave(ZillionAgent agent,String database_name,CoreInstance instance,IDao_log dao_log) throws Exception {
		// Runs one round for the instance and returns true, or returns false when Begin has
		// nothing due. Status moves to start_running, then to start_rest after the round is
		// flagged finished; an idle call sets start_idle once and returns early without rewriting
		// it while the ZooKeeper node already holds that value.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String object_sign = instance.object_sign;
		String instance_name = instance.instance_name;
		
		Entitys_ce_compute postcompute = Begin(agent, database_name, object_sign, instance_name, instance.inputList);
		
		if(postcompute==null){
			//设置状态为start_idle
			String status_current = "start_idle";
			// The ZooKeeper status node path is zk_status_current followed by
			// /<object_sign>_<instance_name>.
			String name = object_sign+"_"+instance_name;
			ZKWrapper ZK = agent.container.ZK;
			Stat stat = ZK.exists(ConstantCE.zk_status_current+"/"+name, false);
			if(stat!=null){
				stat = new Stat();
				byte[] databytes =  ZK.getData(ConstantCE.zk_status_current+"/"+name, false, stat);
				String dataString = ByteToObject.toString(databytes);
				//判断是否已经idle过了
				if(dataString.equals(status_current)){
					// Already idle, so neither ZooKeeper nor the status table is rewritten.
					return false;
				}
			}
			ZKSyncUtil.Sync(ZK, ConstantCE.zk_status_current+"/"+name, status_current);
			
			StatusUtil.Sync_status_current(agent, database_name, object_sign, instance_name, status_current);
			
			return false;
		}
		
		//设置状态为start_running
		String status_current = "start_running";
		StatusUtil.Sync_status_current(agent, database_name, object_sign, instance_name, status_current);
		
		//更新compute_round
		InstanceUtil.Update_compute_round(agent, database_name, object_sign, instance_name, postcompute.log.compute_round);
		
		// Logs the round number and window before computing; a matching line follows when
		// computing ends.
		Constant.warn(object_sign+"_"+instance_name+" "+postcompute.log.compute_round+" "+sdf.format(postcompute.log.compute_time_from)+"~"+sdf.format(postcompute.log.compute_time_to)+"	Compute begin");
		
		// A concurrent map, since with job splitting it is handed to a ComputeJob.
		Map<String,List<TimeSpan>> outputTimeSpanMap = new ConcurrentHashMap<String,List<TimeSpan>>();
		// fjd_0, fjd_1 and the listed service, tenant, stat and EMS variants can run as a split
		// ComputeJob; the subset checked next first builds its network through
		// CoreComputeUtilUtil.
		if(instance_name.startsWith("fjd_0")||instance_name.startsWith("fjd_1")||instance_name.equals("stat_Inst")||instance_name.equals("servicedata")||instance_name.equals("servicedata_max")||instance_name.equals("servicedata_stat")||instance_name.equals("servicedataoftenant")||instance_name.equals("servicedataoftenant_max")||instance_name.equals("servicedataoftenant_stat")
				||instance_name.equals("tenant_max")||instance_name.equals("tenant_stat")
				||instance_name.equals("stat_Inst_stat")
				||instance_name.equals("EMS_max")||instance_name.equals("EMS_stat")
				){
			if(instance_name.equals("servicedata_max")||instance_name.equals("servicedataoftenant_max")||instance_name.equals("servicedata_stat")||instance_name.equals("servicedataoftenant_stat")||instance_name.equals("tenant_stat")||instance_name.equals("stat_Inst_stat")||instance_name.equals("EMS_max")||instance_name.equals("EMS_stat")){
				CoreComputeUtilUtil.BuildNetwork(instance);
			}
			
			if(ConstantCE.job_split){
				// The job carries the round number, window, spans, input and output lists, log DAO
				// and output map; it is added to ComputeJobRepository and removed once finished.
				ComputeJob job = new ComputeJob();
				job.object_sign = object_sign;
				job.instance_name = instance_name;
				job.inputList = instance.inputList;
				job.outputList = instance.outputList;
				job.compute_round = postcompute.log.compute_round;
				job.compute_time_from = postcompute.log.compute_time_from;
				job.compute_time_to = postcompute.log.compute_time_to;
				job.inputdetailListMap = postcompute.inputdetailListMap;
				job.outputdetailListMap = postcompute.outputdetailListMap;
				job.dao_log = dao_log;
				job.outputTimeSpanMap = outputTimeSpanMap;
				
				//ComputeJob扔到ComputeJobRepository中
				ComputeJobRepository.Instance().AddComputeJob(job);
				
				//等待任务完成       finish_count
				while(true){
					// Polls once per second until finish_count equals the number of inputs; the
					// loop has no other exit. An error in the job is only logged, and the round is
					// still flagged finished below.
					Thread.sleep(1000);
					if(job.finish_count==job.inputList.size()){
						break;
					}
				}
				
				//从ComputeJobRepository中移除
				ComputeJobRepository.Instance().RemoveComputeJob(job);

				if(job.finish_error){
					LogUtil.warn(job.object_sign+"	"+job.instance_name+"	finish with error");
				}
			}else{
				// Without splitting, each instance family calls its own Compute routine; only
				// fjd_0 also receives the window bounds.
				if(instance_name.startsWith("fjd_0")){
					Compute_fjd_0.Compute(object_sign,instance_name,instance.inputList,instance.outputList,postcompute.log.compute_round,postcompute.inputdetailListMap,postcompute.outputdetailListMap,postcompute.log.compute_time_from,postcompute.log.compute_time_to,dao_log);
				}
				else if(instance_name.startsWith("fjd_1")){
					Compute_fjd_1.Compute(object_sign,instance_name,instance.inputList,instance.outputList,postcompute.log.compute_round,postcompute.inputdetailListMap,postcompute.outputdetailListMap,dao_log);
				}
				else if(instance_name.equals("stat_Inst")){
					Compute_stat_Inst.Compute(object_sign,instance_name,instance.inputList,instance.outputList,postcompute.log.compute_round,postcompute.inputdetailListMap,postcompute.outputdetailListMap,dao_log);
				}else if(instance_name.equals("servicedata")||instance_name.equals("servicedataoftenant")){
					Compute_servicedata.Compute(object_sign,instance_name,instance.inputList,instance.outputList,postcompute.log.compute_round,postcompute.inputdetailListMap,postcompute.outputdetailListMap,dao_log);
				}else if(instance_name.equals("servicedata_max")||instance_name.equals("servicedataoftenant_max")||instance_name.equals("servicedata_stat")||instance_name.equals("servicedataoftenant_stat")||instance_name.equals("tenant_max")||instance_name.equals("tenant_stat")||instance_name.equals("stat_Inst_stat")||instance_name.equals("EMS_max")||instance_name.equals("EMS_stat")){
					outputTimeSpanMap = CoreComputeUtil.ComputeOnce(object_sign,instance_name,instance.inputList,instance.outputList,postcompute.log.compute_round,postcompute.inputdetailListMap,postcompute.outputdetailListMap,dao_log,true);
				}
			}
		}else {
			// Every remaining instance builds its network first; EMS computes by part, the others
			// in one pass.
			if(instance_name.equals("EMS")){
				//EMS：为虚拟点构造输入时间段后按部分计算
				CoreComputeUtilUtil.BuildNetwork(instance);
				
				//detailList 构造数据
				for(CoreInput input:instance.inputList){
					if(input.input_sign.equals("servicedata_virtualpoint_99999")){
						// The virtual point input gets a single span equal to the round window
						// shifted one period earlier; with a 15-minute period, a 10:00 to 11:00
						// window becomes 09:45 to 10:45.
						long tmp_interval = DateUtil.Instance().get_about(input.time_period);
						List<TimeSpan> ts_virtual = new ArrayList<TimeSpan>();
						ts_virtual.add(new TimeSpan(new Date(postcompute.log.compute_time_from.getTime()-tmp_interval), new Date(postcompute.log.compute_time_to.getTime()-tmp_interval)));
						postcompute.inputdetailListMap.put(input.input_sign, ts_virtual);
					}
				}
				
				outputTimeSpanMap = CoreComputeUtil.ComputeByPart(object_sign,instance_name,instance.inputList,instance.outputList,postcompute.log.compute_round,postcompute.inputdetailListMap,postcompute.outputdetailListMap,dao_log);
			}else{
				//拆分输入到组
				CoreComputeUtilUtil.BuildNetwork(instance);
				outputTimeSpanMap = CoreComputeUtil.ComputeOnce(object_sign,instance_name,instance.inputList,instance.outputList,postcompute.log.compute_round,postcompute.inputdetailListMap,postcompute.outputdetailListMap,dao_log,true);
			}
		}
		
		Constant.warn(object_sign+"_"+instance_name+" "+postcompute.log.compute_round+" "+sdf.format(postcompute.log.compute_time_from)+"~"+sdf.format(postcompute.log.compute_time_to)+"	Compute end");
		
		// Flags the round finished in the table its planner used: fjd_0_computelog and
		// fjd_1_computelog are keyed by building, ce_computelog by object and instance.
		if(instance_name.startsWith("fjd_0")){
			//finish修改为1
			JSONObject Criteria = new JSONObject();
			Criteria.put("building", object_sign);
			Criteria.put("compute_round", postcompute.log.compute_round);
			JSONObject Set = new JSONObject();
			Set.put("is_finished", 1L);
			Set.put("operate_time_to", sdf.format(new Date()));
			
			QueryUtil.update(agent,database_name,"fjd_0_computelog",Criteria,Set);
			//重算不修改buildingcomputetime
			if(postcompute.is_recompute!=1){
				//修改最大时间
				Criteria = new JSONObject();
				Criteria.put("building", object_sign);
				Set = new JSONObject();
				// compute_time becomes the round end, where Begin starts the next new fjd_0
				// window; this runs only when is_recompute is not 1, and Begin sets that flag only
				// for resumed rounds.
				Set.put("compute_time", sdf.format(postcompute.log.compute_time_to));
				
				QueryUtil.update(agent,database_name,"fjd_0_buildingcomputetime",Criteria,Set);
			}
		}else if(instance_name.startsWith("fjd_1")){
			//finish修改为1
			JSONObject Criteria = new JSONObject();
			Criteria.put("building", object_sign);
			Criteria.put("compute_round", postcompute.log.compute_round);
			JSONObject Set = new JSONObject();
			Set.put("is_finished", 1L);
			Set.put("operate_time_to", sdf.format(new Date()));
			
			QueryUtil.update(agent,database_name,"fjd_1_computelog",Criteria,Set);
		}else{
			//finish修改为1
			JSONObject Criteria = new JSONObject();
			Criteria.put("object_sign", object_sign);
			Criteria.put("instance_name", instance_name);
			Criteria.put("compute_round", postcompute.log.compute_round);
			JSONObject Set = new JSONObject();
			Set.put("is_finished", 1L);
			Set.put("operate_time_to", sdf.format(new Date()));
			
			QueryUtil.update(agent,database_name,"ce_computelog",Criteria,Set);
		}
		
		//设置状态为start_rest
		status_current = "start_rest";
		// start_rest marks the round done; true means a round was computed.
		StatusUtil.Sync_status_current(agent, database_name, object_sign, instance_name, status_current);
		
		return true;
	}
}
