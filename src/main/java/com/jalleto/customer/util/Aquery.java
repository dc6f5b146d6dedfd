package com.jalleto.customer.util;

import android.content.Context;

import com.androidquery.AQuery;

public class Aquery {
	public static AQuery query;
	/**
	 * The instance is rebuilt whenever a different context is passed, and the unsynchronized check can
	 * build two instances.
	 */
	public  static AQuery newInstance(Context ctx){
		if(query == null || query.getContext() != ctx){
			query = new AQuery(ctx);
		}
		return query;
	}
	
}
