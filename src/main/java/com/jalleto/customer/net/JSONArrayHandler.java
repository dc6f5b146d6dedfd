/*
 * Reads the response stream into a string and parses it as a JSON array, logging under the tag
 * API.
 */
package com.jalleto.customer.net;

import android.util.Log;

import com.jalleto.customer.util.StringUtils;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class JSONArrayHandler extends DataHandler<JSONArray> {

	public JSONArrayHandler(){
		super();
		LogTag = "API";
	}

	@Override
	protected JSONArray convertToData(InputStream is) {
		String str = StringUtils.stream2String(is);

		try {
			return new JSONArray(str);
		}catch(JSONException e){
			Log.d(LogTag,"json error => " + str + " "+ e.getMessage());
			// Invalid JSON is logged with the raw text and yields null.
			return null;
		}
	}

}
