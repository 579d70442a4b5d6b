/*
 * Renovation progress cache for the logged-in user, following the same pattern as NoticeCache.
 * When the in-memory list is empty, it is filled with database rows filtered by userId. setList
 * saves stamped rows and reloads the list. updateReadList marks incoming items as read when an
 * equal item is already cached.
 */
package com.zalrevo.userend.app.cache;

import com.zalrevo.userend.api.BaseListCache;
import com.zalrevo.userend.main.data.RenovateProgress;

import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;

public class RenovateProgressCache extends BaseListCache<RenovateProgress> {

    @Override
    public List<RenovateProgress> getList() {
        // An empty list also triggers a query, so a user with no rows causes a database read on
        // every call.
        if (mList == null || mList.isEmpty()) {
            List<RenovateProgress> dbList = null;
            try {
                dbList = dbUtil.getDbManager().selector(getThisClass())
                        .where("userId", "=", UserCache.getInstance().getEntry().getUserId())
                        .findAll();
            } catch (DbException e) {
                e.printStackTrace();
            }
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

    public static RenovateProgressCache getInstance() {
        return UserCacheInnerClass.instance;
    }

    /**
     * Lazy holder that creates the singleton on first use.
     */
    private static class UserCacheInnerClass {
        private static final RenovateProgressCache instance = new RenovateProgressCache();
    }

    /** 更新已读消息给缓存的集合 */
    public List<RenovateProgress> updateReadList(List<RenovateProgress> readList) {
        // Empty input or an empty cache returns the input untouched.
        if (readList == null || readList.isEmpty() || mList.isEmpty()) {
            return readList;
        }

        for (RenovateProgress readProgress : readList) {
            // contains relies on RenovateProgress.equals, and matches are flagged in place. For
            // example, cached [p1] and incoming [p1, p2] marks p1 read and leaves p2 as it was.
            if (mList.contains(readProgress)) {
                readProgress.setRead(true);
            }
        }
        return readList;
    }

    @Override
    public void setList(List<RenovateProgress> list) {
        // The user id is read before the empty check, and a null or empty list changes nothing.
        int userId = UserCache.getInstance().getEntry().getUserId();
        if (list == null || list.isEmpty()) return;

        for (RenovateProgress progress : list) {
            progress.setUserId(userId);
        }
        // After saving, clearing the list and calling getList replaces the in-memory list with all
        // of this user's rows from the database.
        dbUtil.saveOrUpdate(list);
        mList.clear();
        getList();
    }

    @Override
    protected Class<RenovateProgress> getThisClass() {
        return RenovateProgress.class;
    }

}
