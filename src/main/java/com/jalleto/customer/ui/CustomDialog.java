/*
 * Dialog subclass whose static factory builds a loading box with the dialog style. The box is a
 * vertical, translucent black, rounded layout holding a spinner above a white text line. Only
 * dialogs made by createDialog have that text view. setMessage on a dialog built with the plain
 * constructor changes nothing but still returns it for chaining.
 */
package com.jalleto.customer.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalleto.customer.main.R;
import com.jalleto.customer.tool.Util;

/**
 * 自定义对话框：调用方用 R.style.dialog / R.style.Theme_dialog 构造后自行 setContentView；
 * createDialog 给出带转圈和文字的加载框，setMessage 设置其文字。
 */
public class CustomDialog extends Dialog {
	private TextView mMessage;

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	/** 加载中对话框（转圈 + 文字） */
	public static CustomDialog createDialog(Context context) {
		CustomDialog dialog = new CustomDialog(context, R.style.dialog);
		int pad = Util.dip2px(context, 16);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setPadding(pad, pad, pad, pad);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(0xcc000000);
		// The corner radius is half the 16 dp padding, which is 8 dp.
		bg.setCornerRadius(pad / 2);
		layout.setBackgroundDrawable(bg);
		layout.addView(new ProgressBar(context));
		dialog.mMessage = new TextView(context);
		dialog.mMessage.setTextColor(Color.WHITE);
		dialog.mMessage.setPadding(0, pad / 2, 0, 0);
		layout.addView(dialog.mMessage);
		dialog.setContentView(layout);
		return dialog;
	}

	/** 设置加载框的提示文字 */
	public CustomDialog setMessage(String message) {
		// This is null for dialogs built with the plain constructor, so the message is ignored for
		// them.
		if (mMessage != null) {
			mMessage.setText(message);
		}
		return this;
	}
}
