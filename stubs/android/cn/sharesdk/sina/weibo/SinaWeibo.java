// Stand-in for ShareSDK's Sina Weibo platform (sign-in service, not rebuilt).
package cn.sharesdk.sina.weibo;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {

	public SinaWeibo(Context context) {
		super(context, "SinaWeibo");
	}
}
