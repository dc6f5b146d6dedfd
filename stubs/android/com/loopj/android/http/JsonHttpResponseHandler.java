// Stand-in for android-async-http's JsonHttpResponseHandler: the body parsed as a JSON object or array.
package com.loopj.android.http;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Parses the trimmed text body and passes it to the JSONObject or JSONArray overload. On success,
 * a blank body, bad JSON or another value type goes to onFailure with a null object.
 */
public class JsonHttpResponseHandler extends TextHttpResponseHandler {

	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
	}

	public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
	}

	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
	}

	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseString) {
		Object json;
		try {
			json = parse(responseString);
		} catch (JSONException e) {
			onFailure(statusCode, headers, e, (JSONObject) null);
			return;
		}
		if (json instanceof JSONObject)
			onSuccess(statusCode, headers, (JSONObject) json);
		else if (json instanceof JSONArray)
			onSuccess(statusCode, headers, (JSONArray) json);
		else
			onFailure(statusCode, headers, new JSONException("not a JSON object or array"), (JSONObject) null);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		Object json = null;
		try {
			json = parse(responseString);
		} catch (JSONException e) {
		}
		if (json instanceof JSONArray)
			onFailure(statusCode, headers, throwable, (JSONArray) json);
		else
			onFailure(statusCode, headers, throwable, json instanceof JSONObject ? (JSONObject) json : null);
	}

	private static Object parse(String text) throws JSONException {
		if (text == null || text.trim().length() == 0)
			return null;
		return new JSONTokener(text.trim()).nextValue();
	}
}
