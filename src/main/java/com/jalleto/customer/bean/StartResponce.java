/*
 * Holds the start-up configuration: a start image, a customer phone number, show flags for coins
 * and coupons with their rule text and URL, and an about text.
 */
package com.jalleto.customer.bean;

/** 启动配置 (Other&start). */
public class StartResponce extends BaseResponce {

	private String startImage;
	private String customerPhone;
	/**
	 * coinShow and couponShow are primitive booleans, so an absent value reads as false; their
	 * getters use the get prefix rather than is.
	 */
	private boolean coinShow;
	private boolean couponShow;
	private String coinRule;
	private String couponUrl;
	private String about;

	public String getStartImage() {
		return startImage;
	}

	public void setStartImage(String startImage) {
		this.startImage = startImage;
	}

	public String getCustomerPhone() {
		return customerPhone;
	}

	public void setCustomerPhone(String customerPhone) {
		this.customerPhone = customerPhone;
	}

	public boolean getCoinShow() {
		return coinShow;
	}

	public void setCoinShow(boolean coinShow) {
		this.coinShow = coinShow;
	}

	public boolean getCouponShow() {
		return couponShow;
	}

	public void setCouponShow(boolean couponShow) {
		this.couponShow = couponShow;
	}

	public String getCoinRule() {
		return coinRule;
	}

	public void setCoinRule(String coinRule) {
		this.coinRule = coinRule;
	}

	public String getCouponUrl() {
		return couponUrl;
	}

	public void setCouponUrl(String couponUrl) {
		this.couponUrl = couponUrl;
	}

	public String getAbout() {
		return about;
	}

	public void setAbout(String about) {
		this.about = about;
	}
}
