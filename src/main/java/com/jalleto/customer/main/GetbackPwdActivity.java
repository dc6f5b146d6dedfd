/*
 * Runs the first step of password recovery, where the user enters a phone number. A click requires
 * a non-empty number of at least 11 characters and a true result from Util.isUnableNetwork before
 * it posts checkFindpass, with a non-cancelable progress dialog. If the server accepts, a
 * background thread waits one second and then, on the UI thread, requests an SMS code and opens
 * ForgetPwdActivity with the number. The screen then finishes. A rejection shows the server
 * message.
 */
package com.jalleto.customer.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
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
import com.jalleto.customer.ui.CustomDialog;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

public class GetbackPwdActivity extends BaseActivity implements View.OnClickListener{

	private EditText edt_phone;
	private Button btn_sumbit; //完成
	private TextView txt_sumbit; //已有登录
	Context context; 
	private CustomDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.getbackpwd_view);
		context=this;
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		edt_phone = (EditText) findViewById(R.id.editText1);
		
		btn_sumbit = (Button) findViewById(R.id.button1);
		btn_sumbit.setOnClickListener(this);
		
		txt_sumbit = (TextView) findViewById(R.id.textView1);
		txt_sumbit.setOnClickListener(this);
		
		// This dialog is handed to the handler in isExsitUser, and setCancelable(false) stops the
		// back key from dismissing it.
		progressDialog = CustomDialog.createDialog(context);
		progressDialog.setCancelable(false);
	}

	@Override
	public void onClick(View v) {
        if(checkEdit()){
        	// Only a lower bound applies: the trimmed text needs at least 11 characters, and
        	// longer input passes.
        	if(edt_phone.getText().toString().trim().length() < 11){
        		Toast.makeText(context, getString(R.string.error_phone), Toast.LENGTH_SHORT).show();
        	}else{
        		// The request is made only when this call returns true.
        		if(Util.isUnableNetwork(context)){
        		    isExsitUser();
        		}
        	}
        }
	}

	private boolean checkEdit() {
		boolean isSucceed = false;
		if(edt_phone.getText().toString().trim().equals("")){
			Toast.makeText(context, getString(R.string.not_empty_phone), Toast.LENGTH_SHORT).show();
			// This runs only when the text is empty, where the length is 0, so an empty field
			// shows both toasts.
			if(edt_phone.getText().toString().trim().length() < 11){
	    		Toast.makeText(context, getString(R.string.error_phone), Toast.LENGTH_SHORT).show();
	    	}
		}else{
			isSucceed = true;
		}
		return isSucceed;
	}
	
	private void isExsitUser(){
		// 加载中
		progressDialog.setMessage("加载中...");
		StringBuffer sb = new StringBuffer();
		sb.append(JsonRequest.HOST).append("m=Users").append("&a=checkFindpass");
		String url = sb.toString();
		
		RequestParams params = new RequestParams();
		params.add("mobile", edt_phone.getText().toString().trim());
		JsonRequest.post(this, url, params, new FastJsonHttpResponseHandler<BaseResponce>(
				this, BaseResponce.class, progressDialog) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					BaseResponce response) {
				if (response != null) {
					if (response.success()) {
						// The one-second wait happens off the UI thread, and runOnUiThread then
						// calls sendSuccess because it touches views and starts an activity.
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								SystemClock.sleep(1000);
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										sendSuccess();
									}
								});
							}
						}).start();
					} else {
						Toast.makeText(context, response.getMessage(), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}
	
	private void sendSuccess(){
		final String imei=MainApp.getAppInstance().imsi;
		// The SMS request is posted before the next screen opens, and ForgetPwdActivity starts its
		// countdown on the assumption that this code was sent.
		sendSMS(imei);
		Intent it=new Intent(context, ForgetPwdActivity.class);
		// The number is read from the field before finish() and passed as "phone", the extra
		// ForgetPwdActivity reads.
		it.putExtra("phone", edt_phone.getText().toString().trim());
		startActivity(it);
		finish();
	}

	/**
	 * 发短信
	 */
	private void sendSMS(String imei){
		StringBuffer sb = new StringBuffer();
		sb.append(JsonRequest.HOST).append("m=Other").append("&a=msg")
		        .append("&mobile_id=").append(imei)
		        .append("&operate=2");
		String url=sb.toString();
		
		RequestParams params = new RequestParams();
		params.add("mobile", edt_phone.getText().toString().trim());
		JsonRequest.post(this, url, params, new FastJsonHttpResponseHandler<BaseResponce>(this, BaseResponce.class){

			@Override
			public void onSuccess(int statusCode, Header[] headers,BaseResponce response) {
				if(response != null){
					// Only failures are reported; a success stays silent because ForgetPwdActivity
					// has already taken over.
					if (!response.success()) {
						Toast.makeText(context, response.getMessage(), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}
	
	
}
