/*
 * Tests emptiness on the trimmed String.valueOf of any object: "", " " and " null " count as
 * empty, while 0 does not.
 */
package ths.project.util;

public class StringUtil {

	/**
	 * null、空白及文本"null"均视为空
	 */
	public static boolean isEmpty(Object obj) {
		if (obj == null) {
			return true;
		}
		String str = String.valueOf(obj).trim();
		return str.isEmpty() || "null".equals(str);
	}

	public static boolean isNotBlank(Object obj) {
		return !isEmpty(obj);
	}
}
