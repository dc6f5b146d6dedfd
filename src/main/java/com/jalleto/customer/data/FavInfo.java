/*
 * One page of the favorites list or the comment list. Result, totals and page number are kept as
 * strings, next to a browse/edit flag. The rows are either FavData items or comment rows held as
 * key-value maps.
 */
package com.jalleto.customer.data;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 喜欢列表或评论列表的一页: flag 0 = 浏览, 1 = 编辑.
 */
public class FavInfo {

	private String result;
	private String totals;
	private String nowpage;
	private int flag;
	private ArrayList<FavData> data;
	private ArrayList<HashMap<String, Object>> commdata;

	public void setResult(String result) {
		this.result = result;
	}

	public void setTotals(String totals) {
		this.totals = totals;
	}

	public void setNowpage(String nowpage) {
		this.nowpage = nowpage;
	}

	/**
	 * The int overload stores the decimal text, so page 3 becomes "3" and both setters leave
	 * nowpage in the same form.
	 */
	public void setNowpage(int nowpage) {
		this.nowpage = String.valueOf(nowpage);
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public ArrayList<FavData> getData() {
		return data;
	}

	public void setData(ArrayList<FavData> data) {
		this.data = data;
	}

	public ArrayList<HashMap<String, Object>> getCommdata() {
		return commdata;
	}

	public void setCommdata(ArrayList<HashMap<String, Object>> commdata) {
		this.commdata = commdata;
	}
}
