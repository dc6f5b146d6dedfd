package com.jalleto.customer.data;

/**
 * 订单号列表的元素 (MainApp.orderNoList).
 */
public class DataOrder {
}
