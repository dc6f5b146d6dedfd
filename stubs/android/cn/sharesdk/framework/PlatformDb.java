// Stand-in for ShareSDK's PlatformDb (sign-in service, not rebuilt): no account is ever stored.
package cn.sharesdk.framework;

public class PlatformDb {

	private final String platformName;

	PlatformDb(String platformName) {
		this.platformName = platformName;
	}

	public void removeAccount() {
	}

	/** no signed-in user: null */
	public String getUserId() {
		return null;
	}

	/** no signed-in user: null */
	public String getUserName() {
		return null;
	}

	public String getPlatformNname() {
		return platformName;
	}
}
