/*
 * Turns a query string such as a=1&b=2 into JSON, Base64-encodes it, prepends the MD5 digest in
 * preEncrypt, Base64-encodes again and URL-encodes the result. decryptStr undoes the two Base64
 * layers and the prefix, and decrypt parses that text into a JSONObject.
 */
package com.jalleto.customer.net;

import android.util.Base64;

import com.jalleto.customer.util.MD5;

import java.net.URLEncoder;

import org.json.JSONObject;

public class Decrypt {
	/**
	 * decryptStr removes exactly this many characters, so both directions must use the same
	 * prefix.
	 */
	public static String preEncrypt = MD5.encodeMD5String("PRIVATE_KEY_PLACEHOLDER");
	public static final String privateKey = "PRIVATE_KEY_PLACEHOLDER";
	public static String encrypt(String pram){
		String encrypStr = null;
		try {
			JSONObject obj = new JSONObject();
			String[] array = pram.split("&");
			
			for(int i=0;i<array.length;i++){
				String sA = array[i];
				// A piece with no '=' such as "flag" gets an empty value; for "a=b=c" the key is a
				// and the value is b.
				String[] aMap = sA.split("=");
				
				String value = "";
				
				if(aMap.length>1){
					value = aMap[1];
				}
				
				obj.put(aMap[0], value);
			}
			
			String sA = Base64.encodeToString(obj.toString().getBytes(), Base64.CRLF);
			encrypStr = URLEncoder.encode(Base64.encodeToString((preEncrypt+sA).getBytes(), Base64.CRLF));
		} catch (Exception e) {
		}	
		
		// Any exception leaves this null.
		return encrypStr;
	}
	
	public static String decryptStr(String jsonStart){
		String jsonStr = null;
		if(jsonStart != null){
			try {
				String decryStr = new String(Base64.decode(jsonStart, Base64.CRLF),"UTF-8");
				// Drops the prefix by length alone, without comparing its content.
				decryStr=decryStr.substring(preEncrypt.length());
				jsonStr=new String(Base64.decode(decryStr, Base64.CRLF),"UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return jsonStr;
	}
	
	/**
	 * 设置解密
	 */
public static JSONObject decrypt(String encry){
		
		String jsonStr =null;
		JSONObject obj= null;
		
		try {
			jsonStr =decryptStr(encry);
			// Null or empty text, like a parse failure below, returns null.
			if(jsonStr==null||"".equals(jsonStr)){
				return obj;
			}
			obj = new JSONObject(jsonStr);
		} catch (Exception e) {
		}	
		
		return obj;
	}
}
