/*
 * Collects a complaint tied to the order number from the intent's orderNo extra and POSTs it as
 * form parameters along with the user id, the text and the app version. doSubmit checks the length
 * first, and a press after a successful submit gets a toast instead of a second request. A
 * successful reply confirms, sets isclick and closes the screen; any other reply shows the
 * server's message.
 */
package com.jalleto.customer.main;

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
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

/**
 * 愤怒投诉页面
 */
public class FeedbackAngryActivity extends BaseActivity implements View.OnClickListener{

	private TextView sorryText;
	private TextView numText;
	private EditText edtText;
	private String orderNo;
	/**
	 * Set only after a successful submit, which switches doSubmit to the repeat-submission toast.
	 */
	private boolean isclick;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_angry);
		// Read once here and sent unchanged as the order_no parameter.
		orderNo = getIntent().getStringExtra("orderNo");
		
		initView();
		setListener();
	}
	
	private void initView(){
		TextView textView = (TextView)findViewById(R.id.txt_title);
		textView.setText(getString(R.string.suggest_angry));
		
		sorryText = (TextView)findViewById(R.id.sorry_text);
		numText = (TextView)findViewById(R.id.text_num);
		edtText = (EditText)findViewById(R.id.edt_text);
	}
	
	private void setListener(){
		findViewById(R.id.button_submit).setOnClickListener(this);
		findViewById(R.id.img_back).setOnClickListener(this);
		edtText.addTextChangedListener(new TextWatcher(){
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				numText.setText(String.valueOf(s.length()));
			}	
			public void beforeTextChanged(CharSequence s, int start,int count, int after) {	
			}
			public void afterTextChanged(Editable s) {
			}			
		});
	}
	
	private void doSubmit(){
		if (edtText.getText().length() == 0){
			Toast.makeText(this, "请填写投诉信息", Toast.LENGTH_SHORT).show();
		}else if (edtText.getText().length() <2){
			Toast.makeText(this, "输入字数不低于2位", Toast.LENGTH_SHORT).show();
		}else if (!isclick){
			// Unlike the feedback screen, the fields go in a POST body through RequestParams, so
			// the content is not URL-encoded by hand.
			RequestParams params = new RequestParams();
			params.add("user_id", ((MainApp)getApplication()).getUser_id());
			params.add("order_no",orderNo);
		 	params.add("content", edtText.getText().toString());
			params.add("version", MainApp.getVersion());
			
			StringBuffer sb = new StringBuffer();
			sb.append(JsonRequest.HOST)
			.append("m=Other&a=complaint");

			String url = sb.toString();
			JsonRequest.post(this, url, params, new FastJsonHttpResponseHandler<BaseResponce>(this,BaseResponce.class) {
				@Override
				public void onSuccess(int statusCode, Header[] headers, BaseResponce response) {
					if (response != null){
						if (response.success()){
							Toast.makeText(FeedbackAngryActivity.this, "您的投诉已受理", Toast.LENGTH_SHORT).show();
							isclick = true;
							finish();
						}else{
							Toast.makeText(FeedbackAngryActivity.this, response.getMessage().toString(), Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
		}else{
			// Reached only once isclick is true, that is, after a success whose finish() has not
			// yet closed the screen.
			Toast.makeText(FeedbackAngryActivity.this, "请勿重复提交", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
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
