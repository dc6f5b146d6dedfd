/*
 * Restyles the authorization page's title bar when it is created: no window title, a custom
 * background, centered 20-size title text, a custom back icon, and two of its children hidden.
 */
package com.jalleto.customer.adapter;

import android.view.Gravity;
import android.view.View;
import android.view.Window;

import cn.sharesdk.framework.authorize.AuthorizeAdapter;

import com.jalleto.customer.main.R;
import com.jalleto.customer.tool.Util;

public class AuthorAdapter extends AuthorizeAdapter {
	
	@Override
	public void onCreate() 
	{
		super.onCreate();
		getActivity().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getTitleLayout().setBackgroundResource(R.drawable.title_auth_bg);//设置顶部导航栏背景
		getTitleLayout().getTvTitle().setTextSize(20);
		getTitleLayout().getTvTitle().setGravity(Gravity.CENTER);
		// Right padding of 48dp is converted to pixels for the screen density before it is set.
		getTitleLayout().getTvTitle().setPadding(0, 0, Util.dip2px(getActivity(),48), 0);
		int child_count = getTitleLayout().getChildCount();
		getTitleLayout().getBtnBack().setImageResource(cn.sharesdk.onekeyshare.R.drawable.sele_tit_back);
		// The second child stays invisible but keeps its space; the last child is removed from
		// layout.
		getTitleLayout().getChildAt(1).setVisibility(View.INVISIBLE);
		getTitleLayout().getChildAt(child_count-1).setVisibility(View.GONE);
		disablePopUpAnimation();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
