// Stand-in for ShareSDK's page title bar (sharing service, not rebuilt): back button, divider,
// title and a right-hand button, in this order.
package cn.sharesdk.framework;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TitleLayout extends LinearLayout {

	private final ImageView btnBack;
	private final TextView tvTitle;

	public TitleLayout(Context context) {
		super(context);
		btnBack = new ImageView(context);
		addView(btnBack);
		addView(new ImageView(context));
		tvTitle = new TextView(context);
		addView(tvTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addView(new ImageView(context));
	}

	public ImageView getBtnBack() {
		return btnBack;
	}

	public TextView getTvTitle() {
		return tvTitle;
	}
}
