/*
 * Keeps an in-memory list of chat users, backed by the database, plus the logged-in chat user.
 * Lookups by user id or chat name search the list first. A hit triggers one background refresh per
 * chat account, while a miss fires a network request. The fetched user is stored through
 * addToCacheList and reaches the caller only through an optional DataResponse callback.
 * addToCacheList moves each user to the end of the list and writes it to the database.
 */
package com.zalrevo.userend.app.cache;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;

import com.zalrevo.userend.api.BaseListCache;
import com.zalrevo.userend.api.UserService;
import com.zalrevo.userend.main.data.ChatUser;
import com.zalrevo.userend.main.data.User;
import com.zalrevo.userend.main.data.UserInfo;
import com.zalrevo.userend.util.RetrofitManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashSet;
import java.util.Set;

public class ChatUserCache extends BaseListCache<ChatUser> {

    private ChatUser loginUser;
    /**
     * Chat accounts that already had a request sent, so checkAndRequestFirst sends one refresh per
     * account while this instance lives.
     */
    private Set<String> requestFirstSet = new HashSet<>();

    public static ChatUserCache getInstance() {
        return ChatUserCacheInnerClass.instance;
    }

    /**
     * Holder class: the singleton is created on the first getInstance call, and class loading
     * makes that thread-safe.
     */
    private static class ChatUserCacheInnerClass {
        private static final ChatUserCache instance = new ChatUserCache();
    }

    /**
     * Returns the cached login user when it has a chat name. Otherwise it is replaced with an
     * empty ChatUser, which is what callers get if nobody is logged in or the database read fails.
     */
    public ChatUser getLoginUser() {
        if (loginUser == null || TextUtils.isEmpty(loginUser.getImUserName())) {
            loginUser = new ChatUser();
        } else {
            return loginUser;
        }

        UserInfo userInfo = UserCache.getInstance().getEntry();
        if (!userInfo.isLogin()) return loginUser;

        try {
            // Looks up the stored row whose cId equals the logged-in user id. If there is none, a
            // ChatUser is built from UserInfo, which also adds it to the list and the database.
            ChatUser user = dbUtil.getDbManager().selector(ChatUser.class)
                    .where("cId", "=", userInfo.getUserId()).findFirst();
            if (user != null) {
                loginUser = user;
            } else {
                setLoginUser(userInfo);
            }
        } catch (Exception err) {
            Log.e("dbUtil", "select by id error:" + err.getMessage());
        }
        return loginUser;
    }

    public void setLoginUser(ChatUser loginUser) {
        this.loginUser = loginUser;
        addToCacheList(loginUser);
    }

    /**
     * Maps the server User into a ChatUser; chatPwd becomes usersig.
     */
    public void setLoginUser(User user) {
        loginUser = new ChatUser();
        loginUser.avatar =  user.avatar;
        loginUser.nickName = user.nickname;
        loginUser.userId = user.userId;
        loginUser.chatAccount = user.chatAccount;
        loginUser.usersig = user.chatPwd;
        addToCacheList(loginUser);
    }

    public void setLoginUser(UserInfo userInfo) {
        loginUser = new ChatUser();
        loginUser.avatar =  userInfo.getAvatar();
        loginUser.nickName = userInfo.getNickname();
        loginUser.userId = userInfo.getUserId();
        // Without UserInfoCommon, the chat account and usersig stay unset.
        if (userInfo.getUserInfoCommon() != null) {
            loginUser.chatAccount = userInfo.getUserInfoCommon().getChatAccount();
            loginUser.usersig = userInfo.getUserInfoCommon().getChatPwd();
        }
        addToCacheList(loginUser);
    }

    /** 按照userId判定对象 */
    public ChatUser getUser(int userId) {
        // Linear search in which the first match wins.
        for (int i=0; i<mList.size(); i++) {
            if (userId == mList.get(i).userId) {
                return checkAndRequestFirst(mList.get(i));
            }
        }
        // A non-positive id is sent as null instead of the raw id. The method still returns null,
        // and the fetched user only shows up on a later call.
        requestStoreUser(null, userId <=0 ? null:userId, null);
        return null;
    }

