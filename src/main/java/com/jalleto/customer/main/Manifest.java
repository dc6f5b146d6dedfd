package com.jalleto.customer.main;

public final class Manifest {
    public static final class permission {
        /**
         * Custom permission name; as a compile-time constant, it is inlined wherever referenced.
         */
        public static final String JPUSH_MESSAGE="com.jalleto.customer.main.permission.JPUSH_MESSAGE";
    }
}
