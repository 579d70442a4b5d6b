/*
 * Runtime-visible marker for fields, carrying a single isValid flag that defaults to true.
 */
package com.zalrevo.userend.request;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 验证。
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Valid {
    public boolean isValid() default true;
}
