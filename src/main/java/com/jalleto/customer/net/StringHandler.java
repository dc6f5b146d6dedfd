/*
 * Returns the response stream read into a string, logging under the tag API.
 */
package com.jalleto.customer.net;

import com.jalleto.customer.util.StringUtils;

import java.io.InputStream;

public abstract class StringHandler extends DataHandler<String> {

	public StringHandler() {
		super();
		LogTag = "API";
	}

	@Override
	protected String convertToData(InputStream is) {
		return StringUtils.stream2String(is);
	}
}
