package com.jalleto.customer.bean;

/**
 * 只有 result 和 message 的返回 (订单操作, 开售提醒等).
 */
public class BaseBean extends BaseResponce {
}
