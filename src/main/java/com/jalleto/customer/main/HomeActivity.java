/*
 * Runs the main screen, built on MainActivity. Creation stores the display density in MainApp,
 * loads the login status and opens the shared preferences. It then starts the version check,
 * resets the order list for the stored user id, requests the single list and clears the other
 * activities from MainApp. The version response becomes a VersionInfo that is stored in MainApp
 * when its type is non-zero. That info can lead to an update dialog, depending on the saved
 * preferences and the version comparisons.
 */
package com.jalleto.customer.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;

import cn.jpush.android.api.JPushInterface;

import com.jalleto.customer.bean.VersionInfoResponce;
import com.jalleto.customer.data.VersionInfo;
import com.jalleto.customer.main.frame.MainActivity;
import com.jalleto.customer.net.FastJsonHttpResponseHandler;
import com.jalleto.customer.net.JsonRequest;
import com.jalleto.customer.tool.Util;
import com.jalleto.customer.util.VersionManage;

import org.apache.http.Header;

/**
 * 主页
 */
public class HomeActivity extends MainActivity {
	Context context;
	// 作用：记得用户登录的登录状态
	private SharedPreferences settings;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		MainApp.getAppInstance().density = dm.density;

		Util.getLoginStatus(context);

		// MODE_MULTI_PROCESS is used on SDK levels above 10, and MODE_PRIVATE otherwise.
		settings = context.getSharedPreferences(
				"com.jalleto.customer.main.user", Build.VERSION.SDK_INT > 10 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);

		getVersionInfo();

		String user_id = settings.getString("mkf_user_id", null);
		MainApp.getAppInstance().resetOrderList(user_id);
		MainApp.getAppInstance().getSingleList(0, null, null);
		MainApp.getAppInstance().clearAllActivity(this);
	}

	/**
	 * 检查Android的最新版本
	 */
	private void getVersionInfo() {
		JPushInterface.getRegistrationID(this);
		StringBuilder sb = new StringBuilder();
		sb.append(JsonRequest.HOST).append("m=Other").append("&a=version")
				.append("&app=").append("android").append("&version=")
				.append(MainApp.getVersion()).append("&user_id=")
				.append(MainApp.getAppInstance().getUser_id());

		String url = sb.toString();

		JsonRequest.get(this, url, new FastJsonHttpResponseHandler<VersionInfoResponce>(this, VersionInfoResponce.class){

			@Override
			public void onSuccess(int statusCode, Header[] headers, VersionInfoResponce response) {
				if (response != null && response.success()) {
					// Clearing first means that an early return below leaves no version info from
					// an earlier response.
					MainApp.getAppInstance().setVersionInfo(null);
					String now = response.getData().getNow();
					// The check stops when the server's version is empty or matches the installed
					// versionName, ignoring case.
					if (Util.isEmpty(now) || now.equalsIgnoreCase(((Util.getVersionName(context))))) {
						return;
					}

					String remark = "";
					String[] arr = response.getData().getRemark();
					// Remark lines are joined with "<p>" between them, so ["a","b","c"] gives
					// "a<p>b<p>c".
					for (int i = 0; i < arr.length; i++) {
						if (i == (arr.length - 1)) {
							remark += arr[i];
						} else {
							remark += (arr[i] + "<p>");
						}
					}
					String title = response.getData().getTitle();
					String addressUrl = response.getData().getAddress();
					int type =0;
					// type keeps 0 unless the server sends a non-zero value.
					if (response.getData().getType() != 0) {
						type = response.getData().getType();
					}
					VersionInfo vInfo=new VersionInfo();
					vInfo.setNow(now);
					vInfo.setType(type);
					vInfo.setTitle(title);
					vInfo.setRemark(remark);
					vInfo.setAddress(addressUrl);
					// A type of 0 stores nothing and never shows a dialog.
					if (type != 0) {
						MainApp.getAppInstance().setVersionInfo(vInfo);
					} else {
						return;
					}
					// The prompt is skipped when the saved isAttetion flag is 1 and
					// Util.compare_version(now, saved "version") returns false.
					if ((settings.getInt("isAttetion", 0) == 1)
							&& (!Util.compare_version(now,settings.getString("version", ""))))
						return;

					// Type 1 is only stored in MainApp and never shows a dialog here; other types
					// also stop when compare_version against MainApp.getVersion() returns false.
					if((!Util.compare_version(now, MainApp.getVersion())) || type == 1)
						return;
						 VersionManage vManage = new VersionManage(HomeActivity.this);
					     vManage.showDialogMethod(HomeActivity.this, vInfo);
				}
			}
		});
	}
}
