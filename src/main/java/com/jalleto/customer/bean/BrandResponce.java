package com.jalleto.customer.bean;

/** 只看 result 和 message 的返回 (Address&del, Goods&brand). */
public class BrandResponce extends BaseResponce {
}
