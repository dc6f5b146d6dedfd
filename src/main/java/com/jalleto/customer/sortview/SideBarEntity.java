/*
 * Pairs a side-bar index letter with a list view position, stored and read back through plain
 * getters and setters.
 */
package com.jalleto.customer.sortview;

public class SideBarEntity {

	private String letter;
	private int onListViewIndex;

	public String getLetter() {
		return letter;
	}

	public void setLetter(String letter) {
		this.letter = letter;
	}

	public int getOnListViewIndex() {
		return onListViewIndex;
	}

	public void setOnListViewIndex(int onListViewIndex) {
		this.onListViewIndex = onListViewIndex;
	}
}
