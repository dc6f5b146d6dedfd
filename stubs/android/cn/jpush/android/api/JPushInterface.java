// Stand-in for JPush's JPushInterface (push service, not rebuilt): nothing is registered, no push arrives.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
	}

	/** no alias is bound; the callback is never called */
	public static void setAlias(Context context, String alias, TagAliasCallback callback) {
	}

	/** not registered: empty */
	public static String getRegistrationID(Context context) {
		return "";
	}
}
