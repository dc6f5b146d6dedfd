/*
 * Hosts a ShowOrderFragment in layout_frag under a toolbar with back, delete-mode and post
 * buttons. The delete-mode button flips the fragment's isRecyleBack, swaps its own icon and
 * re-applies row visibility. The post button opens ReleaseSingleActivity only once a stored
 * "loginHasShowOrder" flag is true. getOrderInfo sets that flag when the server reports a positive
 * total, and it runs once at creation, right after the fragment transaction is committed.
 */
package com.jalleto.customer.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.loopj.android.http.tools.RequestListener;
import com.loopj.android.http.tools.RequestManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowMyOrderActivity extends BaseFragmentActivity {
	
	ShowOrderFragment frag;
	/**
	 * Read once when the activity object is constructed, before onCreate.
	 */
	String userId=MainApp.getAppInstance().getUser_id();
	ImageView recyleView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_myorder);
		
		frag = new ShowOrderFragment(this,0);
		
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		recyleView = (ImageView)this.findViewById(R.id.btn_recyle);
		recyleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The icon is chosen from the flag's value before it is flipped on the next line.
				recyleView.setImageResource(!frag.isRecyleBack ? R.drawable.sele_list_admi_back
								: R.drawable.sele_list_admi);
				frag.isRecyleBack = !frag.isRecyleBack;
				frag.setRecyleView();
			}
		});
		findViewById(R.id.btn_show).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The flag defaults to false, so the post button only shows a toast until
				// getOrderInfo has stored true.
				boolean is = MainApp.mShard.getBoolean("loginHasShowOrder", false);
				if(!is){
					Toast.makeText(ShowMyOrderActivity.this,getString(R.string.no_buy_goods), Toast.LENGTH_SHORT).show();
				}else{
					Intent intent =new Intent(ShowMyOrderActivity.this,ReleaseSingleActivity.class);
					startActivity(intent);
				}
				
			}
		});
		
		getSupportFragmentManager().beginTransaction().replace(R.id.layout_frag, frag).commit();
		getOrderInfo();
	}
	/**
	 * goods_id and index are sent empty.
	 */
	void getOrderInfo(){
		StringBuilder sb = new StringBuilder();
		sb.append("m=bask_order&a=goods")
		.append("&user_id=").append(userId)
		.append("&goods_id=")
		.append("&index=");
		String url = sb.toString();
		RequestManager.getInstance(this).get(url, new RequestListener() {
			
			@Override
			public void onStart() {
				
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize, int actionId) {
			}

			@Override
			public void onCompleted(int statusCode, JSONObject data,String description, int actionId) {
				try {
					// A positive total stores the whole response in MainApp and sets the flag;
					// nothing here resets the flag to false, and JSON errors are only printed.
					if(data.getJSONObject("data").getInt("totals")>0){
						MainApp.getAppInstance().setShowJSONObjectTmp(data);
						MainApp.mShard.edit().putBoolean("loginHasShowOrder", true).commit();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, 0);
	}
	
}
