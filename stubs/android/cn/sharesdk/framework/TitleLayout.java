// Stand-in for ShareSDK's page title bar (sharing service, not rebuilt): no ShareSDK page is shown
// here (AuthorizeAdapter.getTitleLayout is null), so it holds no views.
package cn.sharesdk.framework;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TitleLayout extends LinearLayout {

	public TitleLayout(Context context) {
		super(context);
	}

	public ImageView getBtnBack() {
		return null;
	}

	public TextView getTvTitle() {
		return null;
	}
}
