/*
 * Lazily creates one shared FastJsonTransformer on first call and returns it afterwards.
 */
package com.jalleto.customer.util;

public class FastJsonUtils {
	public static FastJsonTransformer fastJson;
	public  static FastJsonTransformer newInstance(){
		if(fastJson == null){
			fastJson = new FastJsonTransformer();
		}
		return fastJson;
	}
}
