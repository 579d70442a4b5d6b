/*
 * Base for typed caches sharing the DbUtil singleton; subclasses supply their entity class and
 * clearing.
 */
package com.zalrevo.userend.api;

public abstract class BaseCache<T> {
    public DbUtil dbUtil = DbUtil.getInstance();

    public BaseCache() {
    }

    protected abstract Class<T> getThisClass();

    public abstract void clearCache();

}
