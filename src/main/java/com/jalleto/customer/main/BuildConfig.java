package com.jalleto.customer.main;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
