/*
 * Reads and writes single entries in the named private SharedPreferences file. The typed getter or
 * setter is chosen from the runtime type of the value or of the default. Integer, Boolean, Float
 * and Long map to their own types; anything else, including null, is stored and read as a string.
 * A value must therefore be read back with a default of the same type it was written with.
 */
package com.jalleto.customer.tool;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences读写，按值的类型存取
 */
public class SpUtil {

	public static void setParam(Context context, String key, Object value, String spName) {
		SharedPreferences.Editor editor = context.getSharedPreferences(spName, Context.MODE_PRIVATE).edit();
		if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else {
			// Other types, such as Double, are stored through toString, and a null value writes a
			// null string.
			editor.putString(key, value == null ? null : value.toString());
		}
		// commit writes synchronously on the calling thread before returning.
		editor.commit();
	}

	/**
	 * 按默认值的类型读取；默认值为null或字符串时按字符串读取
	 */
	public static Object getParam(Context context, String key, Object defaultValue, String spName) {
		SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
		if (defaultValue instanceof Integer) {
			return sp.getInt(key, (Integer) defaultValue);
		} else if (defaultValue instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defaultValue);
		} else if (defaultValue instanceof Float) {
			return sp.getFloat(key, (Float) defaultValue);
		} else if (defaultValue instanceof Long) {
			return sp.getLong(key, (Long) defaultValue);
		}
		// A null or string default selects the string getter, and any other default type is passed
		// as its toString text.
		return sp.getString(key, defaultValue == null ? null : defaultValue.toString());
	}
}
