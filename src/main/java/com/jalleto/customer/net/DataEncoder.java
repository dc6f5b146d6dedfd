package com.jalleto.customer.net;

/**
 * Encrypts request URLs and local strings, and decrypts server text.
 */
public abstract interface DataEncoder {

	/**
	 * 加密字符串
	 * @param encodeStr 原始字符串
	 * @return 加密后的字符串
	 */
	public String encrypt(String encodeStr);
	
	/**
	 * 加密本地保存的字符串
	 * @param encodeStr 原始字符串
	 * @return 加密后的字符串
	 */
	public String encryptLocalData(String encodeStr);
	/**
	 * 解密字符串
	 * @param decodeStr 原始字符串
	 * @return 解密后的字符串
	 */
	public String decrypt(String decodeStr);
}
