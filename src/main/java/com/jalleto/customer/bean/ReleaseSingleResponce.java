/*
 * Models the response listing goods that can be shown in an order post. data wraps a
 * ReleaseSingleData that pairs a totals count with a GoodsData list. Each GoodsData describes one
 * purchased goods line with its spec, name, picture, price, colour, size and order time, all plain
 * strings except the int goodsId.
 */
package com.jalleto.customer.bean;

import java.util.List;

/** 可晒单的商品 (bask_order&goods). */
public class ReleaseSingleResponce extends BaseResponce {

	public static class ReleaseSingleData {

		public static class GoodsData {

			/**
			 * goodsId is an int while specId is a String, so the two identifiers need different
			 * handling when passed on.
			 */
			private int goodsId;
			private String specId;
			private String goodsName;
			private String pic;
			private String price;
			private String color;
			private String skusize;
			private String orderTime;

			public int getGoodsId() {
				return goodsId;
			}

			public void setGoodsId(int goodsId) {
				this.goodsId = goodsId;
			}

			public String getSpecId() {
				return specId;
			}

			public void setSpecId(String specId) {
				this.specId = specId;
			}

			public String getGoodsName() {
				return goodsName;
			}

			public void setGoodsName(String goodsName) {
				this.goodsName = goodsName;
			}

			public String getPic() {
				return pic;
			}

			public void setPic(String pic) {
				this.pic = pic;
			}

			public String getPrice() {
				return price;
			}

			public void setPrice(String price) {
				this.price = price;
			}

			public String getColor() {
				return color;
			}

			public void setColor(String color) {
				this.color = color;
			}

			public String getSkusize() {
				return skusize;
			}

			public void setSkusize(String skusize) {
				this.skusize = skusize;
			}

			public String getOrderTime() {
				return orderTime;
			}

			public void setOrderTime(String orderTime) {
				this.orderTime = orderTime;
			}
		}

		/**
		 * totals is a separate field and nothing here ties it to goods.size(), so read totals when
		 * the full count is needed.
		 */
		private int totals;
		/**
		 * Stays null until setGoods is called; no empty list is put in its place.
		 */
		private List<GoodsData> goods;

		public int getTotals() {
			return totals;
		}

		public void setTotals(int totals) {
			this.totals = totals;
		}

		public List<GoodsData> getGoods() {
			return goods;
		}

		public void setGoods(List<GoodsData> goods) {
			this.goods = goods;
		}
	}

	private ReleaseSingleData data;

	public ReleaseSingleData getData() {
		return data;
	}

	public void setData(ReleaseSingleData data) {
		this.data = data;
	}
}
