/*
 * Password-change screen. submit checks the three fields locally, and only when all checks pass
 * does it post the old and new passwords to m=Users&a=modiPwd with a loading dialog that is handed
 * to the response handler. Any non-null response shows its message as a toast, and the screen
 * closes only when the response reports success.
 */
package com.jalleto.customer.main;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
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

/**
 * 修改密码: 原密码, 新密码 (不少于6位), 确认新密码.
 */
public class ModiPwdActivity extends BaseActivity implements View.OnClickListener {

	private EditText edtOld, edtNew, edtAgain;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.modi_pwd);
		((TextView) findViewById(R.id.text_title)).setText(R.string.modi_pwd_title);
		edtOld = (EditText) findViewById(R.id.edit_old_password);
		edtNew = (EditText) findViewById(R.id.edit_new_password);
		edtAgain = (EditText) findViewById(R.id.edit_again_password);
		setOnClick(R.id.btn_back);
		setOnClick(R.id.btn_modi_pwd);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_modi_pwd:
			submit();
			break;
		}
	}

	void submit() {
		String oldPwd = edtOld.getText().toString().trim();
		String newPwd = edtNew.getText().toString().trim();
		String again = edtAgain.getText().toString().trim();
		// Checks run in order and only the first failure is reported: any empty field, then a new
		// password shorter than 6 characters after trimming, then a mismatch. Example: old "a",
		// new "12345", again "12345" gives error_password and no request is sent.
		if (oldPwd.length() == 0 || newPwd.length() == 0 || again.length() == 0) {
			Toast.makeText(this, getString(R.string.not_empty_password), Toast.LENGTH_SHORT).show();
		} else if (newPwd.length() < 6) {
			Toast.makeText(this, getString(R.string.error_password), Toast.LENGTH_SHORT).show();
		} else if (!newPwd.equals(again)) {
			Toast.makeText(this, getString(R.string.not_same_password), Toast.LENGTH_SHORT).show();
		} else {
			// Hides the keyboard before the request so the loading dialog and the toast are not
			// covered.
			Util.hidekeyboard(this, edtAgain);
			RequestParams params = new RequestParams();
			params.put("old_password", oldPwd);
			params.put("password", newPwd);
			CustomDialog dialog = CustomDialog.createDialog(this);
			dialog.setMessage(getString(R.string.loading));
			JsonRequest.post(this, JsonRequest.HOST + "m=Users&a=modiPwd", params,
					new FastJsonHttpResponseHandler<BaseResponce>(this, BaseResponce.class, dialog) {
						@Override
						public void onSuccess(int statusCode, Header[] headers, BaseResponce response) {
							// A null parsed response is ignored: no toast is shown and the screen
							// stays open.
							if (response == null)
								return;
							Toast.makeText(ModiPwdActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();
							if (response.success())
								finish();
						}
					});
		}
	}
}
