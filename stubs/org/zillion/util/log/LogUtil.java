package org.zillion.util.log;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Stand-in for the outside agent library (not obtainable): logging over log4j.
 */
public class LogUtil {

	private static Logger logger = Logger.getLogger(LogUtil.class);

	public static void info(Object msg) {
		log(Level.INFO, msg);
	}

	public static void warn(Object msg) {
		log(Level.WARN, msg);
	}

	public static void error(Object msg) {
		log(Level.ERROR, msg);
	}

	private static void log(Level level, Object msg) {
		if (msg instanceof Throwable) {
			logger.log(level, msg.toString(), (Throwable) msg);
		} else {
			logger.log(level, msg);
		}
	}
}
