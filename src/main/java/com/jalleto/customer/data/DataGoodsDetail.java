/*
 * Groups the detail-page extras: open, close, current and limit times as longs, stock, service and
 * supplier info, several int flags, HTML and image arrays, and arrays of attributes and
 * recommendations.
 */
package com.jalleto.customer.data;

/**
 * 商品详情页的附加信息 (Goods&info).
 */
public class DataGoodsDetail {
	public String cwap;
	public long gsOpenTime;
	public long gsCloseTime;
	public long currentTime;
	public long limitStartTime;
	public long limitEndTime;
	public int gsStockNum;
	public int baseMarketNum;
	public String subtractHint;
	public String subtractPrice;
	public String kfUid;
	public String kfIcon;
	public String kfShow;
	public String supplierName;
	public String goodsUrl;
	public int is_bask;
	public int isShare;
	public int isWap;
	public int isSelectSpec;
	public int btnShow;
	public String btnIcon;
	public String activityUrl;
	public String sizeTableUrl;
	public String introduceDec;
	public String html;
	public String[] imgUrl;
	public String[] gsTit;
	public int favCount;
	public int fav_id;
	public int isfav;
	public DataGoodsDetailAttr[] dgdAtt;
	public DataGoodsDetailRec[] dgdRec;
}
