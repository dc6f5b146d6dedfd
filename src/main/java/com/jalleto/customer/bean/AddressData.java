/*
 * One delivery address as the server sends it: id, recipient, phone, province, city and district,
 * street address, preferred delivery time and the default flag. Every field is a string with no
 * checks, and whatever the parser fills in is kept as is.
 */
package com.jalleto.customer.bean;

/** 收货地址; defaultAddress "1" = 默认地址. */
public class AddressData {

	private String addressId;
	private String consignee;
	private String mobile;
	private String provinceText;
	private String cityText;
	private String districtText;
	private String address;
	/**
	 * Free-form string; no format is enforced here.
	 */
	private String bestTime;
	/**
	 * Compare with the string "1"; any other value, null included, is not the default.
	 */
	private String defaultAddress;

	public String getAddressId() {
		return addressId;
	}

	public void setAddressId(String addressId) {
		this.addressId = addressId;
	}

	public String getConsignee() {
		return consignee;
	}

	public void setConsignee(String consignee) {
		this.consignee = consignee;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getProvinceText() {
		return provinceText;
	}

	public void setProvinceText(String provinceText) {
		this.provinceText = provinceText;
	}

	public String getCityText() {
		return cityText;
	}

	public void setCityText(String cityText) {
		this.cityText = cityText;
	}

	public String getDistrictText() {
		return districtText;
	}

	public void setDistrictText(String districtText) {
		this.districtText = districtText;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getBestTime() {
		return bestTime;
	}

	public void setBestTime(String bestTime) {
		this.bestTime = bestTime;
	}

	public String getDefaultAddress() {
		return defaultAddress;
	}

	public void setDefaultAddress(String defaultAddress) {
		this.defaultAddress = defaultAddress;
	}
}
