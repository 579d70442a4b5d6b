/*
 * Keeps an app-wide list of chat users, saved to the database through dbUtil, along with the
 * logged-in user's chat identity built from UserCache. Lookups search the in-memory list first. On
 * a miss they send an asynchronous server request, so the caller gets null now and the user later,
 * either on a repeat lookup or through a DataResponse. The first time each chat account is served
 * from the list, one refresh request is also sent, tracked in requestFirstSet. Every user that
 * enters the list goes through addToCacheList, which replaces an equal entry and writes it to the
 * database.
 */
package com.zalrevo.userend.main.cache;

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
    /**
     * Holder class: the instance is created by JVM class initialisation when getInstance first
     * touches it, so creation is lazy and happens once.
     */
    private static class ChatUserCacheInnerClass {
        private static final ChatUserCache instance = new ChatUserCache();
    }

    public static ChatUserCache getInstance() {
        return ChatUserCache.ChatUserCacheInnerClass.instance;
    }

    /**
     * Rebuilt by getLoginUser whenever it is null or has an empty IM user name; reset to null by
     * clearCache.
     */
    private ChatUser loginUser;
    /**
     * Chat accounts that already had a refresh request sent or came back from the server;
     * checkAndRequestFirst uses it to request each account once.
     */
    private Set<String> requestFirstSet = new HashSet<>();

    public ChatUserCache() {
        super();
    }

    public ChatUser getLoginUser() {
        // When the user is logged out, or the database query throws, the blank ChatUser created
        // here is what gets returned.
        if (loginUser == null || TextUtils.isEmpty(loginUser.getImUserName())) {
            loginUser = new ChatUser();
            UserInfo ui = UserCache.getInstance().getEntry();
            if (!ui.isLogin()) {
                return loginUser;
            }
            try {
                // Prefers the stored row whose cId matches the logged-in user's id; with no row,
                // it builds one from UserInfo, and addToCacheList saves it.
                ChatUser chatUser = dbUtil.getDbManager().selector(ChatUser.class)
                        .where("cId", "=", ui.getUserId())
                        .findFirst();
                if (chatUser != null) {
                    loginUser = chatUser;
                } else {
                    setLoginUser(ui);
                }
            } catch (Exception e) {
                Log.e("dbUtil", "select by id error:" + e.getMessage());
            }
        }
        return loginUser;
    }

    public void setLoginUser(ChatUser user) {
        loginUser = user;
        addToCacheList(user);
    }

    public void setLoginUser(User user) {
        // The account password from User becomes the chat usersig.
        loginUser = new ChatUser();
        loginUser.avatar = user.avatar;
        loginUser.nickName = user.nickname;
        loginUser.userId = user.userId;
        loginUser.chatAccount = user.chatAccount;
        loginUser.usersig = user.chatPwd;
        addToCacheList(loginUser);
    }

    public void setLoginUser(UserInfo user) {
        loginUser = new ChatUser();
        loginUser.avatar = user.getAvatar();
        loginUser.nickName = user.getNickname();
        loginUser.userId = user.getUserId();
        // Without the common info block, chatAccount and usersig keep ChatUser's defaults.
        if (user.getUserInfoCommon() != null){
            loginUser.chatAccount = user.getUserInfoCommon().getChatAccount();
            loginUser.usersig = user.getUserInfoCommon().getChatPwd();
        }
        addToCacheList(loginUser);
    }

    /**
     * Linear scan by userId. On a miss it returns null and requests the user by id, sending null
     * for ids of zero or below.
     */
    public ChatUser getUser(int cId) {
        for (int i = 0; i < mList.size(); i++) {
            if (cId == mList.get(i).userId)
                return checkAndRequestFirst(mList.get(i));
        }
        requestStoreUser(null, cId > 0 ? cId : null, null);
        return null;
    }

    /**
     * A null key returns null without any request; a miss starts an asynchronous fetch by IM user
     * name.
     */
    public ChatUser getUser(String key) {
        if (key == null) {
            return null;
        }
        for (int i = 0; i < mList.size(); i++) {
            if (key.equals(mList.get(i).getImUserName()))
                return checkAndRequestFirst(mList.get(i));
        }
        requestStoreUser(key, null, null);
        return null;
    }

    /**
     * A hit calls onResponse synchronously without onSuccess; a server hit calls onSuccess then
     * onResponse; a null key or failure calls onError.
     */
    public ChatUser getUser(String key, DataResponse dataResponse) {
        if (key == null) {
            dataResponse.onError("用户未开通聊天服务");
            return null;
        }
        for (int i = 0; i < mList.size(); i++) {
            if (key.equals(mList.get(i).getImUserName())) {
                ChatUser chatUser = checkAndRequestFirst(mList.get(i));
                dataResponse.onResponse(chatUser);
                return chatUser;
            }

        }
        requestStoreUser(key, null, dataResponse);
        return null;
    }

    /**
     * Returns the cached user at once; the refresh only updates the list later, and a userId of
     * zero or below is sent as null.
     */
    public ChatUser checkAndRequestFirst(ChatUser user) {
        if (!requestFirstSet.contains(user.chatAccount)) {
            requestFirstSet.add(user.chatAccount);
            requestStoreUser(user.chatAccount, user.userId <= 0 ? null : user.userId, null);
        }
        return user;
    }

    @SuppressLint("CheckResult")
    private void requestStoreUser(String key, Integer cId, final DataResponse dataResponse) {
        RetrofitManager.INSTANCE.getRetrofit().create(UserService.class)
                .chatUser(UserCache.getInstance().getEntry().getUserId(), cId, TextUtils.isEmpty(key) ? null : key)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ChatUser>() {
                    @Override
                    public void accept(ChatUser user) throws Exception {
                        // Marking the returned account stops checkAndRequestFirst from asking for
                        // it again.
                        requestFirstSet.add(user.chatAccount);
                        addToCacheList(user);
                        if (dataResponse == null) {
                            return;
                        }
                        if (user != null) {
                            dataResponse.onSuccess();
                            dataResponse.onResponse(user);
                            return;
                        }
                        dataResponse.onError("用户未开通聊天服务");
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Without a callback, a failed request has no visible effect.
                        if (dataResponse == null) {
                            return;
                        }
                        dataResponse.onError("用户未开通聊天服务");
                    }
                });
    }

    @Override
    public void addToCacheList(ChatUser u) {
        if (u == null) {
            return;
        }
        // A server copy of the login user may lack usersig; copying it across keeps the chat
        // signature from being wiped.
        if (u.equals(loginUser) && TextUtils.isEmpty(u.usersig)) {
            u.usersig = loginUser.usersig;
        }
        // Remove then add swaps in the new object and moves it to the end; matching depends on
        // ChatUser.equals.
        if (mList.contains(u)) {
            mList.remove(u);
        }
        mList.add(u);
        dbUtil.saveOrUpdate(u);
    }

    @Override
    public void clearCache() {
        // Dropping loginUser makes the next getLoginUser rebuild it from the current UserInfo.
        super.clearCache();
        loginUser = null;
    }

    @Override
    protected Class<ChatUser> getThisClass() {
        return ChatUser.class;
    }
}
