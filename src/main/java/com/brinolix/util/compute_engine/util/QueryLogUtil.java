/*
 * Maps each table in ConstantCE.loggerList to a log4j logger named table + "Logger"; the map is
 * filled once at class load, and only when ConstantCE.use_logger is set.
 */
package com.brinolix.util.compute_engine.util;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.zillion.util.log.LogUtil;

public class QueryLogUtil {
	
	static Map<String,Logger> loggerMap = new HashMap<String,Logger> ();
	
	static {
		if (ConstantCE.use_logger) {
			for(String table:ConstantCE.loggerList) {
				loggerMap.put(table, Logger.getLogger(table+"Logger"));
			}
			LogUtil.warn("QueryLogUtil initialized!");
		}
	}
	
}
