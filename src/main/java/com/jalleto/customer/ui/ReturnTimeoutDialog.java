/*
 * Dialog that uses the dialog_return_timeout layout as its content and closes when touched
 * outside. It keeps references to the layout's image and text views but sets nothing on them.
 */
package com.jalleto.customer.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalleto.customer.main.R;

public class ReturnTimeoutDialog extends Dialog {

	private TextView tipTxt;
	private ImageView tipImg;
	private Context context;

	public ReturnTimeoutDialog(Context context) {
		super(context);
		this.context = context;
		View v = LayoutInflater.from(context).inflate(R.layout.dialog_return_timeout, null);
		setContentView(v);
		setCanceledOnTouchOutside(true);
		tipImg = (ImageView)v.findViewById(R.id.mark_iv);
		tipTxt = (TextView)v.findViewById(R.id.return_timeout_tv);
	}
}
