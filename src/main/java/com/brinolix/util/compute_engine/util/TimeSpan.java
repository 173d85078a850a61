/*
 * Holds a start and end Date pair, timefrom and timeto.
 */
package com.brinolix.util.compute_engine.util;

import java.util.Date;

public class TimeSpan {
	public Date timefrom; 
	public Date timeto;
	public TimeSpan(Date _timefrom,Date _timeto){
		this.timefrom=_timefrom; 
		this.timeto=_timeto;
	}
}
