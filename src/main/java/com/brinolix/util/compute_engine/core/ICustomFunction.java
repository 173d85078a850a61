/*
 * A named function that reduces a map of named values to one double.
 */
package com.brinolix.util.compute_engine.core;

import java.util.Map;

public interface ICustomFunction {

	String GetName();

	double Compute(Map<String, Double> data);

}
