/*
 * Supplies price values for an output's extra parameters and runs the tenant balance roll-forward.
 * GetOtherValue picks, from the price list of the energy type named at the end of the parameter,
 * the price valid at a date. Compute_other, for the tenant_ruanchongruankou type only, starts from
 * the balance one period before the first span. It subtracts each fee, adds the recharges that
 * fall after it, and replaces the stored balances with the new series. The last balance is saved
 * as the present balance.
 */
package com.brinolix.util.compute_engine.core;

import com.alibaba.fastjson.JSONObject;
import com.brinolix.extend.dao_data.ImplDao_tenantbalance;
import com.brinolix.util.compute_engine.entity.Entity_tenant_energy_price;
import com.brinolix.util.compute_engine.util.ConstantCE;
import com.brinolix.util.compute_engine.util.DateUtil;
import com.brinolix.util.compute_engine.util.DoubleTimeObject;
import com.brinolix.util.compute_engine.util.TimeSpan;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 计算核心
 * 
 */
public class CoreComputeUtil_other {
	/**
	 * Integer, Long, BigInteger, Float, Double and BigDecimal are converted; any other type, or
	 * null, makes the final cast throw.
	 */
	private static double value2double(Object value)throws Exception{
		if(value instanceof Integer){
			return ((Integer)value).doubleValue();
		}else if(value instanceof Long){
			return ((Long)value).doubleValue();
		}else if(value instanceof BigInteger){
			return ((BigInteger)value).doubleValue();
		}else if(value instanceof Float){
			return ((Float)value).doubleValue();
		}else if(value instanceof Double){
			return (double)value;
		}else if(value instanceof BigDecimal){
			return ((BigDecimal)value).doubleValue();
		}else{
			return (double)value;
		}
	}
	
	public static double GetOtherValue(String tmpDate, Map<String, Object> otherMap, String other_param)throws Exception{
		// Parameters not starting with time_price or fixed_price fall through to the exception
		// below.
		if(other_param.startsWith("time_price") || other_param.startsWith("fixed_price")){
			@SuppressWarnings("unchecked")
			Map<String, List<Entity_tenant_energy_price>> priceListMap = (Map<String, List<Entity_tenant_energy_price>>)otherMap.get("priceListMap");
			
			// The energy type is the text after the last underscore, e.g. "time_price_J_elec"
			// gives "elec".
			int index_ = other_param.lastIndexOf("_");
			String energy_type = other_param.substring(index_+1);
			List<Entity_tenant_energy_price> priceList = priceListMap.get(energy_type);
			
			for(Entity_tenant_energy_price price : priceList){
				// Dates are compared as strings, so their formats must sort in time order. The
				// loop stops at the first price starting after tmpDate, which relies on the list
				// being in ascending start order.
				if(price.getValid_time_from() != null && price.getValid_time_from().compareTo(tmpDate) > 0){
					break;
				}
				// A price's window includes its start and excludes its end; a null end means
				// open-ended.
				if(price.getValid_time_to() == null || price.getValid_time_to().compareTo(tmpDate) > 0){
					// A JSON price holds one value per band letter; any other price object is the
					// value itself.
					if(price.priceObject instanceof JSONObject){
						JSONObject json = (JSONObject)price.priceObject;
						
						// Takes the one character after "time_price_" or "fixed_price_" as the
						// JSON key, so "time_price_J_elec" reads "J".
						int index_JFGP = other_param.indexOf("price_")+"price_".length();
						String JFGP = other_param.substring(index_JFGP, index_JFGP+1);
						return value2double(json.get(JFGP));
					}else{
						return value2double(price.priceObject);
					}
				}
			}
		}
		
		// Reached for non-price parameters or when no price window contains tmpDate.
		throw new Exception("price not found");
	}
	
