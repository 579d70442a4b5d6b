/*
 * Holds the logged-in user's UserInfo, mirrored as JSON in SharedPreferences under "userInfo".
 * Every save also rebuilds ChatUserCache's login user. getEntry never returns null: it re-reads
 * preferences when the user is not logged in and falls back to an empty UserInfo.
 */
package com.zalrevo.userend.app.cache;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.SPUtils;
import com.zalrevo.userend.main.data.UserInfo;

public class UserCache {

    private static final String USER_INFO_CACHE_TAG = "userInfo";
    private UserInfo entry;
    private static final UserCache instance = new UserCache();

    public static UserCache getInstance() {
        return instance;
    }

    private UserCache() {

    }

    public void saveEntry() {
        SPUtils.getInstance().put(USER_INFO_CACHE_TAG, JSON.toJSONString(entry));
        ChatUserCache.getInstance().setLoginUser(getEntry());

    }

    public void setEntry(UserInfo entry) {
        // A new entry without a token keeps the existing token instead of clearing it.
        if (this.entry != null && !TextUtils.isEmpty(this.entry.getToken()) && TextUtils.isEmpty(entry.getToken())) {
            entry.setToken(this.entry.getToken());
        }
        this.entry = entry;
        saveEntry();
    }

    public UserInfo getEntry() {
        // Entries that are not logged in are re-read from preferences on each call.
        if (entry == null || !entry.isLogin()) {
            entry = JSON.parseObject(SPUtils.getInstance().getString(USER_INFO_CACHE_TAG), UserInfo.class);
        }
        if (entry == null) {
            entry = new UserInfo();
        }
        return entry;
    }

    public static boolean isLogin() {
        return instance.getEntry().isLogin();
    }

    public void clearCache() {
        entry = null;
        // Writes an empty string in place of the JSON; getEntry's null check then supplies a fresh
        // UserInfo.
        SPUtils.getInstance().put(USER_INFO_CACHE_TAG, "");
    }

}
