/*
 * Declares two int-returning methods: an icon value for each index, and a count.
 */
package com.jalleto.customer.ui;

public interface IconPagerAdapter {

    int getIconResId(int index);
    
    int getCount();
}
