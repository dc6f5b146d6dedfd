/*
 * Sends the same brand-list GET request three ways against JsonRequest.HOST, with m=Goods,
 * a=brand, special_id=3718 and nowpage=1. getTest builds the query into the URL string, getTest2
 * passes it as RequestParams, and getTest3 shows a CustomDialog instead of a loading view. Each
 * call hands a FastJsonHttpResponseHandler that parses the body into a BrandResponce, and the
 * overridden onSuccess logs it when it is not null.
 */
package com.jalleto.test;

import android.test.AndroidTestCase;
import android.util.Log;
import android.view.View;

import com.jalleto.customer.bean.BrandResponce;
import com.jalleto.customer.main.R;
import com.jalleto.customer.net.FastJsonHttpResponseHandler;
import com.jalleto.customer.net.JsonRequest;
import com.jalleto.customer.ui.CustomDialog;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

public class HttpTest extends AndroidTestCase {
	public void getTest() {
		View loadingView = new View(getContext()).findViewById(R.id.layoutLoading);
		StringBuffer sb = new StringBuffer();
		// The parameters are appended straight after HOST with no separator of their own, so HOST
		// must already end where a query string can begin.
		sb.append(JsonRequest.HOST).append("m=Goods").append("&a=brand")
				.append("&special_id=3718").append("&nowpage=1");
		String url = sb.toString();
		JsonRequest.get(getContext(), url, new FastJsonHttpResponseHandler<BrandResponce>(
				getContext(), BrandResponce.class, loadingView) {

			@Override
			public void onFailureClick() {
				Log.e("", "在这里处理访问错误的click事件");
				// Retrying calls getTest again, which rebuilds the URL and creates a new handler,
				// so each click on the failure view sends one fresh request.
				getTest();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, BrandResponce response) {
				if (response != null) {
					// Only this variant calls success() on the response before logging it.
					response.success();
					Log.e("", "成功--" + response.toString());
				}
			}
		});
	}

	public void getTest2() {
		View loadingView = new View(getContext()).findViewById(R.id.layoutLoading);
		// The bare HOST is used here because the RequestParams below carry the query.
		String url = JsonRequest.HOST;
		RequestParams params = new RequestParams();
		params.add("m", "Goods");
		params.add("a", "brand");
		params.add("special_id", "3718");
		params.add("nowpage", "1");
		JsonRequest.get(getContext(), url, params, new FastJsonHttpResponseHandler<BrandResponce>(
				getContext(), BrandResponce.class, loadingView) {

			@Override
			public void onSuccess(int statusCode, Header[] headers, BrandResponce response) {
				if (response != null) {
					Log.e("", "成功--" + response.toString());
				}
			}
		});
	}

	public void getTest3() {
		CustomDialog progressDialog = CustomDialog.createDialog(getContext());
		progressDialog.setMessage("正在玩命加载中。。。");
		progressDialog.setCancelable(false);// 按返回键不取消dialog
		StringBuffer sb = new StringBuffer();
		sb.append(JsonRequest.HOST).append("m=Goods").append("&a=brand")
				.append("&special_id=3718").append("&nowpage=1");
		String url = sb.toString();
		JsonRequest.get(getContext(), url, new FastJsonHttpResponseHandler<BrandResponce>(
				getContext(), BrandResponce.class, progressDialog) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, BrandResponce response) {
				if (response != null) {
					Log.e("", "成功--" + response.toString());
				}
			}
		});
	}
}
