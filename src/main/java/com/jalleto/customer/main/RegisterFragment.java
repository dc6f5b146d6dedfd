/*
 * Hosts the sign-up form as a fragment: phone, SMS code, password and an optional recommender
 * phone. The SMS view posts the phone number along with the app-wide imsi. On success a TimeCount
 * locks that view for 60 seconds through both its clickability and the isClick flag. The eye icon
 * switches the password between masked and plain text. Submitting runs the emptiness checks,
 * builds a registration URL from the channel meta-data and the app version, and posts the form
 * fields; success finishes the host activity.
 */
package com.jalleto.customer.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalleto.customer.bean.BaseResponce;
import com.jalleto.customer.main.frame.ContentFragment;
import com.jalleto.customer.net.FastJsonHttpResponseHandler;
import com.jalleto.customer.net.JsonRequest;
import com.jalleto.customer.tool.Util;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

public class RegisterFragment extends ContentFragment implements View.OnClickListener {
	private EditText txt_phone;
	private EditText txt_ma;
	private TextView txt_reset;
	private EditText txt_password;
	private Button btn_reg;
	/**
	 * The running countdown, kept so that onDestroy can cancel it.
	 */
	private TimeCount time;
	private int other_login;
	/**
	 * Optional recommender phone, sent only when it is not empty.
	 */
	private EditText recommentPeople;

	/**
	 * Tracks whether the password is currently masked; it starts false, so the first tap on the
	 * eye icon masks the password.
	 */
	private boolean isHide;
	private ImageView imageHide;

	private View view;

