package org.zillion.util.json;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * Stand-in for the outside agent library (not obtainable): conversions between rows and beans
 * over fastjson. Times are yyyyMMddHHmmss strings in rows and Date fields in beans.
 */
public class FastJsonUtil {

	public static final String TIME_FORMAT = "yyyyMMddHHmmss";

	public static long getLong(JSONObject json, String key) {
		return json.getLongValue(key);
	}

	public static <T> T To_JavaObject(JSONObject json, Class<T> clazz) throws Exception {
		JSONObject copy = (JSONObject) json.clone();
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				Object value = copy.get(field.getName());
				if (field.getType() == Date.class && value instanceof String) {
					copy.put(field.getName(), new SimpleDateFormat(TIME_FORMAT).parse((String) value));
				}
			}
		}
		return copy.toJavaObject(clazz);
	}

	public static void Set_JavaObject(JSONObject json, Object target) throws Exception {
		Object source = To_JavaObject(json, target.getClass());
		for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
					field.setAccessible(true);
					field.set(target, field.get(source));
				}
			}
		}
	}

	public static JSONObject To_JSON(Object bean) {
		JSONObject result = (JSONObject) JSON.toJSON(bean);
		for (Map.Entry<String, Object> entry : result.entrySet()) {
			if (entry.getValue() instanceof Date) {
				entry.setValue(new SimpleDateFormat(TIME_FORMAT).format((Date) entry.getValue()));
			}
		}
		return result;
	}

	public static String toString(Object json) {
		return JSON.toJSONString(json);
	}

	public static String toFormatString(Object json) {
		return JSON.toJSONString(json, true);
	}
}
