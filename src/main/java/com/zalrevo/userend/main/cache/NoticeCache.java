/*
 * Caches the current user's notices, loaded from the database by the logged-in user's id. getList
 * queries again whenever the in-memory list is null or empty. setList stamps incoming notices with
 * the current user id, saves them, then clears and reloads the list from the database.
 */
package com.zalrevo.userend.main.cache;

import com.zalrevo.userend.api.BaseListCache;
import com.zalrevo.userend.main.data.Notice;

import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;

/**
 * @Description 按当前用户缓存通知列表
 */
public class NoticeCache extends BaseListCache<Notice> {
    private static class NoticeCacheInnerClass {
        private static final NoticeCache instance = new NoticeCache();
    }
    public static NoticeCache getInstance() {
        return NoticeCache.NoticeCacheInnerClass.instance;
    }

    @Override
    public List<Notice> getList(){
        // An empty list counts as not loaded, so a user with no stored notices triggers a query on
        // every call.
        if (mList == null || mList.isEmpty()) {
            List<Notice> list = null;
            try {
                list = dbUtil.getDbManager().selector(getThisClass()).where("userId", "=", UserCache.getInstance().getEntry().getUserId()).findAll();
            } catch (DbException e) {
                e.printStackTrace();
            }
            // A failed or null query leaves an empty list, so callers never receive null.
            if (list != null) {
                mList = list;
            } else {
                if (mList == null) {
                    mList = new ArrayList<>();
                }
                mList.clear();
            }
        }
        return mList;
    }

    public List<Notice> updateReadList(List<Notice> list){
        if (list == null || list.isEmpty() || mList.isEmpty()){
            return list;
        }
        for (Notice item : list) {
        }
        return list;
    }

    @Override
    public void setList(List<Notice> list) {
        int userId = UserCache.getInstance().getEntry().getUserId();
        // Null or empty input leaves both the memory list and the database unchanged.
        if (list == null || list.isEmpty()) {
            return;
        }
        for (Notice item : list) {
            // Stamping the user id lets getList's userId filter find these rows.
            item.setUserId(userId);
        }
        dbUtil.saveOrUpdate(list);
        // Clearing forces getList to reload, so the list holds all of this user's stored rows, not
        // only the new ones.
        mList.clear();
        getList();
    }



    @Override
    protected Class<Notice> getThisClass() {
        return Notice.class;
    }
}
