// Stand-in for ShareSDK's QZone platform (sign-in service, not rebuilt).
package cn.sharesdk.tencent.qzone;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class QZone extends Platform {

	public QZone(Context context) {
		super(context, "QZone");
	}
}
