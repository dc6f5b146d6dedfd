package com.jalleto.customer.data;

/**
 * 首页轮播图: type 0 商品, 1/3 专题, 2 活动页, 5 外部链接.
 */
public class DataBanner {
	public String bannerImg;
	public int type;
	/**
	 * link is interpreted according to type.
	 */
	public String link;
}
