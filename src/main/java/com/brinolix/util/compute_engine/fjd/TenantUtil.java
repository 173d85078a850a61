/*
 * Turns a building's tenant, tenant energy, meter and price rows into the inputs and outputs of a
 * compute instance, then wires them together with CoreComputeUtilUtil.BuildNetwork. buildInstance
 * first links the rows into a tree: each tenant holds its energy types, and each energy type holds
 * its meters and price rows. For each meter it adds servicedata inputs read from the
 * servicedataoftenant instance, plus expression outputs for consumption and fee. Those outputs are
 * summed with custom_add into per-tenant-per-type outputs, then per-tenant fee outputs, and
 * finally into one total per energy type across all tenants. get_funcid picks the data points each
 * meter contributes, and get_price names the price bands that fee expressions refer to.
 */
package com.brinolix.util.compute_engine.fjd;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brinolix.util.compute_engine.core.CoreComputeUtilUtil;
import com.brinolix.util.compute_engine.core.CoreInput;
import com.brinolix.util.compute_engine.core.CoreInstance;
import com.brinolix.util.compute_engine.core.CoreOutput;
import com.brinolix.util.compute_engine.entity.Entity_ci_instanceinput;
import com.brinolix.util.compute_engine.entity.Entity_ci_instanceoutput;
import com.brinolix.util.compute_engine.entity.Entity_point;
import com.brinolix.util.compute_engine.entity.Entity_tenant;
import com.brinolix.util.compute_engine.entity.Entity_tenant_energy;
import com.brinolix.util.compute_engine.entity.Entity_tenant_energy_meter;
import com.brinolix.util.compute_engine.entity.Entity_tenant_energy_price;
import com.brinolix.util.compute_engine.util.QueryUtil;
import com.zillion.database.agent.ZillionAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.zillion.util.json.FastJsonReaderUtil;
import org.zillion.util.json.FastJsonUtil;

public class TenantUtil{
	// The time_price funcids, in the order of the price names from get_price; buildInstance pairs
	// each funcid with the price name at its place here, whether or not earlier ones are skipped.
	static List<Long> time_price_funcids = Arrays.asList(10708L,10705L,10707L,10706L);

	/**
	 * 获取每种能源的计量点能源计算公式
	 * @param energy_type 能源类型
	 * @param pointMap FJD专用的计量点信息表
	 */
	public static List<Long> get_funcid(String energy_type, String price_type,Map<String,Entity_point> pointMap,Entity_tenant_energy_meter detail){
		// Time_price Dian meters get their funcids in time_price_funcids order. Other Dian meters,
		// Shui, RanQi and Leng get one fixed funcid each. Any other energy type gives an empty
		// list.
		List<Long> result = new ArrayList<Long>();
		if (energy_type.equals("Dian")){
			if (price_type.equals("time_price")){
				for (long funcid : time_price_funcids){
					// A time_price funcid is kept only when pointMap has a point keyed meter_sign
					// + "_" + funcid. buildInstance uses the same key to read that point's
					// collect_cycle.
					if (pointMap.containsKey(detail.getMeter_sign() + "_" + funcid)){
						result.add(funcid);
					}
				}
			} else {
				result.add(10101L);
			}
		} else if (energy_type.equals("Shui")){
			result.add(12106L);
		} else if (energy_type.equals("RanQi")){
			result.add(13502L);
		} else if (energy_type.equals("Leng")){
			result.add(12106L);
		}
		return result;
	}

	/**
	 * Returns a new list on each call. buildInstance finds a name by the index of its funcid in
	 * time_price_funcids, so 10707 at index 2 maps to G.
	 */
	public static List<String> get_price(){
		List<String> result = new ArrayList<String>();
		result.add("J");
		result.add("F");
		result.add("G");
		result.add("P");
		return result;
	}

