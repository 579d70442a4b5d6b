/*
 * Drives the user-centre tab of the main screen and the activities it opens through Robolectric,
 * and checks each change against both the screen and the rows in the server's tables. Each test
 * logs in first, then builds the main activity, switches to the user tab and waits for the centre
 * to fill before clicking. The lookup helpers walk the fragment tree and adapters, so assertions
 * see the same views and data a user would. The photo and log helpers create the files the picker
 * and the settings screen read. The main activity's controller is shared per test, and `closeMain`
 * tears it down after each one.
 */
package com.zalrevo.userend.usercentre;

import android.app.Activity;
import android.os.Looper;
import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.RadioButton;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.zalrevo.userend.main.chat.MyChatActivity;
import com.zalrevo.userend.main.home.PostDetailAct;
import com.zalrevo.userend.main.preparation.ChoseCityActivity;
import com.zalrevo.userend.main.preparation.demo.RenovateDemoActivity;
import com.zalrevo.userend.main.user.FeedbackActivity;
import com.zalrevo.userend.main.user.SettingActivity;
import com.zalrevo.userend.main.user.UserInfoActivity;
import com.zalrevo.userend.main.user.collection.CollectionDemoFragment;
import com.zalrevo.userend.main.user.collection.CollectionMaterialCompanyFragment;
import com.zalrevo.userend.main.user.collection.CollectionRenovateCompanyFragment;
import com.zalrevo.userend.main.user.collection.MineCollectionFragment;
import com.zalrevo.userend.main.user.post.LikePostListFragment;
import com.zalrevo.userend.main.user.post.MinePostFragment;
import com.zalrevo.userend.main.user.post.PostListFragment;
import com.zalrevo.userend.main.user.post.ReplayPostActivity;
import com.zalrevo.userend.main.user.post.ReplayPostListFragment;
import com.zalrevo.userend.main.user.store.ChoseStoreUserInfo;
import com.zalrevo.userend.main.user.store.ProveUserActivity;
import com.zhihu.matisse.ui.MatisseActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.function.Predicate;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zalrevo.userend.AppTest;
import com.zalrevo.userend.api.UserService;
import com.zalrevo.userend.util.RetrofitManager;
import com.zalrevo.userend.R;
import com.zalrevo.userend.Screens;
import com.zalrevo.userend.main.main.MainActivity;
import com.zalrevo.userend.main.main.MainFragment;
import com.zalrevo.userend.main.user.UserCenterFragment;
import com.zalrevo.userend.main.user.attention.MineAttentionFragment;
import com.zalrevo.userend.main.user.attention.UserListFragment;
import com.zalrevo.userend.main.user.detail.UserDetailActivity;
import com.zalrevo.userend.main.user.post.SearchUserActivity;

import me.yokeyword.fragmentation.SupportFragment;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 24-31: the user-centre tab and the screens it opens, against the server replacement. */
public class UserCentreTest extends AppTest {
    /**
     * Set by `openCentre` and read by the lookups that start from the main activity. Tests that
     * build other activities directly never set it, so those lookups must not be used there.
     */
    private MainActivity main;
    /**
     * Null until `openCentre` runs and again after `closeMain`. `closeMain` relies on this to skip
     * tests that never opened the main screen.
     */
    private ActivityController<MainActivity> mainController;

    /** Ends the main screen, so that its fragments leave EventBus (which outlives the test). */
    @After
    public void closeMain() {
        // The null check covers tests that never build the main screen. A test can also call
        // `closeMain` itself and then open a second centre, and `@After` then tears down only that
        // second one.
        if (mainController != null) mainController.pause().stop().destroy();
        // Clearing the controller keeps a later call from destroying the same activity twice.
        mainController = null;
    }

    // ------------------------------------------------------------------ helpers

