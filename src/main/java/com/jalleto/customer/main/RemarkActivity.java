/*
 * Edits an order remark and whether an invoice is wanted, with its title. Tapping the checkbox
 * text flips ischeck, swaps its icon, shows or hides the invoice section and sets is_invoice to 1
 * or 0. Both confirm views return remark, invoice text, is_invoice and invoice_type as the result,
 * save them to shared preferences and close.
 */
package com.jalleto.customer.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalleto.customer.tool.Util;

public class RemarkActivity extends BaseActivity {

	TextView text_box;
	private boolean ischeck;
	int is_invoice;
	String str_remark;
	String str_invoice;
	EditText edt1,edt2;
	int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remark_view);
		text_box = (TextView) findViewById(R.id.textView1);
		edt1=(EditText)findViewById(R.id.edt1);
		edt2=(EditText)findViewById(R.id.edt2);
		initView();
		text_box.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!ischeck) {
					Drawable drawable =getResources().getDrawable(R.drawable.order_invoicebox_press);
					drawable.setBounds(0, 0,
							drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					text_box.setCompoundDrawables(drawable, null, null, null);
					ischeck = true;
					findViewById(R.id.layout_hide).setVisibility(View.VISIBLE);
				} else {
					Drawable drawable =getResources().getDrawable(R.drawable.order_invoicebox);
					drawable.setBounds(0, 0,
							drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					text_box.setCompoundDrawables(drawable, null, null, null);
					ischeck = false;
					findViewById(R.id.layout_hide).setVisibility(View.GONE);
				}
				// is_invoice mirrors the box: 1 when checked, 0 when not.
				is_invoice = ischeck == false ? 0 : 1;
			}
		});
		
		findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		findViewById(R.id.txt_manage).setOnClickListener(onClickListener);
		findViewById(R.id.button_go).setOnClickListener(onClickListener);
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			str_remark = edt1.getText().toString().trim();
			// The invoice text is sent only while the box is checked; otherwise it is an empty
			// string.
			str_invoice=ischeck==true?edt2.getText().toString().trim():"";
			// invoice_type is 1 for a checked box with an empty title and 2 for a checked box with
			// text; when unchecked, type keeps its field default of 0.
			if(ischeck==true&&Util.isEmpty(edt2.getText().toString().trim())){
				type=1;
			}else if(ischeck==true&&!Util.isEmpty(edt2.getText().toString().trim())){
				type=2;
			}
			Intent intent = new Intent();
			Bundle b = new Bundle();
			b.putString("remark", str_remark);
			b.putString("invoice", str_invoice);
			b.putInt("is_invoice",is_invoice);
			b.putInt("invoice_type", type);
			intent.putExtras(b);
			setResult(RESULT_OK, intent);
			// 保存是否需要发票
			saveInvoiceState();
			finish();
		};
	};

	/**
	 * Pre-fills from the intent. Only is_invoice 1 restores the checked box and invoice text, and
	 * any other value leaves the box unchecked while is_invoice keeps that value until the box is
	 * toggled.
	 */
	void initView() {
		edt1.setText(getIntent().getStringExtra("remark"));
		is_invoice = getIntent().getIntExtra("is_invoice", 0);
		if (is_invoice==1) {
			Drawable drawable =getResources().getDrawable(R.drawable.order_invoicebox_press);
			drawable.setBounds(0, 0,
					drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			text_box.setCompoundDrawables(drawable, null, null, null);
			ischeck = true;
			findViewById(R.id.layout_hide).setVisibility(View.VISIBLE);
			edt2.setText(getIntent().getStringExtra("invoice"));
		}
		else {
			ischeck = false;
		}
	}

	/**
	 * Writes to the shared "user" preferences file, in multi-process mode on API levels above 10.
	 * The invoice type goes under "invoice" and is written synchronously by commit.
	 */
	private void saveInvoiceState() {
		SharedPreferences init = getSharedPreferences(
				"com.jalleto.customer.main.user",
				Build.VERSION.SDK_INT > 10 ? Context.MODE_MULTI_PROCESS
						: Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = init.edit();
		editor.putInt("invoice", type);
		editor.putString("str_invoice", str_invoice);
		editor.putString("str_remark", str_remark);
		editor.commit();
	}
}
