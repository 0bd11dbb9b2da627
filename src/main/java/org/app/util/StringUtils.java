/*
 * Finds one value in newline-separated key=value text.
 */
package org.app.util;

public class StringUtils {

	/**
	 * 从"key=value"逐行的文本中取出key的值，没有时返回""
	 */
	public static String parseString(String text, String key) {
		if (text != null) {
			for (String line : text.split("\n")) {
				int index = line.indexOf('=');
				// index > 0 skips lines with no '=' or an empty key. Both sides are trimmed, so "
				// a = 1 " matches key a and gives "1", and the first matching line wins.
				if (index > 0 && line.substring(0, index).trim().equals(key)) {
					return line.substring(index + 1).trim();
				}
			}
		}
		return "";
	}
}