	/**
	 * 计算过程
	 * @param object_sign
	 * @param instance_name
	 * @param compute_round 
	 * @param output 
	 * @param time_period
	 * @param timeSpanList
	 * @param outputDataList_all
	 * @param dao_log 
	 */
	@SuppressWarnings("unchecked")
	public static void Compute_other(String other_type, String object_sign, String instance_name, long compute_round, CoreOutput output, String time_period, List<TimeSpan> timeSpanList,
			List<List<DoubleTimeObject>> outputDataListList, List<DoubleTimeObject> outputDataList_all, IDao_log dao_log)throws Exception{
		
		//ruanchongruankou
		if(other_type.equals("tenant_ruanchongruankou")){
			JSONObject dao_key = output.dao_key;
			
			IDao_data dao_tenantfee = Dao_dataManager.Instance().Get("tenantfee");
			ImplDao_tenantbalance dao_tenantbalance = (ImplDao_tenantbalance) Dao_dataManager.Instance().Get("tenantbalance");
			
			// Stepping back one period from the first span sets the base from which fees and the
			// starting balance are read.
			Date first_time = timeSpanList.get(0).timefrom;
			first_time = DateUtil.Instance().GetDate_offset(first_time, time_period, -1);
			
			List<DoubleTimeObject> feeList = dao_tenantfee.GetDataListGteLte(dao_key, time_period, first_time, null, true);
			
			DoubleTimeObject balanceLast = dao_tenantbalance.GetData_last(dao_key, first_time);
			if(balanceLast == null) {
				// With no stored balance for first_time, the tenant's initial balance is the
				// starting point.
				balanceLast = dao_tenantbalance.GetBalance_initial(dao_key);
			}
			
			List<DoubleTimeObject> rechargeList = dao_tenantbalance.GetRechargeList(dao_key, first_time);
			List<DoubleTimeObject> rechargeList_used = new ArrayList<>();
			int index_recharge = 0;
			
			List<DoubleTimeObject> balanceList = new ArrayList<>();
			double tmp = balanceLast.data_value;
			// Each fee yields one balance stamped one period after the fee time, e.g. 100 minus
			// fee 30 plus a recharge of 50 inside the window gives 120.
			for(int i=0; i<feeList.size(); i++) {
				DoubleTimeObject fee = feeList.get(i);
				
				Date nextTmp = DateUtil.Instance().GetDate_offset(fee.data_time, time_period, 1);
				
				List<DoubleTimeObject> rechargeList_tmp = new ArrayList<>();
				// index_recharge keeps the position where the scan stopped, so the next fee
				// resumes there; the recharge that ended the scan is checked again for the next
				// fee.
				for(int ii=index_recharge; ii<rechargeList.size(); ii++) {
					DoubleTimeObject recharge_tmp = rechargeList.get(ii);
					
					index_recharge = ii;
					if(recharge_tmp.data_time.getTime() > nextTmp.getTime()) {
						break;
					}
					
					// Only recharges strictly after the fee time and not after the next period
					// time count toward this fee.
					if(recharge_tmp.data_time.getTime() > fee.data_time.getTime()) {
						rechargeList_tmp.add(recharge_tmp);
						rechargeList_used.add(recharge_tmp);
					}
				}
				
				tmp -= fee.data_value;
				for(DoubleTimeObject recharge_tmp : rechargeList_tmp) {
					tmp += recharge_tmp.data_value;
				}
				
				DoubleTimeObject balance = new DoubleTimeObject();
				balance.data_time = nextTmp;
				balance.data_value = tmp;
				
				balanceList.add(balance);
			}
			
			// Recharges are marked used only after all balances are computed.
			for(DoubleTimeObject recharge_used : rechargeList_used) {
				dao_tenantbalance.SetRecharge_used(dao_key, recharge_used.data_time);
			}
			
			if(balanceList.size() > 0) {
				Date nextDate = DateUtil.Instance().GetDate_offset(first_time, time_period, 1);
				// Stored balances from one period after first_time onward are deleted before the
				// new series is inserted, with ConstantCE's pause in between.
				dao_tenantbalance.DeleteDataListGteLte(dao_key,	time_period, nextDate, null);
				ConstantCE.SleepBetweenDeleteAndInsert();
				dao_tenantbalance.InsertDataListGteLte(dao_key, time_period, balanceList);
				
				// The newest balance becomes the present balance, inserted if none exists,
				// otherwise updated.
				DoubleTimeObject present = balanceList.get(balanceList.size()-1);
				
				DoubleTimeObject present_exist = dao_tenantbalance.GetBalance_present(dao_key);
				if(present_exist == null) {
					dao_tenantbalance.InsertDataBalance_present(dao_key, present);
				}else {
					dao_tenantbalance.UpdateBalance_present(dao_key, present);
				}
			}
		}
	}
}
