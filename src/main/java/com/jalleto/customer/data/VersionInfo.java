/*
 * Result of the update check: the current version text, the update type, a title and remark, and
 * an address, all set and read through plain accessors.
 */
package com.jalleto.customer.data;

/**
 * 新版本信息: type 0 无更新, 1 可选更新, 其他 强制更新.
 */
public class VersionInfo {

	private String now;
	private int type;
	private String title;
	private String remark;
	private String address;

	public String getNow() {
		return now;
	}

	public void setNow(String now) {
		this.now = now;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
