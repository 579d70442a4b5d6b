/*
 * Supplies EventBus with a prebuilt table of subscriber methods, so registering an object can look
 * up its handlers by class instead of scanning it. A static block fills one map, keyed by
 * subscriber class, before any lookup, and getSubscriberInfo then only reads it. Every listed
 * handler runs on the main thread, and each entry asks EventBus to check the superclass as well.
 */
package com.zalrevo.userend;

import com.zalrevo.userend.app.event.ChangeTabEvent;
import com.zalrevo.userend.app.event.InterlocutionRefreshEvent;
import com.zalrevo.userend.app.event.NewMessageEvent;
import com.zalrevo.userend.app.event.PostListTypeChangeEvent;
import com.zalrevo.userend.app.event.ReleasePostSuccess;
import com.zalrevo.userend.app.event.StartFragmentEvent;
import com.zalrevo.userend.app.event.UserChange;
import com.zalrevo.userend.main.chat.ChatHomeFragment;
import com.zalrevo.userend.main.data.CountResult;
import com.zalrevo.userend.main.home.exp.DecorationExpEditAct;
import com.zalrevo.userend.main.home.exp.DecorationExpEditNextAct;
import com.zalrevo.userend.main.home.exp.DecorationExpFgt;
import com.zalrevo.userend.main.home.interlocution.InterlocutionEditAct;
import com.zalrevo.userend.main.home.interlocution.InterlocutionFragment;
import com.zalrevo.userend.main.home.life.LifeShareEditAct;
import com.zalrevo.userend.main.home.life.LifeShareEditNextAct;
import com.zalrevo.userend.main.main.MainFragment;
import com.zalrevo.userend.main.manager.business.HomeMangerListFragment;
import com.zalrevo.userend.main.manager.business.HomeManagerFragment;
import com.zalrevo.userend.main.user.UserCenterFragment;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

public class MyEventIndex implements SubscriberInfoIndex {
    /**
     * Filled once in the static block below and only read afterwards.
     */
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        SUBSCRIBER_INDEX = new HashMap<Class<?>, SubscriberInfo>();

        // The true flag tells EventBus to also check the superclass for an index entry. Each
        // SubscriberMethodInfo pairs a method name with its event type, and EventBus looks the
        // method up by exactly that name and parameter type. Renaming a handler, or changing its
        // parameter, without updating the string here makes registration of that class fail.
        putIndex(new SimpleSubscriberInfo(ChatHomeFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("userInfoChanged", UserChange.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onNewMessage", NewMessageEvent.class, ThreadMode.MAIN),
        }));

        // Five edit screens, here and below, register the same onPostSuccess handler for
        // ReleasePostSuccess, so one post-success event reaches whichever of them are currently
        // registered.
        putIndex(new SimpleSubscriberInfo(LifeShareEditAct.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onPostSuccess", ReleasePostSuccess.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(InterlocutionEditAct.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onPostSuccess", ReleasePostSuccess.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(DecorationExpEditNextAct.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onPostSuccess", ReleasePostSuccess.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(DecorationExpFgt.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("changePostList", PostListTypeChangeEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(DecorationExpEditAct.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onPostSuccess", ReleasePostSuccess.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(HomeManagerFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onNewMessage", NewMessageEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(InterlocutionFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("refreshEvent", InterlocutionRefreshEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(LifeShareEditNextAct.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onPostSuccess", ReleasePostSuccess.class, ThreadMode.MAIN),
        }));

        // Fully qualified because a different class with the same simple name is imported from the
        // business package; the two classes are separate keys.
        putIndex(new SimpleSubscriberInfo(com.zalrevo.userend.main.manager.HomeManagerFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onNewMessage", NewMessageEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(HomeMangerListFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onNewMessage", NewMessageEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(UserCenterFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("userInfoChanged", UserChange.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.zalrevo.userend.main.manager.business.HomeMangerListFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onNewMessage", NewMessageEvent.class, ThreadMode.MAIN),
        }));

        // MainFragment handles four event types, each needing a method with this exact name that
        // takes that event class.
        putIndex(new SimpleSubscriberInfo(MainFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("changeTab", ChangeTabEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onNewMessage", NewMessageEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("startFragment", StartFragmentEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("setCount", CountResult.class, ThreadMode.MAIN),
        }));


    }

    /**
     * HashMap.put keeps one entry per class: a later call with the same class replaces the earlier
     * entry instead of merging their method lists.
     */
    private static void putIndex(SubscriberInfo info) {
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // A class with no entry yields null, and EventBus then finds that class's handlers by
        // reflection instead.
        SubscriberInfo info = SUBSCRIBER_INDEX.get(subscriberClass);
        if (info != null) {
            return info;
        } else {
            return null;
        }
    }
}