    /** 按照imUserName判定对象 */
    public ChatUser getUser(String imUserName) {
        if (imUserName == null) return null;

        for (int i=0; i<mList.size(); i++) {
            if (imUserName.equals(mList.get(i).getImUserName())) {
                return checkAndRequestFirst(mList.get(i));
            }
        }
        requestStoreUser(imUserName, null, null);
        return null;
    }
    /**
     * Callback variant: a cache hit reports through onResponse and also returns the user. A miss
     * returns null and reports later from the network result.
     */
    public ChatUser getUser(String imUserName, BaseListCache.DataResponse dataResponse) {
        if (imUserName == null) {
            dataResponse.onError("用户未开通聊天服务");
            return null;
        }
        for (int i=0; i<mList.size(); i++) {
            if (imUserName.equals(mList.get(i).getImUserName())) {
                ChatUser user = checkAndRequestFirst(mList.get(i));
                dataResponse.onResponse(user);
                return user;
            }
        }
        requestStoreUser(imUserName, null, dataResponse);
        return null;
    }

    public ChatUser checkAndRequestFirst(ChatUser user) {
        // The account is marked before the request, so repeated lookups while the request is in
        // flight don't send duplicates.
        if (!requestFirstSet.contains(user.chatAccount)) {
            requestFirstSet.add(user.chatAccount);
            requestStoreUser(user.chatAccount, user.userId <=0 ? null:user.userId, null);
        }
        return user;
    }

    @SuppressLint("CheckResult")
    private void requestStoreUser(String imUserName, Integer userId, BaseListCache.DataResponse dataResponse) {
        // Queries the chat user service with the logged-in user's id plus the given id and name,
        // sending an empty name as null. The call runs on the io scheduler and delivers on the
        // main thread, so the result is added to the list on the main thread.
        RetrofitManager.INSTANCE.getRetrofit().create(UserService.class)
                .chatUser(UserCache.getInstance().getEntry().getUserId(),
                        userId, TextUtils.isEmpty(imUserName) ? null : imUserName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ChatUser>() {
                    @Override
                    public void accept(ChatUser user) throws Exception {
                        requestFirstSet.add(user.chatAccount);
                        addToCacheList(user);
                        // Without a callback, the result is only cached.
                        if (dataResponse == null) return;

                        if (user != null) {
                            dataResponse.onSuccess();
                            dataResponse.onResponse(user);
                        } else {
                            dataResponse.onError("用户未开通聊天服务");
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Network errors reach the callback with the same message used for a
                        // missing user.
                        if (dataResponse == null) return;
                        dataResponse.onError("用户未开通聊天服务");
                    }
                });
    }

    /** 将一个对象添加到集合中，如果集合中还有该对象，先删除，最新对象永远在末尾 */
    @Override
    public void addToCacheList(ChatUser user) {
        if (user == null) return;

        // A user equal to the login user that arrives without usersig keeps the login user's
        // value, so refreshing it from a lookup doesn't drop its signature.
        if (user.equals(loginUser) && TextUtils.isEmpty(user.usersig)) {
            user.usersig = loginUser.usersig;
        }
        // Removing first keeps one entry per equal user; for example, list [A, B] plus a fresh A
        // becomes [B, A].
        if (mList.contains(user)) {
            mList.remove(user);
        }
        mList.add(user);
        dbUtil.saveOrUpdate(user);
    }

    @Override
    public void clearCache() {
        // Also drops the login user so the next getLoginUser rebuilds it; requestFirstSet is kept.
        super.clearCache();
        loginUser = null;
    }

    @Override
    protected Class<ChatUser> getThisClass() {
        return ChatUser.class;
    }
}
