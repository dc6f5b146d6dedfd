/*
 * One show-order post as built by parseShowOrder. gs is null when the post has no goods object,
 * and thumbs and pics are null when their arrays are missing or empty.
 */
package com.jalleto.customer.data;

/**
 * 晒单: praise 1 = 已赞.
 */
public class DataShowOrderItem {
	public String shId;
	public String userName;
	public String goodsName;
	public String status_text;
	public String skusize;
	public String color;
	public String time;
	public String comment;
	public int favNum;
	public int praise;
	public String[] thumbs;
	public String[] pics;
	public DataGoods gs;
}
