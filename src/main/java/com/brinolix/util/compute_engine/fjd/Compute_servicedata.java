/*
 * Computes per-period service energy series from meter data and writes them to the output stores.
 * Compute first works out which periods of each output are still pending. It takes them from the
 * changed spans of the output's meter input, less the spans already finished. It then fills those
 * periods in one of two ways. Meter report readings and meter-change records can be merged and
 * differenced. Otherwise near readings are differenced one period apart, and gaps are optionally
 * filled from four weeks of history through ComputeServiceEnergyLeft, ComputeRepair and
 * GetHistory. Each written range is deleted before its new values are inserted, consumption
 * outputs get their daily curve restated, and every written range is logged.
 */
package com.brinolix.util.compute_engine.fjd;

import com.alibaba.fastjson.JSONObject;
import com.brinolix.extend.dao_data.ImplDao_fjd_near;
import com.brinolix.extend.dao_data.ImplDao_report;
import com.brinolix.extend.dao_data.ImplDao_report_change_meter;
import com.brinolix.util.compute_engine.core.CoreComputeUtil;
import com.brinolix.util.compute_engine.core.CoreInput;
import com.brinolix.util.compute_engine.core.CoreOutput;
import com.brinolix.util.compute_engine.core.Dao_dataManager;
import com.brinolix.util.compute_engine.core.IDao_data;
import com.brinolix.util.compute_engine.core.IDao_log;
import com.brinolix.util.compute_engine.util.ConstantCE;
import com.brinolix.util.compute_engine.util.DateUtil;
import com.brinolix.util.compute_engine.util.DoubleTimeObject;
import com.brinolix.util.compute_engine.util.DoubleTimeObject_change;
import com.brinolix.util.compute_engine.util.DoubleTimeObject_fjd_near;
import com.brinolix.util.compute_engine.util.DoubleTimeObject_reportenergy;
import com.brinolix.util.compute_engine.util.InsertUtil;
import com.brinolix.util.compute_engine.util.TimeSpan;
import com.brinolix.util.split.HistoryUtil;
import com.brinolix.util.split.SplitAlgorithm;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Compute_servicedata
{		
	/**
	 * Works in two passes over outputList. The first pass builds the pending spans of every
	 * output, keyed by output_sign plus its formatted time_begin. The second pass computes, stores
	 * and logs each output from those spans. Each output's meter input must be present in
	 * inputList, since the lookup result is dereferenced without a null check.
	 */
	public static Map<String, List<TimeSpan>>  Compute(String object_sign, String instance_name, 
			List<CoreInput> inputList, List<CoreOutput> outputList, long compute_round, Map<String, List<TimeSpan>>  inputTimeSpanMap, Map<String, List<TimeSpan>>  outputdetailListMap,
			IDao_log dao_log)
	throws Exception
	{
		// One format serves both the map keys and the logged times, so both have second
		// resolution.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		Map<String, CoreInput> inputMap=new HashMap<String, CoreInput>();
		for(CoreInput input:inputList){
			inputMap.put(input.input_sign, input);
		}
		
		Map<String, List<TimeSpan>>  outputTimeSpanMap=new HashMap<String, List<TimeSpan>>();
		for(int i = 0; i < outputList.size(); i++)
		{
			CoreOutput output = outputList.get(i);
			List<TimeSpan> timeSpanList = new ArrayList<TimeSpan>();
			// An output named servicedata_X reads the input meterdata_X. The prefix is cut by its
			// length alone, so output_sign is assumed to carry it.
			String input_sign="meterdata_"+output.output_sign.substring("servicedata_".length());
			CoreInput input = inputMap.get(input_sign);
			if(inputTimeSpanMap.containsKey(input_sign)){
				List<TimeSpan> timeSpanList_input= inputTimeSpanMap.get(input_sign);
				// Only an input with changed spans contributes; without them the list stays empty
				// and the output has nothing pending.
				DateUtil.Instance().ConvertAndMergeTo(timeSpanList_input, output.time_period, input.data_class, timeSpanList);
			}
			// Caps the spans at time_begin and at one period before time_end.
			DateUtil.Instance().Limit(timeSpanList, output.time_begin, DateUtil.Instance().GetDate_offset(output.time_end, output.time_period, -1));
			
			List<TimeSpan> timeSpanList_finish= outputdetailListMap.get(output.output_sign);
			// Walks backwards so that removing by index does not skip the next element. A span is
			// dropped when a finished span has exactly the same start time; end times are not
			// compared.
			for(int ii=timeSpanList.size()-1;ii>=0; ii--){
				TimeSpan timeSpan=timeSpanList.get(ii);
				boolean finish=false;
				if(timeSpanList_finish!=null){
					for(TimeSpan timeSpanInner : timeSpanList_finish){
						if(timeSpanInner.timefrom.getTime()==timeSpan.timefrom.getTime()){
							finish=true;
							break;
						}
					}
				}
				if(finish){
					timeSpanList.remove(ii);
				}
			}
			outputTimeSpanMap.put(output.output_sign+"_"+sdf.format(output.time_begin), timeSpanList);
		}
		
		for(int i = 0; i < outputList.size(); i++)
		{
			CoreOutput output = outputList.get(i);
			String input_sign="meterdata_"+output.output_sign.substring("servicedata_".length());
			CoreInput input = inputMap.get(input_sign);
			
			String time_period=output.time_period;
			// The approximate length of one period in milliseconds, used below as the divisor for
			// period counts.
			long interval = DateUtil.Instance().get_about(time_period);
			List<TimeSpan> timeSpanList=outputTimeSpanMap.get(output.output_sign+"_"+sdf.format(output.time_begin));
			List<TimeSpan> timeSpanListOut=new ArrayList<TimeSpan>();
			
			List<DoubleTimeObject> outputDataList_all=new ArrayList<DoubleTimeObject>();
			Double rate=1d;
			// The rate is the number after the last '*' of the expression, so "x*0.5" gives 0.5
			// and an expression without '*' keeps 1. Text after the '*' that is not a number
			// throws and aborts the whole call.
			int index_=output.expression.lastIndexOf('*');
			if(index_!=-1){
				rate=Double.parseDouble(output.expression.substring(index_+1));
			}
			
			if(input.source_instance_name.equals("report")){
				Date time_first=null;
				Date time_final=null;
				// Only start times are compared, so time_final is the start of the latest pending
				// span, not its end.
				for(TimeSpan timeSpan:timeSpanList){
					if(time_first==null){
						time_first=timeSpan.timefrom;
						time_final=timeSpan.timefrom;
					}
					if(time_first.getTime()>timeSpan.timefrom.getTime()){
						time_first=timeSpan.timefrom;
					}
					if(time_final.getTime()<timeSpan.timefrom.getTime()){
						time_final=timeSpan.timefrom;
					}
				}
				
				if(time_first!=null){
					ImplDao_report dao_report=(ImplDao_report)Dao_dataManager.Instance().Get("report");
					// Records just outside the pending range are fetched so that the first and
					// last periods have a neighbour to difference against.
					DoubleTimeObject report_last=dao_report.read_data_last(input.dao_key, time_first);
					DoubleTimeObject report_next=dao_report.read_data_next(input.dao_key, time_final);
					ImplDao_report_change_meter dao_report_change=(ImplDao_report_change_meter)Dao_dataManager.Instance().Get("report_change_meter");
					DoubleTimeObject_change report_change_last=dao_report_change.GetData_last(input.dao_key, time_first);
					DoubleTimeObject_change report_change_next=dao_report_change.GetData_next(input.dao_key, time_final);
					Date real_from=time_first;
					Date real_to=time_final;
					// real_from is the later of the two preceding records' times, or time_first
					// when neither exists.
					if(report_last!=null||report_change_last!=null){
						if(report_last!=null&&report_change_last==null){
							real_from=report_last.data_time;
						}else if(report_last==null&&report_change_last!=null){
							real_from=report_change_last.data_time;
						}else{
							real_from=(report_last.data_time.getTime()>report_change_last.data_time.getTime()?report_last.data_time:report_change_last.data_time);
						} 
					}
					
					// real_to is likewise the later of the two following records' times, or
					// time_final when neither exists.
					if(report_next!=null||report_change_next!=null){
						if(report_next!=null&&report_change_next==null){
							real_to=report_next.data_time;
						}else if(report_next==null&&report_change_next!=null){
							real_to=report_change_next.data_time;
						}else{
							real_to=(report_next.data_time.getTime()>report_change_next.data_time.getTime()?report_next.data_time:report_change_next.data_time);
						}
					}
					if(real_from.getTime()<real_to.getTime()){
						List<DoubleTimeObject> reportList=dao_report.read_data_GteLte(input.dao_key, real_from, real_to, true);
						List<DoubleTimeObject_change> changeList=dao_report_change.GetDataList(input.dao_key, real_from, real_to);
						DoubleTimeObject last_obj=null;			
						DoubleTimeObject curr_obj=null;
						int index_report=0;
						int index_change=0;
						// Merges the two time-ordered lists into one stream. On equal times the
						// change record is taken first.
						while(true){
							DoubleTimeObject bak_report=null;
							if(index_report<reportList.size()){
								bak_report=reportList.get(index_report);
							}
							DoubleTimeObject_change bak_change=null;
							if(index_change<changeList.size()){
								bak_change=changeList.get(index_change);
							}
							if(bak_report==null&&bak_change==null){
								break;
							}
							
							//add report_change
							DoubleTimeObject report_change=null;
							if(bak_report!=null&&bak_change==null){
								report_change=bak_report;
								index_report=index_report+1;
							}else if(bak_report==null&&bak_change!=null){
								report_change=bak_change;
								index_change=index_change+1;
							}else if(bak_report.data_time.getTime()<bak_change.data_time.getTime()){
								report_change=bak_report;
								index_report=index_report+1;
							}else{
								report_change=bak_change;
								index_change=index_change+1;
							}
							
							//compute
							last_obj=curr_obj;
							curr_obj=report_change;
							if(last_obj!=null){
								Date last_floor=DateUtil.Instance().get_floor(last_obj.data_time, time_period);
								Date curr_floor=DateUtil.Instance().get_floor(curr_obj.data_time, time_period);
								// Pairs within the same period add nothing, so a period's value
								// always spans from the first reading before it to the first
								// reading after it.
								if(curr_floor.getTime()>last_floor.getTime()){
									double value_from=last_obj.data_value;
									double value_to=curr_obj.data_value;
									// A change record ends its pair with data_old, while the next
									// pair starts from its data_value. This way the readings on
									// either side of a meter change are never differenced against
									// each other.
									if(curr_obj instanceof DoubleTimeObject_change ){
										value_to=((DoubleTimeObject_change)curr_obj).data_old;
									}
									// Example, hourly: last reading 100 at 10:20 and current
									// reading 130 at 13:05 give floors 10:00 and 13:00, so
									// time_count is 3 and 10:00, 11:00 and 12:00 each get 10 times
									// rate.
									long time_count=(curr_floor.getTime()-last_floor.getTime())/interval;
									Date tmp_time=last_floor;
									while (tmp_time.getTime()<curr_floor.getTime()){
										DoubleTimeObject tmp_data=new DoubleTimeObject();
										tmp_data.data_time=tmp_time;
										tmp_data.data_value=(value_to-value_from)/time_count*rate;
										outputDataList_all.add(tmp_data);				
										
										tmp_time=DateUtil.Instance().GetDate_offset(tmp_time, time_period, 1);
									} 
								}	
							}
						}
						
					}
				}
				
				//compute 
				if(time_first!=null){
					ImplDao_report dao_report=(ImplDao_report)Dao_dataManager.Instance().Get("report");
					List<DoubleTimeObject_reportenergy> reportList=dao_report.energy_GteLte(input.dao_key, time_first, time_final, true);
					for(DoubleTimeObject_reportenergy reportenergy:reportList){
						// Each energy record is divided evenly over the periods it covers; a
						// record shorter than one period falls whole in the period it starts in.
						long time_count=(reportenergy.time_to.getTime()-reportenergy.time_from.getTime()+interval-1)/interval;
						// Example, hourly: a record of 30 over 2.5 hours gives time_count 3, so 10
						// times rate is placed at time_from, +1h and +2h.
						Date tmp_time=reportenergy.time_from;
						while (tmp_time.getTime()<reportenergy.time_to.getTime()){
							DoubleTimeObject tmp_data=new DoubleTimeObject();
							tmp_data.data_time=tmp_time;
							tmp_data.data_value=reportenergy.data/time_count*rate;
							boolean exist=false;
							// Only the last entry is checked, so a period already produced from
							// readings, or any earlier period, is not added again. This relies on
							// the list growing in time order.
							if(outputDataList_all.size()>0){
								DoubleTimeObject tmp_data_last=outputDataList_all.get(outputDataList_all.size()-1);
								if(tmp_data_last.data_time.getTime()>=tmp_data.data_time.getTime()){
									exist=true;
								}
							}
							if(!exist){
								outputDataList_all.add(tmp_data);
							}
							tmp_time=DateUtil.Instance().GetDate_offset(tmp_time, time_period, 1);
						} 
					}
				}
				// The written range runs from the first to the last computed time, and the store
				// is cleared over that range before inserting.
				if(outputDataList_all.size()>0){
					DoubleTimeObject data_first=outputDataList_all.get(0);
					DoubleTimeObject data_final=outputDataList_all.get(outputDataList_all.size()-1);
					TimeSpan timeSpanOut=new TimeSpan(data_first.data_time, data_final.data_time);
					timeSpanListOut.add(timeSpanOut);
					//delete data
					Dao_dataManager.Instance().Get(output.dao_type).DeleteDataListGteLte(output.dao_key, time_period, timeSpanOut.timefrom, timeSpanOut.timeto);
					//insert data
					ConstantCE.SleepBetweenDeleteAndInsert();
					// The insert follows the delete and the pause, so the range ends up holding
					// only the new values.
					Dao_dataManager.Instance().Get(output.dao_type).InsertDataListGteLte(output.dao_key, time_period, outputDataList_all);
					timeSpanListOut.add(timeSpanOut);
				}
				
			}else{	
				// Near-reading inputs are computed, deleted and written one pending span at a
				// time.
				for(TimeSpan timeSpan:timeSpanList){	
					// 1. 取数据
					ImplDao_fjd_near dao_fjd_near = (ImplDao_fjd_near) Dao_dataManager.Instance().Get(input.dao_type);
					
					// The fetch starts one period before the span, so the span's first reading has
					// a predecessor in the list.
					Date timefrom_last=DateUtil.Instance().GetDate_offset(timeSpan.timefrom, time_period, -1);
					Date timeto_last=DateUtil.Instance().GetDate_offset(timeSpan.timeto, time_period, -1);
					List<DoubleTimeObject_fjd_near> inputDataList = dao_fjd_near.GetDataListGteLte_fjd_near(input.dao_key, time_period, timefrom_last, timeSpan.timeto,true);
					
					int start_index=0;
					if(inputDataList.size()>0){
						DoubleTimeObject_fjd_near fjd_near=inputDataList.get(0);
						// A reading exactly at timefrom_last serves only as a predecessor; it
						// produces no value of its own.
						if(fjd_near.data_time.getTime()==(timefrom_last.getTime())){
							start_index=1;
						}
					}
					
					// 2. 计算得到服务数据
					List<DoubleTimeObject> outputDataList = new ArrayList<DoubleTimeObject>();
					
					// For InAc data each reading is taken as it is, scaled by rate and stamped one
					// interval earlier. For example, an hourly reading at 10:00 lands at 09:00.
					if(input.data_type!=null&&input.data_type.equals("InAc")){
						for(int index=start_index;index<inputDataList.size();index++){
							DoubleTimeObject_fjd_near inputData=inputDataList.get(index);
							DoubleTimeObject serviceData = new DoubleTimeObject(new Date(inputData.data_time.getTime()-interval), inputData.data_value*rate);
							outputDataList.add(serviceData);
						}
					}else{
						List<DoubleTimeObject_fjd_near> intervalDataBeginList=new ArrayList<DoubleTimeObject_fjd_near>();
						List<DoubleTimeObject_fjd_near> intervalDataEndList=new ArrayList<DoubleTimeObject_fjd_near>();
						// Other data is differenced reading by reading. Non-adjacent pairs are
						// collected into the two parallel gap lists instead of producing a value.
						for(int index=start_index;index<inputDataList.size();index++){
							DoubleTimeObject serviceData = ComputeServiceEnergyLeft(dao_fjd_near, input.dao_key, time_period, rate, index, inputDataList, intervalDataBeginList, intervalDataEndList, interval);
							if(serviceData!=null){
								InsertUtil.Instance().InsertIntoDataList(outputDataList, serviceData);
							}
						}
						
						// Gaps are filled only when fjd_0_repair_servicedata_enable is set.
						// Otherwise their periods get no value and stay deleted.
						for(int index=0;index<intervalDataBeginList.size();index++){
							DoubleTimeObject_fjd_near intervalDataBegin = intervalDataBeginList.get(index);
							DoubleTimeObject_fjd_near intervalDataEnd = intervalDataEndList.get(index);
							if(ConstantCE.fjd_0_repair_servicedata_enable){
								// Repair history is read from the output store, not from the input
								// readings.
								List<DoubleTimeObject> tmpList=ComputeRepair(Dao_dataManager.Instance().Get(output.dao_type), output.dao_key, time_period, rate, intervalDataBegin, intervalDataEnd, interval);
								for(int ii=0;ii<tmpList.size();ii++){
									DoubleTimeObject serviceData = tmpList.get(ii);
									InsertUtil.Instance().InsertIntoDataList(outputDataList, serviceData);
								}
							}
						}
					}
					outputDataList_all.addAll(outputDataList);
										
					// The range starts as the span shifted back one period and is widened to cover
					// the first and last computed times, so the delete covers every inserted
					// value.
					TimeSpan timeSpanOut=new TimeSpan(timefrom_last, timeto_last);
					if(outputDataList.size()>0){
						DoubleTimeObject data_first=outputDataList.get(0);
						DoubleTimeObject data_final=outputDataList.get(outputDataList.size()-1);
						if(data_first.data_time.getTime()<timeSpanOut.timefrom.getTime()){
							timeSpanOut.timefrom=data_first.data_time;
						}
						if(data_final.data_time.getTime()>timeSpanOut.timeto.getTime()){
							timeSpanOut.timeto=data_final.data_time;
						}
					}
					//delete data
					Dao_dataManager.Instance().Get(output.dao_type).DeleteDataListGteLte(output.dao_key, time_period, timeSpanOut.timefrom, timeSpanOut.timeto);
					//insert data
					ConstantCE.SleepBetweenDeleteAndInsert();
					Dao_dataManager.Instance().Get(output.dao_type).InsertDataListGteLte(output.dao_key, time_period, outputDataList);
					
					timeSpanListOut.add(timeSpanOut);
					
				}
			}
			// 3. 如果是电量，更新电量曲线
			if(output.data_class.equals("consumption"))
			{
				// Restates the daily consumption curve over each written range.
				CoreComputeUtil.Stat_consumption(output.dao_type, output.dao_key, timeSpanListOut, time_period, "1d");
			} 
			
			// 4. 计算成功记录计算日志
			for(TimeSpan timeSpan : timeSpanListOut)
			{
				// Writes one log record per written range, with times in the yyyyMMddHHmmss form.
				JSONObject InsertObject = new JSONObject();
				InsertObject.put("object_sign", object_sign);
				InsertObject.put("instance_name", instance_name);
				InsertObject.put("compute_round", compute_round);
				InsertObject.put("output_sign", output.output_sign);
				InsertObject.put("valid_time_from", sdf.format(timeSpan.timefrom));
				InsertObject.put("valid_time_to", sdf.format(timeSpan.timeto));
				InsertObject.put("operate_time_to", sdf.format(new Date()));
				
				dao_log.InsertData(InsertObject);
			}
		} 
		
		// Returns the pending spans from the first pass, not the ranges actually written.
		return outputTimeSpanMap;
	}	
	
	//=====================================fjd=========================================
	/**
	 * 计算剩余服务电量(使用初始记录法）
	 * 
	 * @param intervalDataList 读数列表
	 * @param index 当前读数下标
	 * @param intervalDataBeginList 缺失区间开始读数列表
	 * @param intervalDataEndList 缺失区间结束读数列表
	 */
	private static DoubleTimeObject ComputeServiceEnergyLeft(
			ImplDao_fjd_near dao_fjd_near,
			JSONObject dao_key,
			String time_period,
			Double rate,
			int index, 
			List<DoubleTimeObject_fjd_near> intervalDataList, 
			List<DoubleTimeObject_fjd_near> intervalDataBeginList, 
			List<DoubleTimeObject_fjd_near> intervalDataEndList, 
			long milliseconds) throws Exception
			{
				// Returns null when no predecessor is found or the pair is a gap; the caller skips
				// nulls.
				DoubleTimeObject serviceData = null;
				DoubleTimeObject_fjd_near recordDataPtr = intervalDataList.get(index);
				DoubleTimeObject_fjd_near lastRecordDataPtr = null;
				boolean find=false;
				if(index>0){
					DoubleTimeObject_fjd_near recordDataTmpPtr = intervalDataList.get(index-1);
					lastRecordDataPtr=recordDataTmpPtr;
					find=true;
				}
				
				// 取出上一条记录，看看是否可以取得上一条记录
				if(!find)
				{
					DoubleTimeObject_fjd_near lastRecordData = null;
					// When the reading is first in the list, the store is searched from
					// SplitMaxSize intervals back up to one interval back, and the latest reading
					// found becomes the predecessor.
					List<DoubleTimeObject_fjd_near> LastDataList = dao_fjd_near.GetDataListGteLte_fjd_near(dao_key, time_period, new Date(recordDataPtr.data_time.getTime() - milliseconds * ConstantCE.SplitMaxSize), new Date(recordDataPtr.data_time.getTime() - milliseconds),true);
					if(LastDataList != null && LastDataList.size() > 0)
					{
						lastRecordData = LastDataList.get(LastDataList.size() - 1);
					}
							
					// 没有找到相邻的数据
					if(lastRecordData == null)
					{
						return serviceData;
					}
					lastRecordDataPtr = lastRecordData;
				}				
				
				// 若找到并且是相邻的数据点
				long timeSpanTemp = (recordDataPtr.data_time.getTime() - lastRecordDataPtr.data_time.getTime()) / milliseconds;
				if( timeSpanTemp == 1)
				{
					double energy = recordDataPtr.data_value - lastRecordDataPtr.data_value;

					// 无效数据
					if (recordDataPtr.data_flag == 3 || recordDataPtr.data_flag >= 250)
					{
						// A current reading flagged 3 or 250 and above yields zero energy.
						energy = 0;
					}
					
					//计算倍率
					if(rate!=null){
						energy = energy * rate;
					}
					
					// The value is stamped at the predecessor's time, the start of the period it
					// covers.
					serviceData = new DoubleTimeObject(lastRecordDataPtr.data_time, energy);
					// The value is zeroed when the reading's magnitude drops or when the energy
					// exceeds what PowerLimit allows over one interval.
					if (!CheckNegative(lastRecordDataPtr.data_value, recordDataPtr.data_value)
							|| !CheckData(milliseconds, energy))
					{
						serviceData.data_value = 0.0;
					}
				}
				else // 缺点
				{
					// The pair is recorded as a gap for ComputeRepair, which Compute runs after
					// all readings are processed.
					FindThenInsert(intervalDataBeginList, intervalDataEndList, lastRecordDataPtr, recordDataPtr);
				}
				
				return serviceData;
			}
	
	/**
	 * 补分摊电量(使用缺失点处理的历史法）
	 * 
	 * @param dataBegin 缺失区间开始读数
	 * @param dataEnd 缺失区间结束读数
	 */
	private static List<DoubleTimeObject> ComputeRepair(
			IDao_data dao, 
			JSONObject dao_key,
			String time_period,
			Double rate,
			DoubleTimeObject_fjd_near dataBegin, 
			DoubleTimeObject_fjd_near dataEnd, 
			long milliseconds) throws Exception
	{
		// The calendar uses the default time zone, which sets the hour-of-week slots below.
		Calendar calendar = Calendar.getInstance();
		List<DoubleTimeObject> result=new ArrayList<DoubleTimeObject>();
		
		// 计算缺失区间,[),前闭后开
		double energy = dataEnd.data_value - dataBegin.data_value;
		//计算倍率
		energy = energy * rate;
		// The gap is half-open. Hourly readings at 10:00 and 14:00 give 4 periods starting at 10,
		// 11, 12 and 13.
		long timeSpanCount = (dataEnd.data_time.getTime() - dataBegin.data_time.getTime()) / milliseconds;

		// 无效数据
		if (dataEnd.data_flag == 3 || dataEnd.data_flag >= 250)
		{
			// An invalid end reading zeroes every period of the gap.
			for(int iii = 0; iii < timeSpanCount; iii++)
			{
				DoubleTimeObject serviceData = new DoubleTimeObject(new Date(dataBegin.data_time.getTime() + milliseconds * iii), 0d);
				result.add(serviceData);
			}
			return result;
		}
		
		//话说缺失的部分时间段过大，不能用本公式
		if (timeSpanCount > ConstantCE.SplitMaxSize)
		{
			// A gap longer than SplitMaxSize periods is zeroed instead of being split by history.
			for(int iii = 0; iii < timeSpanCount; iii++)
			{
				DoubleTimeObject serviceData = new DoubleTimeObject(new Date(dataBegin.data_time.getTime() + milliseconds * iii), 0d);
				result.add(serviceData);
			}
		} 
		else
		{
			//时间段长度内为负或者超越极限值
			if (!CheckNegative(dataBegin.data_value, dataEnd.data_value)
					|| !CheckData(timeSpanCount * milliseconds, energy))
			{
				for(int iii = 0; iii < timeSpanCount; iii++)
				{
					DoubleTimeObject serviceData = new DoubleTimeObject(new Date(dataBegin.data_time.getTime() + milliseconds * iii), 0d);
					result.add(serviceData);
				}
				return result;
			}
			
			List<Double> estimateArray = new ArrayList<Double>();
			List<Double> uncertaintyArray = new ArrayList<Double>();
			// The estimate list is read below at indexes 0 to 167, one per hour of the week, so
			// GetHistory must fill at least 168 entries.
			GetHistory(dao, dao_key, dataBegin.data_time, dataEnd.data_time, estimateArray, uncertaintyArray,time_period);

			// 获取历史数值
			List<Double> estimateValue = new ArrayList<Double>();
			List<Double> uncertaintyValue = new ArrayList<Double>();
			Date tmpTime = dataBegin.data_time;
			for(int iii = 0; iii < timeSpanCount; iii++)
			{
				calendar.setTime(tmpTime);
				int day_of_week = calendar.get(Calendar.DAY_OF_WEEK);
				int hour_of_day = calendar.get(Calendar.HOUR_OF_DAY);
				// Sunday is day 1, so the index counts hours from Sunday 00:00. Monday 14:00 gives
				// (2-1)*24+14 = 38.
				int index = (day_of_week - 1) * 24 + hour_of_day;
				
				// 如果当前没有，就从后面找（多一周）
				Double estimate = null;
				Double uncertainty = null;
				// A missing estimate is sought at the same hour on up to six following days,
				// wrapping modulo 168. It stays null if every day is missing. Uncertainty is read
				// alongside but not passed on.
				for (int index_num = 0; index_num < 7; index_num++)
				{
					estimate = estimateArray.get((index + index_num * 24) % (7 * 24));
					uncertainty = uncertaintyArray.get((index + index_num * 24) % (7 * 24));
					if (estimate != null)
					{
						break;
					}
				}

				estimateValue.add(estimate);
				uncertaintyValue.add(uncertainty);
				// A zero placeholder for each period, filled in by SolveByRatio.
				result.add(new DoubleTimeObject(new Date(dataBegin.data_time.getTime() + milliseconds * iii), 0d));
				
				tmpTime=new Date(tmpTime.getTime()+milliseconds);
			}

			// SolveByRatio gets the per-period estimates, the gap's total scaled energy and the
			// placeholder list, which it fills in place.
			SplitAlgorithm.Instance().SolveByRatio(estimateValue, energy, result);
		}
		
		return result;
	}
	
	/**
	 * 从数据库获取一段时间的历史参考值
	 * 
	 * @param lostTimeFrom1
	 * @param lostTimeFrom2
	 * @param estimateList
	 * @param uncertaintyList
	 */
	private static void GetHistory(
			IDao_data dao, 
			JSONObject dao_key,
			Date lostTimeFrom1, 
			Date lostTimeFrom2,
			List<Double> estimateList, 
			List<Double> uncertaintyList,
			String time_period) throws Exception
	{
		// Twenty-eight days, so history covers four weeks before the gap's start and four weeks
		// after its end.
		long timeSpanWeeks = 28L * 24 * 3600 * 1000;
		List<DoubleTimeObject> serviceDataList = dao.GetDataListGteLte(dao_key, time_period, new Date(lostTimeFrom1.getTime() - timeSpanWeeks), new Date(lostTimeFrom2.getTime() + timeSpanWeeks),false);
		List<DoubleTimeObject> dataList = new ArrayList<DoubleTimeObject>();
		
		for(int i = 0; i < serviceDataList.size(); i++)
		{
			DoubleTimeObject serviceData = serviceDataList.get(i);
			// Copies only time and value into new objects for HistoryUtil.
			dataList.add(new DoubleTimeObject(serviceData.data_time, serviceData.data_value));
		}
		
		HistoryUtil.Instance().GetHistory(dataList, estimateList, uncertaintyList);
	}
	
	private static boolean CheckData(long timespan, double energy)
	{
		double limit = 0;
		
		// The limit is PowerLimit times the span in hours. For example, 900000 ms is 0.25 h, so
		// the limit is a quarter of PowerLimit.
		limit = ConstantCE.PowerLimit * (1d * timespan / 3.6E06);
     	// A tolerance of 0.001 is allowed above the limit; negative energy always passes.
     	if (energy - limit > 0.001)
     	{
     		return false;
     	}
		
		return true;
	}
	
	/*
	 * 读数绝对值减小时返回false
	 */
	private static boolean CheckNegative(double dataLast, double dataNext)
	{
		// For example, going from -5 to -3 gives 3 - 5 = -2 and fails, while going from 5 to 5
		// passes.
		if(Math.abs(dataNext) - Math.abs(dataLast) < 0.0) return false;
		return true;
	}

	
	private static void FindThenInsert(List<DoubleTimeObject_fjd_near> intervalDataBeginList, List<DoubleTimeObject_fjd_near> intervalDataEndList, DoubleTimeObject_fjd_near lastData, DoubleTimeObject_fjd_near nextData)
	{
		// 找出插入位置
		int insertIndex = InsertUtil.Instance().FindInsertIndex(intervalDataBeginList, lastData);

		//找到插入位置
		if(insertIndex != -1)
		{
			// 只按照时间先后顺序插入下一个找到的数
			intervalDataBeginList.add(insertIndex, lastData);
			// Both lists get the same index, so begin[i] and end[i] stay a pair. When
			// FindInsertIndex returns -1 the pair is not added.
			intervalDataEndList.add(insertIndex, nextData);
		}
	}
}
