/*
 * Single-method interface whose implementers report whether the outer container may refresh now.
 */
package com.jalleto.customer.view;

public interface IsCanRefresh {
	/**
	 * controller横向滚动时需要向上层容器进行回调,已知外层容器给控制器一个标准,用以控制横向的滚动以及是否可以刷新(作用于下拉刷新)
	 * 如果返回true则容器可以刷新，false则不可以
	 */
	public boolean isCanRefresh();
}
