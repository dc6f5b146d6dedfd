/*
 * Rebuilds its rows from a promotion on each showDiscountDialog call and shows them in a bottom
 * dialog. A tap clears isSele on every option, then sets the tapped option to the opposite of its
 * old value, redraws the icons and reports the position. Both close views only call dismiss, and
 * the dismiss listener turns every dismissal into closeDialog.
 */
package com.jalleto.customer.data;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalleto.customer.bean.DataPromotion;
import com.jalleto.customer.main.R;
import com.jalleto.customer.tool.Util;

import java.util.List;

/**
 * 底部弹出的优惠选择框：列出优惠活动的选项，单选（再点取消），关闭时回调 closeDialog
 */
public class BottomDialog extends Dialog {

	public interface BottomDialogCallBack {
		void onResult(int position);

		void closeDialog();
	}

	private final Context ctx;
	private final BottomDialogCallBack callBack;
	private final LinearLayout layout;

	public BottomDialog(Context context, BottomDialogCallBack cb) {
		super(context, R.style.dialog_choose_attr);
		this.ctx = context;
		this.callBack = cb;
		setContentView(R.layout.discount_det_bg);
		Window window = getWindow();
		window.setWindowAnimations(R.style.anim_pop_bottombar);
		window.setGravity(Gravity.BOTTOM);
		// The width spans the screen and the height wraps the rows, so the dialog grows with the
		// number of options.
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layout = (LinearLayout) findViewById(R.id.linearLayout1);
		View.OnClickListener close = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		};
		findViewById(R.id.button1).setOnClickListener(close);
		findViewById(R.id.textView1).setOnClickListener(close);
		// Runs on every dismissal, including a cancel by the back key, so closeDialog is not
		// limited to the two close views.
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (callBack != null)
					callBack.closeDialog();
			}
		});
	}

	public void showDiscountDialog(DataPromotion dop) {
		// Clearing first lets the same dialog be reused for another promotion without stacking old
		// rows.
		layout.removeAllViews();
		int pad = Util.dip2px(ctx, 12);
		TextView title = new TextView(ctx);
		title.setText(dop.title);
		title.setTextSize(15);
		title.setTextColor(Color.parseColor("#333333"));
		title.setPadding(pad, pad, pad, pad);
		layout.addView(title);
		final List<DataPromotion.Option> options = dop.options;
		if (options != null) {
			final TextView[] rows = new TextView[options.size()];
			for (int i = 0; i < rows.length; i++) {
				TextView row = new TextView(ctx);
				row.setText(options.get(i).couponId);
				row.setTextSize(14);
				row.setTextColor(Color.parseColor("#333333"));
				row.setGravity(Gravity.CENTER_VERTICAL);
				row.setPadding(pad, pad, pad, pad);
				row.setCompoundDrawablePadding(pad);
				// A final copy is needed because the listener cannot capture the changing loop
				// variable i.
				final int position = i;
				row.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// For example, with options A and B and B selected, tapping B gives sele
						// false and leaves none selected, while tapping A selects A and clears B.
						// onResult gets the position in both cases.
						boolean sele = !options.get(position).isSele;
						for (DataPromotion.Option op : options) {
							op.isSele = false;
						}
						options.get(position).isSele = sele;
						updateRows(rows, options);
						if (callBack != null)
							callBack.onResult(position);
					}
				});
				rows[i] = row;
				layout.addView(row);
			}
			// The first draw uses isSele values already set on the options, so an earlier choice
			// shows when the dialog opens again.
			updateRows(rows, options);
		}
		show();
	}

	private void updateRows(TextView[] rows, List<DataPromotion.Option> options) {
		for (int i = 0; i < rows.length; i++) {
			rows[i].setCompoundDrawablesWithIntrinsicBounds(options.get(i).isSele ? R.drawable.order_event_select_press
					: R.drawable.order_event_select, 0, 0, 0);
		}
	}
}
