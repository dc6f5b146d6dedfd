package com.jalleto.customer.main;

import com.jalleto.customer.main.frame.ContentFragment;

/**
 * Fragment 基类, 与 ContentFragment 相同.
 */
public class BaseFragment extends ContentFragment {
}
