/*
 * Keeps one in-memory entity of type T mirrored as the single row of its database table through
 * dbUtil. getEntry lazily loads the first stored row, or else a new instance. The setters either
 * replace or merge through compareAndChangeEntry, then rewrite the table so it holds only mEntry.
 */
package com.zalrevo.userend.api;

public abstract class BaseEntryCache<T> extends BaseCache<T> {
    protected T mEntry;

    protected BaseEntryCache() {
        getEntry();
    }

    public T getEntry() {
        if (mEntry == null) {
            mEntry = dbUtil.selectFrist(getThisClass());

            if (mEntry == null) {
                mEntry = newThisEntry();
            }
        }
        return mEntry;
    }

    /**
     * With isSync true, t replaces mEntry outright, even when null, and is persisted; otherwise it
     * is merged through setEntry(t).
     */
    public void setEntry(T t, boolean isSync) {
        if (isSync) {
            mEntry = t;

            saveEntry();
        } else {
            setEntry(t);
        }
    }

    public void saveEntry() {
        // Clearing first keeps the table at one row at most.
        dbUtil.clearTable(getThisClass());
        dbUtil.saveBindingId(mEntry);
    }

    public void setEntry(T t) {
        if (mEntry == null) {
            getEntry();
        }

        if (t != null) {
            compareAndChangeEntry(t);

            saveEntry();
        }
    }

    /**
     * Writes t itself, not mEntry, and only the named columns.
     */
    public void updateEntry(T t, String... column) {
        if (t != null) {
            compareAndChangeEntry(t);

            dbUtil.update(t, column);
        }
    }

    /**
     * Returns null if reflection fails, so mEntry can remain null.
     */
    protected T newThisEntry() {
        try {
            return getThisClass().newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void clearCache() {
        dbUtil.clearTable(getThisClass());
        mEntry = newThisEntry();
    }

    /**
     * The default does nothing, so setEntry(t) just re-saves the current mEntry unchanged.
     */
    protected void compareAndChangeEntry(T t) {
    }
}
