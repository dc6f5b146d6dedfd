/*
 * Third-party login reply: a LoginData with the user id, user name, hx credentials and head icon,
 * nested under data.
 */
package com.jalleto.customer.bean;

/** 第三方登录 (Users&otherlogin). */
public class OtherLoginResponce extends BaseResponce {

	/**
	 * Unlike LoginResponce, which puts the user id straight in data as a string, this reply nests
	 * it in an object together with a user name.
	 */
	public static class LoginData {

		private String userId;
		private String userName;
		private String hxId;
		private String hxPsd;
		private String headIcon;

		public String getUserId() {
			return userId;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}

		public String getUserName() {
			return userName;
		}

		public void setUserName(String userName) {
			this.userName = userName;
		}

		public String getHxId() {
			return hxId;
		}

		public void setHxId(String hxId) {
			this.hxId = hxId;
		}

		public String getHxPsd() {
			return hxPsd;
		}

		public void setHxPsd(String hxPsd) {
			this.hxPsd = hxPsd;
		}

		public String getHeadIcon() {
			return headIcon;
		}

		public void setHeadIcon(String headIcon) {
			this.headIcon = headIcon;
		}
	}

	private LoginData data;

	public LoginData getData() {
		return data;
	}

	public void setData(LoginData data) {
		this.data = data;
	}
}
