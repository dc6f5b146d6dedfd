/*
 * Builds the account screen of a shopping client and keeps it in step with login state and server
 * data. On each resume it re-reads the login flag to switch between the logged-in and logged-out
 * layouts, may request a daily coin reward, and then fetches the centre counts (unpaid, awaiting
 * goods, liked, coin account) from the server. Entries that need an account send a logged-out user
 * to LoginActivity with a request code, and onActivityResult opens the intended screen once login
 * returns RESULT_OK. Version and cache dialogs are built by showDialogMethod and share the
 * "isAttetion" preference with init and the version cell. A package-size lookup runs through
 * reflection and an observer, and passes its result through mHandler before the cache dialog is
 * shown.
 */
package com.jalleto.customer.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;

import com.jalleto.customer.bean.CenterResponce;
import com.jalleto.customer.bean.CenterResponce.CenterData;
import com.jalleto.customer.bean.GetCoinResponce;
import com.jalleto.customer.data.VersionInfo;
import com.jalleto.customer.net.APIManager;
import com.jalleto.customer.net.FastJsonHttpResponseHandler;
import com.jalleto.customer.net.JSONObjectHandler;
import com.jalleto.customer.net.JsonRequest;
import com.jalleto.customer.tool.DataCleanManager;
import com.jalleto.customer.tool.Util;
import com.jalleto.customer.ui.CustomDialog;
import com.jalleto.customer.util.SharedSetting;
import com.jalleto.customer.util.VersionManage;
import com.jalleto.customer.view.PullToRefreshView;
import com.jalleto.customer.view.PullToRefreshView.OnHeaderRefreshListener;

