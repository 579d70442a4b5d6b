package com.zalrevo.userend.request;

/**
 * 用于抛出空异常。并且没有Toast提示。
 */
public class NullToastException extends Exception{
}
