/*
 * Sums every non-null value in the input map under the name custom_add; keys play no part, and an
 * empty map yields 0.
 */
package com.brinolix.extend.customfunction;

import com.brinolix.util.compute_engine.core.AnnotationDescription;
import com.brinolix.util.compute_engine.core.ICustomFunction;

import java.util.Iterator;
import java.util.Map;

@AnnotationDescription("custom_function")
public class ImplCustomFunction_add implements ICustomFunction{
	@Override
	public String GetName() {
		return "custom_add";
	}
	@Override
	public double Compute(Map<String, Double> inputMap) {
		double result = 0;
		for (Iterator<String> keyIter = inputMap.keySet().iterator(); keyIter.hasNext();) {
			String key = keyIter.next();
			Double value = inputMap.get(key);
			// Null entries are skipped instead of being unboxed, so a map of {x=2, y=null} sums to
			// 2.0.
			if (value!=null){
				result += value;
			}
		}
		return result;
	}
}
