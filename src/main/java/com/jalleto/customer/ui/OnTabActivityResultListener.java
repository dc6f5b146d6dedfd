/*
 * Callback that passes an activity result's request code, result code and Intent.
 */
package com.jalleto.customer.ui;

import android.content.Intent;

public interface OnTabActivityResultListener {
	public void onTabActivityResult(int requestCode, int resultCode, Intent data);
}
