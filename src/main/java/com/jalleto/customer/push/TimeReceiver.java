/*
 * Refreshes the stored server time on each broadcast. onReceive calls goAsync and moves the
 * network call to a new thread. getServerTime fetches APIManager.TIMEURL and returns the body only
 * for HTTP 200 with an all-digit trimmed body, and the thread stores a non-null result with
 * SharedSetting.setT before finishing the pending result.
 */
package com.jalleto.customer.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.jalleto.customer.net.APIManager;
import com.jalleto.customer.util.SharedSetting;
import com.jalleto.customer.util.StringUtils;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * TimeServer 定时广播：取服务器时间（秒，纯文本）保存为请求参数 timestamp
 */
public class TimeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The application context outlives this receiver call, so the background thread can still
		// use it after onReceive returns.
		final Context appContext = context.getApplicationContext();
		// goAsync keeps the broadcast alive after onReceive returns; the finally block must call
		// finish even when the fetch fails or throws.
		final PendingResult result = goAsync();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String t = getServerTime();
					if (t != null)
						SharedSetting.setT(appContext, t);
				} finally {
					if (result != null)
						result.finish();
				}
			}
		}).start();
	}

	static String getServerTime() {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(APIManager.TIMEURL).openConnection();
			// Each limit is 8000 ms, so a dead server costs at most about 8 s to connect plus 8 s
			// per read stall.
			conn.setConnectTimeout(8000);
			conn.setReadTimeout(8000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			String body = StringUtils.stream2String(conn.getInputStream());
			if (body == null)
				return null;
			// Trimming first lets a trailing newline pass: " 12345\n" becomes "12345", while "-5"
			// or "1.5" still fail the digit check.
			body = body.trim();
			// 只接受整数秒
			return body.matches("\\d+") ? body : null;
		} catch (Exception e) {
			Log.d("TimeReceiver", "get time failed: " + e.getMessage());
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
