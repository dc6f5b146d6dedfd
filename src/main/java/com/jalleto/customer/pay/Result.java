/*
 * Extracts the text between "resultStatus={" and the next "}" of a raw result; null input, a
 * missing tag or a missing closing brace leave resultStatus null.
 */
package com.jalleto.customer.pay;

/**
 * 支付结果，原始格式：resultStatus={9000};memo={...};result={...}
 */
public class Result {

	public String resultStatus;

	public Result(String rawResult) {
		if (rawResult == null)
			return;
		String tag = "resultStatus={";
		int start = rawResult.indexOf(tag);
		if (start < 0)
			return;
		start += tag.length();
		int end = rawResult.indexOf("}", start);
		if (end >= start)
			resultStatus = rawResult.substring(start, end);
	}
}