	/**
	 * Fills instance.inputList and instance.outputList from four tables, each queried with the
	 * same Criteria, then builds the network. pointMap must hold a point for every meter and
	 * funcid that gets an input.
	 */
	public static void buildInstance(ZillionAgent agent,String database_name,JSONObject Criteria, CoreInstance instance, Map<String,Entity_point> pointMap) throws Exception {
		String object_sign = instance.object_sign;
		String instance_name = instance.instance_name;
		String building = instance.object_sign;
		JSONArray content_tenant=QueryUtil.select(agent, database_name, "tenant", Criteria);
		JSONArray content_tenant_energy=QueryUtil.select(agent, database_name, "tenant_energy", Criteria);
		JSONArray content_tenant_energy_meter=QueryUtil.select(agent, database_name, "tenant_energy_meter", Criteria);
		JSONArray content_tenant_energy_price=QueryUtil.select(agent, database_name, "tenant_energy_price", Criteria);
		// Must be filled first, since energy, price and meter rows all find their tenant here by
		// sign.
		Map<String,Entity_tenant> tenantMap = new HashMap<String,Entity_tenant>();	// key1:tenant_sign
		for (int i=0;i<content_tenant.size();i++){
			JSONObject json = (JSONObject) content_tenant.get(i);
			Entity_tenant detail = FastJsonUtil.To_JavaObject(json, Entity_tenant.class);
			tenantMap.put(detail.getSign(), detail);
		}
		for (int i=0;i<content_tenant_energy.size();i++){
			JSONObject json = (JSONObject) content_tenant_energy.get(i);
			Entity_tenant_energy detail = FastJsonUtil.To_JavaObject(json, Entity_tenant_energy.class);
			// Each energy row must name a tenant loaded above, or get returns null and this call
			// throws. A later row with the same sign and energy type replaces the earlier one.
			tenantMap.get(detail.getSign()).energyMap.put(detail.getEnergy_type(),detail);
		}
		for (int i=0;i<content_tenant_energy_price.size();i++){
			JSONObject json = (JSONObject) content_tenant_energy_price.get(i);
			Entity_tenant_energy_price detail = FastJsonUtil.To_JavaObject(json, Entity_tenant_energy_price.class);
			// price_content is kept as a Double when it parses as a number. Otherwise it is parsed
			// as JSON into an object.
			try {
				detail.priceObject = Double.parseDouble(detail.getPrice_content());
			} catch (Exception ex){
				detail.priceObject = FastJsonReaderUtil.Instance().parse(detail.getPrice_content());
			}
			// Price and meter rows come after energy rows because they look up the energy by sign
			// and energy type, which must already exist.
			Entity_tenant_energy energy = tenantMap.get(detail.getSign()).energyMap.get(detail.getEnergy_type());
			energy.priceList.add(detail); 
		}
		for (int i=0;i<content_tenant_energy_meter.size();i++){
			JSONObject json = (JSONObject) content_tenant_energy_meter.get(i);
			Entity_tenant_energy_meter detail = FastJsonUtil.To_JavaObject(json, Entity_tenant_energy_meter.class);
			Entity_tenant tenant = tenantMap.get(detail.getSign());
			Entity_tenant_energy energy = tenant.energyMap.get(detail.getEnergy_type());
			// Meters are keyed by meter_sign within one tenant's energy type, so a duplicate row
			// replaces the earlier one.
			energy.meterMap.put(detail.getMeter_sign(),detail);
		}
		// Shared across all tenants, so a meter listed under several tenants or energy types still
		// gets only one servicedata input per funcid.
		Map<String,Entity_ci_instanceinput> inputMap = new HashMap<String,Entity_ci_instanceinput>();
		// Outputs are grouped by kind here, so they can be appended to the instance in a fixed
		// order after the tenant loop.
		List<CoreOutput> meterdataList = new ArrayList<CoreOutput>();
		List<CoreOutput> meterfeeList = new ArrayList<CoreOutput>();
		List<CoreOutput> typedataList = new ArrayList<CoreOutput>();
		List<CoreOutput> typefeeList = new ArrayList<CoreOutput>();
		List<CoreOutput> feeList = new ArrayList<CoreOutput>();
		// Both maps are keyed by energy type. They collect every tenant's typedata and typefee
		// signs, which become the cross-tenant totals after the loop.
		Map<String,List<String>> totalTypeEnergyMap = new HashMap<String,List<String>>();
		Map<String,List<String>> totalTypeFeeMap = new HashMap<String,List<String>>();
		String first_time_begin = null;
		Iterator<String> tenantIter = tenantMap.keySet().iterator();
		while (tenantIter.hasNext()){
			String key_tenant = tenantIter.next();
			Entity_tenant tenant = tenantMap.get(key_tenant);
			String time_begin = tenant.getValid_time_from();
			// A tenant with no valid_time_to is treated as open-ended, using the same far end as
			// the totals.
			String time_end = tenant.getValid_time_to()==null?"99990101000000":tenant.getValid_time_to();
			// Keeps the smallest valid_time_from by String.compareTo. The cross-tenant totals
			// start from this value.
			if ((first_time_begin==null)||(first_time_begin.compareTo(time_begin)>0))first_time_begin=time_begin;
			// One otherMap is shared by all of this tenant's outputs. Under priceListMap it
			// carries each energy type's price rows.
			Map<String,Object> otherMap = new HashMap<String,Object>();
			Map<String,List<Entity_tenant_energy_price>> priceListMap = new HashMap<String,List<Entity_tenant_energy_price>>();
			Iterator<String> energyIter = tenant.energyMap.keySet().iterator();
			while (energyIter.hasNext()){
				String key_energy = energyIter.next();
				Entity_tenant_energy energy = tenant.energyMap.get(key_energy);
				priceListMap.put(energy.getEnergy_type(), energy.priceList); 
			}
			otherMap.put("priceListMap", priceListMap);
			Entity_ci_instanceoutput output;
			//fee
			output = new Entity_ci_instanceoutput();
			output.setObject_sign(object_sign);
			output.setInstance_name(instance_name);
			output.setOutput_sign("tenantfee_"+tenant.getSign());
			output.setTime_begin(time_begin);
			output.setTime_end(time_end);
			output.setData_class("consumption");
			output.setDao_type("tenantfee");
			JSONObject dao_key = new JSONObject();
			dao_key.put("building",building);
			dao_key.put("tenant",tenant.getSign());
			dao_key.put("energy_type",null);
			dao_key.put("meter_sign",null);
			dao_key.put("funcid",null);
			output.setDao_key(FastJsonUtil.toString(dao_key));
			output.setNeed_all_var_data(false);
			output.setTime_period_intialized(false);
			output.setTime_period("15min");
			output.setMode("custom");
			output.setCustom_function_name("custom_add");
			output.setOtherMap(otherMap);
			Entity_ci_instanceoutput output_fee = output;
			// Converted now, but its custom_paramsMap is filled only after the energy loop has
			// collected every typefee sign.
			CoreOutput coreOutputFee = CoreInstance.Convert_output(output_fee);
			if (tenant.getSoft_enable()) coreOutputFee.other_type = "tenant_ruanchongruankou";
			feeList.add(coreOutputFee);
			List<String> fee_expression = new ArrayList<String>();
			energyIter = tenant.energyMap.keySet().iterator();
			while (energyIter.hasNext()){
				String key_energy = energyIter.next();
				Entity_tenant_energy energy = tenant.energyMap.get(key_energy);
				//typedata
				output = new Entity_ci_instanceoutput();
				output.setObject_sign(object_sign);
				output.setInstance_name(instance_name);
				output.setOutput_sign("tenantdata_"+tenant.getSign()+"_"+energy.getEnergy_type());
				output.setTime_begin(time_begin);
				output.setTime_end(time_end);
				output.setData_class("consumption");
				output.setDao_type("tenantdata");
				JSONObject dao_key1 = new JSONObject();
				dao_key1.put("building",building);
				dao_key1.put("tenant",tenant.getSign());
				dao_key1.put("energy_type",energy.getEnergy_type());
				dao_key1.put("meter_sign",null);
				dao_key1.put("funcid",null);
				output.setDao_key(FastJsonUtil.toString(dao_key1));
				output.setNeed_all_var_data(false);
				output.setTime_period_intialized(false);
				output.setTime_period("15min");
				output.setMode("custom");
				output.setCustom_function_name("custom_add");
				output.setOtherMap(otherMap);
				Entity_ci_instanceoutput output_typedata = output;
				CoreOutput coreOutputTypedata = CoreInstance.Convert_output(output_typedata);	
				// Both outputs are converted from the same entity. The fee copy drops the
				// 11-character "tenantdata_" prefix, so tenantdata_T1_Dian becomes
				// tenantfee_T1_Dian.
				CoreOutput coreOutputTypefee = CoreInstance.Convert_output(output_typedata);
				coreOutputTypefee.output_sign = "tenantfee_"+output_typedata.getOutput_sign().substring("tenantdata".length()+1);
				coreOutputTypefee.dao_type = "tenantfee";
				if (energy.getSoft_enable()) coreOutputTypefee.other_type = "tenant_ruanchongruankou";
				typedataList.add(coreOutputTypedata);
				typefeeList.add(coreOutputTypefee);
				List<String> typedata_expression = new ArrayList<String>();
				List<String> typefee_expression = new ArrayList<String>();
				List<String> time_priceNameList = get_price();	//获取价格名列表
				Iterator<String> meterIter = energy.meterMap.keySet().iterator();
				while (meterIter.hasNext()){
					String key_meter = meterIter.next();
					Entity_tenant_energy_meter detail = energy.meterMap.get(key_meter);
					List<Long> funcidList = get_funcid(energy.getEnergy_type(),energy.getPrice_type(),pointMap,detail);
					for (long funcid : funcidList){
						// This input was already made for an earlier tenant or energy type sharing
						// the meter, so only the outputs below are added.
						if (inputMap.containsKey(detail.getMeter_sign()+"_"+funcid)){
							continue;	
						}
						Entity_ci_instanceinput input = new Entity_ci_instanceinput();
						input.setObject_sign(object_sign);
						input.setInstance_name(instance_name);
						input.setInput_sign("servicedata_"+detail.getMeter_sign()+"_"+funcid);
						// The point must exist under this key, or get returns null and the call
						// throws. For non-time_price energy, get_funcid does not check the key.
						input.setTime_period(pointMap.get(detail.getMeter_sign()+"_"+funcid).collect_cycle);
						input.setData_class("consumption");
						input.setDao_type("servicedata");
						JSONObject dao_key2 = new JSONObject();
						dao_key2.put("building",building);
						dao_key2.put("meter",detail.getMeter_sign());
						dao_key2.put("funcid",funcid);
						input.setDao_key(FastJsonUtil.toString(dao_key2));
						input.setSource_object_sign(building);
						input.setSource_instance_name("servicedataoftenant");
						input.setSource_output_sign("servicedata_"+detail.getMeter_sign()+"_"+funcid);
						CoreInput coreInput = CoreInstance.Convert_input(input);
						instance.inputList.add(coreInput);
						inputMap.put(detail.getMeter_sign()+"_"+funcid, input);
					}
					//meterdata
					output = new Entity_ci_instanceoutput();
					output.setObject_sign(object_sign);
					output.setInstance_name(instance_name);
					output.setOutput_sign("tenantdata_"+tenant.getSign()+"_"+energy.getEnergy_type()+"_"+detail.getMeter_sign());
					output.setTime_begin(time_begin);
					output.setTime_end(time_end);
					output.setData_class("consumption");
					output.setDao_type("tenantdata");
					JSONObject dao_key2 = new JSONObject();
					dao_key2.put("building",building);
					dao_key2.put("tenant",tenant.getSign());
					dao_key2.put("energy_type",energy.getEnergy_type());
					dao_key2.put("meter_sign",detail.getMeter_sign());
					dao_key2.put("funcid",null);
					output.setDao_key(FastJsonUtil.toString(dao_key2));
					output.setNeed_all_var_data(false);
					output.setTime_period_intialized(false);
					output.setTime_period("15min");
					// Meter outputs evaluate a formula over servicedata inputs. Type, tenant and
					// total outputs use custom_add over the signs of other outputs.
					output.setMode("expression");
					output.setOtherMap(otherMap);
					Entity_ci_instanceoutput output_meter = output;	
					CoreOutput coreOutputMeterdata = CoreInstance.Convert_output(output_meter);
					CoreOutput coreOutputMeterfee = CoreInstance.Convert_output(output_meter);
					coreOutputMeterfee.output_sign =  "tenantfee_"+output_meter.getOutput_sign().substring("tenantdata".length()+1);
					coreOutputMeterfee.dao_type = "tenantfee";
					meterdataList.add(coreOutputMeterdata);
					meterfeeList.add(coreOutputMeterfee);
					//配置表达式
					StringBuffer meterdata_expression = new StringBuffer();	
					StringBuffer meterfee_expression = new StringBuffer();
					// For example, meter M1 with funcids 10708 and 10707, share_ratio 0.5 and type
					// Dian gives data servicedata_M1_10708*0.5+servicedata_M1_10707*0.5. The fee
					// is
					// servicedata_M1_10708*0.5*other_time_price_J_Dian+servicedata_M1_10707*0.5*other_time_price_G_Dian.
					if (energy.getPrice_type().equals("time_price")){
						for (int i=0;i<funcidList.size();i++){
							long funcid = funcidList.get(i);
							// Only funcids from time_price_funcids give a valid index here. A
							// time_price energy of any type other than Dian gets a funcid outside
							// that list, so indexOf returns -1 and get throws.
							String time_priceName = time_priceNameList.get(time_price_funcids.indexOf(funcid));
							String expression = "servicedata_"+detail.getMeter_sign()+"_"+funcid;
							if (detail.getShare_ratio()!=null){
								expression = expression+"*"+detail.getShare_ratio();
							}
							// A plus sign is added only between terms. A meter with no time_price
							// points leaves both expressions empty.
							if (meterdata_expression.length()>0){
								//两个表达式的前一个不为空，表达式之间添加+
								meterdata_expression.append("+");
								meterfee_expression.append("+");
							}
							meterdata_expression.append(expression);
							meterfee_expression.append(expression+"*other_time_price_"+time_priceName+"_"+energy.getEnergy_type());
						}	
					}else{
						// Needs a non-empty list, so this path requires one of the four energy
						// types get_funcid knows. Otherwise get(0) throws.
						long funcid = funcidList.get(0);
						String expression = "servicedata_"+detail.getMeter_sign()+"_"+funcid;
						if (detail.getShare_ratio()!=null){
							expression = expression+"*"+detail.getShare_ratio();
						}
						meterdata_expression.append(expression);
						meterfee_expression.append(expression+"*other_fixed_price_"+energy.getEnergy_type());
					}
					coreOutputMeterdata.expression = meterdata_expression.toString();
					coreOutputMeterfee.expression = meterfee_expression.toString();
					// Each meter's output sign becomes a custom_add parameter of its energy type's
					// data and fee outputs.
					typedata_expression.add(coreOutputMeterdata.output_sign);
					typefee_expression.add(coreOutputMeterfee.output_sign);
				}
				coreOutputTypedata.custom_paramsMap = StringList2StringMap(typedata_expression);				
				coreOutputTypefee.custom_paramsMap = StringList2StringMap(typefee_expression);
				fee_expression.add(coreOutputTypefee.output_sign);
				// The energy type's list is created on first use, then every tenant with that type
				// appends to it.
				if (!totalTypeEnergyMap.containsKey(key_energy)){
					totalTypeEnergyMap.put(key_energy,new ArrayList<String>());
				}
				List<String> totalTypeEnergy = totalTypeEnergyMap.get(key_energy);
				totalTypeEnergy.add(coreOutputTypedata.output_sign);
				if (!totalTypeFeeMap.containsKey(key_energy)){
					totalTypeFeeMap.put(key_energy,new ArrayList<String>());
				}
				List<String> totalTypeFee = totalTypeFeeMap.get(key_energy);
				totalTypeFee.add(coreOutputTypefee.output_sign);
			}
			// The tenant fee sums the typefee output of each of its energy types.
			coreOutputFee.custom_paramsMap = StringList2StringMap(fee_expression);
		}
		// Appended by kind (all meterdata, then meterfee, typedata, typefee and fee), with the
		// cross-tenant totals after them.
		instance.outputList.addAll(meterdataList);
		instance.outputList.addAll(meterfeeList);
		instance.outputList.addAll(typedataList);
		instance.outputList.addAll(typefeeList);
		instance.outputList.addAll(feeList);
		// One output per energy type sums that type's typedata outputs across tenants. It runs
		// from the earliest tenant start to the open end.
		Iterator<String> totalIter = totalTypeEnergyMap.keySet().iterator();
		while (totalIter.hasNext()){
			String energy_type = totalIter.next();
			//输出某种能源的所有租户之和
			List<String> expression = totalTypeEnergyMap.get(energy_type);
			String time_begin = first_time_begin;	
			String time_end = "99990101000000";	
			Entity_ci_instanceoutput output = new Entity_ci_instanceoutput();
			output.setObject_sign(object_sign);
			output.setInstance_name(instance_name);
			output.setOutput_sign("tenantdata_"+energy_type);
			output.setTime_begin(time_begin);
			output.setTime_end(time_end);
			output.setData_class("consumption");
			output.setDao_type("tenantdata");
			JSONObject dao_key = new JSONObject();
			dao_key.put("building",building);
			dao_key.put("tenant",null);
			dao_key.put("energy_type",energy_type);
			dao_key.put("meter_sign",null);
			dao_key.put("funcid",null);
			output.setDao_key(FastJsonUtil.toString(dao_key));
			output.setNeed_all_var_data(false);
			output.setTime_period_intialized(false);
			output.setTime_period("15min");
			output.setMode("custom");
			output.setCustom_function_name("custom_add");
			CoreOutput coreOutputTotal = CoreInstance.Convert_output(output);
			coreOutputTotal.custom_paramsMap = StringList2StringMap(expression);
			instance.outputList.add(coreOutputTotal);
		}
		List<String> totalFeeExpression = new ArrayList<String>();
		// Same as the data totals, but summing each tenant's typefee outputs into
		// tenantfee_<energy_type>.
		Iterator<String> totalIter1 = totalTypeFeeMap.keySet().iterator();
		while (totalIter1.hasNext()){
			String energy_type = totalIter1.next();
			//输出某种能源的所有租户之和
			List<String> expression = totalTypeFeeMap.get(energy_type);
			String time_begin = first_time_begin;	
			String time_end = "99990101000000";	
			Entity_ci_instanceoutput output = new Entity_ci_instanceoutput();
			output.setObject_sign(object_sign);
			output.setInstance_name(instance_name);
			output.setOutput_sign("tenantfee_"+energy_type);
			output.setTime_begin(time_begin);
			output.setTime_end(time_end);
			output.setData_class("consumption");
			output.setDao_type("tenantfee");
			JSONObject dao_key = new JSONObject();
			dao_key.put("building",building);
			dao_key.put("tenant",null);
			dao_key.put("energy_type",energy_type);
			dao_key.put("meter_sign",null);
			dao_key.put("funcid",null);
			output.setDao_key(FastJsonUtil.toString(dao_key));
			output.setNeed_all_var_data(false);
			output.setTime_period_intialized(false);
			output.setTime_period("15min");
			output.setMode("custom");
			output.setCustom_function_name("custom_add");
			CoreOutput coreOutputTotal = CoreInstance.Convert_output(output);
			coreOutputTotal.custom_paramsMap = StringList2StringMap(expression);
			instance.outputList.add(coreOutputTotal);
			totalFeeExpression.add(output.getOutput_sign());
		}
		// Runs only after every input and output has been added to the instance.
		CoreComputeUtilUtil.BuildNetwork(instance);
	}
	/**
	 * Keys are decimal index strings in list order, so [a, b] becomes {"0": a, "1": b}. An empty
	 * list gives an empty map.
	 */
	private static Map<String,String> StringList2StringMap(List<String> signList){
		Map<String,String> result = new HashMap<String,String>();
		for (int i=0;i<signList.size();i++){
			result.put(""+i, signList.get(i));
		}
		return result;
	}
}
