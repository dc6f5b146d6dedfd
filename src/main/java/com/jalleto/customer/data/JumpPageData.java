/*
 * Describes where a tap leads: type picks the kind of page and linkId identifies what to open,
 * with name and imgUrl kept alongside.
 */
package com.jalleto.customer.data;

/**
 * 跳转目标: type 0 商品, 1/3 专题, 2 网页, 4/5/6 其他 (see CommJumpPage).
 */
public class JumpPageData {

	private int type;
	private String linkId;
	private String name;
	private String imgUrl;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getLinkId() {
		return linkId;
	}

	public void setLinkId(String linkId) {
		this.linkId = linkId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
}
