/*
 * Title, content, id and image URL of one share.
 */
package com.jalleto.customer.data;

/**
 * 分享内容.
 */
public class DataShare {
	public String share_title;
	public String share_content;
	public String shId;
	public String shImgUrl;
}
