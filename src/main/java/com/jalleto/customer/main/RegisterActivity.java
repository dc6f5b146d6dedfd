/*
 * Drives an account sign-up screen where the user enters a phone number, an SMS code and a
 * password twice, then submits them to the server. Tapping the resend view requests an SMS code
 * with the phone number and the device id. On success it starts a TimeCount that locks that view
 * for 60 seconds and shows the seconds left. The focus-loss listeners only warn with toasts; the
 * real gate is checkEdit, which onClick runs before posting the registration. A successful
 * registration shows a toast and closes the activity, while a rejected one shows the server's
 * message.
 */
package com.jalleto.customer.main;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalleto.customer.bean.BaseResponce;
import com.jalleto.customer.net.FastJsonHttpResponseHandler;
import com.jalleto.customer.net.JsonRequest;
import com.jalleto.customer.tool.Util;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.tools.RequestListener;
import com.loopj.android.http.tools.RequestManager;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 注册页面
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * The trimmed phone text is used both as the SMS target and as the user_name of the
	 * registration.
	 */
	private EditText txt_phone;
	private EditText txt_ma;
	private TextView txt_reset;
	private EditText txt_password;
	private EditText txt_password_twice;
	private Button btn_reg;
	/**
	 * The current countdown, replaced by a new timer after each successful SMS request.
	 */
	private TimeCount time;
	/**
	 * Appended to the registration URL only when it is nonzero.
	 */
	private int other_login;
	Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register_view);
		context = this;

		// Binds the fields first, since every listener below dereferences them.
		initview();
		
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RegisterActivity.this.finish();
			}
		});
		
		 txt_reset.setOnClickListener(new View.OnClickListener() {
		 
		 @Override public void onClick(View arg0) {
		 // Eleven or more trimmed characters are required; with a shorter number the tap does
		 // nothing at all.
		 if(txt_phone.getText().toString().trim().length()>=11){
		 TelephonyManager
		 tm=(TelephonyManager)RegisterActivity.this.getSystemService(Context.TELEPHONY_SERVICE);
		 // The device id goes into the query string as mobile_id, together with operate=1.
		 String mobile_id=tm.getDeviceId();
		 
		 
		 final String url =JsonRequest.HOST +
		 "m=Other"+
		 "&a=msg"+
		 "&mobile="+txt_phone.getText().toString().trim()+
		 "&mobile_id="+mobile_id+
		 "&operate="+1;
		 
		 JsonRequest.get(RegisterActivity.this, url,
		 new FastJsonHttpResponseHandler<BaseResponce>(RegisterActivity.this,
		 BaseResponce.class) {
		 
		 @Override public void onSuccess(int statusCode, Header[] headers,
		 BaseResponce response) {
		 // Only a successful response starts the countdown; a failed or null response leaves the
		 // resend view clickable and shows no message.
		 if (response != null && response.success()) {
		 // The timer runs 60000 ms with a tick every 1000 ms, so the resend view stays locked for
		 // about a minute.
		 time=new TimeCount(60000, 1000); 
		 
		 time.start();
		 Toast.makeText(context,
		 response.getMessage(),Toast.LENGTH_SHORT)
		 .show();
		 }
		 }
		 });
		 
		 
		 }
		 }
		 });
		 
		 txt_phone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		
		 @Override public void onFocusChange(View arg0, boolean arg1) {
		 // arg1 is the new focus state, so the check runs only when the field loses focus; it
		 // warns but blocks nothing.
		 if(!arg1){
		 if(txt_phone.getText().toString().trim().length()<11){
		 Toast.makeText(context,getString(R.string.error_phone),Toast.LENGTH_SHORT).show();
		 }
		 }
		 }
		 });
		 
		 txt_ma.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		
		 @Override public void onFocusChange(View arg0, boolean arg1) {
		 if(!arg1){
		 // A code shorter than six characters triggers the warning.
		 if(txt_ma.getText().toString().trim().length()<6){
		 Toast.makeText(context,getString(R.string.error_code),Toast.LENGTH_SHORT).show();
		 }
		 }
		 }
		 });
		 
		 txt_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		
		 @Override public void onFocusChange(View arg0, boolean arg1) {
		 if(!arg1){
		 if(txt_password.getText().toString().trim().length()<6){
		 Toast.makeText(context,getString(R.string.error_password),Toast.LENGTH_SHORT).show();
		 }
		 }
		 }
		 });
		 
		 txt_password_twice.setOnFocusChangeListener(new
		 View.OnFocusChangeListener() {
		
		 @Override public void onFocusChange(View arg0, boolean arg1) {
		 if(!arg1){
		 // Both passwords are compared after trimming, the same way checkEdit compares them.
		 if(!txt_password_twice.getText().toString().trim().equals(txt_password.getText().toString().trim())){
		 Toast.makeText(context,getString(R.string.not_same_password),Toast.LENGTH_SHORT).show();
		 }
		 }
		 }
		 });
		 						
		// Both this view and the register button go to onClick, which does not look at which view
		// was tapped.
		findViewById(R.id.textView1).setOnClickListener(this);
		btn_reg.setOnClickListener(this);

	}

	private void initview() {

		txt_phone = (EditText) findViewById(R.id.editText1);
		txt_ma = (EditText) findViewById(R.id.editText2);
		txt_reset = (TextView) findViewById(R.id.textView2);
		txt_password = (EditText) findViewById(R.id.editText3);
		txt_password_twice = (EditText) findViewById(R.id.editText4);
		btn_reg = (Button) findViewById(R.id.button_reg);

	}
	
	/**
	 * Checks the fields in order and stops at the first failure, showing its toast; it returns
	 * true only when every check passes. Example: with the phone filled in and the code blank it
	 * shows not_empty_code and returns false without looking at the passwords.
	 */
	private boolean checkEdit(){
		boolean b = false;
		
		 if(txt_phone.getText().toString().trim().equals("")){
			Toast.makeText(context,
				getString(R.string.not_empty_phone),
				Toast.LENGTH_SHORT).show();
		}else if(txt_ma.getText().toString().trim().equals("")){
			Toast.makeText(context,
				getString(R.string.not_empty_code),
				Toast.LENGTH_SHORT).show();
		}else if(txt_password.getText().toString().trim().equals("")){
			Toast.makeText(context,
					getString(R.string.not_empty_password),
					Toast.LENGTH_SHORT).show();
		}else if(!txt_password_twice.getText().toString().trim().equals(txt_password.getText().toString().trim())){
			Toast.makeText(context,
					getString(R.string.not_same_password),
					Toast.LENGTH_SHORT).show();
		}else {
			
			b = true;}
		
		return b;
	}

	@Override
	public void onClick(View v) {
		
		if(checkEdit() ){
			// Hides the soft keyboard before the request starts.
			Util.hidekeyboard(context, txt_password);				
			// This default channel is kept when the meta-data lookup throws NameNotFoundException.
			String qudao="MKF";
			try {
				qudao=this.getPackageManager().getApplicationInfo(this.getPackageName(),PackageManager.GET_META_DATA).metaData.getString("UMENG_CHANNEL");
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
					// Channel and app version travel in the query string, while the phone,
					// password and code go in the POST body below.
					String url ="m=Users" + "&a=reg"
							+"&source="+qudao+"&version="+getVersionName();
					if (other_login != 0) {
						url = url + "&other_login=" + other_login;
					}
					RequestParams params = new RequestParams();
					params.add("user_name", txt_phone.getText().toString().trim());
					params.add("password", txt_password.getText().toString().trim());
					params.add("code", txt_ma.getText().toString().trim());
				JsonRequest.post(this, JsonRequest.HOST + url, params,
						new FastJsonHttpResponseHandler<BaseResponce>(this, BaseResponce.class) {
					
					@Override
					public void onSuccess(int statusCode, Header[] headers, BaseResponce response) {
						// Any exception thrown while handling the response is swallowed, so the
						// screen stays open with no message.
						try {
							if (response != null) {
								if (response.success()) {
									Toast.makeText(
											context,
											getString(R.string.register_success),
											Toast.LENGTH_SHORT).show();
									// The screen is closed only after the success toast has been
									// shown.
									finish();

								} else {
									Toast.makeText(
											context,
											response.getMessage(),
											Toast.LENGTH_SHORT).show();
								}
							}
						}catch (Exception e) {
						}
						
					}
				});
		}
		
	}
	/**
	 * Looks up the versionName of the package named below and returns null if that package is not
	 * found.
	 */
	private String getVersionName() {  
	    // 获取packagemanager的实例  
	    PackageManager packageManager = getPackageManager();  
	    PackageInfo packInfo;
	    String version=null;
		try {
			packInfo = packageManager.getPackageInfo("com.jalleto.customer.main",0);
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
			// Once the countdown ends, the resend view gets back its text, background and
			// clickability.
			txt_reset.setText(getString(R.string.reg_resetobtain));
			txt_reset.setBackgroundResource(R.drawable.radius_yellow01);
			txt_reset.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			txt_reset.setBackgroundResource(R.drawable.radius_yellow02);
			txt_reset.setClickable(false);
			// Shows whole seconds, truncated; for example, 45300 ms left shows 45 followed by the
			// seconds label.
			txt_reset.setText(millisUntilFinished / 1000
					+ getString(R.string.second));
		}
	}

}
