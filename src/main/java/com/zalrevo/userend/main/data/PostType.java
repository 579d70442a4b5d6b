/*
 * Groups three int constants that identify post kinds, numbered one to three.
 */
package com.zalrevo.userend.main.data;

/**
 *  生活：1，经验：2，问题：3
 */
public class PostType {
    public static final int LIFE = 1;
    public static final int EXP = 2;
    public static final int ANSWER = 3;

}
