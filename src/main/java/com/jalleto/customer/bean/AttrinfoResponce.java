/*
 * Does not extend BaseResponce, so it carries no result or message.
 */
package com.jalleto.customer.bean;

/** 购物车商品的发票方式 (Goods&attrinfo). */
public class AttrinfoResponce {

	public int invoice;
}
