/*
 * Static helpers shared by the app's screens, covering unit conversion, string and time
 * formatting, login state, dialogs and a few network calls. Most methods are independent, but
 * login helpers move values between SharedSetting storage and the MainApp singleton, and two
 * methods write to the same "com.jalleto.customer.main.user" preferences file. Several helpers
 * ignore their Context parameter and read display metrics from MainApp instead. Failures are
 * mostly swallowed: callers receive 0, null, "" or false rather than an exception.
 */
package com.jalleto.customer.tool;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import com.jalleto.customer.bean.PayTypeResponce;
import com.jalleto.customer.bean.ReturnGoodsDetailResponce;
import com.jalleto.customer.easemob.MKFHXSDKHelper;
import com.jalleto.customer.main.AboutusActivity;
import com.jalleto.customer.main.LoginFragment;
import com.jalleto.customer.main.MainApp;
import com.jalleto.customer.main.R;
import com.jalleto.customer.main.RejectDetailActivity;
import com.jalleto.customer.net.APIManager;
import com.jalleto.customer.net.FastJsonHttpResponseHandler;
import com.jalleto.customer.net.JsonRequest;
import com.jalleto.customer.ui.CustomDialog;
import com.jalleto.customer.util.SharedSetting;
import com.loopj.android.http.tools.RequestListener;
import com.loopj.android.http.tools.RequestManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.Header;
import org.json.JSONObject;

public class Util {

