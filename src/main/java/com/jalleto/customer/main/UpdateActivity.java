/*
 * Shows the feedback layout and, on creation, builds an update dialog view: it fills the content
 * text with three hard-coded HTML paragraphs, the first in bold, and looks up the version text and
 * the update and cancel buttons.
 */
package com.jalleto.customer.main;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalleto.customer.ui.CustomDialog;

public class UpdateActivity extends BaseActivity {
	Context context;
	ImageView checkBox;

	private boolean ischeck;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.feedback);

		showDialog();
	}

	private void showDialog() {
		new CustomDialog(this, R.style.Theme_dialog);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.update_dialog_view, null);
		TextView txtcontent = (TextView) layout.findViewById(R.id.txt_content);
		String html = "<html><head></head><body><p><strong>-"
				+ "新增视频演示，有视频才有真相"
				+ "</strong></p><p>-"
				+ "新增语音搜索"
				+ "</p><p>-"
				+ "修改部分BUG" + "</p></body></html>";
		// Html.fromHtml turns the markup into styled text, so the strong tag renders bold and each
		// p becomes its own paragraph.
		txtcontent.setText(Html.fromHtml(html));
		TextView txtVersion = (TextView) layout
				.findViewById(R.id.txtversion);
		TextView btnUpdate = (TextView) layout
				.findViewById(R.id.btn_update);
		
		TextView btnCancel = (TextView) layout
				.findViewById(R.id.btn_cancel);
	}
}
