/*
 * sign decodes the Base64 PKCS#8 key with the pay package's Base64, builds an RSA private key,
 * signs the UTF-8 bytes of the content with SHA1WithRSA and returns the signature as unwrapped
 * Base64.
 */
package com.jalleto.customer.pay;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

public class Rsa {

	/**
	 * The algorithm name is passed to Signature.getInstance and fixes both the SHA-1 digest and
	 * RSA padding of the signature.
	 */
	public static final String SIGN_ALGORITHMS = "SHA1WithRSA";

	/**
	 * 用PKCS8私钥（Base64）对内容做SHA1withRSA签名，返回Base64签名；签名失败（如无私钥）返回空串，即不签名
	 */
	public static String sign(String content, String privateKey) {
		try {
			PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(Base64.decode(privateKey));
			PrivateKey priKey = KeyFactory.getInstance("RSA").generatePrivate(priPKCS8);
			Signature signature = Signature.getInstance(SIGN_ALGORITHMS);
			signature.initSign(priKey);
			signature.update(content.getBytes("UTF-8"));
			return Base64.encode(signature.sign());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
