package com.jalleto.customer.main.frame;

/**
 * ContentFragment 的另一名字 (ImageLoaderFragment2 一系使用), 含页面统计开关 isStatistics.
 */
public class ContentFragment2 extends ContentFragment {
}
