/*
 * Builds the dependency network of an instance's outputs and decides whether a formula needs
 * computing at all. BuildNetwork links each output to the inputs and outputs named in its
 * var_signMap. It then sweeps the outputs repeatedly, finishing an output once every output it
 * reads is finished. On finishing, an output takes the largest time period of its predecessors and
 * collects the flattened set of inputs it depends on. The outputs are finally stored in the order
 * they finished. CantCompute walks a parsed grammar tree and reports true when the formula is an
 * addition or subtraction chain whose added variables all lack data.
 */
package com.brinolix.util.compute_engine.core;

import com.brinolix.parser.simulator.String2Grammar;
import com.brinolix.util.compute_engine.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 计算util封装
 * 
 */
public class CoreComputeUtilUtil {
	
	/**
	 * Sample run that prints CantCompute for a four-variable sum and difference; an entry holding
	 * 0.0 counts as data, and only null or absent entries count as missing.
	 */
	public static void main(String[] args) throws Exception{
		String expression = "servicedata_1001_10101+servicedata_1002_10101-servicedata_1003_10101-servicedata_1004_10101";
		GrammarTreeNode node = String2Grammar.Generate(expression);
		
		Map<String, Double> dataMap = new HashMap<String, Double>();
		dataMap.put("servicedata_1001_10101", null);
		dataMap.put("servicedata_1002_10101", 0.0);
		dataMap.put("servicedata_1003_10101", 0.0);
		dataMap.put("servicedata_1003_10101", null);
				
		boolean rrr = CantCompute(node, dataMap);
		System.out.println(rrr);
	}
	
	/**
	 * 创建计算网络
	 * @param instance
	 * @throws Exception
	 */
	public static void BuildNetwork(CoreInstance instance) throws Exception{
		// finishMap keys join output_sign and time_begin at second precision, so outputs with the
		// same sign but different begin times are tracked separately.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		
		// Collects outputs in the order they become computable and replaces instance.outputList at
		// the end.
		List<CoreOutput> outputListOrdered = new ArrayList<CoreOutput>();
		
		List<CoreInput> inputList = instance.inputList;
		List<CoreOutput> outputList = instance.outputList;
		
		Map<String, CoreInput> inputMap = new HashMap<String, CoreInput>();
		for(CoreInput input : inputList){
			// Successor links are reset here and at the outputs below, so building again on the
			// same instance starts from empty links.
			input.successorList = new ArrayList<>();
			inputMap.put(input.input_sign, input);
		}
		
		Map<String, CoreOutput> outputMap = new HashMap<String, CoreOutput>();
		for(CoreOutput output : outputList){
			output.predecessorList = new ArrayList<Object>();
			output.successorList = new ArrayList<CoreOutput>();
			output.all_input = new HashMap<String, Boolean>();
			
			outputMap.put(output.output_sign, output);
		}
		
		for(CoreOutput output : outputList){
			List<CoreInput> tmpInputList = new ArrayList<CoreInput>();
			List<CoreOutput> tmpOutputList = new ArrayList<CoreOutput>();
			
			// A sign found among the instance's inputs is linked as an input; any other sign is
			// looked up as another output of the same instance.
			for(String input_sign : output.var_signMap.keySet()){
				if(inputMap.containsKey(input_sign)){
					CoreInput input = inputMap.get(input_sign);
					tmpInputList.add(input);
				}else{
					CoreOutput tmp_output = outputMap.get(input_sign);
					tmpOutputList.add(tmp_output);
				}
			}
			
			// Links are kept both ways: the predecessor lists the output as a successor, and the
			// output lists the predecessor.
			for(CoreInput tmpInput : tmpInputList){
				tmpInput.successorList.add(output);
				output.predecessorList.add(tmpInput);
			}
			for(CoreOutput tmpOutput : tmpOutputList){
				tmpOutput.successorList.add(output);
				output.predecessorList.add(tmpOutput);
			}
		}
		
		Map<String, Boolean> finishMap = new HashMap<String, Boolean>();
		int size1 = -1;
		int size2 = -1;
		
		// Sweeps until one finishes nothing new; e.g. outputs listed [C,B,A] where C reads B and B
		// reads A finish A, then B, then C over three sweeps, and a fourth sweep stops the loop.
		do{
			size1 = finishMap.size();
			
			for(CoreOutput output : outputList){
				if(finishMap.containsKey(output.output_sign + "_" + sdf.format(output.time_begin))){
					continue;
				}
				
				List<CoreOutput> tmpOutputList = new ArrayList<CoreOutput>();
				for(Object predecessor : output.predecessorList){
					if(predecessor instanceof CoreOutput) {
						tmpOutputList.add((CoreOutput) predecessor);
					}
				}
				
				// Only output predecessors can block; inputs are always available.
				boolean children_ok = true;
				for(CoreOutput tmpOutput : tmpOutputList) {
					if(!finishMap.containsKey(tmpOutput.output_sign + "_" + sdf.format(tmpOutput.time_begin))) {
						children_ok = false;
						break;
					}
				}
				if(children_ok) {
					for(Object predecessor : output.predecessorList){
						if(predecessor instanceof CoreInput) {
							CoreInput input = (CoreInput) predecessor;
							
							output.all_input.putIfAbsent(input.input_sign, true);
							
							// Each predecessor output is already finished, so its period is final
							// when compared; the largest period wins unless time_period_intialized
							// is set.
							if(!output.time_period_intialized && DateUtil.Instance().compare(output.time_period, input.time_period) < 0){
								output.time_period = input.time_period;
							}
						}else if(predecessor instanceof CoreOutput) {
							CoreOutput tmpOutput = (CoreOutput) predecessor;
							
							if(!output.time_period_intialized && DateUtil.Instance().compare(output.time_period, tmpOutput.time_period) < 0){
								output.time_period = tmpOutput.time_period;
							}
						}
					}
					
					// Inheriting the inputs of finished predecessor outputs makes all_input hold
					// every input reachable through the chain.
					for(CoreOutput tmpOutput : tmpOutputList){
						for(String tmpkey : tmpOutput.all_input.keySet()){
							output.all_input.putIfAbsent(tmpkey, true);
						}
					}
					
					finishMap.put(output.output_sign + "_" + sdf.format(output.time_begin), true);
					outputListOrdered.add(output);
				}
			}
	
			size2 = finishMap.size();
		}while(size2 != size1);
		
		// Outputs left unfinished wait on an output that never finishes, such as one in a cycle.
		// Two outputs with the same sign and begin time share one key, so the sizes differ and
		// this also throws.
		if(finishMap.size() != outputList.size()){
			StringBuffer sb = new StringBuffer();
			
			for(CoreOutput output : outputList){
				if(!finishMap.containsKey(output.output_sign + "_" + sdf.format(output.time_begin))){
					sb.append("\t" + output.output_sign + "_" + sdf.format(output.time_begin));
				}
			}
			
			throw new Exception("CoreInstance network cant build:" + sb.toString());
		}
		
		instance.outputList = outputListOrdered;
	}
	
