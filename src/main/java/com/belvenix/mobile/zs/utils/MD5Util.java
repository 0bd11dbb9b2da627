/*
 * Hashes a string by delegating to DataServerOperation.md5.
 */
package com.belvenix.mobile.zs.utils;

public class MD5Util {

	/** 字符串的MD5（十六进制） */
	public static String getMD5Encoding(String s) {
		return DataServerOperation.md5(s);
	}
}
