/*
 * Wraps the filter groups as a list of DataFilter, each carrying its own option arrays and current
 * selection.
 */
package com.jalleto.customer.bean;

import java.util.List;
import com.jalleto.customer.data.DataFilter;

/** 筛选组 (Goods&typeSelection). */
public class TypeSelectionResponce extends BaseResponce {

	private List<DataFilter> data;

	public List<DataFilter> getData() {
		return data;
	}

	public void setData(List<DataFilter> data) {
		this.data = data;
	}
}
