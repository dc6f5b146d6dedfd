/*
 * Reads the response stream into a string and parses it as a JSON object, logging under the tag
 * API.
 */
package com.jalleto.customer.net;

import android.util.Log;

import com.jalleto.customer.util.StringUtils;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JSONObjectHandler extends DataHandler<JSONObject> {

	public JSONObjectHandler(){
		super();
		LogTag = "API";
	}

	@Override
	protected JSONObject convertToData(InputStream is) {
		String str = StringUtils.stream2String(is);

		try {
			return new JSONObject(str);
		}catch(JSONException e){
			Log.d(LogTag,"json error => " + str + " "+ e.getMessage());
			// Invalid JSON is logged with the raw text and yields null.
			return null;
		}
	}

}
