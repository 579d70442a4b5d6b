/*
 * Shows a status-bar notification for each incoming message while the app is not in the
 * foreground. The lazy singleton subscribes to MessageEvent when it is first created, so
 * getInstance must be called once for notifications to start. Tapping a notification opens the
 * chat through ImInit's intent. All notifications share one id, so each new one replaces the last
 * while a running count rises.
 */
package com.tencent.qcloud.timchat.utils;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMMessage;
import com.tencent.qcloud.presentation.event.MessageEvent;
import com.tencent.qcloud.timchat.ImInit;
import com.tencent.qcloud.timchat.model.ImChatUser;
import com.tencent.qcloud.timchat.model.TextMessage;
import com.tencent.qcloud.timchat.model.UserInfoProvider;

import java.util.Observable;
import java.util.Observer;

/**
 * 在通知栏显示收到的消息（程序不在前台时）
 */
public class PushUtil implements Observer {

    private static final int PUSH_ID = 1;
    private static final String CHANNEL_ID = "im_message";

    private static PushUtil instance;

    /**
     * Counts notifications since the singleton was created. Nothing here resets it, so the number
     * shown keeps growing.
     */
    private int pushNum = 0;

    private PushUtil() {
        MessageEvent.getInstance().addObserver(this);
    }

    public static synchronized PushUtil getInstance() {
        if (instance == null) {
            instance = new PushUtil();
        }
        return instance;
    }

    @Override
    public void update(Observable observable, Object data) {
        // The null notification sent after the user's own message fails the instanceof check and
        // is ignored.
        if (observable instanceof MessageEvent && data instanceof TIMMessage) {
            pushNotify((TIMMessage) data);
        }
    }

    private void pushNotify(TIMMessage msg) {
        Context context = ImInit.getContext();
        //自己发的消息，程序在前台的时候不通知
        if (context == null || msg.isSelf() || msg.getConversation() == null || isForeground()) {
            return;
        }
        TIMConversation conversation = msg.getConversation();
        UserInfoProvider provider = ImInit.getUserInfoProvider();
        ImChatUser user = provider == null ? null : provider.getUserInfo(msg.getSender());
        String sender = user != null && !TextUtils.isEmpty(user.getImNickName()) ? user.getImNickName() : msg.getSender();
        String content = new TextMessage(msg).getSummary();

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists does not duplicate it, so this runs safely
            // for every message on Android O and later.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "聊天消息", NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = ImInit.getChatIntent(context, conversation.getPeer(), conversation.getType());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
        // extras, so a tap opens the latest sender's chat.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentTitle(sender)
                .setContentText(content)
                .setContentIntent(pendingIntent)
                .setNumber(++pushNum)
                .setTicker(sender + ":" + content)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setSmallIcon(context.getApplicationInfo().icon);
        manager.notify(PUSH_ID, builder.build());
    }

    private boolean isForeground() {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        // getMyMemoryState fills in this process's importance. Only IMPORTANCE_FOREGROUND counts,
        // so an app that is visible but not in the foreground still gets notifications.
        ActivityManager.getMyMemoryState(info);
        return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }
}
