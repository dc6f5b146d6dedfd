package com.jalleto.customer.bean;

import java.util.List;

/**
 * 特惠 (购物车和订单页): activityId 另有 "crazyCoin", "coupon", "together";
 * type "0" 专题, "1" 活动, "2" 商品, "3" 链接, "4"/"5" 优惠券 (options 可选);
 * enable "1" = 可用; isSele 为是否选中.
 */
public class DataPromotion {

	/** 优惠券选项 */
	public static class Option {
		public String couponId;
		/**
		 * This flag is replaced together with the options list in update(), so it follows the
		 * server.
		 */
		public boolean isSele;
	}

	public String activityId;
	public int group;
	public String title;
	public String icon;
	public String url;
	public String type;
	public String typeName;
	public String enable;
	public boolean isSele;
	public List<Option> options;

	/** 用服务器新返回的同一特惠更新内容; 选中状态 isSele 由客户端保留 */
	public void update(DataPromotion other) {
		activityId = other.activityId;
		group = other.group;
		title = other.title;
		icon = other.icon;
		url = other.url;
		type = other.type;
		typeName = other.typeName;
		enable = other.enable;
		options = other.options;
	}
}
