/*
 * One filter group whose three arrays are read by a shared index; the select lists hold the chosen
 * positions, ids and names.
 */
package com.jalleto.customer.data;

import java.util.ArrayList;
import java.util.List;

/**
 * 筛选组: typeId/typeName/typePressName 的第 0 项为"不限"; select* 为当前选择.
 */
public class DataFilter {
	public String name;
	public int type;
	public String[] typeId;
	public String[] typeName;
	public String[] typePressName;
	/**
	 * Start as empty lists, not null, on a new object.
	 */
	public List<Integer> selectPosition = new ArrayList<Integer>();
	public List<String> selectTypeId = new ArrayList<String>();
	public List<String> selectNameForTypeId = new ArrayList<String>();
}
