/*
 * Reports analytics events through MobclickAgent, each with a fixed event id and a fixed value.
 * Methods that send parameters all reuse one static map. They clear it at the start of each call,
 * so one call's source or payType never carries into the next event.
 */
package com.jalleto.customer.util;

import android.content.Context;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class UMLouDou {

	private static String SPECIAL_PAGE_SHOW = "special_page_show";//专题页访问事件
	private static String GOODS_PAGE_SHOW = "goods_page_show";//商品访问事件
	private static String CART_PAGE_SHOW = "cart_page_show";//购物车访问事件
	private static String ORDER_PAGE_SHOW = "order_page_show";//确认订单访问事件
	private static String PAY_ORDER_SHOW  = "pay_order_show";//进入支付事件
	private static String PAY_SUCCESS_SHOW = "pay_success_show";//支付成功事件
	
	/**
	 * Shared by specialPageShow, goodsPageShow, payOrderShow and paySuccessShow, and cleared at
	 * the start of each.
	 */
	private static Map<String, String> paramMap = new HashMap<String, String>();
	/**
	 * 友盟计数方法：专题页面访问
	 * 
	 * @param context
	 * @param specialArgs 专题入口，为空时记为首页
	 */
	public static void specialPageShow(Context context,
			String specialArgs) {
		paramMap.clear();
		// TextUtils.isEmpty is true for both null and "", and either case records the default
		// source.
		if(!TextUtils.isEmpty(specialArgs)){
			paramMap.put("source", specialArgs);
		}else{
			paramMap.put("source", "首页");
		}	
		// Each event sends its own fixed value, from 10 for this one up to 60 for pay success.
		MobclickAgent.onEventValue(context, SPECIAL_PAGE_SHOW, paramMap, 10);
	}
	
	/**
	 * 友盟计数方法：商品页面访问
	 * 
	 * @param context
	 * @param goodsArgs 商品入口，为空时记为专题列表
	 */
	public static void goodsPageShow(Context context,
			String goodsArgs) {
		paramMap.clear();
		if(!TextUtils.isEmpty(goodsArgs)){
			paramMap.put("source", goodsArgs);
		}else{
			paramMap.put("source", "专题列表");
		}	
		MobclickAgent.onEventValue(context, GOODS_PAGE_SHOW, paramMap, 20);
	}
	
	/**
	 * 友盟计数方法：购物车页面访问
	 * 
	 * @param context
	 */
	public static void cartPageShow(Context context) {
		// Sends no parameter map, so the map is not touched here.
		MobclickAgent.onEvent(context, CART_PAGE_SHOW, 30);
	}
	
	/**
	 * 友盟计数方法：订单页面访问
	 * 
	 * @param context
	 */
	public static void orderPageShow(Context context) {
		MobclickAgent.onEvent(context, ORDER_PAGE_SHOW, 40);
	}
	
	/**
	 * 友盟计数方法：支付事件
	 * 
	 * @param context
	 */
	public static void payOrderShow(Context context, String source , String payType) {
		paramMap.clear();
		// Stores source as given, even null or empty; unlike the page methods there is no default.
		paramMap.put("source", source );
		paramMap.put("payType", payType);
		MobclickAgent.onEventValue(context, PAY_ORDER_SHOW, paramMap, 50);
	}
	
	/**
	 * 友盟计数方法：支付成功事件
	 * 
	 * @param context
	 */
	public static void paySuccessShow(Context context,String payType) {
		paramMap.clear();
		paramMap.put("payType", payType);
		MobclickAgent.onEventValue(context, PAY_SUCCESS_SHOW, paramMap, 60);
	}
	
	
}
