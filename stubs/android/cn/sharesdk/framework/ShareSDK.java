// Stand-in for ShareSDK (sign-in and sharing service, not rebuilt): nothing to set up.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}

	public static void stopSDK(Context context) {
	}

	public static Platform getPlatform(Context context, String name) {
		return new Platform(context, name) {
		};
	}

	public static void removeCookieOnAuthorize(boolean remove) {
	}
}
