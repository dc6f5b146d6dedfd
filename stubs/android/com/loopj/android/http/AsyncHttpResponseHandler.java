// Stand-in for android-async-http's AsyncHttpResponseHandler (the app's fork is not served).
// AsyncHttpClient calls these on the main thread: onStart, then onSuccess (2xx) or onFailure, then onFinish.
package com.loopj.android.http;

import org.apache.http.Header;

public abstract class AsyncHttpResponseHandler {

	public void onStart() {
	}

	public void onFinish() {
	}

	/** 2xx answer with the raw body */
	public abstract void onSuccess(int statusCode, Header[] headers, byte[] responseBody);

	/** network error (statusCode 0) or a non-2xx answer */
	public abstract void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error);
}
