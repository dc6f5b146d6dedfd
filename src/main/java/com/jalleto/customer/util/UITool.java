/*
 * Delegates dp-to-pixel conversion to Util.dip2px.
 */
package com.jalleto.customer.util;

import android.content.Context;

import com.jalleto.customer.tool.Util;

public class UITool {

	public static int dip2px(Context context, float dpValue) {
		return Util.dip2px(context, dpValue);
	}
}
