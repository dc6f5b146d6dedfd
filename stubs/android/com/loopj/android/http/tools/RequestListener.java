// Stand-in for the listener of the app's fork of android-async-http (package tools, in no served jar).
package com.loopj.android.http.tools;

import org.json.JSONObject;

public interface RequestListener {

	void onStart();

	void onProgress(int bytesWritten, int totalSize, int actionId);

	/** data is the body as a JSON object, null when the request or the parse failed */
	void onCompleted(int statusCode, JSONObject data, String description, int actionId);
}
