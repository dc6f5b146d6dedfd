/*
 * Shows a hot-goods list screen. onCreate reads the goods id and title from the launching Intent,
 * sets the header title to the hot_title string and hosts a SpecialGoodsFragment built on the
 * listbyfavour endpoint. The back button hides upView and finishes the screen, and SwipeBackLayout
 * lets a swipe from the left edge close it.
 */
package com.jalleto.customer.main;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.jalleto.customer.data.DataShare;
import com.jalleto.customer.net.JsonRequest;
import com.jalleto.customer.util.UMLouDou;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class AttentionActivity extends SwipeBackActivity {

	Context context;

	private String url;

	private String topImgUrl;

	SpecialGoodsFragment sgFragment;

	private String gsId;

	private SwipeBackLayout mSwipeBackLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 去掉Activity上面的标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);

		UMLouDou.specialPageShow(getApplicationContext(), getIntent().getStringExtra("fromType"));

		setContentView(R.layout.gs_special_view);

		context = this;

		url = JsonRequest.HOST + "m=Goods&a=listbyfavour";
		gsId = getIntent().getStringExtra("SpecialGoodsActivity_gsId");
		String sptitle = getIntent().getStringExtra("SpecialGoodsActivity_title");
		((TextView) findViewById(R.id.btn_title)).setText(getString(R.string.hot_title));

		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (upView != null)
					upView.setVisibility(View.INVISIBLE);

				finish();
			}
		});

		findViewById(R.id.btn_share).setVisibility(View.INVISIBLE);

		// The title callback is passed only when the Intent carried no title, and it resets the
		// header to hot_title; a non-empty title passes null instead.
		sgFragment = new SpecialGoodsFragment(url, topImgUrl, gsId, false, true,
				TextUtils.isEmpty(sptitle) ? new SpecialGoodsFragment.UpdateParentTitle() {
					@Override
					public void setParentTitleImg(String title) {
						((TextView) findViewById(R.id.btn_title)).setText(getString(R.string.hot_title));
					}
				} : null);

		// On recreation the fragment manager restores the earlier fragment, so adding it only on a
		// fresh start keeps a second copy from stacking in R.id.fragment.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment, sgFragment).commit();
		}

		mSwipeBackLayout = getSwipeBackLayout();
		// A transparent scrim means nothing behind the page is dimmed while it is dragged away.
		mSwipeBackLayout.setScrimColor(Color.TRANSPARENT);
		mSwipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
	}

	public interface ShareDataCall {
		void shareCallBack(DataShare dShare);
	}
}
