/*
 * Defines one output parameter of a compute instance: its name, its time range or period, the
 * target store and its two indexes, and the computation mode. It also holds either an expression
 * or a custom function with its parameters, plus a free-form map for extra settings. It is created
 * empty or from JSON text, and JAXB binds it through the getter and setter pairs.
 */
package com.brinolix.util.compute_engine.entity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import javax.xml.bind.annotation.XmlRootElement;

import org.zillion.util.json.FastJsonUtil;

/**
 * 编程引擎设定的参数实体类
 */
@XmlRootElement(name="Entity_ci_instanceoutput")
public class Entity_ci_instanceoutput {
	
	
	String object_sign;//OID
	String instance_name;//实例名
	String output_sign;//参数名
	String time_begin;//时间表达式\n如果仅定义时间周期，此处为-真没有意义
	String time_end;//时间表达式\n如果仅定义时间周期，此处为-真没有意义
	String data_class;//输出参数对应数据库表名（ce_output——计算过程数据，dp_instant——近期计算数据，dp_service——服务（、持久）数据）
	String dao_type;//输出参数对应的一级索引
	String dao_key;//输出参数对应的二级索引
	/**
	 * Both flags are boxed Boolean, so an unset value is null, and unboxing it in a condition
	 * throws NullPointerException; handle null explicitly.
	 */
	Boolean need_all_var_data;//是否需要区间数据的标量
	Boolean time_period_intialized;//时间周期是否初始化过\n如果仅定义时间表达式，此处为真没有意义
	String time_period;//时间周期
	/**
	 * The mode decides whether expression or custom_function_name with custom_paramsMap is the
	 * relevant setting, but the class does not check that the matching fields are set.
	 */
	String mode;//输出参数计算模式：assignment_1——只计算一个，assignment_m——生成多个，script——脚本执行（脚本可能执行多次）
	String expression;//赋值计算模式对应的表达式
	String custom_function_name;//脚本计算模式对应的函数名
	/**
	 * The custom function parameters are kept as one String rather than a map, so any structure
	 * inside it is parsed by whatever code uses it.
	 */
	String custom_paramsMap;//脚本计算模式对应的函数参数
	/**
	 * getOtherMap and setOtherMap pass this map reference straight through, so a change made
	 * through either side is visible to the other.
	 */
	Map<String, Object> otherMap;//其他参数，用于CE的特殊需求
	
	public Entity_ci_instanceoutput() {}

	/**
	 * Works like the sibling JSON constructors: it parses, casts to JSONObject and passes the
	 * result with this instance to FastJsonUtil.Set_JavaObject. Any exception is printed and
	 * swallowed, so a bad string yields an instance with unset fields rather than an error.
	 */
	public Entity_ci_instanceoutput(String jsonText) {
		try {
			JSONObject json = (JSONObject) JSON.parse(jsonText);
			FastJsonUtil.Set_JavaObject(json, this);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public String getObject_sign() {
		return object_sign;
	}

	public void setObject_sign(String object_sign) {
		this.object_sign = object_sign;
	}

	public String getInstance_name() {
		return instance_name;
	}

	public void setInstance_name(String instance_name) {
		this.instance_name = instance_name;
	}

	public String getOutput_sign() {
		return output_sign;
	}

	public void setOutput_sign(String output_sign) {
		this.output_sign = output_sign;
	}

	public String getTime_begin() {
		return time_begin;
	}

	public void setTime_begin(String time_begin) {
		this.time_begin = time_begin;
	}

	public String getTime_end() {
		return time_end;
	}

	public void setTime_end(String time_end) {
		this.time_end = time_end;
	}

	public String getData_class() {
		return data_class;
	}

	public void setData_class(String data_class) {
		this.data_class = data_class;
	}

	public String getDao_type() {
		return dao_type;
	}

	public void setDao_type(String dao_type) {
		this.dao_type = dao_type;
	}

	public String getDao_key() {
		return dao_key;
	}

	public void setDao_key(String dao_key) {
		this.dao_key = dao_key;
	}

	public Boolean getNeed_all_var_data() {
		return need_all_var_data;
	}

	public void setNeed_all_var_data(Boolean need_all_var_data) {
		this.need_all_var_data = need_all_var_data;
	}

	public Boolean getTime_period_intialized() {
		return time_period_intialized;
	}

	public void setTime_period_intialized(Boolean time_period_intialized) {
		this.time_period_intialized = time_period_intialized;
	}

	public String getTime_period() {
		return time_period;
	}

	public void setTime_period(String time_period) {
		this.time_period = time_period;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public String getExpression() {
		return expression;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}

	public String getCustom_function_name() {
		return custom_function_name;
	}

	public void setCustom_function_name(String custom_function_name) {
		this.custom_function_name = custom_function_name;
	}

	public String getCustom_paramsMap() {
		return custom_paramsMap;
	}

	public void setCustom_paramsMap(String custom_paramsMap) {
		this.custom_paramsMap = custom_paramsMap;
	}

	public Map<String, Object> getOtherMap() {
		return otherMap;
	}

	public void setOtherMap(Map<String, Object> otherMap) {
		this.otherMap = otherMap;
	}

}
