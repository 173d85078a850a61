package com.brinolix.util.compute_engine.core;

import com.alibaba.fastjson.JSONObject;
import com.brinolix.util.compute_engine.util.StepSpan;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 仪器输出点
 * 
 */
public class CoreOutput {
	/**
	 * 仪器内标识
	 */
	public String output_sign;
	/**
	 * 计算起始日期
	 */
	public Date time_begin;
	/**
	 * 计算结束日期
	 */
	public Date time_end;
	/**
	 * 数据类别
	 */
	public String data_class;
	/**
	 * dao类型
	 */
	public String dao_type;
	/**
	 * dao中key
	 */
	public JSONObject dao_key;
	/**
	 * 模拟计算时用到的值已全部获取时才进行计算
	 */
	public boolean need_all_var_data = false;
	/**
	 * 计算周期是否已经初始化完成
	 */
	public boolean time_period_intialized = false;
	/**
	 * 计算周期
	 */
	public String time_period;
	/**
	 * 分析模式
	 */
	public String mode;
	/**
	 * 公式
	 */
	public String expression;
	/**
	 * 自定义计算函数
	 */
	public String custom_function_name;
	/**
	 * 自定义计算函数参数
	 */
	public Map<String, String> custom_paramsMap = new HashMap<String, String>();
	
	/**
	 * 公式对应语法树根节点
	 */
	public GrammarTreeNode root;
	/**
	 * 原始变量列表
	 */
	public Map<String, Boolean> var_originalMap = new HashMap<String, Boolean>();
	/**
	 * 标识变量列表
	 */
	public Map<String, Boolean> var_signMap = new HashMap<String, Boolean>();
	/**
	 * 偏移变量列表
	 */
	public Map<String, StepSpan> var_stepSpanMap = new HashMap<String, StepSpan>();
	
	/**
	 * 其他条件列表
	 */
	public Map<String, Boolean> other_paramMap = new HashMap<String, Boolean>();
	/**
	 * 其他计算类型
	 */
	public String other_type;
	
	/**
	 * other条件
	 */
	public Map<String, Object> otherMap;
	
	/**
	 * 紧前节点（包括仪器内输入点及输出点）
	 */
	public List<Object> predecessorList;
	/**
	 * 紧后节点（仅仪器内输出点）
	 */
	public List<CoreOutput> successorList;
	
	/**
	 * 计算前置输入点（扁平化）
	 */
	public Map<String, Boolean> all_input;
}
