/*
 * String helpers: an emptiness check delegated to Util, and a reader that drains a stream into a
 * UTF-8 string.
 */
package com.jalleto.customer.util;

import com.jalleto.customer.tool.Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StringUtils {

	public static boolean isEmpty(String str) {
		return Util.isEmpty(str);
	}

	/**
	 * 读取输入流为UTF-8字符串，读取失败返回null
	 */
	public static String stream2String(InputStream is) {
		if (is == null)
			return null;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = is.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			// Bytes are decoded only after the whole stream is read, so a multibyte character
			// split across 4096-byte chunks stays intact.
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// The stream is closed on success and on failure alike, and errors from close are
			// ignored.
			try {
				is.close();
			} catch (IOException e) {
			}
		}
	}
}
