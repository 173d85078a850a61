/*
 * Resolves the engine's configuration directory and sends debug, info, warn and error messages to
 * one log4j logger named compute_engine.
 */
package com.brinolix.util.compute_engine.util;

import java.io.File;

import org.apache.log4j.Logger;

/**
 * 运行目录与日志。配置目录为工作目录下的 conf/，或系统属性 compute_engine.conf 所指的目录
 */
public class Constant {

	private static Logger logger = Logger.getLogger("compute_engine");

	/**
	 * 配置目录的绝对路径，不带末尾的 "/"
	 */
	public static String GetPath() {
		return new File(System.getProperty("compute_engine.conf", "conf")).getAbsolutePath();
	}

	public static void debug(String msg) {
		logger.debug(msg);
	}

	public static void info(String msg) {
		logger.info(msg);
	}

	public static void warn(Object msg) {
		// A Throwable is also passed as the throwable argument, so log4j prints its stack trace
		// and not only its toString text.
		if (msg instanceof Throwable) {
			logger.warn(msg.toString(), (Throwable) msg);
		} else {
			logger.warn(msg);
		}
	}

	public static void error(Object msg) {
		if (msg instanceof Throwable) {
			logger.error(msg.toString(), (Throwable) msg);
		} else {
			logger.error(msg);
		}
	}
}
