package com.zillion.util.common;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the outside agent library (not obtainable): decodes ZooKeeper node data.
 */
public class ByteToObject {

	public static String toString(byte[] bytes) {
		return new String(bytes, StandardCharsets.UTF_8);
	}
}
