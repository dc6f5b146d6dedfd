/*
 * Describes the specs of one goods item. ParseJsonData builds it from the detail norms or from the
 * cart goods. The getters look up a spec by specId and turn its size and color indexes into
 * entries of the sizes and colors arrays.
 */
package com.jalleto.customer.data;

/**
 * 商品规格: sizes/colors 为空表示没有该属性 (null); attrs 是每个规格 (specId) 的
 * 尺码序号, 颜色序号, 价格和库存.
 */
public class DataGoodsNorms {

	/** 一个规格 */
	public static class NormAttr {
		public int specId;
		/** sizes 中的序号 */
		public int size;
		/** colors 中的序号 */
		public int color;
		public float price;
		public int stock;
	}

	public String goods_id;
	public String goods_name;
	/** 限购数量 */
	public int buyup_num;
	/** 起购数量 */
	public int buydown_num;
	public String[] sizes;
	public String[] colors;
	public NormAttr[] attrs;

	/**
	 * Linear search. If ids repeat, the first entry with a matching specId wins, and null means
	 * attrs is null or has no match.
	 */
	private NormAttr getAttr(int specId) {
		if (attrs != null) {
			for (NormAttr attr : attrs) {
				if (attr.specId == specId) {
					return attr;
				}
			}
		}
		return null;
	}

	/** 规格单价, 没有该规格时为 0 */
	public float getPrice(int specId) {
		NormAttr attr = getAttr(specId);
		// A price of 0 can mean a missing spec as well as a real zero price.
		return attr == null ? 0 : attr.price;
	}

	/** 规格的尺码, 没有时为 "" */
	public String getSize(int specId) {
		NormAttr attr = getAttr(specId);
		// An out-of-range index gives "" rather than an exception: with sizes {"S","M"}, a size of
		// 2 or -1 both return "".
		if (attr == null || sizes == null || attr.size < 0 || attr.size >= sizes.length) {
			return "";
		}
		return sizes[attr.size];
	}

	/** 规格的颜色, 没有时为 "" */
	public String getColor(int specId) {
		NormAttr attr = getAttr(specId);
		if (attr == null || colors == null || attr.color < 0 || attr.color >= colors.length) {
			return "";
		}
		return colors[attr.color];
	}
}
