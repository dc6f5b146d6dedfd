/*
 * Restyles the share SDK's QZone web-share screen. The window title feature is removed before
 * super.onCreate, because requestWindowFeature must run before content is set. The title bar then
 * gets centred text, a 48dp right padding, a custom background and back icon, and its second child
 * is hidden.
 */
package com.jalleto.customer.adapter;

import android.view.Gravity;
import android.view.View;
import android.view.Window;

import cn.sharesdk.tencent.qzone.QZoneWebShareAdapter;

import com.jalleto.customer.main.R;
import com.jalleto.customer.tool.Util;

public class MyQZoneWebShareAdapter extends QZoneWebShareAdapter {
	@Override
	public void onCreate() {
		getActivity().requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate();
		getTitleLayout().getTvTitle().setText("QQ空间");
		getTitleLayout().getTvTitle().setGravity(Gravity.CENTER);
		getTitleLayout().getTvTitle().setPadding(0, 0, Util.dip2px(getActivity(), 48.0F), 0);
		getTitleLayout().setBackgroundResource(R.drawable.title_auth_bg);
		getTitleLayout().getChildAt(1).setVisibility(View.INVISIBLE);
		getTitleLayout().getBtnBack().setImageResource(cn.sharesdk.onekeyshare.R.drawable.sele_tit_back);
	}
}
