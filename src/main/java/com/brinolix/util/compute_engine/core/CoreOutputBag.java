/*
 * Groups CoreInput entries under one source object sign and instance name; the constructor sets
 * only the names, and the map starts empty.
 */
package com.brinolix.util.compute_engine.core;

import java.util.HashMap;
import java.util.Map;

/**
 * 输出点数据集合
 */
public class CoreOutputBag {
	public String source_object_sign;
	public String source_instance_name;
	
	public Map<String, CoreInput> outputMap = new HashMap<String, CoreInput>();
	
	public CoreOutputBag(String source_object_sign, String source_instance_name){
		this.source_object_sign = source_object_sign;
		this.source_instance_name = source_instance_name;
	}
}