    private static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        // Depth-first and in the manager's order, so the first match wins even if a deeper
        // fragment of the same type is the one showing.
        for (Fragment f : fm.getFragments()) {
            // The type is tested before `isAdded`, so a matching fragment is returned even when it
            // is not attached.
            if (type.isInstance(f)) return type.cast(f);
            // Only added fragments are searched inside, since a detached fragment's child manager
            // holds nothing the screen shows.
            if (f.isAdded()) {
                T inner = find(f.getChildFragmentManager(), type);
                if (inner != null) return inner;
            }
        }
        // Null when no fragment of the type exists anywhere below this manager. Callers wrap it in
        // `waitFor` conditions for that reason.
        return null;
    }

    /**
     * Starts at the main activity's own manager, so it needs `openCentre` to have run.
     */
    private <T extends Fragment> T find(Class<T> type) {
        return find(main.getSupportFragmentManager(), type);
    }

    private static String text(View root, int id) {
        // Throws if the id is missing from this view tree or the view is not a `TextView`.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        // Searches the whole window, so ids inside the activity's fragments are found too.
        return text(a.getWindow().getDecorView(), id);
    }

    /** Logs in, starts the main screen and shows the user-centre tab once its counts have arrived. */
    private View openCentre(String phone) throws Exception {
        // Login must come before the activity is built, so that the main screen starts as the
        // logged-in user.
        login(phone);
        // `setup()` runs create, start and resume, so the tab bar can take clicks at once.
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
        main.findViewById(R.id.tab_user).performClick();
        // Both checks are needed: the fragment exists before the tab switch has finished, and only
        // `isSupportVisible` says the tab is showing.
        waitFor(() -> find(UserCenterFragment.class) != null && find(UserCenterFragment.class).isSupportVisible());
        View centre = find(UserCenterFragment.class).getView();
        // An empty type label means the server's answer has not been bound yet, so this wait keeps
        // tests from reading the placeholder counts.
        waitFor(() -> !text(centre, R.id.tv_user_type).isEmpty());
        return centre;
    }

    /** Clicks an entry of the centre that pushes a full-screen fragment, and returns that fragment once shown. */
    private <T extends Fragment> T push(View centre, int entry, Class<T> type) throws Exception {
        // The entry must be in the centre's view, and the centre must be showing for the click to
        // act.
        centre.findViewById(entry).performClick();
        // A pushed fragment is added before it is resumed and shown, so all three conditions guard
        // against reading its views too early.
        waitFor(() -> find(type) != null && find(type).isResumed() && !find(type).isHidden());
        return find(type);
    }

    private static View row(RecyclerView rv, int position) throws Exception {
        // Only returns once a holder is laid out for that position, so a position past the data
        // keeps the wait going.
        waitFor(() -> rv.findViewHolderForAdapterPosition(position) != null);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static RecyclerView list(Fragment f) {
        // Every list fragment here is expected to use the same recycler id. `getView` is null
        // until the fragment's view is created.
        return f.getView().findViewById(R.id.recycler);
    }

    private static JSONObject user(int id) {
        // A linear scan that returns the first row with this id. Fastjson's `getIntValue` gives 0
        // for a missing key, so rows without `userId` never match a real id.
        for (Object u : server.table("users")) if (((JSONObject) u).getIntValue("userId") == id) return (JSONObject) u;
        return null;
    }

    /**
     * Counts instead of testing for presence, so an assertion of exactly 1 also catches a
     * duplicate follow row.
     */
    private static int follows(int from, int to) {
        int n = 0;
        for (Object o : server.table("follows")) {
            JSONObject f = (JSONObject) o;
            if (f.getIntValue("userId") == from && f.getIntValue("followUserId") == to) n++;
        }
        return n;
    }

    private static String startedName(Activity from) {
        // Robolectric removes the intent it returns. Successive calls therefore each see the
        // activity started since the last one, which the loop in the first test relies on.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Null when nothing was started, for example when a click was ignored.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private static int size(RecyclerView rv) {
        // Reads the adapter's data list, not the laid-out rows, so items scrolled out of view
        // still count.
        return ((BaseQuickAdapter<?, ?>) rv.getAdapter()).getData().size();
    }

    /** What a user's pull-down on the list's SwipeRefreshLayout does. */
    private static void pull(View root) throws Exception {
        // The list screens here keep their refresh layout under this id.
        pull(root, R.id.refresh_layout);
    }

    private static int count(String table, Predicate<JSONObject> p) {
        int n = 0;
        // Casts every row to `JSONObject`, as the server's tables hold them.
        for (Object o : server.table(table)) if (p.test((JSONObject) o)) n++;
        return n;
    }

    private static PostListFragment postList(MinePostFragment posts, int requestType) {
        // The pages are told apart by their `requestType` argument. In these tests 0 is the page
        // on the first tab and 1 the page on the second.
        for (Fragment f : posts.getChildFragmentManager().getFragments())
            if (f instanceof PostListFragment && f.getArguments().getInt("requestType") == requestType) return (PostListFragment) f;
        // Null until the pager has created that page, so callers check it inside their wait.
        return null;
    }

    /**
     * Depth-first search for the first `EditText` under the view. It lets a dialog's input be
     * filled without knowing its id.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText e = editText(((ViewGroup) view).getChildAt(i));
                if (e != null) return e;
            }
        return null;
    }

    private static String photo(String name) throws Exception {
        // The file name comes from the argument, so each call with a different name gives a
        // separate file. The proof test builds names like `prove` plus the view id for this
        // reason.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
        // A 40 by 40 image filled with red is enough to be a readable photo. The 100 passed to
        // `compress` has no effect for PNG, which is lossless.
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** Clicks a view that opens the photo picker (after the permission check) and picks the given photo there. */
    private static void pick(Activity activity, View opener, String path) throws Exception {
        // Granting storage and camera first lets the opener's permission check pass without a
        // prompt, so the click goes straight to the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // The path must be in place before the click, so that the picker built below hands back
        // this one file.
        MatisseActivity.pickedPaths = Collections.singletonList(path);
        opener.performClick();
        // A one-element array lets the wait's lambda store the intent it caught, since a lambda
        // cannot assign a local variable.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        // Fails at once if the click opened anything but the picker.
        assertEquals(MatisseActivity.class.getName(), started[0].getComponent().getClassName());
        // Built from the very intent the opener sent, so the picker sees the same request extras.
        MatisseActivity picker = Robolectric.buildActivity(MatisseActivity.class, started[0]).setup().get();
        // Delivers the picker's result to the opener as its activity result, using the started
        // intent so its request code matches.
        shadowOf(activity).receiveResult(started[0], shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** One block of a Logan log file as Logan writes it: 0x01, length, AES/CBC of the gzip'd text padded to 16, 0x00. */
    private static byte[] loganBlock(String text) throws Exception {
        // The text is gzip'd first, and the compressed bytes are what get padded and encrypted.
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        byte[] plain = zipped.toByteArray();
        // Always 1 to 16. For example, 30 compressed bytes give a pad of 2 and a 32-byte block,
        // and exactly 32 bytes give a full extra block of 16s.
        int pad = 16 - plain.length % 16;
        byte[] padded = Arrays.copyOf(plain, plain.length + pad);
        // Each pad byte holds the pad length, so a reader can strip it by looking at the last
        // byte.
        Arrays.fill(padded, plain.length, padded.length, (byte) pad);
        byte[] key = "0123456789012345".getBytes(StandardCharsets.UTF_8);
        // No padding is asked of the cipher because the block is already padded by hand to a
        // multiple of 16.
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        // The same 16 bytes serve as both the AES key and the IV.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
        byte[] encrypted = cipher.doFinal(padded);
        // Frame size is data plus 6: one marker byte, a 4-byte big-endian length (ByteBuffer's
        // default order), the data, and a closing zero. For example, 32 encrypted bytes give a
        // 38-byte block.
        return ByteBuffer.allocate(encrypted.length + 6).put((byte) 1).putInt(encrypted.length).put(encrypted).put((byte) 0).array();
    }

    // ------------------------------------------------------------------ job 24

    @Test
    public void centreShowsProfileCountsAndOpensEachEntry() throws Exception {
        // User 1001 is the plain owner account seeded on the server, which is why the label offers
        // becoming a merchant.
        View centre = openCentre("13800000001");
        // The counts can arrive after the type label, so this waits for the follow count before
        // the other numbers are read.
        waitFor(() -> "2".equals(text(centre, R.id.attention_number)));
        assertEquals("王业主", text(centre, R.id.nick_name));
        assertEquals("3", text(centre, R.id.collection_number));   // a company, a store, a case
        assertEquals("4", text(centre, R.id.post_number));         // 3 posts + 1 collected
        assertEquals("成为商家", text(centre, R.id.tv_user_type));
        // The case-management row stays hidden for a user who is not a designer.
        assertEquals(View.GONE, centre.findViewById(R.id.ly_designer_demo).getVisibility());
        waitFor(() -> badge(find(MainFragment.class), 4) == 5);  // 3 replies + 2 likes, on the tab badge
        Screens.save(main, "usercentre_centre");

        // `pushed` and `entries` are parallel, so entry i is expected to push fragment i.
        List<Class<? extends Fragment>> pushed = Arrays.asList(MineAttentionFragment.class, MineCollectionFragment.class, MinePostFragment.class);
        int[] entries = {R.id.ly_attention_number, R.id.ly_collection_number, R.id.ly_post_number};
        // Each fragment is popped, and the centre must be showing again before the next click.
        // Otherwise that click would land on a hidden view.
        for (int i = 0; i < entries.length; i++) {
            ((SupportFragment) push(centre, entries[i], pushed.get(i))).pop();
            waitFor(() -> find(UserCenterFragment.class).isSupportVisible());
        }
        // `ids` and `opened` are parallel. Each click must start exactly the named activity inside
        // the app's package.
        int[] ids = {R.id.ly_user_info, R.id.ly_feed_back, R.id.ly_be_store, R.id.ly_change_password, R.id.ly_setting};
        String[] opened = {"main.user.UserInfoActivity", "main.user.FeedbackActivity", "main.user.store.ChoseStoreUserInfo",
                "main.login.ChangePasswordActivity", "main.user.SettingActivity"};
        for (int i = 0; i < ids.length; i++) {
            // These entries start activities rather than push fragments, so the centre stays on
            // screen and can take the next click.
            centre.findViewById(ids[i]).performClick();
            // `startedName` consumes the intent, so a click that starts nothing gives null here
            // and fails.
            assertEquals("com.zalrevo.userend." + opened[i], startedName(main));
        }
    }

    // ------------------------------------------------------------------ job 27

    @Test
    public void followsFansAndSearchingAUserToFollow() throws Exception {
        // Checks the follow list, an unfollow from it, and a user search followed by a follow on
        // the found user and a look at their page.
        View centre = openCentre("13800000001");
        MineAttentionFragment attention = push(centre, R.id.ly_attention_number, MineAttentionFragment.class);
        View tabs = attention.getView();
        // The list page is created by the pager after the push, so both its existence and its one
        // row are awaited together.
        waitFor(() -> find(UserListFragment.class) != null && size(list(find(UserListFragment.class))) == 1);
        RecyclerView follows = list(find(UserListFragment.class));
        SmartTabLayout tabTitles = tabs.findViewById(R.id.view_pager_tab);
        // The tab titles carry the counts, and they fill in after the list loads, hence the wait.
        waitFor(() -> "1关注".contentEquals(((TextView) tabTitles.getTabAt(0)).getText()));
        assertEquals("1粉丝", ((TextView) tabTitles.getTabAt(1)).getText().toString());
        View first = row(follows, 0);
        assertEquals("李设计", text(first, R.id.link_name));
        assertEquals("已关注", text(first, R.id.tv_attention));
        Screens.save(main, "usercentre_follows");

        // unfollow from the list
        first.findViewById(R.id.tv_attention).performClick();
        // The server row must go first. The row's label may only change once the answer is back.
        waitFor(() -> follows(1001, 1002) == 0);
        // The row is looked up again because the adapter may bind a new holder after the change.
        waitFor(() -> "关注".equals(text(row(follows, 0), R.id.tv_attention)));

        // search a user by phone and follow him
        tabs.findViewById(R.id.iv_search_user).performClick();
        SearchUserActivity search = next(main, SearchUserActivity.class);
        EditText box = search.findViewById(R.id.et_search);
        box.setText("13800000004");
        // The search runs on the keyboard's search action, not on text change, so the action is
        // sent by hand.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView found = search.findViewById(R.id.ry_list);
        waitFor(() -> size(found) == 1);
        assertEquals("张工长", text(row(found, 0), R.id.link_name));
        row(found, 0).findViewById(R.id.tv_attention).performClick();
        // Exactly one row, so a double tap or repeated request would fail here.
        waitFor(() -> follows(1001, 1004) == 1);
        waitFor(() -> "已关注".equals(text(row(found, 0), R.id.tv_attention)));
        Screens.save(search, "usercentre_search_user");
        row(found, 0).performClick();
        // `next` is handed the search activity because that is the one that started the detail
        // screen.
        UserDetailActivity detail = next(search, UserDetailActivity.class);
        // The detail screen reads the follow made a moment ago and must show it as followed.
        waitFor(() -> "已关注".equals(text(detail, R.id.tv_attention_user)));
    }

    // ------------------------------------------------------------------ job 25

    @Test
    public void editingMyInfoShowsInTheCentre() throws Exception {
        // Edits name, sex, avatar and city on the info screen, and checks each against the server
        // and, where shown there, the centre.
        View centre = openCentre("13800000001");
        centre.findViewById(R.id.ly_user_info).performClick();
        UserInfoActivity info = next(main, UserInfoActivity.class);
        assertEquals("王业主", text(info, R.id.nick_name));

        info.findViewById(R.id.ly_nick_name).performClick();
        // The name editor is the latest dialog. Its input is found by type because its id is not
        // known here.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        editText(dialog.getWindow().getDecorView()).setText("王新名");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The server row is checked before the centre, since the centre can only show the name
        // after the save.
        waitFor(() -> "王新名".equals(user(1001).getString("nickname")));
        waitFor(() -> "王新名".equals(text(centre, R.id.nick_name)));    // UserChange reaches the centre

        info.findViewById(R.id.ly_sex).performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(R.id.rb_man)).setChecked(true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Choosing `rb_man` must store 1 in the user's `sex` field.
        waitFor(() -> user(1001).getIntValue("sex") == 1);
        waitFor(() -> "男".equals(text(info, R.id.sex)));               // the answer reaches the screen after the server

        pick(info, info.findViewById(R.id.ly_head_icon), photo("avatar"));
        // The avatar must point at an uploaded file, no longer at the seeded picture, proving the
        // upload and the profile save both ran.
        waitFor(() -> user(1001).getString("avatar").contains("files/") && !user(1001).getString("avatar").contains("seed"));

        info.findViewById(R.id.ly_city).performClick();
        ChoseCityActivity city = next(info, ChoseCityActivity.class);
        RecyclerView cities = city.findViewById(R.id.rv_cities);
        // Row 1 rather than 0, so that the choice differs from the city the user starts with.
        row(cities, 1).performClick();
        // The city screen is built by `next`, not started for a result by Robolectric, so its
        // result is handed back to the info screen by hand with its own intent.
        shadowOf(info).receiveResult(city.getIntent(), shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
        // The stored city must move off its starting value 110100.
        waitFor(() -> user(1001).getIntValue("cityId") != 110100);
        // Compares the two screens and not a fixed name, so the test does not depend on which city
        // sits in row 1.
        waitFor(() -> text(centre, R.id.tv_user_address).equals(text(info, R.id.city)));
        Screens.save(info, "usercentre_user_info");
        Screens.save(main, "usercentre_centre_edited");
    }

    // ------------------------------------------------------------------ job 26

    @Test
    public void collectionsListCasesCompaniesStoresAndCancellingOne() throws Exception {
        // Lists the collected case, company and store on their three tabs, then cancels the case
        // on its own page.
        View centre = openCentre("13800000001");
        // Three collections are seeded for this user, one per tab.
        waitFor(() -> "3".equals(text(centre, R.id.collection_number)));
        MineCollectionFragment collection = push(centre, R.id.ly_collection_number, MineCollectionFragment.class);
        waitFor(() -> find(CollectionDemoFragment.class) != null && size(list(find(CollectionDemoFragment.class))) == 1);
        RecyclerView cases = list(find(CollectionDemoFragment.class));
        assertEquals("阳光花园", text(row(cases, 0), R.id.demo_name));
        Screens.save(main, "usercentre_collections");

        SmartTabLayout tabs = collection.getView().findViewById(R.id.view_pager_tab);
        // Tabs 1 and 2 load their pages on first show, so each waits for visibility and a filled
        // list.
        tabs.getTabAt(1).performClick();
        waitFor(() -> find(CollectionRenovateCompanyFragment.class).isSupportVisible()
                && size(list(find(CollectionRenovateCompanyFragment.class))) == 1);
        assertEquals("匠心装饰工程有限公司", text(row(list(find(CollectionRenovateCompanyFragment.class)), 0), R.id.collection_title));
        tabs.getTabAt(2).performClick();
        waitFor(() -> find(CollectionMaterialCompanyFragment.class).isSupportVisible()
                && size(list(find(CollectionMaterialCompanyFragment.class))) == 1);
        assertEquals("东鹏瓷砖（朝阳店）", text(row(list(find(CollectionMaterialCompanyFragment.class)), 0), R.id.company_name_text));

        // cancel the collected case on its page, then pull the list again
        tabs.getTabAt(0).performClick();
        row(cases, 0).performClick();
        RenovateDemoActivity demo = next(main, RenovateDemoActivity.class);
        // The collect button shows as selected while the case is collected, and that state arrives
        // from the server.
        waitFor(() -> demo.findViewById(R.id.title_collection).isSelected());
        demo.findViewById(R.id.title_collection).performClick();
        waitFor(() -> !demo.findViewById(R.id.title_collection).isSelected());
        // No collect row of type 3 may remain for user 1001 once the button is off.
        assertEquals(0, count("collects", c -> c.getIntValue("userId") == 1001 && c.getIntValue("collectType") == 3));
        // The list does not drop the row by itself, so a pull-to-refresh is what brings the empty
        // result.
        pull(find(CollectionDemoFragment.class).getView());
        waitFor(() -> size(cases) == 0);
        collection.pop();
        // The centre's count falls from 3 to 2 once the pushed screen is popped.
        waitFor(() -> "2".equals(text(centre, R.id.collection_number)));
    }

    // ------------------------------------------------------------------ job 28

    @Test
    public void myPostsCollectedPostsRepliesAndLikes() throws Exception {
        // Checks own posts, the collected-posts tab, the replies and likes screens, and the tab
        // badge clearing.
        View centre = openCentre("13800000001");
        // Waiting on the badge first makes sure the unread counts have loaded before the posts
        // screen is opened.
        waitFor(() -> badge(find(MainFragment.class), 4) == 5);
        MinePostFragment posts = push(centre, R.id.ly_post_number, MinePostFragment.class);
        // The first tab's page, `requestType` 0, holds the user's three posts.
        waitFor(() -> postList(posts, 0) != null && size(list(postList(posts, 0))) == 3);
        RecyclerView mine = list(postList(posts, 0));
        assertEquals("水电改造踩坑记录", text(row(mine, 0), R.id.tv_title));        // newest first
        assertEquals("卫生间防水要做多高？", text(row(mine, 1), R.id.tv_title));     // a question, in its own layout
        assertEquals("2回答", text(row(mine, 1), R.id.tv_post_count));
        Screens.save(main, "usercentre_my_posts");

        // Row 0 is the newest post. Its delete needs the confirm dialog's positive button.
        row(mine, 0).findViewById(R.id.tv_delete_post).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> size(mine) == 2);
        // The deleted row must be gone from the server too, not only from the list.
        assertEquals(0, count("posts", p -> p.getIntValue("postId") == 4));

        ((SmartTabLayout) posts.getView().findViewById(R.id.view_pager_tab)).getTabAt(1).performClick();
        // The second tab lazily creates its page, so it is looked up again inside the wait.
        waitFor(() -> postList(posts, 1) != null && size(list(postList(posts, 1))) == 1);
        assertEquals("装修前必须知道的10件事", text(row(list(postList(posts, 1)), 0), R.id.tv_title));

        // This entry starts a separate activity holding the reply and like lists.
        posts.getView().findViewById(R.id.tv_post_replay).performClick();
        ReplayPostActivity replay = next(main, ReplayPostActivity.class);
        // The reply lists live in that activity's own fragment manager, so the main screen's
        // lookup would not find them.
        waitFor(() -> find(replay.getSupportFragmentManager(), ReplayPostListFragment.class) != null
                && size(list(find(replay.getSupportFragmentManager(), ReplayPostListFragment.class))) == 3);
        View reply = row(list(find(replay.getSupportFragmentManager(), ReplayPostListFragment.class)), 0);
        assertEquals("陈导购", text(reply, R.id.tv_name));
        assertEquals("可以看看我们店的防水涂料", text(reply, R.id.tv_replay_content));
        Screens.save(replay, "usercentre_replies");
        ((SmartTabLayout) replay.findViewById(R.id.view_pager_tab)).getTabAt(1).performClick();
        waitFor(() -> find(replay.getSupportFragmentManager(), LikePostListFragment.class) != null
                && size(list(find(replay.getSupportFragmentManager(), LikePostListFragment.class))) == 2);
        assertEquals("张工长", text(row(list(find(replay.getSupportFragmentManager(), LikePostListFragment.class)), 0), R.id.tv_name));

        // Leaving the posts screen counts as having seen the replies and likes.
        posts.pop();                                                    // seen: the tab badge clears
        waitFor(() -> badge(find(MainFragment.class), 4) == 0);
    }

    @Test
    public void myAnswerIsListedAsAPost() throws Exception {
        // User 1002's list puts an answer first, and it must carry the answer type label.
        View centre = openCentre("13800000002");
        MinePostFragment posts = push(centre, R.id.ly_post_number, MinePostFragment.class);
        waitFor(() -> postList(posts, 0) != null && size(list(postList(posts, 0))) == 3);
        View answer = row(list(postList(posts, 0)), 0);                 // newest: his answer to 卫生间防水要做多高？
        assertEquals("话题回答", text(answer, R.id.tv_post_type));
    }

    // ------------------------------------------------------------------ job 29

    @Test
    public void anotherUsersPageWithCasesPostsFollowAndChat() throws Exception {
        // Opens the followed designer's page from the follow list, then switches to posts, toggles
        // the follow and starts a chat.
        View centre = openCentre("13800000001");
        push(centre, R.id.ly_attention_number, MineAttentionFragment.class);
        waitFor(() -> find(UserListFragment.class) != null && size(list(find(UserListFragment.class))) == 1);
        row(list(find(UserListFragment.class)), 0).performClick();
        UserDetailActivity detail = next(main, UserDetailActivity.class);
        RecyclerView rv = detail.findViewById(R.id.rv_user_detail);
        // Two adapter items before the posts are chosen. Row 1 is a case, which this assertion
        // reads.
        waitFor(() -> size(rv) == 2);                                   // a designer: his cases first
        assertEquals("李设计设计师", text(detail, R.id.tv_user_name));
        assertEquals("阳光里", text(row(rv, 1), R.id.demo_name));
        assertEquals("已关注", text(detail, R.id.tv_attention_user));
        Screens.save(detail, "usercentre_user_detail");

        detail.findViewById(R.id.tv_select_post).performClick();
        // Choosing posts changes the same recycler's data to three items.
        waitFor(() -> size(rv) == 3);
        row(rv, 1).performClick();
        Intent opened = shadowOf(detail).getNextStartedActivity();
        assertEquals(PostDetailAct.class.getName(), opened.getComponent().getClassName());
        // A plain post opens the detail screen without the question extra.
        assertFalse(opened.hasExtra("interlocutionPost"));

        detail.findViewById(R.id.tv_attention_user).performClick();
        // The first click unfollows. Both the server row and the button label are awaited
        // together.
        waitFor(() -> follows(1001, 1002) == 0 && "关注TA".equals(text(detail, R.id.tv_attention_user)));
        detail.findViewById(R.id.tv_attention_user).performClick();
        // The second click follows again, restoring the seeded state.
        waitFor(() -> follows(1001, 1002) == 1);

        detail.findViewById(R.id.tv_chat_user).performClick();
        Intent chat = shadowOf(detail).getNextStartedActivity();
        assertEquals(MyChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat is addressed by the user id as a string.
        assertEquals("1002", chat.getStringExtra("identify"));
    }

    // ------------------------------------------------------------------ job 30

    @Test
    public void settingsAndFeedback() throws Exception {
        View centre = openCentre("13800000001");
        centre.findViewById(R.id.ly_setting).performClick();
        SettingActivity setting = next(main, SettingActivity.class);
        // Both settings checks below are synchronous, so no waits are needed.
        assertEquals("1.0", text(setting, R.id.vision_code));
        setting.findViewById(R.id.check_update).performClick();
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());

        // A fake log file is placed under the app's external files directory, in the folder the
        // decrypt step reads.
        File logs = new File(setting.getExternalFilesDir(null), "logan_v1");
        logs.mkdirs();
        // The file name is a number, and the decrypted copy is expected next to it with `read`
        // appended.
        Files.write(new File(logs, "1700000000000").toPath(), loganBlock("first line\nsecond line"));
        setting.findViewById(R.id.function_introduction).performClick();
        File read = new File(logs, "1700000000000read");
        // Polls with real sleeps for up to 250 times 20 ms, about five seconds, because the
        // decryption runs off the test thread.
        for (int i = 0; i < 250 && !read.exists(); i++) Thread.sleep(20);   // decrypted while the main thread waits
        assertTrue(read.exists());
        // The success toast is posted after the file is written, so it is awaited rather than read
        // at once.
        waitFor(() -> "解密日志成功".equals(ShadowToast.getTextOfLatestToast()));
        // The file must hold exactly the original two lines, proving the frame, gzip and padding
        // all round-trip.
        assertEquals("first line\nsecond line", new String(Files.readAllBytes(read.toPath()), StandardCharsets.UTF_8));
        Screens.save(setting, "usercentre_setting");

        centre.findViewById(R.id.ly_feed_back).performClick();
        FeedbackActivity feedback = next(main, FeedbackActivity.class);
        ((EditText) feedback.findViewById(R.id.et_feed_back)).setText("希望增加夜间模式");
        Screens.save(feedback, "usercentre_feedback");
        feedback.findViewById(R.id.submit).performClick();
        // One feedback row must arrive on the server.
        waitFor(() -> server.table("feedback").size() == 1);
        JSONObject sent = (JSONObject) server.table("feedback").get(0);
        assertEquals("希望增加夜间模式", sent.getString("content"));
        assertEquals(1001, sent.getIntValue("userId"));
        // The screen closes only after the server answers, so `isFinishing` is awaited.
        waitFor(feedback::isFinishing);                                 // once the answer is in
    }

    // ------------------------------------------------------------------ job 31

    @Test
    public void provingAShoppingGuide() throws Exception {
        // Changes a plain user to a shop-guide merchant, then fills and sends the proof form with
        // five photos.
        View centre = openCentre("13800000001");
        centre.findViewById(R.id.ly_be_store).performClick();
        ChoseStoreUserInfo chose = next(main, ChoseStoreUserInfo.class);
        Screens.save(chose, "usercentre_chose_store");
        chose.findViewById(R.id.ly_mall_store).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming the mall-store role sets the user's `type` to 3 on the server before anything
        // else is shown.
        waitFor(() -> user(1001).getIntValue("type") == 3);
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        // A second, different dialog must follow to offer the proof form.
        assertTrue(offer != confirm && offer.isShowing());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();                        // dialog buttons answer through the looper
        // The form is started by the choice screen, not by the main activity.
        ProveUserActivity form = next(chose, ProveUserActivity.class);
        // The form carries the chosen type 3 in its intent.
        assertEquals(3, form.getIntent().getIntExtra("type", 0));

        fillProveForm(form);
        int[] photos = {R.id.iv_info_card_01, R.id.iv_info_card_02, R.id.iv_store_card, R.id.iv_store_gate, R.id.iv_store_logo};
        // Each proof image view opens the picker in turn, and each gets a separate photo file.
        for (int id : photos) pick(form, form.findViewById(id), photo("prove" + id));
        Screens.save(form, "usercentre_prove_form");
        form.findViewById(R.id.title_right_btn).performClick();
        // Sending the form sets `approveStatus` to 2 and stores an approval object with the
        // company name and an uploaded logo.
        waitFor(() -> user(1001).getIntValue("approveStatus") == 2);
        JSONObject approve = user(1001).getJSONObject("approve");
        assertEquals("东鹏瓷砖（望京店）", approve.getString("companyName"));
        assertTrue(approve.getString("companyLogo").contains("files/"));
        waitFor(form::isFinishing);

        // Pausing and resuming the main activity makes the centre load the user again, so the
        // pending label appears.
        mainController.pause().resume();                                // back on the centre
        waitFor(() -> text(centre, R.id.tv_user_type).contains("(审核中)"));
        assertEquals(View.VISIBLE, centre.findViewById(R.id.tv_no_prove).getVisibility());
    }

    // ------------------------------------------------------------------ rules, branches and error paths

    @Test
    public void merchantLabelFollowsTypeAndApproval() throws Exception {
        // Designer 1002 is approved: no proof notice, the case row shown with his count, and no
        // collections.
        View centre = openCentre("13800000002");                       // a designer, approved
        waitFor(() -> "设计师(已认证)".equals(text(centre, R.id.tv_user_type)));
        assertEquals(View.GONE, centre.findViewById(R.id.tv_no_prove).getVisibility());
        assertEquals(View.VISIBLE, centre.findViewById(R.id.ly_designer_demo).getVisibility());
        waitFor(() -> "案例管理(2)".equals(text(centre, R.id.tv_designer_count)));   // his own cases
        assertEquals("0", text(centre, R.id.collection_number));       // he collected nothing
        // The first main screen is destroyed before a second user logs in, so two centres never
        // run at once.
        closeMain();

        // Designer 1005 lacks approval, so the notice shows and his single case is counted.
        View other = openCentre("13800000005");                        // a designer, not approved
        waitFor(() -> "设计师(未认证)".equals(text(other, R.id.tv_user_type)));
        assertEquals(View.VISIBLE, other.findViewById(R.id.tv_no_prove).getVisibility());
        assertEquals("案例管理(1)", text(other, R.id.tv_designer_count));
    }

    @Test
    public void aNewFanIsListedAndFollowedBack() throws Exception {
        // User 1001 logs in and follows 1004 straight through the API. `blockingFirst` waits for
        // the answer before 1004 logs in.
        login("13800000001");
        RetrofitManager.INSTANCE.getRetrofit().create(UserService.class).attentionUser(1001, 1004).blockingFirst();
        View centre = openCentre("13800000004");
        // The number is 2 because 1004 follows one user and has one fan.
        waitFor(() -> "2".equals(text(centre, R.id.attention_number)));   // follows 李设计, one fan
        MineAttentionFragment attention = push(centre, R.id.ly_attention_number, MineAttentionFragment.class);
        ((SmartTabLayout) attention.getView().findViewById(R.id.view_pager_tab)).getTabAt(1).performClick();
        // The fans page is the child with `requestType` 1. It exists only once its tab has been
        // shown.
        waitFor(() -> fans(attention) != null && size(list(fans(attention))) == 1);
        View fan = row(list(fans(attention)), 0);
        assertEquals("王业主", text(fan, R.id.link_name));
        assertEquals("关注", text(fan, R.id.tv_attention));
        // Following back must add one row from 1004 to 1001 and turn the button to followed.
        fan.findViewById(R.id.tv_attention).performClick();
        waitFor(() -> follows(1004, 1001) == 1);
        waitFor(() -> "已关注".equals(text(row(list(fans(attention)), 0), R.id.tv_attention)));
        attention.pop();
        // The centre's number rises to 3 after the pop, with the new follow counted.
        waitFor(() -> "3".equals(text(centre, R.id.attention_number)));
    }

    @Test
    public void followingOneselfIsRefusedOnScreen() throws Exception {
        // Searching for one's own nickname finds oneself, and following must be refused on screen.
        View centre = openCentre("13800000001");
        push(centre, R.id.ly_attention_number, MineAttentionFragment.class).getView().findViewById(R.id.iv_search_user).performClick();
        SearchUserActivity search = next(main, SearchUserActivity.class);
        EditText box = search.findViewById(R.id.et_search);
        box.setText("王业主");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView found = search.findViewById(R.id.ry_list);
        waitFor(() -> size(found) == 1);
        row(found, 0).findViewById(R.id.tv_attention).performClick();
        waitFor(() -> "不能关注自己".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("关注", text(row(found, 0), R.id.tv_attention));
        // No self-follow row may reach the server.
        assertEquals(0, follows(1001, 1001));
    }

    @Test
    public void unprovedMerchantIsOfferedTheProofAndTheFormChecksEmptyFields() throws Exception {
        // User 1005 already holds a merchant role, so the choice screen offers the proof form
        // straight away.
        View centre = openCentre("13800000005");
        centre.findViewById(R.id.ly_be_store).performClick();
        ChoseStoreUserInfo chose = next(main, ChoseStoreUserInfo.class);
        Dialog offer = ShadowDialog.getLatestDialog();                  // offered at once
        assertTrue(offer.isShowing());
        chose.findViewById(R.id.ly_mall_store).performClick();         // a merchant can't change role here
        // Clicking a role does not open another dialog, so the latest dialog is still the first
        // one.
        assertSame(offer, ShadowDialog.getLatestDialog());
        ((AlertDialog) offer).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the dialog button's action run before the started form is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        ProveUserActivity form = next(chose, ProveUserActivity.class);
        // The form is started with type 2 for this user.
        assertEquals(2, form.getIntent().getIntExtra("type", 0));

        fillProveForm(form);
        ((EditText) form.findViewById(R.id.et_company_name)).setText(" ");
        form.findViewById(R.id.title_right_btn).performClick();
        // Checks run in form order and stop at the first failure, so the name error comes before
        // the photo error.
        assertEquals("公司名称不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.et_company_name)).setText("海派家装设计有限公司");
        form.findViewById(R.id.title_right_btn).performClick();
        // With the name fixed, the missing photos are the next error.
        assertEquals("请选择身份证照片", ShadowToast.getTextOfLatestToast());
        // The sleep and idle give any stray request time to land before checking that nothing was
        // saved.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(user(1005).get("approve"));
        assertFalse(form.isFinishing());
    }

    @Test
    public void aPhotoThatCantBeReadIsReportedOnTheAvatarAndTheProof() throws Exception {
        // Builds both screens directly without the main screen, so `main` stays unset and
        // `closeMain` has nothing to destroy.
        login("13800000001");
        // Only a path is built here. No file is written at it, so the picker hands back a photo
        // that cannot be read.
        String gone = new File(RuntimeEnvironment.getApplication().getCacheDir(), "deleted.png").getPath();
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        pick(info, info.findViewById(R.id.ly_head_icon), gone);
        assertPhotoRefused(info);

        // A new form is filled with four readable photos and the missing file as the logo.
        ProveUserActivity form = Robolectric.buildActivity(ProveUserActivity.class).setup().get();
        fillProveForm(form);
        int[] photos = {R.id.iv_info_card_01, R.id.iv_info_card_02, R.id.iv_store_card, R.id.iv_store_gate, R.id.iv_store_logo};
        for (int id : photos) pick(form, form.findViewById(id), id == R.id.iv_store_logo ? gone : photo("prove" + id));
        form.findViewById(R.id.title_right_btn).performClick();
        assertPhotoRefused(form);
        // No approval may be stored when a photo could not be read.
        assertNull(user(1001).get("approve"));
    }

    /**
     * Returns null until the pager has created the fans page, so callers check it inside a wait.
     */
    private static UserListFragment fans(MineAttentionFragment attention) {
        for (Fragment f : attention.getChildFragmentManager().getFragments())
            if (f instanceof UserListFragment && f.getArguments().getInt("requestType") == 1) return (UserListFragment) f;
        // Null also when the pages exist but none has `requestType` 1.
        return null;
    }

    /**
     * Fills only the six text fields. The photos are picked separately.
     */
    private static void fillProveForm(Activity form) {
        // `fields` and `values` are parallel, so their order must match.
        int[] fields = {R.id.et_user_name, R.id.et_link_phone, R.id.et_email, R.id.et_company_name, R.id.et_company_phone,
                R.id.et_company_address};
        String[] values = {"王业主", "13800000001", "wang@example.com", "东鹏瓷砖（望京店）", "010-88888888", "北京市朝阳区望京街1号"};
        // Each field is cast to `EditText`, so a changed view type fails here.
        for (int i = 0; i < fields.length; i++) ((EditText) form.findViewById(fields[i])).setText(values[i]);
    }
}
