/*
 * Per-user notice cache. When the in-memory list is empty, getList loads the notices stored under
 * the logged-in user's id from the database. setList stamps incoming notices with that id, saves
 * them and reloads the list. A single instance comes from a lazy holder class.
 */
package com.zalrevo.userend.app.cache;

import com.zalrevo.userend.api.BaseListCache;
import com.zalrevo.userend.main.data.Notice;

import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;

public class NoticeCache extends BaseListCache<Notice> {

    public static NoticeCache getInstance() {
        return NoticeCacheInnerClass.instance;
    }

    private static class NoticeCacheInnerClass {
        private static final NoticeCache instance = new NoticeCache();
    }

    @Override
    public List<Notice> getList() {
        // A non-empty list is returned as is, without checking whose notices it holds.
        if (mList == null || mList.isEmpty()) {
            List<Notice> dbList = null;
            try {
                dbList = dbUtil.getDbManager().selector(getThisClass())
                        .where("userId", "=", UserCache.getInstance().getEntry().getUserId())
                        .findAll();
            } catch (DbException e) {
                e.printStackTrace();
            }
            // When the query fails, the list is set to empty rather than left null, so callers can
            // always iterate it.
            if (dbList != null) {
                mList = dbList;
            } else {
                if (mList == null) {
                    mList = new ArrayList<>();
                }
                mList.clear();
            }
        }
        return mList;
    }

    public List<Notice> updateReadList(List<Notice> readList) {
        if (readList == null || readList.isEmpty() || mList.isEmpty()) {
            return readList;
        }

        for (Notice readNotice : readList) {
        }
        return readList;
    }

    @Override
    public void setList(List<Notice> list) {
        // The user id is read before the empty check. A null or empty list leaves both the
        // database and memory untouched.
        int userId = UserCache.getInstance().getEntry().getUserId();
        if (list == null || list.isEmpty()) return;

        for (Notice notice : list) {
            notice.setUserId(userId);
        }
        // Saves first, then clears memory and calls getList, so the list matches the database,
        // including notices saved earlier.
        dbUtil.saveOrUpdate(list);
        mList.clear();
        getList();
    }

    @Override
    protected Class<Notice> getThisClass() {
        return Notice.class;
    }

}
