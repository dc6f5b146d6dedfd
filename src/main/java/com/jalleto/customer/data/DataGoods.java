/*
 * A serializable goods bean shared by list items and the detail page, with public fields for
 * names, images, prices, stock and sale counts, open and close times, discounts and sharing data.
 */
package com.jalleto.customer.data;

import java.io.Serializable;

/**
 * 商品 (列表项和详情共用); filled by ParseJsonData.parseDataGoodsItem.
 */
public class DataGoods implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized objects readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	public String gsId;
	public String gsName;
	public String gsDesc;
	public String gsImgSmallUrl;
	public String gsImgUrl2;
	public String gsTopImgUrl;
	public String gsActiveUrl;
	public String[] topImgUrl;
	public String coverurl;
	public String gifurl;
	/** 销售类型, 4 = 限时 */
	public int gsSaleType;
	/** 列表项类型: 2 活动, 1/3 专题, 其他 商品 */
	public int gsDisplayType;
	/**
	 * Prices are floats, so decimal amounts may not be exact.
	 */
	public float gsLowPrice;
	public float gsHighPrice;
	public int gsStockNum;
	public int gsSurplusNum;
	public int gsBuyNum;
	public int baseMarketNum;
	public long gsOpenTime;
	public long gsCloseTime;
	public String gsDiscount;
	public String subtractPrice;
	public String gsBreakText;
	public String gsBreakTit;
	public String gsBreakImg;
	public String key;
	public String shareUrl;
	public String share_title;
	public String share_content;
	public String proxyPayUrl;
}
