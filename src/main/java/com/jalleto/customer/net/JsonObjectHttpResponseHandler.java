/*
 * Adapts the header-carrying JSON callbacks of JsonHttpResponseHandler to simpler hooks that
 * subclasses override. Object bodies are forwarded to the two- and three-argument hooks. Array
 * bodies only log a warning, so this class never calls the array hooks itself.
 */
package com.jalleto.customer.net;

import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class JsonObjectHttpResponseHandler extends JsonHttpResponseHandler {
	private static final String LOG_TAG = "JsonObjectHttpResponseHandler";

	public void onSuccess(int statusCode, JSONObject response) {
		
	}

	public void onSuccess(int statusCode, JSONArray response) {}
	
	@Override
    public void onSuccess(int statusCode, Header[] headers,
            JSONObject response) {
	    // Headers are dropped, so subclasses see only the status and the body.
	    onSuccess(statusCode, response);
    }
    
    @Override
    public void onSuccess(int statusCode, Header[] headers,
            JSONArray response) {
	    Log.w(LOG_TAG, "onSuccess(int, Header[], JSONArray) was not overriden, but callback was received");
    }
    
    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
    	// The argument order changes here: the library passes the throwable before the body, and
    	// the hook takes the body first.
    	onFailure(statusCode, errorResponse, throwable);
    }
    
    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
    	Log.w(LOG_TAG, "onFailure(int, Header[], Throwable, JSONArray) was not overriden, but callback was received", throwable);
    }

    public void onFailure(int statusCode, JSONObject response, Throwable throwable) {
    	
    }

    public void onFailure(int statusCode, JSONArray response, Throwable throwable) {
    	
    }

}
