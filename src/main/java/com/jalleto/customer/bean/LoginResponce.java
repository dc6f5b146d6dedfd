/*
 * Login reply: the user id in data plus hx credentials and a head icon string, on top of the
 * common result.
 */
package com.jalleto.customer.bean;

/** 登录 (Safe&login); data 是用户 id. */
public class LoginResponce extends BaseResponce {

	/**
	 * data is a plain string here, not a nested object as in OtherLoginResponce.
	 */
	private String data;
	private String hxId;
	private String hxPsd;
	private String headIcon;

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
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
