/*
 * Holds the logged-in user's UserInfo in memory and persists it through CacheDoubleUtils under one
 * fixed key. setEntry keeps the previous token when the new entry lacks one. It then saves, and
 * saving also makes ChatUserCache rebuild the chat login user from the entry. getEntry re-reads
 * the persisted copy whenever the in-memory entry is missing or not logged in, falling back to an
 * empty UserInfo.
 */
package com.zalrevo.userend.main.cache;

import android.text.TextUtils;

import com.blankj.utilcode.util.CacheDoubleUtils;
import com.zalrevo.userend.main.data.UserInfo;

/**
 * @description 缓存用户信息
 */
public class UserCache {
    private static final UserCache instance = new UserCache();
    private static final String USER_INFO_CACHE_TAG = "userInfo";

    public static UserCache getInstance() {
        return instance;
    }

    private UserInfo entry;

    private UserCache() {
    }

    public void saveEntry() {
        CacheDoubleUtils.getInstance().put(USER_INFO_CACHE_TAG, entry);
        ChatUserCache.getInstance().setLoginUser(getEntry());
    }

    public void setEntry(UserInfo entry) {
        // keep the existing token when the new entry has none
        if (this.entry != null && !TextUtils.isEmpty(this.entry.getToken()) && TextUtils.isEmpty(entry.getToken())) {
            entry.setToken(this.entry.getToken());
        }
        this.entry = entry;
        saveEntry();
    }

    public UserInfo getEntry() {
        // A logged-out entry is re-read from the persistent cache on every call.
        if (entry == null || !entry.isLogin()) {
            entry = CacheDoubleUtils.getInstance().getParcelable(USER_INFO_CACHE_TAG,
                    UserInfo.CREATOR, new UserInfo());
        }
        return entry;
    }

    public static boolean isLogin() {
        return instance.getEntry().isLogin();
    }

    /**
     * ChatUserCache is not cleared here; its login user must be reset separately.
     */
    public void clearCache() {
        this.entry = null;
        CacheDoubleUtils.getInstance().remove(USER_INFO_CACHE_TAG);
    }
}