import java.lang.reflect.Method;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity implements
		OnHeaderRefreshListener, OnClickListener {
	ImageView user_head;
	Button btn_login;
	Button btn_reg;
	/**
	 * Opens the same preferences file as settings, so both see the same "isAttetion" and user
	 * values.
	 */
	private SharedPreferences settingsUser;
	/**
	 * Cached login flag, refreshed in init and resetInfo; onClick reads it to decide whether a
	 * protected entry goes to LoginActivity first.
	 */
	private boolean islogin;
	Context context;// 上下文
	/**
	 * Text for the VERSION_UPDATE dialog branch; getVersionInfo declares its own local remark and
	 * title and does not write these fields.
	 */
	private String remark = "";
	private String title;
	private SharedPreferences settings;
	/**
	 * Bundle key under which PkgSizeObserver hands PackageStats to mHandler.
	 */
	private static final String ATTR_PACKAGE_STATS = "PackageStats";
	private static final int VERSION_UPDATE = 0;
	private static final int VERSION_UPDATE_FORCED = 1;
	private static final int VERSION_UPDATE_NOW = 2;
	/**
	 * Dialog types for showDialogMethod; any value other than 0, 1 or 2 takes the cache-clearing
	 * branch.
	 */
	private static final int CACH_CLEAR = 3;
	/**
	 * Request codes passed to LoginActivity; onActivityResult maps each one back to the screen the
	 * user first tapped.
	 */
	private static final int REL_NOPAY = 101, REL_WAITGOOD = 102, REL_BAG = 103,
			REL_LIKE = 104;
	private static final int CELL_MYORDER = 105;
	private static final int CELL_USERADDRS = 106;
	private static final int CELL_MYSHOWORDER = 107;
	// ── 顶部下拉刷新区 ──────────────────────────────
	PullToRefreshView mPullToRefreshView;
	int headOrFoot;
	/**
	 * Mirrors the checkbox drawable and the "isAttetion" preference while a dialog is open.
	 */
	private boolean ischeck;
	TextView checkBox;
	/**
	 * Set to Build.VERSION.SDK_INT in init; only above 10 does the cache dialog show a measured
	 * size.
	 */
	int sys_version;
	/**
	 * Formatted cache size, filled in by mHandler just before the cache dialog is built.
	 */
	String infoString = "";
	String now = "";
	private String addressUrl;
	/**
	 * conn is the contact panel and connBg its backdrop; the visibility of conn decides what the
	 * back key does.
	 */
	View conn, connBg;
	/**
	 * Coin account from the centre response; when it is empty, txt_time is hidden.
	 */
	private String coinCount;
	JSONObject forced = null;
	JSONObject silent = null;
	JSONObject prompt = null;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		@SuppressLint("NewApi")
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:// 缓存计算出来后的message处理
				PackageStats newPs = (PackageStats) msg.getData().getParcelable(
						ATTR_PACKAGE_STATS);
				// Without stats, or on SDK 10 or lower, infoString keeps its earlier value
				// (initially ""), yet the dialog is still shown; on older SDKs it shows a fixed
				// message instead.
				if (newPs != null && sys_version > 10) {
					// For example, 1572864 bytes becomes "1.50MB".
					infoString=formatFileSize(newPs.externalCacheSize);
				}showDialogMethod(CACH_CLEAR);
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userinfo_view);
		// Must be set first, because the preference lookups here and in init go through context.
		context = this;
		settings = context.getSharedPreferences("com.jalleto.customer.main.user",
				Build.VERSION.SDK_INT > 10 ? Context.MODE_MULTI_PROCESS : 0);
		init();
		initOnKey();
	}

	// ── 下拉刷新回调 ────────────────────────────────
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		headOrFoot = 1;
		// A pull-down refresh re-requests the same centre counts that onResume loads.
		getCenterInfo();
	}

	private void init() {
		sys_version = Build.VERSION.SDK_INT;
		islogin = Util.getLoginStatus(this);
		user_head = (ImageView) findViewById(R.id.user_head);
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_reg = (Button) findViewById(R.id.btn_reg);
		btn_login.setOnClickListener(this);
		btn_reg.setOnClickListener(this);
		settingsUser = context.getSharedPreferences("com.jalleto.customer.main.user",
				Build.VERSION.SDK_INT > 10 ? Context.MODE_MULTI_PROCESS : 0);
		// Holds 1 after the user ticks the checkbox in a version dialog.
		int startAppFlag = settingsUser.getInt("isAttetion", 0);

		// This is the same condition under which a tap on the version cell shows the "already
		// latest" dialog: the text label shows in that case, and the icon shows otherwise.
		if (MainApp.getAppInstance().getVersionInfo() == null
				&& startAppFlag != 1)
			findViewById(R.id.txt_version).setVisibility(View.VISIBLE);
		else
			findViewById(R.id.iv_version).setVisibility(View.VISIBLE);

		// Paired with ShareSDK.stopSDK in onDestroy.
		ShareSDK.initSDK(context);
	}

	/**
	 * 显示提示对话框：版本更新、强制更新、已是最新版本或缓存清理
	 * 
	 * @param type
	 *            对话框类型
	 * 
	 */
	private void showDialogMethod(final int type) {
		// A new dialog is built on every call, and the checkBox field is reassigned, so it always
		// refers to the newest dialog's box.
		final CustomDialog dialog = new CustomDialog(this, R.style.dialog);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View infoView = inflater.inflate(R.layout.update_dialog_view, null);
		LinearLayout layout_del = (LinearLayout) infoView
				.findViewById(R.id.layout_del);
		TextView txtcontent = (TextView) infoView
				.findViewById(R.id.txt_content);
		TextView txtVer = (TextView) infoView.findViewById(R.id.txtversion);
		TextView btnUpdate = (TextView) infoView.findViewById(R.id.btn_update);
		TextView btnCancel = (TextView) infoView.findViewById(R.id.btn_cancel);
		View line_middle = infoView.findViewById(R.id.line_middle);
		// 获得勾选框
		checkBox = (TextView) infoView.findViewById(R.id.textview_check);
		// The initial tick state comes from the stored preference, so the dialog reopens showing
		// the last choice.
		if (settings.getInt("isAttetion", 0) == 1) {
			Drawable drawable = getResources().getDrawable(
					R.drawable.login_checkbox_press);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			checkBox.setCompoundDrawables(drawable, null, null, null);
			ischeck = true;
		} else {
			Drawable drawable = getResources().getDrawable(
					R.drawable.login_checkbox);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			checkBox.setCompoundDrawables(drawable, null, null, null);
			ischeck = false;
		}
		LinearLayout layout_update = (LinearLayout) infoView
				.findViewById(R.id.layout_update);
		// VERSION_UPDATE shows the title and notes. FORCED cannot be cancelled, hides the checkbox
		// and relabels cancel to exit. NOW hides the update area and shows the up-to-date string.
		// Every other type clears the cache.
		if (type == VERSION_UPDATE) {
			txtVer.setText(title);
			txtcontent.setText(Html.fromHtml(remark));
		} else if (type == VERSION_UPDATE_FORCED) {
			// Blocks cancelling by outside touch and by back; the key listener below also consumes
			// the back press.
			dialog.setCancelable(false);
			checkBox.setVisibility(View.GONE);
			btnCancel.setText("退出应用");
			txtcontent.setText(Html.fromHtml(remark));
		} else if (type == VERSION_UPDATE_NOW) {
			txtVer.setText("消息提醒");
			layout_del.setVisibility(View.GONE);
			btnCancel.setVisibility(View.VISIBLE);
			layout_update.setVisibility(View.GONE);
			line_middle.setVisibility(View.GONE);
			txtcontent.setText(getString(R.string.now_version));
		} else {
			txtVer.setText("缓存清理");
			layout_del.setVisibility(View.GONE);
			btnCancel.setVisibility(View.VISIBLE);
			if (sys_version > 10) {
				txtcontent.setText("本地缓存数据为" + infoString);
			} else {
				txtcontent.setText("清理本地图片缓存");
			}
			btnUpdate.setText("立即清理");
		}

		// Each tap flips ischeck and commits 1 or 0 to "isAttetion" at once, which changes what
		// init and the version cell decide later.
		checkBox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, 0);
				v.playSoundEffect(AudioManager.FX_KEY_CLICK);
				Editor editor = settings.edit();
				if (!ischeck) {
					Drawable drawable = getResources().getDrawable(
							R.drawable.login_checkbox_press);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					checkBox.setCompoundDrawables(drawable, null, null, null);
					ischeck = true;
					editor.putInt("isAttetion", 1);
					editor.commit();
				} else {
					Drawable drawable = getResources().getDrawable(
							R.drawable.login_checkbox);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					checkBox.setCompoundDrawables(drawable, null, null, null);
					ischeck = false;
					editor.putInt("isAttetion", 0);
					editor.commit();
				}
				if (type == VERSION_UPDATE_FORCED) {

				}
			}
		});
		dialog.setContentView(infoView);
		dialog.show();
		dialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {

			}
		});
		// Returning true consumes the key, which happens only for the first back press (repeat
		// count 0) on a forced-update dialog; other dialogs handle back as usual.
		dialog.setOnKeyListener(new android.content.DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				return keyCode == KeyEvent.KEYCODE_BACK
						&& event.getRepeatCount() == 0
						&& type == VERSION_UPDATE_FORCED;
			}
		});
		// 两个按钮事件
		btnUpdate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before either action, so it closes even when opening the
				// link leaves this screen.
				dialog.dismiss();
				if (type == CACH_CLEAR) {
					DataCleanManager.cleanExternalCache(context);
					Toast.makeText(context, "清理完成", Toast.LENGTH_SHORT).show();
				} else {
					// Every non-cache type opens addressUrl with ACTION_VIEW.
					Uri uri = Uri.parse(addressUrl);
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
				}
			}
		});
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// On a forced update, cancel also finishes this activity; other types only
				// dismiss.
				if (type == VERSION_UPDATE_FORCED) {
					dialog.dismiss();
					finish();
				} else {
					dialog.dismiss();
				}
			}
		});
	}

	void initOnKey() {
		// Every listed view routes to this activity's onClick, which switches on the view id.
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_logout).setOnClickListener(this);
		findViewById(R.id.cell_myorder).setOnClickListener(this);
		findViewById(R.id.rel_nopay).setOnClickListener(this);
		findViewById(R.id.rel_waitgood).setOnClickListener(this);
		findViewById(R.id.modiinfo).setOnClickListener(this);
		findViewById(R.id.rel_like).setOnClickListener(this);
		findViewById(R.id.cell_myshoworder).setOnClickListener(this);
		findViewById(R.id.cell_mycoin).setOnClickListener(this);
		findViewById(R.id.cell_useraddrs).setOnClickListener(this);
		findViewById(R.id.cell_version).setOnClickListener(this);
		findViewById(R.id.cell_cache).setOnClickListener(this);
		findViewById(R.id.cell_appsuggest).setOnClickListener(this);
		findViewById(R.id.cell_aboutus).setOnClickListener(this);
		conn = findViewById(R.id.layout_contact);
		connBg = findViewById(R.id.layout_bg);
		findViewById(R.id.cell_conn).setOnClickListener(this);
		connBg.setOnClickListener(this);
		findViewById(R.id.tv_cancel).setOnClickListener(this);
		findViewById(R.id.tv_phone).setOnClickListener(this);
		findViewById(R.id.tv_mail).setOnClickListener(this);
	}

	/**
	 * Reverses the cell_conn branch of onClick. Setting conn to INVISIBLE right away means
	 * onKeyDown no longer treats the panel as open.
	 */
	private void closeConnBg() {
		conn.clearAnimation();
		conn.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.bot_conn_close));
		conn.setVisibility(View.INVISIBLE);
		connBg.clearAnimation();
		connBg.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.bot_cnbg_close));
		connBg.setVisibility(View.INVISIBLE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When the contact panel is open, back closes it and returns true so the activity stays;
		// any other key, or back with the panel closed, goes to the default handling.
		boolean dispatch = true;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& conn.getVisibility() == View.VISIBLE) {
			closeConnBg();
			dispatch = true;
		} else {
			dispatch = super.onKeyDown(keyCode, event);
		}
		return dispatch;
	}

	private void loginout() {
		// Clears the login through Util, then closes this screen.
		Util.loginout(context);
		finish();
	}

	void getCenterInfo() {
		StringBuffer sb = new StringBuffer();
		// Builds the URL by appending the query to JsonRequest.HOST. Only a non-null response with
		// result "1" updates the views.
		sb.append(JsonRequest.HOST).append("m=Users&a=center");
		String url = sb.toString();
		JsonRequest.get(this, url,
				new FastJsonHttpResponseHandler<CenterResponce>(this,
						CenterResponce.class) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							CenterResponce response) {
						if (response != null
								&& response.getResult().equals("1")) {

							CenterData centerData = response.getData();
							boolean hasNoPay = false;
							// The count arrives as a string: "2" sets hasNoPay true, "0" sets it
							// false.
							if (Integer.parseInt(centerData.getNopayCount()) > 0) {
								hasNoPay = true;
							} else {
								hasNoPay = false;
							}
							// Listeners are notified only when the app-wide flag actually changes,
							// so repeated refreshes with the same state trigger nothing.
							if (hasNoPay != MainApp.getAppInstance().hasNoPay) {
								MainApp.getAppInstance().hasNoPay = hasNoPay;
								MainApp.getAppInstance()
										.triggerOnOrderListSizeChangeListener();
							}

							((TextView) findViewById(R.id.textView2))
									.setText(centerData.getNopayCount());
							((TextView) findViewById(R.id.textView3))
									.setText(centerData.getWaitgoodsCount());
							((TextView) findViewById(R.id.textView5))
									.setText(centerData.getLikeCount());
							coinCount = centerData.getAccount();

							// The coin layout is made visible on every successful response; only
							// the text inside it depends on coinCount.
							findViewById(R.id.layout_coin).setVisibility(
									View.VISIBLE);
							((TextView) findViewById(R.id.txt_time))
									.setVisibility(Util.isEmpty(coinCount) ? View.GONE
											: View.VISIBLE);
							((TextView) findViewById(R.id.txt_time))
									.setText(coinCount);
						}
					}
				});
	};

	@Override
	protected void onResume() {
		super.onResume();
		// getCoin runs only when logged in and the two stored strings differ. After a result of 1,
		// getCoin stores "date/user_id" through setNowDay.
		if (Util.getLoginStatus(context)) {
			if (!SharedSetting.getNowDayAndUserid(this).equals(
					SharedSetting.getNowDay(context))) {
				getCoin(context);
			}
		}
		// The layout is reset before the centre request, so login-dependent views switch at once.
		// getCoin also calls getCenterInfo on success, so the centre may be fetched twice.
		resetInfo();
		getCenterInfo();
	}

	private void resetInfo() {
		islogin = Util.getLoginStatus(this);
		if (islogin) {
			user_head.setImageResource(R.drawable.profile_user);
			findViewById(R.id.layout_logout).setVisibility(View.VISIBLE);
			findViewById(R.id.top_view).setVisibility(View.GONE);
			findViewById(R.id.image_line).setVisibility(View.GONE);
			// The floating animation started in the logged-out branch is cleared before the view
			// is hidden.
			findViewById(R.id.image_every).clearAnimation();
			findViewById(R.id.image_every).setVisibility(View.GONE);
			findViewById(R.id.textView1).setVisibility(View.VISIBLE);
			btn_login.setVisibility(View.GONE);
			btn_reg.setVisibility(View.GONE);
		} else {
			findViewById(R.id.layout_logout).setVisibility(View.GONE);
			findViewById(R.id.top_view).setVisibility(View.VISIBLE);
			// Background alpha runs from 0 to 255, so 79 is about 31% opacity.
			findViewById(R.id.top_view).getBackground().setAlpha(79);
			findViewById(R.id.image_line).setVisibility(View.VISIBLE);
			findViewById(R.id.image_every).setVisibility(View.VISIBLE);
			// Moves the view between y -10 and y -20 over 500 ms, reversing forever, which makes
			// it bob up and down.
			TranslateAnimation alphaAnimation2 = new TranslateAnimation(0, 0,
					-10, -20);
			alphaAnimation2.setDuration(500);
			alphaAnimation2.setRepeatCount(Animation.INFINITE);
			alphaAnimation2.setRepeatMode(Animation.REVERSE);
			findViewById(R.id.image_every).setAnimation(alphaAnimation2);
			alphaAnimation2.start();
			findViewById(R.id.textView1).setVisibility(View.GONE);
			btn_login.setVisibility(View.VISIBLE);
			btn_reg.setVisibility(View.VISIBLE);
		}
		String user_name = "";
		if (!Util.isEmpty(settings.getString("user_name", ""))) {
			// The name is masked as the first 4 characters, "***", then characters 7 to 10. For
			// example, "13812345678" is shown as "1381***5678". A name shorter than 11 characters
			// is shown as it is.
			String storedName = settings.getString("user_name", "");
			user_name = storedName.length() >= 11 ? storedName.substring(0, 4) + "***" + storedName.substring(7, 11) : storedName;
			findViewById(R.id.modiinfo).setVisibility(View.VISIBLE);
		} else {
			// Without a stored user_name, the nick name is shown, the edit entry is hidden and
			// textView5 is disabled.
			user_name = settings.getString("nick_name", "");
			findViewById(R.id.modiinfo).setVisibility(View.GONE);
			TextView txtview = ((TextView) findViewById(R.id.textView5));
			txtview.setEnabled(false);
		}
		TextView txct = (TextView) findViewById(R.id.textView1);
		txct.setText(user_name);
		// The coin popup is shown while the "IsLoad" preference is false and the user is logged
		// in.
		if (!settings.getBoolean("IsLoad", false)
				&& Util.getLoginStatus(context))
			Util.showDialogMethod(this, null, MainApp.getAppInstance().getCoinpopUrl());
	}

	void getCoin(Context context) {
		StringBuffer sb = new StringBuffer();
		// Builds the coin request by appending the query to JsonRequest.HOST; nothing is stored
		// unless the response is non-null.
		sb.append(JsonRequest.HOST).append("m=coin&a=getCoin");
		String url = sb.toString();
		JsonRequest.get(this, url,
				new FastJsonHttpResponseHandler<GetCoinResponce>(this,
						GetCoinResponce.class) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							GetCoinResponce response) {
						// A local that hides the settings field; it opens the same file with
						// MODE_PRIVATE.
						SharedPreferences settings = context
								.getSharedPreferences("com.jalleto.customer.main.user",
										MODE_PRIVATE);
						if (response != null) {
							// Result 1 means a reward was granted, and result 0 means none; other
							// values store nothing in either branch.
							int result = Integer.parseInt(response.getResult());
							if (result == 1) {
								String coin = response.getCoin();
								if (!Util.isEmpty(coin)) {
									// The reward is stored with a leading "+", so a coin value of
									// "5" is saved as "+5".
									SharedSetting.setCoinNum(context, "+"
											+ coin);
								}
								// With user_id "42", the stored value is the server date followed
								// by "/42".
								String nowDay = response.getGetDate() + "/"
										+ settings.getString("user_id", "");
								SharedSetting.setNowDay(context, nowDay);
								SharedSetting.setCoinStatus(context, result);
							} else if (result == 0) {

								String nowDay = SharedSetting
										.getNowDay(context);
								// For result 0, the day string is written only if none is stored
								// yet, so an existing value is kept.
								if (Util.isEmpty(nowDay)) {
									nowDay = response.getGetDate() + "/"
											+ settings.getString("user_id", "");
									SharedSetting.setNowDay(context, nowDay);
								}
								SharedSetting.setCoinStatus(context, result);
							}
							// If the two stored strings still differ after the update, the status
							// is written again with the same result.
							if (!SharedSetting.getNowDayAndUserid(context).equals(
									SharedSetting.getNowDay(context))) {
								SharedSetting.setCoinStatus(context, result);
							}
							// Re-fetches the centre so the account shown includes any new reward.
							getCenterInfo();
						}
					}
				});
	};

	/**
	 * Calls the hidden PackageManager.getPackageSizeInfo(String, IPackageStatsObserver) through
	 * reflection. If the lookup or the call fails, the exception is swallowed and no cache dialog
	 * appears.
	 */
	public void getpkginfo(String pkg) {
		PackageManager pm = getPackageManager();
		try {
			// 通过反射机制获得该隐藏函数
			Method getPackageSizeInfo = pm.getClass().getMethod(
					"getPackageSizeInfo", String.class,
					IPackageStatsObserver.class);
			// 调用该函数，并且给其分配参数 ，待调用流程完成后会回调IPackageStatsObserver接口
			getPackageSizeInfo.invoke(pm, pkg, new PkgSizeObserver());
		} catch (Exception ex) {
		}
	}

	/**
	 * Passes the stats on whether or not succeeded is true; mHandler checks only for null.
	 */
	class PkgSizeObserver extends IPackageStatsObserver.Stub {
		/*****
		 * 回调函数， 当调用拿回流程完成后，会将数值传递给pStats，
		 * 
		 * @param pStats
		 * @param succeeded
		 *            代表调用结果 如果succeeded为真，则数值有效
		 */
		@Override
		public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
			// Message code 1 matches the single case in mHandler.
			Message msg = mHandler.obtainMessage(1);
			Bundle data = new Bundle();
			data.putParcelable(ATTR_PACKAGE_STATS, pStats);
			msg.setData(data);
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * 讲一个long类型的 file-size值格式化位字符串
	 * 
	 * @param size
	 *            文件字节数
	 * @return 返回的格式化后的字符串
	 */
	public static String formatFileSize(long size) {
		// Picks the largest unit the size reaches, divides as a float, and appends "000" so at
		// least two decimals exist. It then cuts at the dot index plus 3, which truncates to two
		// decimals. For example, 1536 gives 1.5, then "1.5000", and the dot is at 1, so the result
		// is "1.50KB". Sizes below 1024, including negatives, give plain bytes such as "512B".
		String result = null;
		int sub_string = 0;
		if (size >= 1073741824) {
			sub_string = String.valueOf((float) size / 1073741824).indexOf(".");
			result = ((float) size / 1073741824 + "000").substring(0,
					sub_string + 3) + "GB";
		} else if (size >= 1048576) {
			sub_string = String.valueOf((float) size / 1048576).indexOf(".");
			result = ((float) size / 1048576 + "000").substring(0,
					sub_string + 3) + "MB";
		} else if (size >= 1024) {
			sub_string = String.valueOf((float) size / 1024).indexOf(".");
			result = ((float) size / 1024 + "000").substring(0, sub_string + 3)
					+ "KB";
		} else if (size < 1024) {
			result = Long.toString(size) + "B";
		}
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful login replays the destination; each case repeats the logged-in branch
		// of onClick. The code 2000 result from the order screen matches no case, and super runs
		// in every case.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REL_NOPAY:
				Intent it_pay = new Intent(this, UserNoPayActivity.class);
				it_pay.putExtra("UserOrderActivity_state", 1);
				startActivity(it_pay);
				break;
			case REL_WAITGOOD:
				Intent it_good = new Intent(this, UserOrderActivity.class);
				it_good.putExtra("UserOrderActivity_state", 2);
				startActivity(it_good);
				break;
			case REL_LIKE:
				Intent it_like = new Intent(this, FavActivity.class);
				startActivity(it_like);
				break;
			case CELL_MYORDER:
				Intent it_order = new Intent(this, UserOrderActivity.class);
				startActivityForResult(it_order, 2000);
				break;
			case CELL_USERADDRS:
				Intent it_addrs = new Intent(this, UserAddrsActivity.class);
				startActivity(it_addrs);
				break;
			case CELL_MYSHOWORDER:
				Intent it_showorder = new Intent(this, MySingleActivity.class);
				startActivity(it_showorder);
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// Stops the SDK started in init before the activity is torn down.
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_login:
			Intent itLogin = new Intent(context, LoginActivity.class);
			// The "type" extra selects the login form with 1 and registration with 0.
			itLogin.putExtra("type", 1);
			startActivity(itLogin);
			break;
		case R.id.btn_reg:
			Intent itReg = new Intent(context, LoginActivity.class);
			itReg.putExtra("type", 0);
			startActivity(itReg);
			break;
		case R.id.rel_nopay:
			// The protected entries use this pattern: when logged out, open login for a result
			// with the entry's request code; when logged in, go straight to the target.
			if (!islogin) {
				Intent it = new Intent(this, LoginActivity.class);
				it.putExtra("type", 1);
				startActivityForResult(it, REL_NOPAY);
			} else {
				Intent it_pay = new Intent(this, UserNoPayActivity.class);
				it_pay.putExtra("UserOrderActivity_state", 1);
				startActivity(it_pay);
			}
			break;
		case R.id.rel_waitgood:
			if (!islogin) {
				Intent it = new Intent(this, LoginActivity.class);
				it.putExtra("type", 1);
				startActivityForResult(it, REL_WAITGOOD);
			} else {
				Intent it_good = new Intent(this, UserOrderActivity.class);
				it_good.putExtra("UserOrderActivity_state", 2);
				startActivity(it_good);
			}
			break;
		case R.id.rel_like:
			if (!islogin) {
				Intent it = new Intent(this, LoginActivity.class);
				it.putExtra("type", 1);
				startActivityForResult(it, REL_LIKE);
			} else {
				Intent it_like = new Intent(this, FavActivity.class);
				startActivity(it_like);
			}
			break;
		case R.id.cell_myorder:
			if (!islogin) {
				Intent it = new Intent(this, LoginActivity.class);
				it.putExtra("type", 1);
				startActivityForResult(it, CELL_MYORDER);
			} else {
				Intent it_order = new Intent(this, UserOrderActivity.class);
				startActivityForResult(it_order, 2000);
			}
			break;
		case R.id.cell_useraddrs:
			if (!islogin) {
				Intent it = new Intent(this, LoginActivity.class);
				it.putExtra("type", 1);
				startActivityForResult(it, CELL_USERADDRS);
			} else {
				Intent it_addrs = new Intent(this, UserAddrsActivity.class);
				startActivity(it_addrs);
			}
			break;
		case R.id.cell_myshoworder:
			if (!islogin) {
				Intent it = new Intent(this, LoginActivity.class);
				it.putExtra("type", 1);
				startActivityForResult(it, CELL_MYSHOWORDER);
			} else {
				Intent it_showorder = new Intent(this, MySingleActivity.class);
				startActivity(it_showorder);
			}
			break;
		case R.id.cell_mycoin:
			Intent it_coin = new Intent(this, MyCoinActivity.class);
			startActivity(it_coin);
			break;
		case R.id.cell_version:
			// There are three outcomes. Without cached info and without the flag, the dialog says
			// the app is current. With the flag but no info, the version is fetched from the
			// server. With info, VersionManage shows it.
			int startAppFlag = settingsUser.getInt("isAttetion", 0);
			if (MainApp.getAppInstance().getVersionInfo() == null
					&& startAppFlag != 1)
				showDialogMethod(VERSION_UPDATE_NOW);
			else {
				if (MainApp.getAppInstance().getVersionInfo() == null)
					getVersionInfo();
				else {
					VersionManage vManage = new VersionManage(context);
					vManage.showDialogMethod(context, MainApp.getAppInstance()
							.getVersionInfo());
				}
			}
			break;
		case R.id.cell_cache:
			// This clears the cache directly, without the size dialog that mHandler would show.
			DataCleanManager.cleanExternalCache(context);
			Toast.makeText(context, getString(R.string.cache_clean),
					Toast.LENGTH_SHORT).show();
			break;
		case R.id.cell_appsuggest:
			Intent itSuggest = new Intent(this, FeedbackActivity.class);
			startActivity(itSuggest);
			break;
		case R.id.cell_aboutus:
			Intent itAboutUs = new Intent(this, AboutusActivity.class);
			startActivity(itAboutUs);
			break;
		case R.id.cell_conn:
			// The panel is made visible before its opening animation, so the animation is drawn.
			conn.setVisibility(View.VISIBLE);
			conn.clearAnimation();
			conn.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.bot_conn_start));
			connBg.setVisibility(View.VISIBLE);
			connBg.clearAnimation();
			connBg.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.bot_cnbg_start));
			break;
		case R.id.btn_logout:
			loginout();
			break;
		case R.id.layout_bg:
		case R.id.tv_cancel:
			closeConnBg();
			break;
		case R.id.tv_phone:// 拨打电话
			Util.callPhone(context, getString(R.string.tel));
			break;
		case R.id.tv_mail:// e-mail
			// If no installed app handles SENDTO, starting it throws and a toast is shown instead.
			try {
				Intent itMail = new Intent("android.intent.action.SENDTO");
				itMail.setData(Uri.parse("mailto:support@shop.example"));
				itMail.putExtra("android.intent.extra.SUBJECT", "");
				itMail.putExtra("android.intent.extra.TEXT", "");
				startActivity(itMail);
			} catch (Exception e) {
				Toast.makeText(this, "无合适邮件程序", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.modiinfo:
			// Reachable only when the entry is visible, which resetInfo allows only for a stored
			// user_name.
			Intent itModify = new Intent(this, ModiPwdActivity.class);
			startActivity(itModify);
			break;
		}
	}


	private void getVersionInfo() {
		JPushInterface.getRegistrationID(UserInfoActivity.this);
		// The request carries the current app version and user id. A result of 1 first clears the
		// cached VersionInfo, so it stays null when the server version matches the installed one.
		APIManager.data(getString(R.string.version_url)
				+ MainApp.getVersion()
				+ "&user_id="
				+ MainApp.getAppInstance().getUser_id(), context,
				new JSONObjectHandler() {
					@Override
					public void doing() {
						if (getData() != null) {
							try {
								if (getData().getInt("result") == 1) {
									MainApp.getAppInstance().setVersionInfo(
											null);
									JSONObject jsonObect = getData()
											.getJSONObject("data");
									String now = jsonObect.getString("now");
									if (!Util.isEmpty(now)
											&& !now.equalsIgnoreCase(Util
													.getVersionName(context))) {
										String remark = "";
										String title = "";
										JSONArray arr = jsonObect
												.getJSONArray("remark");
										// Joins the remark array with "<p>" between entries, so
										// ["a","b","c"] becomes "a<p>b<p>c".
										for (int i = 0; i < arr.length(); i++) {
											if (i == (arr.length() - 1)) {
												remark = remark
														+ arr.getString(i);
											} else {
												remark = remark
														+ arr.getString(i)
														+ "<p>";
											}
										}
										title = jsonObect.getString("title");
										String addressUrl = jsonObect
												.getString("address");
										int type = 0;

										// A missing or null "type" leaves 0; with type 0 nothing
										// is cached and no dialog is shown.
										if (!jsonObect.isNull("type"))
											type = jsonObect.getInt("type");
										VersionInfo vInfo = new VersionInfo();

										vInfo.setNow(now);
										vInfo.setType(type);
										vInfo.setTitle(title);
										vInfo.setRemark(remark);
										vInfo.setAddress(addressUrl);

										// Any nonzero type is cached. A dialog appears here only
										// when compare_version(now, current) is true and the type
										// is not 1.
										if (type != 0) {
											if (Util.compare_version(now,
													MainApp.getVersion())) {
												if (type != 1) {
													VersionManage vManage = new VersionManage(
															UserInfoActivity.this);
													vManage.showDialogMethod(
															UserInfoActivity.this,
															vInfo);
												}
											}
											MainApp.getAppInstance()
													.setVersionInfo(vInfo);
										}
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

}