	/**
	 * Mirrors the countdown: onTick sets it false and onFinish sets it true, so SMS requests are
	 * refused while a countdown runs.
	 */
	private boolean isClick = true;
	private TextView tvLink;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is cached across onCreateView calls. It is detached from its old
		// parent first, because a view that still has a parent cannot be added again. This removes
		// only this view from that parent, if it still has one.
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
			return view;
		}
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		view = inflater.inflate(R.layout.register_view, container, false);
		// initView must run before initListener, because the listeners dereference the widgets it
		// finds.
		initView();
		initListener();
		return view;
	}

	private void initListener() {

		// The imsi is read once, when the listeners are set up; later changes to the app's value
		// do not reach the SMS view.
		final String imsi = MainApp.getAppInstance().imsi;
		txt_reset.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// An SMS is requested only when the trimmed phone number has eleven or more
				// characters.
				if (txt_phone.getText().toString().trim().length() >= 11) {

					if (isClick) {
						sendSMS(imsi);
					}

				}
			}
		});

		imageHide.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Each tap flips the state: an unmasked password is switched to dots and marked
				// masked, and a masked one is shown as plain text and marked unmasked.
				if (!isHide) {
					imageHide.setImageResource(R.drawable.login_key_xxx);
					txt_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
					isHide = true;
				} else {
					imageHide.setImageResource(R.drawable.login_key_abc);
					txt_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					isHide = false;
				}

				// Puts the cursor back at the end of the text after the transformation changes.
				txt_password.setSelection(txt_password.length());
			}
		});
		btn_reg.setOnClickListener(this);
		tvLink.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it=new Intent(getActivity(),PromotionDetailActivity.class);
				// The URL comes from a string resource and is passed to the detail screen under
				// this extra key.
				it.putExtra("PromotionDetailActivity_activeUrl", getString(R.string.agree_url));
				getActivity().startActivity(it);
			}
		});
	}

	private void sendSMS(String imsi) {
		StringBuffer sb = new StringBuffer();
		// Only mobile_id and operate go in the query string; the phone number travels in the POST
		// body.
		sb.append(JsonRequest.HOST).append("m=Other&a=msg").append("&mobile_id=").append(imsi).append("&operate=1");
		String url = sb.toString();
		RequestParams params = new RequestParams();
		params.add("mobile", txt_phone.getText().toString().trim());
		JsonRequest.post(getActivity(), url, params, new FastJsonHttpResponseHandler<BaseResponce>(getActivity(),
				BaseResponce.class) {

			@Override
			public void onSuccess(int statusCode, Header[] headers, BaseResponce response) {
				if (response != null) {
					// The countdown starts only on success, but the server's message is shown
					// either way.
					if (response.success()) {
						time = new TimeCount(60000, 1000);
						time.start();
					}
					Toast.makeText(getActivity(), response.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void initView() {
		txt_phone = (EditText) view.findViewById(R.id.edit_hone);
		recommentPeople = (EditText) view.findViewById(R.id.input_recomment_people);
		txt_ma = (EditText) view.findViewById(R.id.check_code);
		txt_reset = (TextView) view.findViewById(R.id.text_reset);
		txt_password = (EditText) view.findViewById(R.id.edit_password);
		imageHide = (ImageView) view.findViewById(R.id.img_hide);
		btn_reg = (Button) view.findViewById(R.id.button_reg);

		// Sets the resend background to alpha 76 out of 255 and the three divider lines to 120.
		txt_reset.getBackground().setAlpha(76);
		view.findViewById(R.id.line1).getBackground().setAlpha(120);
		view.findViewById(R.id.line2).getBackground().setAlpha(120);
		view.findViewById(R.id.line3).getBackground().setAlpha(120);

		tvLink = (TextView) view.findViewById(R.id.txt_link);

		// Underlines the agreement title inside the link view.
		tvLink.setText(Html.fromHtml("《<u>卖客疯平台服务协议</u>》"));

	}

	/**
	 * Stops at the first empty field, in the order phone, code, password, and shows its toast; no
	 * second password is compared here. Example: with the phone and code filled but the password
	 * blank it shows not_empty_password and returns false.
	 */
	private boolean checkEdit() {
		boolean b = false;

		if (txt_phone.getText().toString().trim().equals("")) {
			Toast.makeText(getActivity(), getString(R.string.not_empty_phone), Toast.LENGTH_SHORT).show();
		} else if (txt_ma.getText().toString().trim().equals("")) {
			Toast.makeText(getActivity(), getString(R.string.not_empty_code), Toast.LENGTH_SHORT).show();
		} else if (txt_password.getText().toString().trim().equals("")) {
			Toast.makeText(getActivity(), getString(R.string.not_empty_password), Toast.LENGTH_SHORT).show();
		} else {

			b = true;
		}

		return b;
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {

		// With an empty phone the && stops here, so checkEdit never runs and no toast appears.
		if (!txt_phone.getText().toString().trim().isEmpty() && checkEdit()) {
			Util.hidekeyboard(getActivity(), txt_password);
			String qudao = "MKF";
			// The default "MKF" channel is kept when this lookup throws NameNotFoundException.
			try {
				qudao = getActivity().getPackageManager().getApplicationInfo(getActivity().getPackageName(),
						PackageManager.GET_META_DATA).metaData.getString("UMENG_CHANNEL");
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			RequestParams params = new RequestParams();
			params.add("user_name", txt_phone.getText().toString().trim());
			params.add("password", txt_password.getText().toString().trim());
			params.add("code", txt_ma.getText().toString().trim());
			// The recommender text is sent untrimmed, unlike the other fields.
			if (!TextUtils.isEmpty(recommentPeople.getText().toString())) {
				params.add("recom_phone", recommentPeople.getText().toString());
			}

			StringBuffer sb = new StringBuffer();
			sb.append(JsonRequest.HOST).append("m=Users&a=reg").append("&source=").append(qudao).append("&version=")
					.append(getVersionName());
			// other_login is appended only when it is nonzero.
			if (other_login != 0) {
				sb.append("&other_login=").append(other_login);
			}
			String httpUrl = sb.toString();
			registUser(httpUrl, params);
		}
	}

	/**
	 * 请求注册用户
	 */
	private void registUser(String url, RequestParams params) {
		JsonRequest.post(getActivity(), url, params, new FastJsonHttpResponseHandler<BaseResponce>(getActivity(),
				BaseResponce.class) {

			@Override
			public void onSuccess(int statusCode, Header[] headers, BaseResponce response) {
				if (response != null) {
					if (response.success()) {
						Toast.makeText(getActivity(), getString(R.string.register_success), Toast.LENGTH_SHORT).show();
						// Success closes the whole host activity, not just this fragment.
						getActivity().finish();
					} else {
						Toast.makeText(getActivity(), response.getMessage(), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	/**
	 * Returns the versionName of the named package, or null when that package is not found.
	 */
	private String getVersionName() {
		// 获取packagemanager的实例
		PackageManager packageManager = getActivity().getPackageManager();
		PackageInfo packInfo;
		String version = null;
		try {
			packInfo = packageManager.getPackageInfo("com.jalleto.customer.main", 0);
			version = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return version;
	}

	// 定义一个倒计时的内部类
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Once the countdown ends, the view is re-enabled and the lock flag is cleared so the
			// next tap can request a new code.
			txt_reset.setText(getResources().getString(R.string.reg_resetobtain));
			txt_reset.setBackgroundResource(R.drawable.radius_yellow01);
			txt_reset.setClickable(true);
			isClick = true;
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			txt_reset.setBackgroundResource(R.drawable.radius_yellow02);
			txt_reset.setClickable(false);
			// Shows whole seconds, truncated; for example, 30900 ms left shows 30 followed by the
			// seconds label.
			txt_reset.setText(millisUntilFinished / 1000 + getString(R.string.second));
			isClick = false;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Cancelling the timer stops pending ticks from updating views after the fragment is
		// destroyed.
		if (time != null) {
			time.cancel();
		}
		super.onDestroy();
	}

}
