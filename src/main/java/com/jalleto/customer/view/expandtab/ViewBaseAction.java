/*
 * Display contract with two callbacks, for showing and hiding a view.
 */
package com.jalleto.customer.view.expandtab;

/**
 * 普通控件行为接口
 */
public interface ViewBaseAction {

    public void show();

    public void hide();
}
