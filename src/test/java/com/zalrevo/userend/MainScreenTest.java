package com.zalrevo.userend;

import android.support.v4.app.Fragment;

import com.zalrevo.userend.app.event.ChangeTabEvent;
import com.zalrevo.userend.main.chat.ChatHomeFragment;
import com.zalrevo.userend.main.home.HomePostFragment;
import com.zalrevo.userend.main.main.MainActivity;
import com.zalrevo.userend.main.mall.MallFragment;
import com.zalrevo.userend.main.preparation.PreparationFragment;
import com.zalrevo.userend.main.user.UserCenterFragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

/** Job 7: the main screen shows each tab's root; a tab click and ChangeTabEvent switch tabs. */
public class MainScreenTest extends AppTest {

    /** The tab root's child shown on top, found through the fragments that are visible. */
    private static Class<?> shownTab(MainActivity activity) {
        // Takes MainFragment to be the activity's first fragment, with the tab roots as its
        // children; the shown tab is the one not hidden.
        Fragment main = activity.getSupportFragmentManager().getFragments().get(0);
        for (Fragment tab : main.getChildFragmentManager().getFragments()) {
            if (!tab.isHidden()) {
                // Index 0 is the tab's root, the first fragment added to it.
                return tab.getChildFragmentManager().getFragments().get(0).getClass();
            }
        }
        // Null while no tab is visible yet.
        return null;
    }

    @Test
    public void tabsShowTheirRootsAndSwitch() throws Exception {
        login("13800000001");
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home tab is the one shown after launch.
        waitFor(() -> shownTab(activity) == HomePostFragment.class);
        int[] tabs = {R.id.tab_preparation, R.id.tab_chat, R.id.tab_mall, R.id.tab_user};
        Class<?>[] roots = {PreparationFragment.class, ChatHomeFragment.class, MallFragment.class, UserCenterFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            activity.findViewById(tabs[i]).performClick();
            final Class<?> root = roots[i];
            waitFor(() -> shownTab(activity) == root);
            Screens.save(activity, "tab_" + root.getSimpleName());
        }
        // Tab 0 is the home tab, the one shown at launch.
        EventBus.getDefault().post(new ChangeTabEvent(0));
        waitFor(() -> shownTab(activity) == HomePostFragment.class);
        assertEquals(HomePostFragment.class, shownTab(activity));
    }
}
