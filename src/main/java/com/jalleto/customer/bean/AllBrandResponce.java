/*
 * Reply listing all brands, each with an id, a display name and an icon string, on top of the
 * common result fields.
 */
package com.jalleto.customer.bean;

import java.util.List;

/** 全部品牌 (Goods&allBrand). */
public class AllBrandResponce extends BaseResponce {

	public static class AllBrandData {

		private String brandId;
		private String brandName;
		/**
		 * Only the string is kept; no image is loaded here.
		 */
		private String brandIcon;

		public String getBrandId() {
			return brandId;
		}

		public void setBrandId(String brandId) {
			this.brandId = brandId;
		}

		public String getBrandName() {
			return brandName;
		}

		public void setBrandName(String brandName) {
			this.brandName = brandName;
		}

		public String getBrandIcon() {
			return brandIcon;
		}

		public void setBrandIcon(String brandIcon) {
			this.brandIcon = brandIcon;
		}
	}

	private List<AllBrandData> data;

	public List<AllBrandData> getData() {
		return data;
	}

	public void setData(List<AllBrandData> data) {
		this.data = data;
	}
}
