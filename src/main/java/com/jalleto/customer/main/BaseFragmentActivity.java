package com.jalleto.customer.main;

/**
 * 承载 Fragment 的 Activity 基类, 与 BaseActivity 相同 (登记到 MainApp.allActivitys).
 */
public class BaseFragmentActivity extends BaseActivity {
}
