/*
 * One special in the home or category list, filled by parseSpecial. It is Serializable, which is
 * the type ShareDialog accepts for its special argument.
 */
package com.jalleto.customer.data;

import java.io.Serializable;

/**
 * 专题 (首页和分类的专题列表项).
 */
public class DataSpeciallist implements Serializable {

	private static final long serialVersionUID = 1L;

	public String spId;
	public String spTitle;
	public String imgUrl;
	public String topImg;
	public String activeUrl;
	public String linkId;
	/** 跳转类型, see CommJumpPage */
	public int type;
	/** "0".."2" 显示样式, "3" 占位 */
	public String viewType;
	public String share_title;
	public String share_content;
	/** 客户端用: 隐藏该项 */
	public boolean hideView;
}
