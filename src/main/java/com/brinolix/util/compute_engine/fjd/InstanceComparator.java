/*
 * Orders names by the text before the first '_', then by the whole name; a name without '_' is its
 * own prefix.
 */
package com.brinolix.util.compute_engine.fjd;

import java.util.Comparator;

/**
 * 实例名 object_sign_instance_name 的轮转顺序：先按 object_sign，再按 instance_name
 */
public class InstanceComparator implements Comparator<String> {

	public int compare(String name1, String name2) {
		int index1 = name1.indexOf('_');
		int index2 = name2.indexOf('_');
		String object_sign1 = index1 == -1 ? name1 : name1.substring(0, index1);
		String object_sign2 = index2 == -1 ? name2 : name2.substring(0, index2);
		int result = object_sign1.compareTo(object_sign2);
		// Example: "a_y" sorts before "a-b_x" because prefix "a" precedes "a-b", though plain
		// string order would put "a-b_x" first.
		return result != 0 ? result : name1.compareTo(name2);
	}
}
