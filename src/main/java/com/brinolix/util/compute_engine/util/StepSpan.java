/*
 * Holds a pair of integer step counts, backward and forward.
 */
package com.brinolix.util.compute_engine.util;

public class StepSpan {
	public int backward=0;
	public int forward=0;
	public StepSpan(int _backward,int _forward){
		this.backward=_backward;
		this.forward=_forward;
	}
}
