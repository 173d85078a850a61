package org.zillion.util.json;

import com.alibaba.fastjson.JSON;

/**
 * Stand-in for the outside agent library (not obtainable): parses JSON text.
 */
public class FastJsonReaderUtil {

	private static FastJsonReaderUtil instance = new FastJsonReaderUtil();

	public static FastJsonReaderUtil Instance() {
		return instance;
	}

	public Object parse(String text) {
		return JSON.parse(text);
	}
}
