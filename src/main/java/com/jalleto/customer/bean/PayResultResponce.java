/*
 * Payment result reply, nested three levels deep. PayResultData holds the order number, item
 * count, consignee, goods price and three image strings, plus a list of Goods. Each Goods has an
 * id, name, price, share URL and a GoodsAlbum with one small image URL. All of it is plain data: a
 * missing object stays null and the int num stays 0.
 */
package com.jalleto.customer.bean;

import java.util.ArrayList;

/** 支付结果 (Order&payResult). */
public class PayResultResponce extends BaseResponce {

	public static class PayResultData {

		public static class Goods {

			public static class GoodsAlbum {

				private String img120url;

				public String getImg120url() {
					return img120url;
				}

				public void setImg120url(String img120url) {
					this.img120url = img120url;
				}
			}

			/**
			 * Spelled goodId, unlike goodsId in the other beans, and the accessors keep that
			 * spelling.
			 */
			private String goodId;
			private String name;
			/**
			 * price is a string here, as is goodsPrice on the outer data.
			 */
			private String price;
			private String shareUrl;
			/**
			 * album is a single object here, not a list as in OrderListData.
			 */
			private GoodsAlbum album;

			public String getGoodId() {
				return goodId;
			}

			public void setGoodId(String goodId) {
				this.goodId = goodId;
			}

			public String getName() {
				return name;
			}

			public void setName(String name) {
				this.name = name;
			}

			public String getPrice() {
				return price;
			}

			public void setPrice(String price) {
				this.price = price;
			}

			public String getShareUrl() {
				return shareUrl;
			}

			public void setShareUrl(String shareUrl) {
				this.shareUrl = shareUrl;
			}

			public GoodsAlbum getAlbum() {
				return album;
			}

			public void setAlbum(GoodsAlbum album) {
				this.album = album;
			}
		}

		private String orderNo;
		/**
		 * num is an int, so it reads 0 when absent, unlike the string num in OrderListData.
		 */
		private int num;
		private String consignee;
		private String goodsPrice;
		private String bgImg;
		private String cartoonImg;
		private String animIcon;
		/**
		 * Declared as ArrayList, not List, so the setter needs an ArrayList.
		 */
		private ArrayList<Goods> goods;

		public String getOrderNo() {
			return orderNo;
		}

		public void setOrderNo(String orderNo) {
			this.orderNo = orderNo;
		}

		public int getNum() {
			return num;
		}

		public void setNum(int num) {
			this.num = num;
		}

		public String getConsignee() {
			return consignee;
		}

		public void setConsignee(String consignee) {
			this.consignee = consignee;
		}

		public String getGoodsPrice() {
			return goodsPrice;
		}

		public void setGoodsPrice(String goodsPrice) {
			this.goodsPrice = goodsPrice;
		}

		public String getBgImg() {
			return bgImg;
		}

		public void setBgImg(String bgImg) {
			this.bgImg = bgImg;
		}

		public String getCartoonImg() {
			return cartoonImg;
		}

		public void setCartoonImg(String cartoonImg) {
			this.cartoonImg = cartoonImg;
		}

		public String getAnimIcon() {
			return animIcon;
		}

		public void setAnimIcon(String animIcon) {
			this.animIcon = animIcon;
		}

		public ArrayList<Goods> getGoods() {
			return goods;
		}

		public void setGoods(ArrayList<Goods> goods) {
			this.goods = goods;
		}
	}

	private PayResultData data;

	public PayResultData getData() {
		return data;
	}

	public void setData(PayResultData data) {
		this.data = data;
	}
}
