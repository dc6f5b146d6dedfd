// Stand-in for android-async-http's BinaryHttpResponseHandler: the body as bytes (image downloads).
package com.loopj.android.http;

import org.apache.http.Header;

public abstract class BinaryHttpResponseHandler extends AsyncHttpResponseHandler {

	@Override
	public abstract void onSuccess(int statusCode, Header[] headers, byte[] binaryData);

	@Override
	public abstract void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error);
}
