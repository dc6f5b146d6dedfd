package com.jalleto.customer.net;

import android.net.Uri;
import android.util.Base64;

import com.jalleto.customer.main.MainApp;
import com.jalleto.customer.util.MD5;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DataEncoderImpl implements DataEncoder {
	public static final String KEY = "PRIVATE_KEY_PLACEHOLDER";
	public static final String VERSION = "Api1_7_0";
	/**
	 * Computed once at class load; decrypt relies only on its length to cut the prefix off.
	 */
	public static String preEncrypt = MD5.encodeMD5String(KEY);
	
	@Override
	public String encrypt(String url) {
		String encodeStr = null;
		
		String paramUrl = null;
		
		String content = null;
		
		try{
			paramUrl = JsonRequest.HOST;
			// Assumes url begins with JsonRequest.HOST, and everything after it is treated as the
			// parameter string. A url shorter than HOST makes substring throw, so the method
			// returns null.
			content = url.substring(paramUrl.length());
		}
		catch(Exception e){
			return null;
		}
		JSONObject jObj = new JSONObject();
		
		String[] params = content.split("&");
		for(String param : params) {
			// Only the text between the first and second "=" is kept, so "a=b=c" stores "b". A
			// repeated key keeps its last value.
			String[] pv = param.split("=");
			String v = "";
			if(pv.length > 1)
				v = pv[1];
			try {
				jObj.put(pv[0], v);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		encodeStr = Base64.encodeToString(jObj.toString().getBytes(), Base64.CRLF);
		encodeStr = preEncrypt + encodeStr;
		// The outer layer is URL-encoded because Base64 output can contain "+", "/", "=" and CRLF
		// line breaks, which would otherwise break the query.
		encodeStr = URLEncoder.encode(Base64.encodeToString(encodeStr.getBytes(), Base64.CRLF));
		
		paramUrl = addParams(encodeStr);
		return paramUrl;
		
	}


	@Override
	public String encryptLocalData(String encodeStr) {
		encodeStr = Base64.encodeToString(encodeStr.toString().getBytes(), Base64.CRLF);
		encodeStr = preEncrypt + encodeStr;
		encodeStr = Base64.encodeToString(encodeStr.getBytes(), Base64.CRLF);
		return encodeStr;
	}


	@Override
	public String decrypt(String decodeStr) {
		String deStr = null;
		try {
			String jsonBase64Str = null;
			jsonBase64Str = new String(Base64.decode(decodeStr, Base64.CRLF), "UTF-8");
			// The prefix is removed by length without checking its content. Any decoding failure
			// yields an empty string rather than null.
			jsonBase64Str = jsonBase64Str.substring(preEncrypt.length());
			deStr = new String(Base64.decode(jsonBase64Str, Base64.CRLF), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			deStr = "";
		}
		return deStr;
	}
	
	
	private String addParams(String encryptStr){
		String version = getVersionParam();
		String userID = MainApp.getAppInstance().getUser_id();
		StringBuilder builder = new StringBuilder();
		builder.append(JsonRequest.HOST).append("mkfstr=").append(encryptStr).append("&g=").append(version).
		append("&os=android").append("&user_id=").append(userID);
		return builder.toString();
	}
	
	public static String getVersionParam(){
		// For example, version "1.7.0" becomes "Api1_7_0".
		return "Api"+ MainApp.getVersion().replace('.', '_');
	}
	
	/**
	 * Unlike encrypt, this takes the host from the URL itself and sends the fixed VERSION constant
	 * instead of the app version.
	 */
	public String encrypt2(String url){
		Uri uri = Uri.parse(url);
		String host = extractUrl(uri);
		Map<String,Object> baseParams = getRequestParems(url);
		String encodeStr = Base64.encodeToString(baseParams.toString().getBytes(), Base64.CRLF);
		encodeStr = preEncrypt + encodeStr;
		encodeStr = URLEncoder.encode(Base64.encodeToString(encodeStr.getBytes(), Base64.CRLF));
		
		StringBuilder builder = new StringBuilder(host);
		
		builder.append("?mkfstr=").append(encodeStr);
		builder.append("&g=").append(VERSION).append("&os=android");
		builder.append("&user_id=").append(MainApp.getAppInstance().getUser_id());
		return builder.toString();
	}
	
	public static Map<String,Object> getRequestParems(String url){
		Uri uri = Uri.parse(url);
		Map<String,Object> baseParams = extractParams(uri);
		return baseParams;
	}
	
	
	private static Map<String,Object> extractParams(Uri uri){
		Map<String,Object> params = new HashMap<String,Object>();
		String query = uri.getQuery();
		String[] querys = query.split("&");
		for(String p:querys){
			String[] kv = p.split("=");
			// A pair like "a=b=c" keeps "b", and a bare key "a" maps to an empty string.
			if(kv.length >= 2){
				params.put(kv[0], kv[1]);
			}else if(kv.length == 1){
				params.put(kv[0], "");
			}
		}
		return params;
	}
	
	/**
	 * Rebuilds scheme, authority and path, plus any fragment, dropping the query string.
	 */
	public static String extractUrl(Uri uri){
		StringBuilder builder = new StringBuilder();
		String scheme = uri.getScheme();
		String authority = uri.getAuthority();
		String path = uri.getPath();
		String fragment = uri.getFragment();

		builder.append(scheme).append("://").append(authority).append(path);
		
		if(fragment != null){
			builder.append("#").append(fragment);
		}
		return builder.toString();
	}
}
