/*
 * Supplies a sped-up clock: Get returns the class-load time plus the real elapsed time multiplied
 * by the factor last passed to Set.
 */
package com.brinolix.util.compute_engine.util;

import java.util.Date;

public class DateAccelerator {

	static Date start=new Date();
	static int beishu=1;

	public synchronized static void Set(int rate){
		beishu=rate;
	}

	// Time elapsed since start, scaled by beishu
	public synchronized static Date Get(){
		Date curr=new Date();
		Date ret=new Date(start.getTime()+(curr.getTime()-start.getTime())*beishu);
		return ret;
	}

}
