package com.jalleto.customer.bean;

import java.util.List;

/**
 * 订单详情 (Order&orderGoodsDetail).
 */
public class OrderGoodsDetailResponce extends BaseResponce {

	public static class OrderGoodsDetailData {

		/** 状态文字和颜色 ("#rrggbb") */
		public static class StateText {
			public String text;
			public String color;
		}

		/** 物流进度 */
		public static class OrderGoodsDetailStep {
			public String text;
			public String times;
		}

		/** 优惠 */
		public static class OrderGoodsDetailCutPrice {
			public String name;
			public String price;
		}

		/** 一个包裹的商品 */
		public static class OrderGoodsDetailGoods {

			public static class GoodsItem {

				public static class GoodsSpec {

					public static class SpecAttr {
						public String skuSize;
						public String color;
					}

					public String num;
					public SpecAttr attr;
				}

				public String goodsId;
				public String specId;
				public String goodsName;
				public String img120url;
				public String price;
				/** "1" 在售 */
				public String isSale;
				/** "1" 已晒单 */
				public String isBask;
				public GoodsSpec spec;
			}

			public List<GoodsItem> item;
		}

		public String orderId;
		public String orderNo;
		public String orderName;
		public String orderState;
		public String orderTime;
		public String num;
		public String goodsPrice;
		public String totalPrice;
		public String paymentId;
		public String payno;
		public String payTime;
		public String consignee;
		public String mobile;
		public String address;
		public String bestTime;
		public String isInvoice;
		public String invoiceTitle;
		public String remark;
		public String isProxyPay;
		public String proxyPayUrl;
		public String deliveryName;
		public String deliveryInnerNo;
		public String deliveryTime;
		public StateText stateText;
		public List<OrderGoodsDetailStep> step;
		public List<OrderGoodsDetailCutPrice> cutPrice;
		public List<OrderGoodsDetailGoods> goods;
	}

	public OrderGoodsDetailData data;
}
