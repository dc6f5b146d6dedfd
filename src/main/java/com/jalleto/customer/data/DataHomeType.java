package com.jalleto.customer.data;

/**
 * 首页分类入口: type 0 分类, 1 活动 (catId 为活动地址), 其他 图标.
 */
public class DataHomeType {
	public String catId;
	public String catName;
	public String fontColor;
	/**
	 * Read with optInt, so a missing type counts as 0, a category.
	 */
	public int type;
	public String icon;
}
