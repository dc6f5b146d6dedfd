/*
 * Hosts one SpecialGoodsFragment in a left-edge swipe-back activity and picks its constructor from
 * the "fromType" extra. "classify" passes the goods-list URL and a category id, "search" passes
 * the search word, and any other value passes the URL, top image, gsId and brand flag. The share
 * button is hidden for brand, classify and search launches; otherwise it opens a ShareDialog with
 * the goods and special-list data. When no title extra is given, the fragment receives a callback
 * that fills the title bar. After creation, onPostCreate triggers the fragment's bag animation
 * when the app's order list is non-empty.
 */
package com.jalleto.customer.main;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.jalleto.customer.data.DataGoods;
import com.jalleto.customer.data.DataShare;
import com.jalleto.customer.data.DataSpeciallist;
import com.jalleto.customer.data.ShareDialog;
import com.jalleto.customer.net.JsonRequest;
import com.jalleto.customer.util.UMLouDou;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class SpecialGoodsActivity extends SwipeBackActivity {
	private SwipeBackLayout mSwipeBackLayout;
	private String url, gsId;
	private DataSpeciallist mDataSp;
	private DataGoods mDataGs;
	Context context;
	private String topImgUrl;
	SpecialGoodsFragment sgFragment;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// fromType must be supplied, because the fragment choice below calls equals on it.
		UMLouDou.specialPageShow(this.getApplicationContext(), this.getIntent().getStringExtra("fromType"));
		setContentView(R.layout.gs_special_view);
		context = this;
		url = JsonRequest.HOST + "m=Goods&a=goodsList";

		{
			boolean isBrand = getIntent().getBooleanExtra(
					"SpecialGoodsActivity_isBrand", false);
			gsId = getIntent().getStringExtra("SpecialGoodsActivity_gsId");
			String sptitle = getIntent().getStringExtra(
					"SpecialGoodsActivity_title");
			// Only non-brand launches read the top image and the serialized special-list and goods
			// data.
			if (!isBrand) {
				topImgUrl = getIntent().getStringExtra(
						"SpecialGoodsActivity_imgurl");
				mDataSp = (DataSpeciallist) getIntent().getSerializableExtra(
						"dataSp");
				mDataGs = (DataGoods) getIntent().getSerializableExtra("dataGs");

			}

			((TextView) findViewById(R.id.btn_title)).setText(sptitle);
			findViewById(R.id.btn_back).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (upView != null) {
								upView.setVisibility(View.INVISIBLE);
							}
							finish();
						}
					});
			View vs = findViewById(R.id.btn_share);
			if (isBrand) {
				vs.setVisibility(View.INVISIBLE);
			} else {
				vs.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// App-wide share data, when present, replaces the special-list data taken
						// from the intent.
						if (MainApp.getAppInstance().getDsShare() != null) {
							mDataSp = MainApp.getAppInstance().getDsShare();
						}
						new ShareDialog(context, false, 0, null, mDataGs,
								mDataSp, 0, null);
					}
				});
			}
			if(this.getIntent().getStringExtra("fromType").equals("classify")){
				sgFragment = new SpecialGoodsFragment(url, false, getIntent().getStringExtra("SpecialGoodsActivityCatId"),
						TextUtils.isEmpty(sptitle) ? new SpecialGoodsFragment.UpdateParentTitle() {
							@Override
							public void setParentTitleImg(String title) {
								((TextView) findViewById(R.id.btn_title))
										.setText(title);
							}
						} : null);
				vs.setVisibility(View.INVISIBLE);
			}else if(this.getIntent().getStringExtra("fromType").equals("search")){
				sgFragment = new SpecialGoodsFragment(getIntent().getStringExtra("word"), getIntent().getStringExtra("word"), TextUtils.isEmpty(sptitle) ? new SpecialGoodsFragment.UpdateParentTitle() {
					@Override
					public void setParentTitleImg(String title) {
						((TextView) findViewById(R.id.btn_title))
								.setText(title);
					}
				} : null);
				vs.setVisibility(View.INVISIBLE);
			}else{
				sgFragment = new SpecialGoodsFragment(
						url,
						topImgUrl,
						gsId,
						isBrand,
						false,
						TextUtils.isEmpty(sptitle) ? new SpecialGoodsFragment.UpdateParentTitle() {
							@Override
							public void setParentTitleImg(String title) {
								((TextView) findViewById(R.id.btn_title))
										.setText(title);
							}
						} : null);
			}
			// On recreation the FragmentManager has already restored a fragment into
			// R.id.fragment. It is reused so that the share callback and the bag animation reach
			// the instance that is actually displayed.
			if (savedInstanceState != null) {
				SpecialGoodsFragment restored = (SpecialGoodsFragment) getSupportFragmentManager()
						.findFragmentById(R.id.fragment);
				if (restored != null) {
					sgFragment = restored;
				}
			}
			// When neither data object arrived, share data comes from the fragment. The callback
			// copies the image, content, title and id of the DataShare into a new DataSpeciallist
			// for the share button.
			if (!isBrand && mDataGs == null && mDataSp == null) {
				sgFragment.setShareDataCall(new ShareDataCall() {
					@Override
					public void shareCallBack(DataShare ds) {
						mDataSp = new DataSpeciallist();
						mDataSp.imgUrl = ds.shImgUrl;
						mDataSp.share_content = ds.share_content;
						mDataSp.share_title = ds.share_title;
						mDataSp.spId = ds.shId;
					}
				});
			}

			// Only the first creation adds the fragment; after recreation the restored one stays
			// in place.
			if (savedInstanceState == null) {
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.fragment, sgFragment).commit();
			}

		}

		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.fragment, sgFragment).commit();
		}

		mSwipeBackLayout = getSwipeBackLayout();
		// A fully transparent scrim and left-edge-only tracking.
		mSwipeBackLayout.setScrimColor(0x00000000);
		mSwipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
		
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		hasView = true;
		super.onPostCreate(savedInstanceState);
		// With 3 orders, for example, startBagAnim(3) runs 300 ms later on the app handler; with
		// an empty list nothing is posted.
		final int num=MainApp.getAppInstance().getOrderList().size();
		if(num>0){
			MainApp.getAppInstance().mHandler.postDelayed(new Runnable() {  
	            @Override  
	            public void run() {  
	            	sgFragment.startBagAnim(num);
	            }  
	        }, 300);
		}
		
	}

	/**
	 * Lets the fragment hand back share data it has loaded, for use by the share button.
	 */
	public static interface ShareDataCall {
		public void shareCallBack(DataShare ds);
	}
}
