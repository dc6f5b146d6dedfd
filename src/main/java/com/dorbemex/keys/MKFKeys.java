/*
 * Fetches a fixed set of string values from the native library MKFKeys once, when the class is
 * first initialized, by passing a small integer id per value to getKeyFromJni, and stores them in
 * public static fields; encryptStr and decryptStr hand strings straight to native routines of the
 * same library.
 */
package com.dorbemex.keys;

public class MKFKeys {
	
	private static final int KEY_DEFAULT_PARTNER_LOGIN= 0;
	private static final int KEY_DEFAULT_PARTNER= 1;
	private static final int KEY_DEFAULT_APPID= 2;
	private static final int KEY_PRIVATE_LOGIN= 3;
	private static final int KEY_PRIVATE= 4;
	private static final int	KEY_MKF_SECRET_CODE= 5;
	
	public static String	DEFAULT_PARTNER_LOGIN;
	public static String	DEFAULT_PARTNER;
	public static String	DEFAULT_APPID;
	public static String	PRIVATE_LOGIN;
	public static String	PRIVATE;
	public static String	MKF_SECRET_CODE;
	public static String	MKF_CA_CODE;
	
	private static final int KEY_MKF_CA_CODE = 6;
	
	// Key values are supplied by the native library
	static{
		// Must run before any native call below; if the library cannot be loaded, class
		// initialization fails and none of the fields is set.
		System.loadLibrary("MKFKeys");
		
		DEFAULT_PARTNER_LOGIN = getKeyFromJni(KEY_DEFAULT_PARTNER_LOGIN);
		DEFAULT_PARTNER = getKeyFromJni(KEY_DEFAULT_PARTNER);
		DEFAULT_APPID = getKeyFromJni(KEY_DEFAULT_APPID);
		PRIVATE_LOGIN = getKeyFromJni(KEY_PRIVATE_LOGIN);
		PRIVATE = getKeyFromJni(KEY_PRIVATE);
		MKF_SECRET_CODE = getKeyFromJni(KEY_MKF_SECRET_CODE);
		MKF_CA_CODE = getKeyFromJni(KEY_MKF_CA_CODE);
	}
	
	public static String encryptStr(String str) {
		return encrypt(str);
	}
	
	public static String decryptStr(String str) {
		return decrypt(str);
	}
		
	private static native String getKeyFromJni(int keyType);
	private static native String encrypt(String str);
	private static native String decrypt(String str);
}
