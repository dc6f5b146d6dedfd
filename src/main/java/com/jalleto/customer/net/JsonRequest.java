/*
 * Sends signed GET and POST requests through one shared AsyncHttpClient, and loads image bytes
 * with a cache in front. Each request URL gets the common parameters from APIManager appended,
 * then a sign value, before it goes to the client that getInstance creates lazily. The client's
 * mode flag comes from MainApp.INNER_STATE at the moment the client is built.
 */
package com.jalleto.customer.net;

import android.content.Context;

import com.jalleto.customer.main.MainApp;
import com.jalleto.customer.pay.Keys;
import com.jalleto.customer.tool.MD5;
import com.jalleto.customer.tool.Util;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.tools.RequestManager;

import org.apache.http.Header;

public class JsonRequest {

	private static AsyncHttpClient client;
	public static String HOST = APIManager.HOST+ "/api.php?";
	/**
	 * This mode flag is passed to the AsyncHttpClient constructor. It keeps its value between
	 * builds, so an INNER_STATE other than 0, 1 or 2 reuses the last value.
	 */
	private static int PRODUCEORTEST = 0;
	public JsonRequest(Context mContext) {
		
	}

	/**
	 * 获取AsyncHttpClient实例
	 * 
	 * @return 返回实例
	 */
	public static AsyncHttpClient getClient(Context mContext) {
		if(MainApp.INNER_STATE == 0 || MainApp.INNER_STATE == 2){
			PRODUCEORTEST = 0;
		} else{
			if(MainApp.INNER_STATE == 1){
				PRODUCEORTEST = 1;
			}
		}
		// Each call builds a new client and assigns it to the shared field, with an 8000 ms
		// timeout and at most 5 connections.
		client = new AsyncHttpClient(mContext,PRODUCEORTEST,Keys.MKF_CA_CODE,true,80,443);
		client.setTimeout(8000);
		client.setMaxConnections(5);
		return client;
	}

	public static AsyncHttpClient getInstance(Context context) {

		if (client == null) {
			// The second null test stops two threads that both saw null from each building a
			// client.
			synchronized (RequestManager.class) {
				if (client == null) {
					client = getClient(context);
				}
			}
		}

		return client;
	}

	/**
	 * 调用基类中get()方法作为网络请求的开始
	 * 
	 * @param url
	 *            请求连地址
	 
	 * @param arh
	 *            该类实现AsyncHttpResponseHandler可监听网络请求
	 */
	public static void get(Context context, String url,
			AsyncHttpResponseHandler arh) {

		get(context, url, null, arh);
	}

	/**
	 * 调用基类中get()方法作为网络请求的开始
	 * @param url
	 *            请求连地址
	 * @param params
	 *            请求参数类实例
	 * @param arh
	 *            该类实现AsyncHttpResponseHandler可监听网络请求
	 */
	public static void get(Context context, String url, RequestParams params,
			AsyncHttpResponseHandler arh) {
		// If a step throws, url keeps whatever it had reached, with or without the appended
		// parameters but with no sign, and the request is still sent.
		try{
			url = url + APIManager.parmsAddString(context);
			String temp = Keys.MKF_SECRET_CODE;
			// The sign is MD5.Md5 of the secret key joined to MD5.Md5 of Util.getSignData(url). It
			// must therefore follow parmsAddString so that the appended parameters are covered.
			String sign = MD5.Md5(temp+MD5.Md5(Util.getSignData(url)));
			StringBuffer sb = new StringBuffer();
			sb.append(url).append("&sign="+sign);
			url = sb.toString();
			MainApp.d("url ", url);
		}catch(Exception e){
			
		}
		getInstance(context).get(context, url, params, arh);
	}

	public static void post(Context context, String url,
			AsyncHttpResponseHandler arh) {

		post(context, url, null, arh);
	}

	/**
	 * 调用基类中post()方法作为网络请求的开始
	 * @param url
	 *            请求连地址
	 * @param params
	 *            请求参数类实例
	 * @param arh
	 *            该类实现AsyncHttpResponseHandler可监听网络请求
	 */
	public static void post(Context context, String url, RequestParams params,
			AsyncHttpResponseHandler arh) {
		// This uses the same signing as get. Only the URL is signed, not the params sent in the
		// body.
		try{
			url = url + APIManager.parmsAddString(context);
			String temp = Keys.MKF_SECRET_CODE;
			String sign = MD5.Md5(temp+MD5.Md5(Util.getSignData(url)));
			StringBuffer sb = new StringBuffer();
			sb.append(url).append("&sign="+sign);
			url = sb.toString();
		}catch(Exception e){
			
		}
		getInstance(context).post(context, url, params, arh);
	}

	/**
	 * 取消网络请求
	 */
	public static void cancelRequest(Context context) {
		// The true flag asks the library to interrupt requests for this context that are already
		// running.
		getInstance(context).cancelRequests(context, true);
	}

	/**
	 * 加载图片，采用了缓存
	 *
	 * @param url
	 *            请求连地址
	 * @param impl
	 *            获取图片业务接口
	 */

	public static void loadImageByte(final Context context, final String url,
                                     final APIManager.OnLoadBytes impl) {

		// The cache is keyed by the raw URL. On a hit, impl gets the bytes at once and no request
		// is made.
		byte[] by = MainApp.getAppInstance().mCache.getAsBinary(url);
		if (by == null) {
			// On a miss, the URL is fetched directly without the parameters or sign that get adds,
			// and impl is called only on success.
			getInstance(context).get(context, url,
					new BinaryHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode, Header[] headers,
								byte[] binaryData) {
								impl.onLoadBytesOk(binaryData);
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, byte[] responseBody,
									Throwable error) {


					}
				});
		} else {
			impl.onLoadBytesOk(by);
		}

	}


}
