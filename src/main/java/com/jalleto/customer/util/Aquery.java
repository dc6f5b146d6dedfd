package com.jalleto.customer.util;

import android.content.Context;

import com.androidquery.AQuery;

public class Aquery {
	public static AQuery query;
	/**
	 * The first context passed is kept for every later caller, and the unsynchronized check can
	 * build two instances.
	 */
	public  static AQuery newInstance(Context ctx){
		if(query == null){
			query = new AQuery(ctx);
		}
		return query;
	}
	
}
