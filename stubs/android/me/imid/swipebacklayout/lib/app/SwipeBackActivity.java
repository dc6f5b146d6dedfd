// Stand-in for SwipeBackActivity (the app's fork of SwipeBackLayout, not served): a support
// FragmentActivity whose content is wrapped in a SwipeBackLayout in onPostCreate.
// Subclasses set hasView before super.onPostCreate to get upView, the edge shadow of the sliding page.
package me.imid.swipebacklayout.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

public class SwipeBackActivity extends FragmentActivity {

	protected boolean hasView;
	protected View upView;
	private SwipeBackLayout swipeBackLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		swipeBackLayout = new SwipeBackLayout(this);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		upView = swipeBackLayout.attachToActivity(this, hasView);
	}

	public SwipeBackLayout getSwipeBackLayout() {
		return swipeBackLayout;
	}
}
