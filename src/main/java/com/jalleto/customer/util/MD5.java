/*
 * Delegates to the tool package's MD5 helper and returns the same 32-char lowercase hex digest.
 */
package com.jalleto.customer.util;

/**
 * 同 tool.MD5
 */
public class MD5 {

	public static String encodeMD5String(String str) {
		return com.jalleto.customer.tool.MD5.Md5(str);
	}
}
