/*
 * Conversions of loosely typed values, such as fields of parsed JSON, to String or int that
 * tolerate null.
 */
package com.weltaria.common.utils;

public class TypeUtil {
	/**
	 * null stays null.
	 */
	public static String ObjectToString(Object value){
		return value == null ? null : value.toString();
	}

	/**
	 * def when the value is null or not a whole number.
	 */
	public static int ObjectToIntDef(Object value, int def){
		if (value == null) return def;
		try {
			// Surrounding whitespace is trimmed, so " 42 " gives 42, while "4.2" or a value beyond
			// the int range gives def.
			return Integer.parseInt(value.toString().trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}
}
