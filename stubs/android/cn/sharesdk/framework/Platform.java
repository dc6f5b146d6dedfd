// Stand-in for ShareSDK's Platform (sign-in and sharing service, not rebuilt): never authorised;
// asking for the user reports an error to the listener, later, on the main thread. The name of the
// last platform asked is kept for a test to read.
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public abstract class Platform {

	private static final int ACTION_USER_INFOR = 8;
	private static final int ACTION_SHARE = 9;
	public static volatile String lastAsked;
	private final PlatformDb db;
	private PlatformActionListener listener;

	protected Platform(Context context, String name) {
		db = new PlatformDb(name);
	}

	public boolean isValid() {
		return false;
	}

	public void removeAccount() {
	}

	public PlatformDb getDb() {
		return db;
	}

	public void SSOSetting(boolean disable) {
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/** the service is not available: onError */
	public void showUser(String account) {
		lastAsked = db.getPlatformNname();
		refuse(ACTION_USER_INFOR, " sign-in is not available");
	}

	/** the service is not available: onError */
	public void share(ShareParams params) {
		refuse(ACTION_SHARE, " sharing is not available");
	}

	private void refuse(final int action, final String why) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null)
					listener.onError(Platform.this, action,
							new UnsupportedOperationException(db.getPlatformNname() + why));
			}
		});
	}

	/** what is to be shared */
	public static class ShareParams {
		public String title, text, imageUrl, url;

		public void setTitle(String title) { this.title = title; }
		public void setText(String text) { this.text = text; }
		public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
		public void setUrl(String url) { this.url = url; }
	}
}
