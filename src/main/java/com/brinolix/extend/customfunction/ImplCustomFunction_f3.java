/*
 * Returns c when a is greater than b and 250 otherwise, reading its three inputs from the map
 * under the names GetParamList lists.
 */
package com.brinolix.extend.customfunction;

import com.brinolix.util.compute_engine.core.AnnotationDescription;
import com.brinolix.util.compute_engine.core.ICustomFunction;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@AnnotationDescription("custom_function")
public class ImplCustomFunction_f3 implements ICustomFunction{

	@Override
	public String GetName() {
		return "f3";
	}

	public List<String> GetParamList() {
		List<String> result = new ArrayList<String>();
		result.add("a");
		result.add("b");
		result.add("c");
		return result;
	}
	@Override
	public double Compute(Map<String, Double> inputMap) {
		// Each lookup unboxes to double, so a missing key throws NullPointerException; with a=3,
		// b=1, c=7 the result is 7.
		double a = inputMap.get("a");
		double b = inputMap.get("b");
		double c = inputMap.get("c");
		
		return (a>b)?c:250;
	}

}
