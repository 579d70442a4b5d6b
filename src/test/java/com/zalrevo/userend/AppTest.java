package com.zalrevo.userend;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.tencent.imsdk.TIMManager;
import com.zalrevo.server.StubServer;
import com.zalrevo.userend.app.cache.ChatUserCache;
import com.zalrevo.userend.app.cache.UserCache;
import com.zalrevo.userend.main.data.UserInfo;
import com.zalrevo.userend.main.main.MainFragment;
import com.zalrevo.userend.util.RetrofitManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import q.rorbin.badgeview.Badge;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the job tests: one back-end server replacement per test JVM (stubs/data/server-data.json, reseeded before
 * each test), the app pointed at it by the userend.base_url setting, nobody logged in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTest {
    /**
     * Started once per test JVM and kept across tests; only its data is reseeded.
     */
    protected static StubServer server;

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            // Port 0 lets the system pick a free port; the data path is relative to the working
            // directory.
            server = StubServer.start(0, new File("../stubs/data/server-data.json"));
            // The app reads its base URL from this property.
            System.setProperty("userend.base_url", server.baseUrl());
        }
        // requests still running from the last test's screens must not land in the reseeded state
        for (int i = 0; i < 250 && !requestsDone(); i++) {
            // At most 250 waits of 20 ms, about 5 s; after that the reset runs anyway.
            Thread.sleep(20);
        }
        server.reset();
        // a fresh default EventBus: the subscribers of earlier tests' screens stay registered in the old one
        java.lang.reflect.Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        // installDefaultEventBus throws when a default bus already exists, hence the field is
        // cleared first.
        EventBus.builder().addIndex(new MyEventIndex()).installDefaultEventBus();
        // Each test starts with nobody logged in and no chat users cached.
        UserCache.getInstance().clearCache();
        ChatUserCache.getInstance().clearCache();
        TIMManager.getInstance().reset();
    }

    /** No request of the app's is running. */
    protected static boolean requestsDone() {
        // Counts only calls running on OkHttp's dispatcher, not queued ones.
        return ((okhttp3.OkHttpClient) RetrofitManager.INSTANCE.getRetrofit().callFactory()).dispatcher().runningCallsCount() == 0;
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 500 tries 20 ms apart, about 10 s, idling the main looper before each check.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met in time");
    }

    /** Logs in as a user of the data file, as LoginActivity does. */
    protected static UserInfo login(String phone) throws Exception {
        final UserInfo[] user = new UserInfo[1];
        com.zalrevo.userend.request.user.LoginParameter parameter = new com.zalrevo.userend.request.user.LoginParameter();
        parameter.setPhone(phone);
        parameter.setPassword("123456");
        // Blocks the test thread on the login request, so no looper idling is needed.
        user[0] = RetrofitManager.INSTANCE.getRetrofit()
                .create(com.zalrevo.userend.api.UserService.class).login(parameter).blockingFirst();
        // Stores the user as LoginActivity would, so screens find someone logged in.
        UserCache.getInstance().setEntry(user[0]);
        return user[0];
    }

    /** The number on a tab of the main screen (0 where it has no badge yet). */
    protected static int badge(MainFragment mainFragment, int tab) throws Exception {
        // A private field read by reflection; a tab with no Badge yet counts as 0.
        Field f = MainFragment.class.getDeclaredField("badges");
        f.setAccessible(true);
        Badge b = ((Badge[]) f.get(mainFragment))[tab];
        return b == null ? 0 : b.getBadgeNumber();
    }

    /** What a user's pull-down on a SwipeRefreshLayout does. */
    protected static void pull(View root, int id) throws Exception {
        // Calls the refresh listener directly; no touch or spinner animation is simulated.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(root.findViewById(id))).onRefresh();
    }

    /** A picked photo that can't be compressed was refused: the screen stays, its progress dialog is gone, and it says so. */
    protected static void assertPhotoRefused(Activity screen) throws Exception {
        waitFor(() -> "图片处理失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ShadowToast.reset();
    }

    /** The Activity that the given one started last, started in turn. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        // Takes the started intent off the queue, so a second call sees the next one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        if (!type.getName().equals(intent.getComponent().getClassName())) {
            fail("started " + intent.getComponent().getClassName());
        }
        // Builds the new activity from that same intent, so its extras arrive.
        return (T) Robolectric.buildActivity(type, intent).setup().get();
    }
}
