/*
 * One cart line in memory. clone copies it, and createCabCart turns it into a CbdCart row for the
 * user id held by MainApp.
 */
package com.jalleto.customer.data;

import com.jalleto.customer.dao.CbdCart;
import com.jalleto.customer.main.MainApp;

/**
 * 购物车中的一项: 商品, 规格 (specId, 尺码和颜色序号) 和数量.
 */
public class OrderItem implements Cloneable {

	public String gsId;
	public String gsDesc;
	public String gsImgSmallUrl;
	/** -1 = 未选规格 */
	public int specId = -1;
	public int sizeIndex;
	public int colorIndex;
	public int num;
	/** 新加入的商品默认选中 */
	public boolean isSele = true;

	/**
	 * A shallow copy is enough because every field is a primitive or an immutable String. The
	 * class implements Cloneable, so the catch cannot run.
	 */
	@Override
	public OrderItem clone() {
		try {
			return (OrderItem) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	/** 当前用户的购物车表行 */
	public CbdCart createCabCart() {
		// The color index goes before the size index, both as decimal text (colorIndex 2 gives
		// "2"), and isSele is passed as 1 or 0.
		return new CbdCart(null, MainApp.getAppInstance().getUser_id(), gsId, gsDesc,
				gsImgSmallUrl, String.valueOf(colorIndex), String.valueOf(sizeIndex), num,
				specId, isSele ? 1 : 0);
	}
}
