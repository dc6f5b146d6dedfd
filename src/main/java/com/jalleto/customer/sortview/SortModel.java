/*
 * Plain bean of four strings with getters and setters and no checks; PinyinComparator reads only
 * sortLetters and puts "#" last.
 */
package com.jalleto.customer.sortview;

/**
 * 品牌墙的一项：品牌 id、名称、图标和所属索引字母（A-Z 或 #）。
 */
public class SortModel {
	private String id;
	private String name;
	private String brandIcon;
	private String sortLetters;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBrandIcon() {
		return brandIcon;
	}

	public void setBrandIcon(String brandIcon) {
		this.brandIcon = brandIcon;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
