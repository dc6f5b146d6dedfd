/*
 * Collects free-text feedback and sends it as a GET request carrying the user id, the URL-encoded
 * text and the app's version name. The title action and the submit button both run doSubmit, which
 * checks the length before building the URL. Any reply's server message is shown as a toast, and
 * only a successful reply sets isclick and closes the screen. The soft keyboard is hidden after
 * submit, after back and on destroy.
 */
package com.jalleto.customer.main;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalleto.customer.bean.BaseResponce;
import com.jalleto.customer.net.FastJsonHttpResponseHandler;
import com.jalleto.customer.net.JsonRequest;

import org.apache.http.Header;

/**
 * 意见反馈页面
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener{

	private TextView numText;
	private EditText edtText;
	/**
	 * Set only after a successful submit; while it is true, doSubmit sends nothing.
	 */
	private boolean isclick;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		
		initView();
		setListener();
	}
	
	private void initView(){
		TextView textView = (TextView)findViewById(R.id.txt_title);
		textView.setText(getString(R.string.suggest));
		
		numText = (TextView)findViewById(R.id.text_num);
		edtText = (EditText)findViewById(R.id.edt_text);
	}
	
	private void setListener(){
		findViewById(R.id.txt_manage).setOnClickListener(this);
		findViewById(R.id.button_submit).setOnClickListener(this);
		findViewById(R.id.img_back).setOnClickListener(this);
		edtText.addTextChangedListener(new TextWatcher(){
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Live character counter: the count view shows the current text length after every
				// edit.
				numText.setText(String.valueOf(s.length()));
			}	
			public void beforeTextChanged(CharSequence s, int start,int count, int after) {	
			}
			public void afterTextChanged(Editable s) {
			}			
		});
	}
	
	private void doSubmit(){
		// Empty and one-character inputs get separate toasts; only text of two or more characters
		// reaches the request.
		if (edtText.getText().length() == 0){
			Toast.makeText(this, "请填写反馈信息", Toast.LENGTH_SHORT).show();
		}else if (edtText.getText().length() <2){
			Toast.makeText(this, "输入字数不低于2位", Toast.LENGTH_SHORT).show();
		}else if (!isclick){
			StringBuilder sb = new StringBuilder();
			sb.append(JsonRequest.HOST)
			.append("m=Other")
			.append("&a=feedback")
			.append("&user_id=").append(((MainApp)getApplication()).getUser_id())
			.append("&msg_content=").append(Uri.encode(edtText.getText().toString()))
			.append("&version=").append(getVersionName());

			String url = sb.toString();
			JsonRequest.get(this,url,new FastJsonHttpResponseHandler<BaseResponce>(this,BaseResponce.class) {
				@Override
				public void onSuccess(int statusCode, Header[] headers, BaseResponce response) {
					if (response != null){
						Toast.makeText(FeedbackActivity.this, response.getMessage().toString(), Toast.LENGTH_SHORT).show();
						if (response.success()){
							isclick = true;
							finish();
						}
					}
				}
			});
		}
	}
	
	//获取版本名
	private String getVersionName(){ 
		PackageManager packageManager = getPackageManager();
		// Looks up the version under a fixed package name. If that package isn't found, the
		// exception is logged and null is returned, and the URL then carries the text null as the
		// version.
		String packageName = "com.jalleto.customer.main"; 
		String versionName = null; 
		try {   
			PackageInfo packInfo = packageManager.getPackageInfo(packageName,0); 
			versionName = packInfo.versionName;  
		} catch (PackageManager.NameNotFoundException e) {   
			e.printStackTrace(); 
		} 
		return versionName; 
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.txt_manage:
		// Both the title action and the submit button submit.
		case R.id.button_submit:
			doSubmit();
			hideKeyB();
			break;
		case R.id.img_back:
			finish();
			hideKeyB();
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		hideKeyB();
	}
	
	void hideKeyB(){
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edtText.getWindowToken(), 0);
	}
}
