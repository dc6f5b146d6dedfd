/*
 * Runs the second step of password recovery for the phone number passed in the "phone" extra.
 * Creation starts a 60-second countdown on the resend label, because the previous screen has
 * already requested a code. The focus listeners only warn through toasts and never block input.
 * Both clickable views run isValidPsw and then post the code and the new password to findpass,
 * closing the screen on success. The resend label posts a new SMS request and restarts the shared
 * countdown when the server accepts it.
 */
package com.jalleto.customer.main;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalleto.customer.bean.BaseResponce;
import com.jalleto.customer.net.FastJsonHttpResponseHandler;
import com.jalleto.customer.net.JsonRequest;
import com.jalleto.customer.tool.Util;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener{
	private EditText edit_code;
	private TextView txt_reset;
	private EditText edit_password;
	private EditText edit_password_twice;
	private Button btn_sumbit; //完成
	private TextView txt_sumbit; //已有登录
	private String strphone;
	Context context;
	private String code;
	private TimeCount time;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgetpwd_view);
		context=this;
		strphone = getIntent().getStringExtra("phone");
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		edit_code = (EditText) findViewById(R.id.editText2);
		txt_reset = (TextView) findViewById(R.id.textView2);
		edit_password = (EditText) findViewById(R.id.editText3);
		edit_password_twice = (EditText) findViewById(R.id.editText4);
		
		btn_sumbit = (Button) findViewById(R.id.button1);
		btn_sumbit.setOnClickListener(this);
		
		txt_sumbit = (TextView) findViewById(R.id.textView1);
		txt_sumbit.setOnClickListener(this);
		
		// Sixty seconds with one-second ticks; onTick keeps the resend label unclickable until
		// onFinish makes it clickable again.
		time = new TimeCount(60000, 1000);
		time.start();
		
		edit_code.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					if(edit_code.getText().toString().trim().length() < 6){
						Toast.makeText(context, getString(R.string.error_code), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		
		
		edit_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					if(edit_password.getText().toString().trim().length() < 6){
						Toast.makeText(context, getString(R.string.error_password), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		
		edit_password_twice.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					if(!edit_password_twice.getText().toString().trim().equals(edit_password.getText().toString().trim())){
						Toast.makeText(context, getString(R.string.not_same_password), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		
		// Read once at creation and captured by the listener, so every resend sends this same
		// value as mobile_id.
		final String imei = MainApp.getAppInstance().imsi;
		txt_reset.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				sendSMS(imei);
			}
		});
	}
	
	
	/**
	 * 发短信
	 */
	private void sendSMS(String imei){
		StringBuffer sb = new StringBuffer();
		// mobile_id and operate=2 go in the query string, while the phone number goes in the POST
		// body; GetbackPwdActivity sends the same request shape.
		sb.append(JsonRequest.HOST).append("m=Other").append("&a=msg")
		.append("&mobile_id=").append(imei).append("&operate=2");
		RequestParams params = new RequestParams();
		params.add("mobile", strphone);
		String url=sb.toString();
		JsonRequest.post(this, url, params, new FastJsonHttpResponseHandler<BaseResponce>(ForgetPwdActivity.this, BaseResponce.class){

			@Override
			public void onSuccess(int statusCode, Header[] headers,BaseResponce response) {
				if(response != null){
					if (response.success()) {
						// A new timer replaces the field, because the label only becomes clickable
						// again after the previous timer's onFinish.
						time = new TimeCount(60000, 1000);
						time.start();
					}
					Toast.makeText(context, response.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private boolean checkEdit() {
		boolean isSucceed = false;
		if(edit_code.getText().toString().trim().equals("")){
			Toast.makeText(context, getString(R.string.not_empty_code), Toast.LENGTH_SHORT).show();
		}else if(edit_password.getText().toString().trim().equals("")){
			Toast.makeText(context, getString(R.string.not_empty_password), Toast.LENGTH_SHORT).show();
		}else{
			isSucceed = true;
		}
		return isSucceed;
	}

	private void submitMobile() {
		StringBuffer sb = new StringBuffer();
		sb.append(JsonRequest.HOST).append("m=Users").append("&a=findpass");
		RequestParams params = new RequestParams();
		params.add("user_name", strphone);
		// code must already hold the trimmed input; onClick assigns it just before calling this
		// method.
		params.add("code", code);
		params.add("password", edit_password.getText().toString().trim());
		String url = sb.toString();
		JsonRequest.post(this, url, params, new FastJsonHttpResponseHandler<BaseResponce>(ForgetPwdActivity.this, BaseResponce.class){

			@Override
			public void onSuccess(int statusCode, Header[] headers,BaseResponce response) {
				if(response != null){
					// Both branches show the server message, but only a successful reset closes
					// the screen.
					if (response.success()) {
						Toast.makeText(context, response.getMessage(), Toast.LENGTH_SHORT).show();
						finish();
					}else{
						Toast.makeText(context, response.getMessage(), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The button and the text view share this handler and the clicked view is never inspected.
		// Only the two password fields are validated before the request is posted.
		if(isValidPsw()){
			code = edit_code.getText().toString().trim();
			submitMobile();
		}
	}
	
	class TimeCount extends CountDownTimer {        
		public TimeCount(long millisInFuture, long countDownInterval) {  
			super(millisInFuture, countDownInterval);
		}
		@Override        
		public void onFinish() {
			txt_reset.setText(getString(R.string.reg_resetobtain));
			txt_reset.setBackgroundResource(R.drawable.radius_yellow01);
			txt_reset.setClickable(true);
		}   
		@Override        
		public void onTick(long millisUntilFinished){
			txt_reset.setBackgroundResource(R.drawable.radius_yellow02);
			txt_reset.setClickable(false);
			// Integer division turns the remaining milliseconds into whole seconds, for example
			// 59400 / 1000 shows "59秒".
			txt_reset.setText(millisUntilFinished/1000+"秒");

		}
	}

	/**
	 * The checks run in order: either trimmed field empty gives not_empty_password, either shorter
	 * than 6 gives error_password, and a mismatch gives not_same_password. For example, "abc123"
	 * and "abc124" pass the length check but fail on equality, so the method returns false.
	 */
	private boolean isValidPsw() {
		boolean isSucceed = false;
		if (!Util.isEmpty(edit_password.getText().toString().trim()) && !Util.isEmpty(edit_password_twice.getText().toString().trim())) {
			if(edit_password.getText().toString().trim().length() < 6 || edit_password_twice.getText().toString().trim().length() < 6){
				Toast.makeText(context, getString(R.string.error_password), Toast.LENGTH_SHORT).show();
			}else{
				if(!edit_password.getText().toString().trim().equals(edit_password_twice.getText().toString().trim())){
					Toast.makeText(context, getString(R.string.not_same_password), Toast.LENGTH_SHORT).show();
				}else{
					isSucceed = true;
				}
			}
		}else{
			Toast.makeText(context, getString(R.string.not_empty_password), Toast.LENGTH_SHORT).show();
		}
		return isSucceed;
	}
}