	/**
	 * Reads the framework's status_bar_height dimension id by reflection and resolves it to
	 * pixels; any reflection failure is printed and the method returns 0.
	 */
	public static int getStatusBarHeight(Context ctx) {
		int statusBarHeight = 0;
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(obj).toString());
			statusBarHeight = ctx.getResources().getDimensionPixelSize(x);
			return statusBarHeight;
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		return statusBarHeight;
	}

	public static int dip2px(Context context, float dpValue) {
		// The context argument is unused; density comes from the application instance. Adding 0.5
		// before truncating rounds positive values to the nearest int, e.g. 15dp at density 1.5
		// gives 22.5 + 0.5 = 23.
		final float scale = MainApp.getAppInstance().getResources()
				.getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		// Inverse of dip2px with the same rounding, e.g. 23px at density 1.5 gives 15.33 + 0.5,
		// truncated to 15.
		final float scale = MainApp.getAppInstance().getResources()
				.getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	public static int px2sp(Context context, float pxValue) {
		// Uses scaledDensity, which includes the user's font-size setting, so the result differs
		// from px2dip when text is enlarged.
		final float fontScale = MainApp.getAppInstance().getResources()
				.getDisplayMetrics().scaledDensity;
		return (int) (pxValue / fontScale + 0.5f);
	}

	public static int sp2px(Context context, float spValue) {
		final float fontScale = MainApp.getAppInstance().getResources()
				.getDisplayMetrics().scaledDensity;
		return (int) (spValue * fontScale + 0.5f);
	}

	/**
	 * 替换一个Fragment
	 * 
	 * @param context
	 *            当前上下文
	 * @param contentId
	 *            替换内容的id
	 * @param fragment
	 *            替换的fragment
	 */
	public static void replaceFragment(FragmentActivity context, int contentId,
			Fragment fragment) {
		// commit() is asynchronous and, per the support library, throws if called after the
		// activity has saved its state.
		FragmentTransaction fragmentTransaction = context
				.getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(contentId, fragment);
		fragmentTransaction.commit();
	}

	/**
	 * 模拟返回键点击
	 */
	public static void sentBackKey() {
		// The key is injected from a new thread because the synchronous injection blocks until
		// delivery and cannot run on the main thread; exceptions are only printed.
		new Thread() {
			public void run() {
				try {
					Instrumentation inst = new Instrumentation();
					inst.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 获取value值
	 * 
	 * @param str
	 *            空+null+NULL,去空格
	 */
	public static String getValue(String str) {
		if (str == null) {
			return "";
		} else {
			// The literal strings "null" and "NULL" count as empty. Trimming happens only after
			// these checks, so " null " comes back as "null", while "   " trims to "".
			if ("".equals(str) || "null".equals(str) || "NULL".equals(str)) {
				return "";
			} else {
				return str.trim();
			}
		}
	}

	/**
	 * 判断null
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isEmpty(String str) {
		// True for null, "", "null", "NULL" and whitespace-only input, but false for " null "
		// because getValue returns "null" for it.
		return "".equals(getValue(str));
	}

	/**
	 * 判断用户是否登陆
	 * 
	 * @param context
	 * @return
	 */
	@SuppressLint("NewApi")
	public static boolean getLoginStatus(Context context) {
		boolean iscome = false;
		String user_name = SharedSetting.getUser_name(context, "");
		String user_id = SharedSetting.getUser_id(context, "");
		String NickName = SharedSetting.getNick_name(context, "");
		// The app-wide login flag depends only on whether a user id is stored, not on the name or
		// nickname.
		if (!"".equals(user_id)) {
			MainApp.getAppInstance().setLoginStatus(1);
		} else {
			MainApp.getAppInstance().setLoginStatus(0);
		}
		SharedSetting.isLogin(context, true);
		// Returns true only when the MainApp instance already holds a user id. Only in that case
		// are the stored name and id copied into it.
		if (!Util.isEmpty(MainApp.getAppInstance().getUser_id())) {
			MainApp.getAppInstance().setUser_name(user_name);
			MainApp.getAppInstance().setUser_id(user_id);
			iscome = true;
		}
		return iscome;
	}

	/**
	 * 登出
	 * 
	 * @param context
	 */
	public static void loginout(Context context) {
		// Exceptions from the chat logout are swallowed so the local session and third-party
		// accounts are still cleared.
		try {
			// 环信登出
			MKFHXSDKHelper.getInstance().logout(null);
		} catch (Exception e) {

		}

		MainApp.getAppInstance().logout();

		// Blanking these values is what makes getLoginStatus report logged out on its next call,
		// since it tests the stored user id.
		SharedSetting.setUser_id(context, "");
		SharedSetting.setUser_name(context, "");
		SharedSetting.setNick_name(context, "");
		// 环信
		SharedSetting.setUserChatName(context, "");
		SharedSetting.setUserChatPsw(context, "");
		SharedSetting.setUserChatIcon(context, "");

		SharedSetting.setLogin(context, true);
		// 清理qq auth信息
		Platform platform2 = new QZone(context);
		// The QZone and Weibo authorizations are removed only when currently valid; otherwise the
		// platforms are left untouched.
		if (platform2.isValid()) {
			platform2.removeAccount();
		}
		// 清理sina auth信息
		Platform platform = new SinaWeibo(context);
		if (platform.isValid()) {
			platform.removeAccount();
		}
		// 清理微信授权登录
		LoginFragment.SetAuthCode("");
		// 清除别名
		JPushInterface.setAlias(context, "", null);
	}

	/**
	 * 价格转String
	 * 
	 * @param d
	 * @return
	 */
	public static String floatTrans(float d) {
		// The value counts as whole when rounding does not change it. Whole values print without
		// decimals and others with exactly two, e.g. 3.0f gives "3", 3.456f gives "3.46" and 0.5f
		// gives "0.50". DecimalFormat rounds half-even by default.
		boolean isInt = ((float) Math.round(d) - d) == 0 ? true : false;
		String tmp = "";
		if (isInt) {
			// 如果要求是整形就直接转化为整形
			double d2 = d;
			long lo = (long) d2;
			tmp = String.valueOf(lo);
		} else {
			DecimalFormat fnum = new DecimalFormat("##0.00");
			tmp = fnum.format(d);
		}
		return tmp;
	}

	public static int floatTransInt(float d) {
		// Non-whole values go through DecimalFormat "##0", which rounds half-even, so 2.5f gives 2
		// and 3.5f gives 4. Large values can overflow Integer.valueOf and throw
		// NumberFormatException.
		boolean isInt = ((float) Math.round(d) - d) == 0 ? true : false;
		int tmp = 0;
		if (isInt) {
			// 如果要求是整形就直接转化为整形
			double d2 = d;
			long lo = (long) d2;
			tmp = Integer.valueOf(String.valueOf(lo));
		} else {
			DecimalFormat fnum = new DecimalFormat("##0");
			tmp = Integer.valueOf(fnum.format(d));
		}
		return tmp;
	}

	/**
	 * 隐藏键盘
	 * 
	 * @param myActivity
	 * @param v
	 */
	public static void hidekeyboard(Context myActivity, View v) {

		InputMethodManager imm = (InputMethodManager) myActivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Needs a view that is attached to a window, since its window token identifies which input
		// the keyboard is hidden for.
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/** 缩放图片 */
	public static Bitmap scaleBitmap(Bitmap etBitmap, float scaleW, float scaleH) {

		try {
			Matrix matrix = new Matrix();
			// Scale factors multiply the source size; createBitmap with filter=true smooths the
			// result. Any failure, such as a null bitmap, returns null.
			matrix.postScale(scaleW, scaleH); // 长和宽放大缩小的比例

			return Bitmap.createBitmap(etBitmap, 0, 0, etBitmap.getWidth(),
					etBitmap.getHeight(), matrix, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/** 将图片转化为字节 */
	public byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument of 100 has no effect on the output.
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();

	}

	/**
	 * 秒级时间戳转为 yyyy-MM-dd
	 * 
	 * @param times
	 * @return
	 */
	public static String getDataTime(String times) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

		String strData = null;
		try {
			// Non-numeric or null input throws inside the try, and the method then returns null.
			// The seconds value is multiplied by 1000 for Timestamp, and the device's default time
			// zone applies.
			long timestamp = Long.valueOf(times);
			String str = sdf.format(new Timestamp(timestamp * 1000));
			// Splitting and rejoining the formatted text gives back the same yyyy-MM-dd string.
			String year = str.substring(0, 4);
			String month = str.substring(5, 7);
			String day = str.substring(8, 10);
			strData = year + "-" + month + "-" + day;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return strData;
	}

	/**
	 * 秒级时间戳转为 yyyy-MM-dd  HH:mm:ss
	 * 
	 * @param times
	 * @return
	 */
	public static String getFullDataTime(String times) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		String strData = null;
		try {
			long timestamp = Long.valueOf(times);
			String str = sdf.format(new Timestamp(timestamp * 1000));
			String year = str.substring(0, 4);
			String month = str.substring(5, 7);
			String day = str.substring(8, 10);
			String h = str.substring(11, 13);
			String m = str.substring(14, 16);
			String s = str.substring(17, 19);
			// Two spaces separate date and time, e.g. "2020-01-02  03:04:05", unlike the single
			// space in the pattern.
			strData = year + "-" + month + "-" + day + "  " + h + ":" + m + ":"
					+ s;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return strData;
	}

	/**
	 * 获取字符长度（双字节字符计为1，单字节字符计为半个）
	 * 
	 * @param s
	 * @return
	 */
	public static int getWordCount(String s) {

		// Every char outside 0x00–0xFF becomes two asterisks, and the total is then halved with
		// truncation. For example "ab中" becomes "ab**" (4) and returns 2, while "a中" becomes "a**"
		// (3) and returns 1.
		int length = s.replaceAll("[^\\x00-\\xff]", "**").length();

		return length >> 1;

	}

	/**
	 * 判断网络
	 * 
	 * @param mContext
	 * @return
	 */
	public static boolean isUnableNetwork(Context mContext) {
		// Returns true when a network is available, despite the method name. When none is active
		// or available it also shows a toast and returns false.
		boolean isnetWork = true;
		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni == null || !ni.isAvailable()) {
			isnetWork = false;
			Toast.makeText(mContext, mContext.getString(R.string.no_network),
					Toast.LENGTH_SHORT).show();
		}
		return isnetWork;
	}

	// 秒级时间戳按 GMT+8 格式化, 例如 format = "yyyy-MM-dd HH:mm"
	public static String getTimeStr(long ms, String format) {
		// Although the parameter is named ms, it is multiplied by 1000, so callers pass seconds.
		// The zone is fixed at GMT+8 regardless of device settings.
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		TimeZone tzone = TimeZone.getTimeZone("GMT+8");
		formatter.setTimeZone(tzone);
		return formatter.format(new Timestamp(ms * 1000));
	}

	/**
	 * 毫秒转为 分:秒
	 * 
	 * @param time
	 * @return
	 */
	public static String getTimeFromInt(int time) {
		if (time <= 0) {
			return "0:00";
		} else {
			// Input is milliseconds. Minutes are not wrapped into hours, e.g. 125000 gives "2:05"
			// and 3,600,000 gives "60:00".
			int minutes = time / 1000 / 60;
			int seconds = time / 1000 % 60;
			String f = String.valueOf(minutes);
			String s = seconds >= 10 ? String.valueOf(seconds) : "0"
					+ String.valueOf(seconds);
			return f + ":" + s;
		}
	}

	/**
	 * 获取MAC地址
	 * 
	 * @param context
	 * @return
	 */
	public static String getMacAddress(Context context) {
		WifiManager wifi = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);

		WifiInfo info = wifi.getConnectionInfo();
		String macAddress = info.getMacAddress();
		// Colons are removed, so "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff". A null or empty
		// address returns "".
		if ((macAddress != null) && !"".equals(macAddress)) {
			String[] mac = macAddress.split(":");
			StringBuilder macbuild = new StringBuilder(0);
			for (int i = 0; i < mac.length; i++) {
				macbuild.append(mac[i]);
			}
			return macbuild.toString();
		}
		return "";
	}

	/**
	 * 存储最后一次选择的支付方式
	 * 
	 * @param cur_pos
	 */
	public static void putLastPayType(Context context, int cur_pos,
			List<PayTypeResponce.PayData> payList) {
		// MODE_MULTI_PROCESS is used above API 10 so other processes reading the same file see
		// fresh values.
		SharedPreferences init = context.getSharedPreferences(
				"com.jalleto.customer.main.user",
				Build.VERSION.SDK_INT > 10 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = init.edit();
		editor.putInt("pay_type", cur_pos);
		// Both pay_type and pay_name are persisted only when some entry's pay id equals cur_pos,
		// because commit is called only on a match. With no match, nothing is written.
		for (int i = 0; i < payList.size(); i++) {
			if (cur_pos == payList.get(i).getPayId()) {
				editor.putString("pay_name", payList.get(i).getPayName());
				editor.commit();
			}
		}

	}

	/**
	 * 存储极光推送 注册id
	 * 
	 */
	public static void putRegistrationId(Context ctx, String id) {
		// The id is appended without URL encoding. The listener ignores every callback, so the
		// request is fire-and-forget and failures go unnoticed.
		StringBuffer sr = new StringBuffer();
		sr.append(JsonRequest.HOST);
		sr.append("m=Other&a=saveRegistrationId");
		sr.append("&registration_id=");
		sr.append(id);

		RequestManager.getInstance(ctx).get(sr.toString(),
				new RequestListener() {

					@Override
					public void onStart() {

					}

					@Override
					public void onProgress(int bytesWritten, int totalSize,
							int actionId) {

					}

					@Override
					public void onCompleted(int statusCode, JSONObject data,
							String description, int actionId) {

					}
				}, 0);

	}

	/**
	 * 展示金币弹窗
	 * 
	 * @param coinpopUrl
	 */
	@SuppressLint("NewApi")
	public static void showDialogMethod(final Context context,
			final String num, final String coinpopUrl) {
		// Dialog layout: the default content area with a two-character highlighted span, or a full
		// server image when coinpopUrl is non-empty. Both the activity link and the image open
		// AboutusActivity with from_coin=9.
		final CustomDialog dialog = new CustomDialog(context, R.style.dialog);
		LayoutInflater inflater = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		View infoView = inflater.inflate(R.layout.coin_dialog_view, null);
		RelativeLayout relaLayout = (RelativeLayout) infoView
				.findViewById(R.id.layout_main);
		final ImageView coinpop = (ImageView) infoView
				.findViewById(R.id.coin_dialog_coinpop);
		ImageView imgClose = (ImageView) infoView.findViewById(R.id.img_close);
		TextView textlink = (TextView) infoView.findViewById(R.id.txt_link);

		SpannableString textWithLinkText =
				new SpannableString("每天启动卖客疯，即增至少1元  连续4天，立享五倍特权");

		int end = textWithLinkText.length();
		// Colors the two characters that sit four to two positions before the end of the text.
		textWithLinkText.setSpan(new ForegroundColorSpan(Color
				.parseColor("#fffe84")), end - 4, end - 2,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		TextView activity = (TextView) infoView
				.findViewById(R.id.txt_link_activity);

		activity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, AboutusActivity.class);
				intent.putExtra("from_coin", 9);
				context.startActivity(intent);
				dialog.dismiss();
			}
		});
		textlink.setText(textWithLinkText);
		textlink.setMovementMethod(LinkMovementMethod.getInstance());
		dialog.setContentView(infoView);

		// With an image URL, the dialog is shown only inside onLoadingComplete, so a failed or
		// cancelled load never shows it.
		if (coinpopUrl != null && coinpopUrl.length() > 0) {
			// 背景图不一样，此条目不展示
			relaLayout.setVisibility(View.GONE);
			coinpop.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().loadImage(coinpopUrl,
					new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
						}

						@SuppressLint("NewApi")
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap bmp) {
							if (Build.VERSION.SDK_INT >= 16) {
								coinpop.setBackground(new BitmapDrawable(bmp));
							} else {
								coinpop.setBackgroundDrawable(new BitmapDrawable(
										bmp));
							}
							// Casts context to Activity, so a URL may only be passed with an
							// Activity context. Height is derived from width, e.g. a 1080px screen
							// at density 3 gives width 1080 − 60 = 1020 and height 1020 /
							// 1.1808118 ≈ 863.
							Display d = ((Activity) context).getWindowManager()
									.getDefaultDisplay();
							WindowManager.LayoutParams p = dialog
									.getWindow().getAttributes();
							p.gravity = Gravity.CENTER;
							int imageW = d.getWidth() - Util.dip2px(context, 20);
							p.width = imageW;
							p.height = (int) (imageW / 1.1808118f);// 设置中图宽高比
							dialog.getWindow().setAttributes(p);
							dialog.show();
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
						}
					});
		} else {
			dialog.show();
		}

		coinpop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, AboutusActivity.class);
				intent.putExtra("from_coin", 9);
				context.startActivity(intent);
				dialog.dismiss();
			}
		});

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface arg0) {

			}
		});
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Dismisses only on the first back-key event, ignoring auto-repeats, and consumes
				// it.
				if ((keyCode == KeyEvent.KEYCODE_BACK)
						&& (event.getRepeatCount() == 0)) {
					dialog.dismiss();
					return true;
				}
				return false;
			}
		});

		imgClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// IsLoad is set to true as soon as the dialog is built, whether or not the image load
		// later succeeds and shows it.
		SharedPreferences init = context.getSharedPreferences(
				"com.jalleto.customer.main.user",
				Build.VERSION.SDK_INT > 10 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = init.edit();
		editor.putBoolean("IsLoad", true);
		editor.commit();

	}

	@SuppressLint("SimpleDateFormat")
	public static String getFormatDay() {
		// Uses the device's default time zone, unlike getTimeStr's fixed GMT+8.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// 获取当前时间
		String nowDay = sdf.format(new Date());
		return nowDay;
	}

	/**
	 * 打开拨号界面
	 * 
	 * @param context
	 * @param tel
	 */
	public static void callPhone(Context context, String tel) {
		// ACTION_DIAL only opens the dialer with the number filled in. It does not place the call,
		// so no call permission is needed.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
		context.startActivity(intent);
	}

	/**
	 * 判断是否安装微信客户端且版本支持，不满足时弹出提示
	 * 
	 * @return
	 */
	public static boolean isWXAppInstalledAndSupported(Context context,
			IWXAPI api) {
		boolean bool = true;
		// Shows a single-button notice when WeChat is missing or too old for the API, and returns
		// false in that case.
		if (!api.isWXAppInstalled() || !api.isWXAppSupportAPI()) {
			bool = false;
			final Dialog wxdialog = new CustomDialog(context, R.style.Theme_dialog);
			wxdialog.setContentView(R.layout.custom_dialog);
			TextView txtContent = (TextView) wxdialog
					.findViewById(R.id.txt_content);
			txtContent.setText(context.getString(R.string.unwx));
			TextView btnSure = (TextView) wxdialog.findViewById(R.id.btn_sure);
			wxdialog.findViewById(R.id.layout_cancel).setVisibility(View.GONE);
			wxdialog.findViewById(R.id.line_middle).setVisibility(View.GONE);
			btnSure.setText("确认");
			wxdialog.show();
			btnSure.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					wxdialog.dismiss();
				}
			});
		}
		return bool;
	}

	/**
	 * 提示未安装微信或qq客户端
	 * 
	 * @param type
	 *            1：微信；2：qq
	 */
	public static void isExistWxOrQQ(Context context, int type) {
		final Dialog wxdialog = new CustomDialog(context, R.style.Theme_dialog);
		wxdialog.setContentView(R.layout.custom_dialog);
		TextView txtContent = (TextView) wxdialog.findViewById(R.id.txt_content);
		// A type other than 1 or 2 leaves the layout's default text in place.
		if(type==1){
			txtContent.setText(context.getString(R.string.unwx));
		}else if(type==2){
			txtContent.setText(context.getString(R.string.unqq));
		}
		
		TextView btnSure = (TextView) wxdialog.findViewById(R.id.btn_sure);
		wxdialog.findViewById(R.id.layout_cancel).setVisibility(View.GONE);
		wxdialog.findViewById(R.id.line_middle).setVisibility(View.GONE);
		btnSure.setText("确认");
		wxdialog.show();
		btnSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				wxdialog.dismiss();
			}
		});
	}

	/**
	 * 始终返回true
	 * 
	 * @param context
	 * @return
	 */
	public static boolean checkApkExist(Context context) {
		return true;
	}

	/**
	 * 比较版本
	 * 
	 * @param a
	 * @param b
	 * @return
	 */

	public static boolean compare_version(String a, String b) {
		boolean update = false;
		// Splitting a sits outside the try, so a null a throws, while a null b is caught and
		// yields false.
		String[] str1 = a.split("\\.");

		try {
			String[] str2 = b.split("\\.");

			// The shorter version is padded with "0" parts, and the first unequal part decides.
			// Returns true only when a is greater, e.g. "1.10" vs "1.9" is true, while "1.2" vs
			// "1.2.0" is false.
			int n = Math.max(str1.length, str2.length);
			for (int i = 0; i < n; i++) {
				int c = comparePart(i < str1.length ? str1[i] : "0",
						i < str2.length ? str2[i] : "0");
				if (c != 0) {
					update = c > 0;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return update;
	}

	/**
	 * Compares numerically when both parts parse as ints after trimming. Otherwise it falls back
	 * to lexicographic order on the untrimmed strings.
	 */
	private static int comparePart(String x, String y) {
		try {
			return Integer.valueOf(Integer.parseInt(x.trim())).compareTo(
					Integer.parseInt(y.trim()));
		} catch (NumberFormatException e) {
			return x.compareTo(y);
		}
	}

	/**
	 * 获取版本号
	 * 
	 * @return 当前应用的版本号
	 */
	public static String getVersionName(Context context) {
		PackageManager manager = context.getPackageManager();
		String version = null;
		try {
			// The package name is fixed, so the result is always this app's versionName; null is
			// returned if the package is not found.
			PackageInfo info = manager.getPackageInfo(
					"com.jalleto.customer.main", 0);
			version = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return version;
	}

	/**
	 * 按参数名排序后拼接各参数值，用于生成sign
	 * 
	 * @param url
	 * @return
	 */
	public static String getSignData(String url) {

		// Sorts whole "key=value" strings, then concatenates only the values. For example
		// "u?b=2&a=1" gives "12", and "a=2" sorts before "ab=1" because '=' precedes 'b'.
		String[] ss = url.split("\\?");
		StringBuilder signBuilder = null;

		try {
			String[] newArray = ss[1].split("&");
			Arrays.sort(newArray);
			ArrayList<String> list = new ArrayList<String>();

			StringBuilder sb = new StringBuilder();

			for (int i = 0; i < newArray.length; i++) {
				String s = newArray[i];
				sb.append(s);

				// Only the text between the first and second '=' is kept. A pair with no value,
				// such as "c=" or "c", throws here and is skipped. A URL without '?' makes ss[1]
				// throw, and the method then returns "".
				String[] ss1 = s.split("=");
				try {
					list.add(ss1[1]);
				} catch (Exception e) {

				}
				if (i != newArray.length - 1) {
					sb.append("&");
				}
			}

			signBuilder = new StringBuilder();
			for (String s : list) {
				signBuilder.append(s);
			}

		} catch (Exception e) {

		}
		return signBuilder != null ? signBuilder.toString() : "";
	}

	/**
	 * 加载退货详情
	 * 
	 * @param ctx
	 * @param returnNo
	 */
	public static void loadReturnDetailData(final Context ctx,
			final String returnNo) {
		CustomDialog progressDialog = CustomDialog.createDialog(ctx);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(true);
		progressDialog.setMessage("加载中...");
		StringBuffer sb = new StringBuffer();
		sb.append(APIManager.HTTPS).append("m=Safe&a=returnGoodsDetail")
				.append("&return_no=").append(returnNo);
		String url = sb.toString();
		JsonRequest
				.get(ctx,
						url,
						new FastJsonHttpResponseHandler<ReturnGoodsDetailResponce>(
								ctx, ReturnGoodsDetailResponce.class,
								progressDialog) {
							@Override
							public void onFailureClick() {
								// Retrying re-runs the whole method with the same return number,
								// which creates a fresh progress dialog and request.
								loadReturnDetailData(ctx, returnNo);
							}

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, ReturnGoodsDetailResponce rs) {
								if (rs != null) {
									if (rs.success()) {
										Intent intent = new Intent(ctx,
												RejectDetailActivity.class);
										intent.putExtra(
												"RejectDetailActivity_returnNo",
												returnNo);
										// The full response is handed over through
										// RejectDetailActivity's static field rather than intent
										// extras, and it is set before the activity is started.
										RejectDetailActivity.rgData = rs;
										intent.putExtra("fromPage","退货详情页");
										ctx.startActivity(intent);
									} else {
										// A response that is not successful shows the server's
										// message. A null response does nothing.
										showUploadDialog(ctx, rs.getMessage());
									}

								}
							}
						});
	}
	
	/**
	 * Builds a new dialog on every call, which can be dismissed by touching outside it or by
	 * pressing back.
	 */
	public static void showUploadDialog(Context ctx, String msg) {
		View view = View.inflate(ctx, R.layout.order_detail_return_error_dialog, null);
		TextView tv = (TextView) view.findViewById(R.id.textView_msg);
		tv.setText(msg);
		Dialog errorDialog = new Dialog(ctx, R.style.ReturnDialog);
		errorDialog.setContentView(view);
		errorDialog.setCanceledOnTouchOutside(true);
		errorDialog.setCancelable(true);
		errorDialog.show();
	}
	
	public static String getUTF8String(String str) {
		String strDecode = str;
		try {
			// Despite the name, this applies URL form encoding with UTF-8, so "a b" becomes "a+b".
			// If encoding fails, the original string is returned unchanged.
			strDecode = URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return strDecode;
	}

	/**
	 * A ClickableSpan that forwards span clicks to a View.OnClickListener, so a plain click
	 * handler can be attached to part of a text. The listener must be non-null, since it is called
	 * without a check.
	 */
	public static class IntentSpan extends ClickableSpan {
		private final View.OnClickListener listener;

		public IntentSpan(View.OnClickListener listener) {
			this.listener = listener;
		}

		@Override
		public void onClick(View widget) {
			listener.onClick(widget);
		}
	}
}
