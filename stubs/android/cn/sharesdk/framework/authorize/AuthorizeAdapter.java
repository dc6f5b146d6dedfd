// Stand-in for ShareSDK's AuthorizeAdapter (sign-in service, not rebuilt): the hooks of its
// authorisation page. No such page is ever shown here, so nothing calls them and there is no
// page activity or title bar (null).
package cn.sharesdk.framework.authorize;

import android.app.Activity;

import cn.sharesdk.framework.TitleLayout;

public class AuthorizeAdapter {

	public void onCreate() {
	}

	public void onDestroy() {
	}

	public Activity getActivity() {
		return null;
	}

	public TitleLayout getTitleLayout() {
		return null;
	}

	public void disablePopUpAnimation() {
	}
}
