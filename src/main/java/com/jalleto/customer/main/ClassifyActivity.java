/*
 * Hosts a ClassifyFragment that lists specials for one category. onCreate reads the category id
 * and title from the Intent, puts the title in the header, builds the specialListByCate URL with
 * that id and swaps in the fragment. A left-edge swipe closes the page, and so does the back
 * button, which also hides upView.
 */
package com.jalleto.customer.main;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.jalleto.customer.data.DataGoods;
import com.jalleto.customer.data.DataSpeciallist;
import com.jalleto.customer.net.JsonRequest;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class ClassifyActivity extends SwipeBackActivity {

	private String sptitle;

	String url;

	Context context;

	DataSpeciallist mDataSp;

	DataGoods mDataGs;

	String catId;

	ClassifyFragment spFragment;

	private SwipeBackLayout mSwipeBackLayout;

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {

		// Set before super.onPostCreate so it is already true while that call runs; upView is
		// hidden only after it returns.
		hasView = true;

		super.onPostCreate(savedInstanceState);

		upView.setVisibility(View.INVISIBLE);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// 去掉Activity上面的标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.cf_special_view);

		context = this;

		// 初始化数据
		initData();
		// 初始化控件
		initView();

		// initData must have run by now, because this URL uses catId and initView reads sptitle. A
		// missing cat id becomes the text "null" through string concatenation, and the nowpage
		// parameter is left empty at the end.
		url = JsonRequest.HOST + "m=Goods&a=specialListByCate&cat_id=" + catId + "&nowpage=";

		spFragment = new ClassifyFragment(url, true, sptitle, catId);

		getSupportFragmentManager().beginTransaction().replace(R.id.fragment, spFragment).commit();

		mSwipeBackLayout = getSwipeBackLayout();
		mSwipeBackLayout.setScrimColor(Color.TRANSPARENT);
		mSwipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {

		((TextView) findViewById(R.id.btn_title)).setText(sptitle);

		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (upView != null)
					upView.setVisibility(View.INVISIBLE);

				finish();
			}
		});

		findViewById(R.id.btn_share).setVisibility(View.INVISIBLE);

	}

	/**
	 * 初始化数据
	 */
	private void initData() {

		// Defaults to false when the extra is absent, so the serialized dataSp and dataGs are read
		// unless the caller marked this as a brand.
		boolean isBrand = getIntent().getBooleanExtra("SpecialGoodsActivity_isBrand", false);

		catId = getIntent().getStringExtra("ClassifyActivity_cartId");

		sptitle = getIntent().getStringExtra("ClassifyActivity_title");

		if (!isBrand) {
			mDataSp = (DataSpeciallist) getIntent().getSerializableExtra("dataSp");
			mDataGs = (DataGoods) getIntent().getSerializableExtra("dataGs");
		}
	}
}
