/*
 * Shows a web page, from the url given to the constructor, inside a fragment with a title bar.
 * CustomWebView callbacks drive the bar's title text and close button. The root view is inflated
 * and the page loaded only once. Later onCreateView calls detach the cached view from its old
 * parent and return it, so the page is not reloaded. The refresh image reloads the original url,
 * and the close image hides the keyboard and finishes the hosting activity.
 */
package com.jalleto.customer.main;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalleto.customer.main.frame.ContentFragment;
import com.jalleto.customer.ui.CustomWebView;
import com.jalleto.customer.view.PullToRefreshView;

@SuppressLint("ValidFragment")
public class PreheatFragment extends ContentFragment implements CustomWebView.TitleOnListener, CustomWebView.HideCloseListener{
	protected PullToRefreshView mPullToRefreshView;

	private TextView tvTitle;
	private ImageView ivBack;
	private ImageView ivClose;
	private ImageView ivUpdate;
	
	private ImageView ivShare;
	
	private CustomWebView webview;
	
	private String url;

	private View view;
	
	/**
	 * Leaves url null. Only the String constructor sets it, and it is kept in a field, not in
	 * fragment arguments.
	 */
	public PreheatFragment(){}
	
	public PreheatFragment(String strUrl){
		this.url = strUrl;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view != null)
		{
			// A View can have only one parent, so the cached view is removed from the container it
			// was last attached to before it is returned again.
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		} else
		{
			view = View.inflate(getActivity(), R.layout.gs_promotion_view, null);
			
			// initView must run first, because initListener and loadUrl use the fields it assigns.
			initView();
			initListener();
			webview.loadUrl(url);
			webview.setOnWebtitle(this);
			webview.setHideClose(this);
			// 设置WebView属性
			MainApp.getAppInstance().setWebViewSetting(webview,false);
			ivUpdate.setVisibility(View.VISIBLE);
		}
		return view;
	}

	private void initView() {
		tvTitle = (TextView) view.findViewById(R.id.tv_title);
		ivBack = (ImageView) view.findViewById(R.id.btn_back);
		ivClose = (ImageView) view.findViewById(R.id.btn_close);
		ivShare = (ImageView) view.findViewById(R.id.btn_share);
		ivUpdate = (ImageView) view.findViewById(R.id.btn_update);
		webview = (CustomWebView) view.findViewById(R.id.gs_webview);
		//不显示返回按钮
		ivBack.setVisibility(View.GONE);
		//不显示分享按钮
		ivShare.setVisibility(View.GONE);
		
	}
	
	private void initListener(){
		ivUpdate.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				webview.loadUrl(url);
			}
		});
		ivBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				webview.loadUrl(url);
			}
		});
		//返回
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(webview.canGoBack()){
					webview.goBack();	
				}else{
					//关闭输入
					MainApp.getAppInstance().closeInput(getActivity());
					getActivity().finish();
				}
			}
		});
		//关闭
		ivClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//关闭输入
				MainApp.getAppInstance().closeInput(getActivity());
				getActivity().finish();
			}
		});
	}
	
	@Override
	public void setHideClose(boolean isHide) {
		// true shows the close button and false hides it.
		if (isHide) {
			ivClose.setVisibility(View.VISIBLE);
		} else {
			ivClose.setVisibility(View.GONE);
		}
	}

	@Override
	public void setWebViewTitle(String title) {
		// Shows the title that the web view reports for the current page.
		tvTitle.setText(title);
	}
}
