/*
 * Converts a response body into the requested type by passing its text through
 * APIManager.decryptStr and parsing the result with fastjson.
 */
package com.jalleto.customer.util;

import com.alibaba.fastjson.JSON;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.Transformer;
import com.jalleto.customer.net.APIManager;

public class FastJsonTransformer implements Transformer {
	@Override
	public <T> T transform(String url, Class<T> type, String encoding,byte[] data, AjaxStatus status) {
		T obj = null;
		// Any failure in decoding or parsing yields null instead of an exception.
		try {
			String content = new String(data);
			obj = JSON.parseObject(APIManager.decryptStr(content), type);
		} catch (Exception e) {
			// ignore
		}
		return obj;
	}
}