	/**
	 * 判断本计算是否有必要进行（true：没必要计算）
	 * @param node
	 * @param dataMap
	 * @return
	 */
	public static boolean CantCompute(GrammarTreeNode node, Map<String, Double> dataMap){
		// With no added variables collected, e.g. "1+2", exist_data stays false and the result is
		// true.
		Map<String, Boolean> jiashuMap = new HashMap<String, Boolean>();
		boolean jiahao = jiahao(node, jiashuMap);
		if(jiahao){
			boolean exist_data = false;
			Iterator<String> iter = jiashuMap.keySet().iterator();
			while(iter.hasNext()){
				String key = iter.next();
				if(dataMap.get(key) != null){
					exist_data = true;
					break;
				}
			}
			
			if(exist_data){
				return false;
			}else{
				return true;
			}
		}else{
			return false;
		}
	}
	
	/**
	 * 加号计算层附加计算
	 */
	private static boolean jiahao(GrammarTreeNode node, Map<String, Boolean> jiashuMap){
		// Returns true only for a '+' or '-' node whose added terms are variables, constants or
		// such nodes. For '+', a failing nested node clears all_true but collecting continues. For
		// '-', only the first operand is examined, so subtracted variables are never recorded. A
		// non-evaluate root returns false, so a lone variable is always computed.
		if(node.type.equals("evaluate")){
			if(node.evaluate.equals("+")){
				boolean all_true = true;
				for(int i=0; i<node.evaluateItemList.size(); i++){
					GrammarTreeNode jia_node = node.evaluateItemList.get(i);
					if(jia_node.type.equals("evaluate")){
						boolean tmp = jiahao(jia_node, jiashuMap);
						if(!tmp){
							all_true = false;
						}
					}else if(jia_node.type.equals("const")){
						continue;
					}else{
						if(jia_node.type.equals("var")){
							jiashuMap.put(jia_node.var_original, true);
						}else{
							all_true = false;
						}
					}
				}
				
				return all_true;
			}else if(node.evaluate.equals("-")){
				GrammarTreeNode jia_node = node.evaluateItemList.get(0);
				if(jia_node.type.equals("evaluate")){
					return jiahao(jia_node, jiashuMap);
				}else if(jia_node.type.equals("const")){
					return true;
				}else if(jia_node.type.equals("var")){
					jiashuMap.put(jia_node.var_original, true);
					return true;
				}else{
					return false;
				}
			}else{
				return false;
			}
		}else{
			return false;
		}
	}
}
