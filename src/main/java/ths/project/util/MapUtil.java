/*
 * Reads a map value as text, giving the default when the map is null, the key is absent or the
 * value is null.
 */
package ths.project.util;

import java.util.Map;

public class MapUtil {

	public static String getString(Map<String, ?> map, String key) {
		return getString(map, key, null);
	}

	public static String getString(Map<String, ?> map, String key, String defaultValue) {
		Object value = map == null ? null : map.get(key);
		return value == null ? defaultValue : String.valueOf(value);
	}
}
