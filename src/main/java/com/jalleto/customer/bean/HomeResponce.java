/*
 * Shape of the home-page layout: each Templates entry has a title, a style number and a list of
 * ItemData cells with image, size ratio, link, type and name. Only the nested types are defined;
 * the outer class has no fields and does not extend BaseResponce.
 */
package com.jalleto.customer.bean;

import java.util.List;

/** 首页模板 (ParseJsonData.parseDataTemplates). */
public class HomeResponce {

	/** wh 为 "宽:高", type/link 为跳转 */
	public static class ItemData {

		private String imgUrl;
		/**
		 * Kept as the raw string; split it on ':' to get the two numbers, so "750:300" gives 750
		 * and 300.
		 */
		private String wh;
		private String link;
		private int type;
		private String name;

		public String getImgUrl() {
			return imgUrl;
		}

		public void setImgUrl(String imgUrl) {
			this.imgUrl = imgUrl;
		}

		public String getWh() {
			return wh;
		}

		public void setWh(String wh) {
			this.wh = wh;
		}

		public String getLink() {
			return link;
		}

		public void setLink(String link) {
			this.link = link;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}

	/** tType 为模板样式 0..4 */
	public static class Templates {

		private String title;
		private int tType;
		private List<ItemData> items;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public int gettType() {
			return tType;
		}

		public void settType(int tType) {
			this.tType = tType;
		}

		public List<ItemData> getItems() {
			return items;
		}

		public void setItems(List<ItemData> items) {
			this.items = items;
		}
	}
}
