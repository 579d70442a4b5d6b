/*
 * Keeps an in-memory list of every stored row of type T, mirrored in its table through dbUtil.
 * getList reloads from the database while the list is empty. getList(response) falls back to the
 * asyncGetList hook when nothing is cached. setList with isSync replaces the list, and without it
 * appends. Both then rewrite the whole table through saveList.
 */
package com.zalrevo.userend.api;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListCache<T> extends BaseCache<T> {

    protected List<T> mList = new ArrayList<>();

    protected BaseListCache() {
        getList();
    }

    public List<T> getList() {
        // An empty list counts as unloaded, so an empty table is queried again on every call.
        if (mList == null || mList.isEmpty()) {
            List<T> list = dbUtil.selectAll(getThisClass());
            if (list != null) {
                mList = list;
            } else {
                if (mList == null) {
                    mList = new ArrayList<T>();
                }
                // A null query result leaves an empty, non-null list.
                mList.clear();
            }
        }
        return mList;
    }

    /**
     * onSuccess fires only when rows are cached; otherwise the callback is left to asyncGetList,
     * which does nothing in this class.
     */
    public List<T> getList(final DataResponse response) {
        getList();
        if (mList.isEmpty()) {
            asyncGetList(response);
        } else {
            response.onSuccess();
        }
        return mList;
    }

    public interface DataResponse<T> {
        void onError(Object e);

        void onSuccess();

        void onResponse(Object object);
    }

    public void asyncGetList(DataResponse response) {
    }

    public void setList(List<T> list, boolean isSync) {
        if (isSync) {
            if (list == null) {
                mList.clear();
            } else {
                mList = list;
            }

            saveList();
        } else {
            setList(list);
        }
    }

    public void saveList() {
        dbUtil.clearTable(getThisClass());
        // The table is cleared at once, and the snapshot fixes which rows the Runnable saves even
        // if mList changes first.
        final List<T> list = new ArrayList<>(mList);

        dbUtil.run(new Runnable() {
            @Override
            public void run() {
                dbUtil.saveBindingId(list);
            }
        });

    }

    public void updateList(T item) {
        dbUtil.replace(item);
    }

    public void addToCacheList(T item) {
        if (item == null) return;

        for (int i = 0; i < mList.size(); i++) {
            // Matching uses equals; on a match only the stored row is updated, and the list keeps
            // its existing element.
            if (mList.get(i).equals(item)) {
                dbUtil.saveOrUpdate(item);
                return;
            }
        }

        mList.add(item);
        dbUtil.saveOrUpdate(item);
    }

    public void setList(List<T> list) {
        if (mList == null) {
            getList();
        }

        if (list != null) {
            // Appends without a duplicate check, so items already present are added twice.
            mList.addAll(list);
            saveList();
        }
    }

    public void clearCache() {
        dbUtil.clearTable(getThisClass());
        mList.clear();
    }
}
