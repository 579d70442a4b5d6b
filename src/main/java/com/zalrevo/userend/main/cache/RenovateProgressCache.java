/*
 * Stores, per logged-in user, the renovation progress entries already seen and marks matching
 * incoming entries. getList loads the current user's rows from the database whenever the in-memory
 * list is null or empty. setList stamps incoming entries with the user id, saves them and reloads.
 * updateReadList compares incoming entries against that list.
 */
package com.zalrevo.userend.main.cache;

import com.zalrevo.userend.api.BaseListCache;
import com.zalrevo.userend.main.data.RenovateProgress;

import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;

/**
 * @Description 缓存已读的装修进度
 */
public class RenovateProgressCache extends BaseListCache<RenovateProgress> {
    private static class UserCacheInnerClass {
        private static final RenovateProgressCache instance = new RenovateProgressCache();
    }
    public static RenovateProgressCache getInstance() {
        return UserCacheInnerClass.instance;
    }

    @Override
    public List<RenovateProgress> getList(){
        // Empty is treated as not loaded, so with nothing stored the database is queried on each
        // call.
        if (mList == null || mList.isEmpty()) {
            List<RenovateProgress> list = null;
            try {
                list = dbUtil.getDbManager().selector(getThisClass()).where("userId", "=", UserCache.getInstance().getEntry().getUserId()).findAll();
            } catch (DbException e) {
                e.printStackTrace();
            }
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

    public List<RenovateProgress> updateReadList(List<RenovateProgress> list){
        // Checks mList directly, not getList, so the stored entries must already be loaded for
        // anything to be marked.
        if (list == null || list.isEmpty() || mList.isEmpty()){
            return list;
        }
        for (RenovateProgress item : list) {
            // Uses RenovateProgress.equals: if stored entries match incoming A and C but not B,
            // only A and C get read=true, and B keeps its existing flag.
            if (mList.contains(item)) {
                item.setRead(true);
            }
        }
        return list;
    }

    @Override
    public void setList(List<RenovateProgress> list) {
        int userId = UserCache.getInstance().getEntry().getUserId();
        // Null or empty input leaves the cache and database unchanged.
        if (list == null || list.isEmpty()) {
            return;
        }
        for (RenovateProgress item : list) {
            // The user id stamp is what getList filters on when reloading.
            item.setUserId(userId);
        }
        dbUtil.saveOrUpdate(list);
        // Clearing makes getList reload all of this user's rows from the database.
        mList.clear();
        getList();
    }



    @Override
    protected Class<RenovateProgress> getThisClass() {
        return RenovateProgress.class;
    }
}
