package com.zalrevo.userend;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.blankj.utilcode.util.SPUtils;
import com.zalrevo.userend.app.cache.UserCache;
import com.zalrevo.userend.main.GuideActivity;
import com.zalrevo.userend.main.data.UserInfo;
import com.zalrevo.userend.main.login.FirstActivity;
import com.zalrevo.userend.main.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: the launcher routes to the guide on a new version, to the main screen when logged in, else stays. */
@RunWith(RobolectricTestRunner.class)
public class FirstActivityTest {
    /**
     * This class doesn't extend AppTest, so it clears the logged-in user itself and starts no
     * server.
     */
    @Before
    public void setUp() {
        UserCache.getInstance().clearCache();
    }

    private FirstActivity launch() {
        FirstActivity activity = Robolectric.buildActivity(FirstActivity.class).setup().get();
        // Runs delayed work due within 500 ms, so any routing has happened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return activity;
    }

    @Test
    public void newVersionOpensGuide() {
        // With no version_code stored, launching counts as a new version and stores 1.
        FirstActivity activity = launch();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, SPUtils.getInstance().getInt("version_code", -1));
    }

    @Test
    public void loggedInUserOpensMain() {
        // The version is already seen, so only the login state decides.
        SPUtils.getInstance().put("version_code", 1);
        UserInfo user = new UserInfo();
        user.setUserId(7);
        user.setToken("token-7");
        UserCache.getInstance().setEntry(user);
        FirstActivity activity = launch();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void otherwiseStaysWithButtons() {
        SPUtils.getInstance().put("version_code", 1);
        FirstActivity activity = launch();
        // Neither a new version nor logged in: nothing starts and both login buttons show.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_login_btn).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_login_new_user).getVisibility());
    }
}
