/*
 * Holds the app's custom permission name strings as constants, grouped in a nested permission
 * class, so code can reference them instead of literals.
 */
package com.zalrevo.userend;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.zalrevo.userend.permission.C2D_MESSAGE";
        public static final String MESSAGE = "com.zalrevo.userend.push.permission.MESSAGE";
        public static final String MIPUSH_RECEIVE = "com.zalrevo.userend.permission.MIPUSH_RECEIVE";
    }
}
