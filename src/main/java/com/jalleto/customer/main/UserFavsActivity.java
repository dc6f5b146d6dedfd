/*
 * Shows the favourites layout without a title bar, and its back button closes the screen.
 */
package com.jalleto.customer.main;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

/**
 * 我的收藏
 */
public class UserFavsActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// This must come before setContentView, which is called below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userfavs_view);

		findViewById(R.id.btn_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		findViewById(R.id.gs_det).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});
	}

}
