/*
 * Robolectric tests that drive the preparation and mall tabs of MainActivity against the test
 * server inherited from AppTest as server, checking the texts that views show, the activities they
 * start and the rows in the server's tables. Each test logs in, builds an activity, clicks views
 * and then waits through waitFor until the asynchronous answers change the screen. The field main
 * is set by openTab and read by pickCity calls and by the fragment lookups, so only tests that
 * went through openTab may use it. Screens started for a result are completed by hand: the request
 * is peeked, the started activity is taken with next, and its result is fed back through
 * receiveResult. Fake coordinates go in through two system properties, which noLocation clears
 * after every test.
 */
package com.zalrevo.userend.prepmall;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.CacheMemoryUtils;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.zalrevo.userend.AppTest;
import com.zalrevo.userend.R;
import com.zalrevo.userend.Screens;
import com.zalrevo.userend.main.chat.MyChatActivity;
import com.zalrevo.userend.main.main.MainActivity;
import com.zalrevo.userend.main.mall.MallFragment;
import com.zalrevo.userend.main.mall.goods.MallGoodsInfoActivity;
import com.zalrevo.userend.main.mall.store.MallCompanyInfoActivity;
import com.zalrevo.userend.main.mall.storelist.MallStoreListActivity;
import com.zalrevo.userend.main.mall.storelist.SearchStoreListActivity;
import com.zalrevo.userend.main.manager.business.designer.RenovateDemoListActivity;
import com.zalrevo.userend.main.manager.business.designer.UploadDemoActivity;
import com.zalrevo.userend.main.preparation.ChoseCityActivity;
import com.zalrevo.userend.main.preparation.PreparationFragment;
import com.zalrevo.userend.main.preparation.SearchCityActivity;
import com.zalrevo.userend.main.preparation.company.CompanyCertificateActivity;
import com.zalrevo.userend.main.preparation.company.CompanyInfoActivity;
import com.zalrevo.userend.main.preparation.company.CompanyInfoListActivity;
import com.zalrevo.userend.main.preparation.company.RenovateCompanyFragment;
import com.zalrevo.userend.main.preparation.company.SearchCompanyActivity;
import com.zalrevo.userend.main.preparation.demo.DemoListFragment;
import com.zalrevo.userend.main.preparation.demo.RenovateDemoActivity;
import com.zalrevo.userend.main.preparation.demo.SearchDemoActivity;
import com.zalrevo.userend.main.preparation.designer.DesignerListFragment;
import com.zalrevo.userend.main.preparation.designer.SearchDesignerActivity;
import com.zalrevo.userend.main.preparation.infolist.DiaryListFragment;
import com.zalrevo.userend.main.preparation.infolist.EvaluateListFragment;
import com.zalrevo.userend.main.user.detail.UserDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 12-16: the preparation tab (designers, cases, companies, city chooser) and the mall tab. */
public class PrepMallTest extends AppTest {
    /**
     * MainActivity built by openTab. It stays null in tests that build their own activity, such as
     * the case-deletion tests.
     */
    private MainActivity main;

    @Before
    public void clean() {
        // Grants the location and storage permissions on the shadow application before each test,
        // so permission checks made while the screens load pass without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Drops the cached city list and location from the process-wide memory cache, so a test
        // cannot see cities or a position that an earlier test in the same run loaded.
        CacheMemoryUtils.getInstance().remove("cache_cities");
        CacheMemoryUtils.getInstance().remove("cache_location");
    }

    @After
    public void noLocation() {
        // Clears the fake coordinates after each test, so a later test that sets none runs without
        // a position.
        System.clearProperty("baidu.location.lat");
        System.clearProperty("baidu.location.lng");
    }

    // ------------------------------------------------------------------ helpers

    private static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        // Depth-first search over the fragments and, recursively, their child fragments. It
        // returns the first fragment of the type whose view exists. A matching fragment with no
        // view yet is skipped but still searched inside. Null means nothing matched, which the
        // waitFor callers treat as not ready yet.
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f) && f.getView() != null) return type.cast(f);
            T inner = find(f.getChildFragmentManager(), type);
            if (inner != null) return inner;
        }
        return null;
    }

    /** Logs in, opens a bottom tab (and a page of the preparation tab) and returns the page's fragment. */
    private <T extends Fragment> T openTab(String phone, int tab, int page, Class<T> type) throws Exception {
        // Login runs before MainActivity is built and set up, so the screen is created after the
        // session exists.
        login(phone);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(tab).performClick();
        // A negative page skips the inner pager, as the mall test does with -1. Otherwise the
        // preparation fragment needs a view before its tab strip can be looked up, hence the wait.
        // The tests use page 0 for designers, 1 for cases and 2 for companies.
        if (page >= 0) {
            waitFor(() -> find(main.getSupportFragmentManager(), PreparationFragment.class) != null);
            SmartTabLayout tabs = find(main.getSupportFragmentManager(), PreparationFragment.class).getView().findViewById(R.id.view_pager_tab);
            tabs.getTabAt(page).performClick();
        }
        // Waits for a fragment of the wanted type with a view, then looks it up again to return
        // it, because the lambda cannot hand its result out.
        waitFor(() -> find(main.getSupportFragmentManager(), type) != null);
        return find(main.getSupportFragmentManager(), type);
    }

    /**
     * Text that Screens.texts collects from the view. Every assertion in these tests matches
     * substrings of this string, so a shown text that merely contains the expected one also
     * passes.
     */
    private static String shown(View v) {
        return Screens.texts(v);
    }

    private static void waitShown(View v, String... texts) throws Exception {
        // Succeeds once every given text is a substring, in any order. When waitFor gives up with
        // an AssertionError, that error is replaced by one carrying what was shown at that moment,
        // with newlines turned into '|' so the message stays on one line.
        try {
            waitFor(() -> {
                String s = shown(v);
                for (String t : texts) if (!s.contains(t)) return false;
                return true;
            });
        } catch (AssertionError e) {
            throw new AssertionError("shown: " + shown(v).replace('\n', '|'));
        }
    }

    /** Clicks the row of the list that shows the text (scrolled into view). */
    private static void clickRow(RecyclerView rv, String text) throws Exception {
        // the rows may still be loading: scroll through them again until the text shows
        waitFor(() -> {
            // Each pass walks positions from 0 up to the adapter's count and stops as soon as the
            // text shows. scrollToPosition only requests a layout, so the explicit measure and
            // layout at the current size run it now and bind the rows. The null check covers a
            // list whose adapter is not set yet. If the text is already visible, the loop does
            // nothing.
            for (int p = 0; rv.getAdapter() != null && p < rv.getAdapter().getItemCount() && !shown(rv).contains(text); p++) {
                rv.scrollToPosition(p);
                rv.measure(View.MeasureSpec.makeMeasureSpec(rv.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(rv.getHeight(), View.MeasureSpec.EXACTLY));
                rv.layout(rv.getLeft(), rv.getTop(), rv.getRight(), rv.getBottom());
            }
            return shown(rv).contains(text);
        });
        // Only attached children are searched, so the row must be among those laid out by the loop
        // above. The first child whose text contains the wanted text is clicked.
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (shown(rv.getChildAt(i)).contains(text)) {
                rv.getChildAt(i).performClick();
                return;
            }
        }
        // Reached only if, after the wait succeeded, no attached child holds the text. The message
        // lists what the list showed.
        throw new AssertionError("no row " + text + " in " + shown(rv));
    }

    /**
     * Sets the text and fires the search action on the field. TextView.onEditorAction calls the
     * field's editor-action listener, so the screen runs its query as it would for the keyboard's
     * search key.
     */
    private static void search(Activity activity, int editId, String text) {
        EditText et = activity.findViewById(editId);
        et.setText(text);
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** The host has started ChoseCityActivity for a result: picks the city there and hands the result back. */
    private static void pickCity(Activity host, String city) throws Exception {
        // The request is only peeked, which leaves it queued for next. Its intent is kept because
        // receiveResult matches the result to that original request.
        ShadowActivity.IntentForResult request = shadowOf(host).peekNextStartedActivityForResult();
        ChoseCityActivity chooser = next(host, ChoseCityActivity.class);
        clickRow(chooser.findViewById(R.id.rv_cities), city);
        // Picking a row must finish the chooser. Only then are its result code and intent final
        // and ready to hand back.
        assertTrue(chooser.isFinishing());
        // Delivers the chooser's result to the host the way onActivityResult would, which is how
        // the host learns the picked city.
        shadowOf(host).receiveResult(request.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
    }

    /**
     * True when any row of the named table has both integer fields equal to the given values.
     * fastjson's getIntValue yields 0 for a missing key, so asking for 0 would also match rows
     * that lack the field. Passing the same key and value twice, as the case tests do, checks a
     * single field.
     */
    private static boolean has(String table, String k1, int v1, String k2, int v2) {
        for (Object o : server.table(table)) {
            JSONObject row = (JSONObject) o;
            if (row.getIntValue(k1) == v1 && row.getIntValue(k2) == v2) return true;
        }
        return false;
    }

    /**
     * Same scan as has, fixed to the collects table and to three fields: user, collect type and
     * collected id. The tests pass type 3 with the case, 1 with the company and 2 with the store.
     */
    private static boolean collected(int user, int type, int id) {
        for (Object o : server.table("collects")) {
            JSONObject row = (JSONObject) o;
            if (row.getIntValue("userId") == user && row.getIntValue("collectType") == type && row.getIntValue("collectId") == id) return true;
        }
        return false;
    }

    private static String chatPeer(Activity from) {
        // Takes the next started activity off the queue, so it must come right after the click
        // that opens the chat. It fails unless that activity is MyChatActivity, then returns the
        // identify extra.
        Intent chat = shadowOf(from).getNextStartedActivity();
        assertEquals(MyChatActivity.class.getName(), chat.getComponent().getClassName());
        return chat.getStringExtra("identify");
    }

    // ------------------------------------------------------------------ job 12: designers

    @Test
    public void designersFilterByApprovalAndCitySearchAndOpen() throws Exception {
        DesignerListFragment page = openTab("13800000001", R.id.tab_preparation, 0, DesignerListFragment.class);
        View root = page.getView();
        RecyclerView rv = root.findViewById(R.id.recycler);
        waitShown(rv, "李设计", "赵设计");
        Screens.save(main, "prepmall_designers");

        // tv_sort_prove narrows the list so that 赵设计 drops out while 李设计 stays. tv_sort_all then
        // brings both back.
        root.findViewById(R.id.tv_sort_prove).performClick();
        waitFor(() -> !shown(rv).contains("赵设计") && shown(rv).contains("李设计"));
        root.findViewById(R.id.tv_sort_all).performClick();
        waitShown(rv, "李设计", "赵设计");

        root.findViewById(R.id.tv_select_city).performClick();
        // After 上海 is picked, the list reloads without 李设计 and the city label shows the picked
        // name.
        pickCity(main, "上海");
        waitFor(() -> !shown(rv).contains("李设计"));
        assertEquals("上海", ((TextView) root.findViewById(R.id.tv_select_city)).getText().toString());
        clickRow(rv, "赵设计");
        // The row click opens UserDetailActivity, which must show the same designer's name.
        UserDetailActivity detail = next(main, UserDetailActivity.class);
        waitShown(detail.getWindow().getDecorView(), "赵设计");

        // The search entry sits on the preparation fragment, not on the page. The tests expect it
        // to open SearchDesignerActivity from page 0, SearchDemoActivity from page 1 and
        // SearchCompanyActivity from page 2.
        find(main.getSupportFragmentManager(), PreparationFragment.class).getView().findViewById(R.id.search).performClick();
        SearchDesignerActivity searchScreen = next(main, SearchDesignerActivity.class);
        RecyclerView found = searchScreen.findViewById(R.id.ry_list);
        search(searchScreen, R.id.et_search, "李");
        waitShown(found, "李设计");
        assertFalse(shown(found).contains("赵设计"));
        Screens.save(searchScreen, "prepmall_designer_search");
    }

    // ------------------------------------------------------------------ job 13: cases

    @Test
    public void casesFilterSortCityAndSearch() throws Exception {
        DemoListFragment page = openTab("13800000001", R.id.tab_preparation, 1, DemoListFragment.class);
        View root = page.getView();
        RecyclerView rv = root.findViewById(R.id.recycler);
        waitFor(() -> rv.getAdapter().getItemCount() == 3 + 1);    // rows + load-more footer
        // style drop-down: 北欧 keeps only case 3
        root.findViewById(R.id.item_tab_01).performClick();
        // The style options are a RecyclerView inside the page, so clickRow works on them as well.
        // The picked style then labels the tab.
        RecyclerView styles = root.findViewById(R.id.item_content_01);
        clickRow(styles, "北欧");
        Screens.save(main, "prepmall_cases_style");
        waitFor(() -> !shown(rv).contains("阳光里"));
        assertTrue(shown(rv).contains("绿地世纪城"));
        assertEquals("北欧", ((TextView) root.findViewById(R.id.item_text_01)).getText().toString());
        clickRowIn(root, R.id.item_tab_01, R.id.item_content_01, "全部");
        // area drop-down: 120㎡以上 keeps only case 2
        clickRowIn(root, R.id.item_tab_02, R.id.item_content_02, "120㎡以上");
        waitFor(() -> shown(rv).contains("阳光里") && !shown(rv).contains("绿地世纪城"));
        clickRowIn(root, R.id.item_tab_02, R.id.item_content_02, "不限");
        // hot sort: case 2 (230 views) first; like sort: case 1 (collected once) first
        waitFor(() -> shown(rv).contains("绿地世纪城"));
        root.findViewById(R.id.tv_sort_hot).performClick();
        // the click shows the spinner, its own answer hides it (阳光里 is first before the sort too)
        SwipeRefreshLayout refresh = root.findViewById(R.id.refresh_layout);
        waitFor(() -> !refresh.isRefreshing() && firstRow(rv).contains("阳光里"));
        root.findViewById(R.id.tv_sort_like).performClick();
        waitFor(() -> !refresh.isRefreshing() && firstRow(rv).contains("阳光花园"));
        // city: Shanghai has case 3 only
        root.findViewById(R.id.tv_select_city).performClick();
        pickCity(main, "上海");
        // With 上海 picked only 绿地世纪城 remains. Checking the shared prefix 阳光 excludes both other
        // cases at once.
        waitFor(() -> shown(rv).contains("绿地世纪城") && !shown(rv).contains("阳光"));
        // search
        find(main.getSupportFragmentManager(), PreparationFragment.class).getView().findViewById(R.id.search).performClick();
        SearchDemoActivity searchScreen = next(main, SearchDemoActivity.class);
        RecyclerView found = searchScreen.findViewById(R.id.ry_list);
        search(searchScreen, R.id.et_search, "阳光");
        // Both 阳光 cases are found although 上海 is still picked on the page, while the query alone
        // keeps 绿地世纪城 out.
        waitShown(found, "阳光花园", "阳光里");
        assertFalse(shown(found).contains("绿地世纪城"));
    }

    private static void clickRowIn(View root, int tab, int content, String text) throws Exception {
        waitFor(AppTest::requestsDone);     // the list's last answer must not land after the next one
        // The tab click opens the option list, and clickRow then waits for the option to show
        // before clicking it.
        root.findViewById(tab).performClick();
        clickRow(root.findViewById(content), text);
    }

    private static String firstRow(RecyclerView rv) {
        // Gives an empty string for an empty list, so the waitFor conditions stay false instead of
        // passing a missing child to shown.
        return rv.getChildCount() == 0 ? "" : shown(rv.getChildAt(0));
    }

    @Test
    public void caseDetailCollectFollowChatShare() throws Exception {
        DemoListFragment page = openTab("13800000001", R.id.tab_preparation, 1, DemoListFragment.class);
        clickRow(page.getView().findViewById(R.id.recycler), "阳光花园");
        RenovateDemoActivity detail = next(main, RenovateDemoActivity.class);
        View screen = detail.getWindow().getDecorView();
        waitShown(screen, "89㎡ | 2 | 现代简约", "李设计", "以浅灰和原木色为主");
        Screens.save(detail, "prepmall_case_detail");
        // The collect state is read from isSelected and the follow state from the button's text.
        TextView collect = detail.findViewById(R.id.title_collection), follow = detail.findViewById(R.id.bt_attention);
        assertTrue(collect.isSelected());            // the seed has 1001 collecting case 1
        assertEquals("已关注", follow.getText().toString());

        // Each toggle is checked twice: once by the button's state after the server answers, and
        // once by the server row itself.
        collect.performClick();
        waitFor(() -> !collect.isSelected());
        assertFalse(collected(1001, 3, 1));
        collect.performClick();
        waitFor(collect::isSelected);
        assertTrue(collected(1001, 3, 1));

        // Unfollowing and following user 1002 are checked the same way against the follows table.
        follow.performClick();
        waitFor(() -> "关注".contentEquals(follow.getText()));
        assertFalse(has("follows", "userId", 1001, "followUserId", 1002));
        follow.performClick();
        waitFor(() -> "已关注".contentEquals(follow.getText()));
        assertTrue(has("follows", "userId", 1001, "followUserId", 1002));

        detail.findViewById(R.id.bt_chat).performClick();
        assertEquals("1002", chatPeer(detail));

        // The share menu is a PopupWindow, reached through the shadow application's latest popup.
        // Clicking tv_share_wx in it must dismiss it.
        detail.findViewById(R.id.title_menu).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(R.id.tv_share_wx).performClick();
        waitFor(() -> !menu.isShowing());
    }

    @Test
    public void ownCaseEditAndDelete() throws Exception {
        // User 13800000002 is logged in here. The detail screen of 阳光里, opened from that user's
        // own case list, shows the edit and delete actions.
        login("13800000002");
        RenovateDemoListActivity mine = Robolectric.buildActivity(RenovateDemoListActivity.class).setup().get();
        clickRow(mine.findViewById(R.id.recycler), "阳光里");
        RenovateDemoActivity detail = next(mine, RenovateDemoActivity.class);
        waitShown(detail.getWindow().getDecorView(), "新中式，茶室与书房合一。", "编辑", "删除");

        detail.findViewById(R.id.fl_edit_demo).performClick();
        // Editing starts UploadDemoActivity for a result with the case id 2 in the id extra. Only
        // the request is checked, and the upload screen is never run.
        ShadowActivity.IntentForResult edit = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(UploadDemoActivity.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals(2, edit.intent.getIntExtra("id", 0));

        detail.findViewById(R.id.fl_delete_demo).performClick();
        // Confirming the positive button must finish the detail screen and remove the case 2 row
        // from the cases table.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(detail::isFinishing);
        assertFalse(has("cases", "dcId", 2, "dcId", 2));
    }

    @Test
    public void deletingAnotherDesignersCaseShowsTheServerRefusal() throws Exception {
        login("13800000002");
        // Opened straight from an intent with case 3 and the edit flag, so the delete action is
        // offered for a case the logged-in user cannot delete.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RenovateDemoActivity.class)
                .putExtra("dcId", 3).putExtra("edit", true);
        RenovateDemoActivity detail = Robolectric.buildActivity(RenovateDemoActivity.class, intent).setup().get();
        waitShown(detail.getWindow().getDecorView(), "北欧风小两居。");
        detail.findViewById(R.id.fl_delete_demo).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The refusal shows only as a toast: the screen stays open and the case 3 row stays in the
        // table.
        waitFor(() -> "只能删除自己的案例".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(detail.isFinishing());
        assertTrue(has("cases", "dcId", 3, "dcId", 3));
    }

    // ------------------------------------------------------------------ job 14: companies

    @Test
    public void companiesCityDistanceSortAndSearch() throws Exception {
        RenovateCompanyFragment page = openTab("13800000001", R.id.tab_preparation, 2, RenovateCompanyFragment.class);
        View root = page.getView();
        RecyclerView rv = root.findViewById(R.id.company_recycler);
        waitShown(rv, "匠心装饰", "海派家装", "北京简家");
        // Before any sort, 匠心装饰 is the first row.
        assertTrue(firstRow(rv).contains("匠心装饰"));
        // distance: standing at Zhongguancun, 北京简家 (海淀) is nearest, shown in km
        System.setProperty("baidu.location.lat", "39.98");
        System.setProperty("baidu.location.lng", "116.29");
        // The coordinates are set before the click, so the distance sort it triggers has a
        // position. noLocation clears them afterwards.
        root.findViewById(R.id.tv_sort_distance).performClick();
        waitFor(() -> firstRow(rv).contains("北京简家"));
        // The first row's text is the failure message, so a wrong distance shows what was
        // rendered.
        assertTrue(firstRow(rv), firstRow(rv).contains("1.70km"));
        Screens.save(main, "prepmall_companies_distance");

        root.findViewById(R.id.tv_select_city).performClick();
        pickCity(main, "上海");
        // After 上海 is picked, 海派家装 shows and the Beijing company 匠心装饰 is gone.
        waitFor(() -> shown(rv).contains("海派家装") && !shown(rv).contains("匠心装饰"));

        find(main.getSupportFragmentManager(), PreparationFragment.class).getView().findViewById(R.id.search).performClick();
        SearchCompanyActivity searchScreen = next(main, SearchCompanyActivity.class);
        RecyclerView found = searchScreen.findViewById(R.id.ry_list);
        search(searchScreen, R.id.et_search, "简家");
        waitShown(found, "北京简家");
        assertFalse(shown(found).contains("匠心装饰"));
    }

    @Test
    public void companyDetailCollectCallChatCertificatesAndLists() throws Exception {
        RenovateCompanyFragment page = openTab("13800000001", R.id.tab_preparation, 2, RenovateCompanyFragment.class);
        clickRow(page.getView().findViewById(R.id.company_recycler), "匠心装饰");
        CompanyInfoActivity detail = next(main, CompanyInfoActivity.class);
        View screen = detail.getWindow().getDecorView();
        // The detail must show the full name, the address, the designer and the certificate link
        // with its count of 2, which matches the certificate list checked below.
        waitShown(screen, "匠心装饰工程有限公司", "北京市朝阳区望京街10号", "李设计", "查看全部(2)");
        Screens.save(detail, "prepmall_company_detail");

        TextView collect = detail.findViewById(R.id.collection);
        assertTrue(collect.isSelected());          // the seed has 1001 collecting company 1
        collect.performClick();
        waitFor(() -> !collect.isSelected());
        // Only the uncollect direction is checked here, both on the button and in collects.
        assertFalse(collected(1001, 1, 1));

        detail.findViewById(R.id.phone_company).performClick();
        Intent dial = shadowOf(detail).getNextStartedActivity();
        // The phone button opens the dialer with a tel: URI holding the company number, rather
        // than placing the call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:010-88886666", dial.getDataString());

        detail.findViewById(R.id.chat_company).performClick();
        // Chatting goes through a popup listing the company's designers. Picking 李设计 opens a chat
        // with 1002.
        PopupWindow chooser = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView designers = chooser.getContentView().findViewById(R.id.rv_designer);
        clickRow(designers, "李设计");
        assertEquals("1002", chatPeer(detail));

        detail.findViewById(R.id.ll_more_certificate).performClick();
        // detail stays the host for the next clicks, so each started activity is taken with next
        // from detail.
        CompanyCertificateActivity certificates = next(detail, CompanyCertificateActivity.class);
        waitFor(() -> ((RecyclerView) certificates.findViewById(R.id.recycler)).getAdapter().getItemCount() == 2);

        detail.findViewById(R.id.cy_diary).performClick();
        // CompanyInfoListActivity swaps fragments on one screen: diaries first, then cy_evaluate
        // and cy_case replace them. Each fragment is awaited through find before its view is read.
        CompanyInfoListActivity lists = next(detail, CompanyInfoListActivity.class);
        waitFor(() -> find(lists.getSupportFragmentManager(), DiaryListFragment.class) != null);
        View diaries = find(lists.getSupportFragmentManager(), DiaryListFragment.class).getView();
        waitShown(diaries, "水电改造完成", "竣工验收通过");
        assertEquals("日记", ((TextView) lists.findViewById(R.id.title)).getText().toString());
        Screens.save(lists, "prepmall_company_diaries");
        lists.findViewById(R.id.cy_evaluate).performClick();
        waitFor(() -> find(lists.getSupportFragmentManager(), EvaluateListFragment.class) != null);
        waitShown(find(lists.getSupportFragmentManager(), EvaluateListFragment.class).getView(), "工长很负责", "设计方案改了三次");
        lists.findViewById(R.id.cy_case).performClick();
        waitFor(() -> find(lists.getSupportFragmentManager(), DemoListFragment.class) != null);
        View cases = find(lists.getSupportFragmentManager(), DemoListFragment.class).getView();
        waitShown(cases, "阳光花园", "阳光里");
        // The company's cases leave out 绿地世纪城, the case that showed under 上海.
        assertFalse(shown(cases).contains("绿地世纪城"));
    }

    /** Pulling the certificates down shows the company's certificates as the server has them now. */
    @Test
    public void companyCertificatesRefresh() throws Exception {
        login("13800000001");
        // The company detail is opened straight from an intent with dciId 1, without going through
        // the company list.
        CompanyInfoActivity detail = Robolectric.buildActivity(CompanyInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CompanyInfoActivity.class).putExtra("dciId", 1)).setup().get();
        waitShown(detail.getWindow().getDecorView(), "查看全部(2)");
        detail.findViewById(R.id.ll_more_certificate).performClick();
        CompanyCertificateActivity certificates = next(detail, CompanyCertificateActivity.class);
        RecyclerView rv = certificates.findViewById(R.id.recycler);
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        JSONObject added = new JSONObject();       // the company adds a certificate meanwhile
        added.put("imgId", 6);
        added.put("typeId", 1);
        added.put("imgType", 2);
        added.put("imgUrl", server.baseUrl() + "files/seed/cert3.jpg");
        // The insert holds the server's monitor, so code that reads the table under the same lock
        // never sees a half-done change.
        synchronized (server) {
            server.table("images").add(added);
        }
        // Pulling refresh_layout must reload from the server. The count rising from 2 to 3 shows
        // that the list fetched again rather than keeping its first answer.
        pull(certificates.getWindow().getDecorView(), R.id.refresh_layout);
        waitFor(() -> rv.getAdapter().getItemCount() == 3);
    }

    // ------------------------------------------------------------------ job 15: city chooser

    @Test
    public void chooseCityFromGridSearchAndLocation() throws Exception {
        // Coordinates are set before the tab opens, so the chooser's located-city label can
        // resolve them. The test expects 深圳 from them.
        System.setProperty("baidu.location.lat", "22.54");
        System.setProperty("baidu.location.lng", "113.93");
        DesignerListFragment page = openTab("13800000001", R.id.tab_preparation, 0, DesignerListFragment.class);
        page.getView().findViewById(R.id.tv_select_city).performClick();
        ChoseCityActivity chooser = next(main, ChoseCityActivity.class);
        View screen = chooser.getWindow().getDecorView();
        waitShown(screen, "全国", "北京", "上海", "广州", "深圳");
        // The located city fills in after the grid, hence the separate wait.
        waitFor(() -> "深圳".contentEquals(((TextView) chooser.findViewById(R.id.tv_location_city)).getText()));
        Screens.save(chooser, "prepmall_city_grid");

        chooser.findViewById(R.id.tv_location_city).performClick();
        // Tapping the located city sets a result at once, with a CityInfo whose id is 440305.
        assertEquals(440305, ((com.zalrevo.userend.main.data.CityInfo) shadowOf(chooser).getResultIntent().getParcelableExtra("cityInfo")).getCityId());

        // A second chooser, built directly, covers the search path. Its title button starts
        // SearchCityActivity for a result.
        ChoseCityActivity again = Robolectric.buildActivity(ChoseCityActivity.class).setup().get();
        waitShown(again.getWindow().getDecorView(), "北京");
        ((TextView) again.findViewById(R.id.title_right_btn)).performClick();
        ShadowActivity.IntentForResult request = shadowOf(again).peekNextStartedActivityForResult();
        SearchCityActivity search = next(again, SearchCityActivity.class);
        RecyclerView found = search.findViewById(R.id.rv_cities);
        // Searching 广东 lists 广州 and 深圳 but not 北京. An empty query then brings back the full list.
        search(search, R.id.et_search_city, "广东");
        waitShown(found, "广州", "深圳");
        assertFalse(shown(found).contains("北京"));
        search(search, R.id.et_search_city, "");
        waitShown(found, "北京", "上海", "广州", "深圳");
        clickRow(found, "广州");
        // Handing the search result back must finish the chooser too. It passes on a CityInfo
        // named 广州市, although the row showed 广州.
        shadowOf(again).receiveResult(request.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        assertTrue(again.isFinishing());
        assertEquals("广州市", ((com.zalrevo.userend.main.data.CityInfo) shadowOf(again).getResultIntent().getParcelableExtra("cityInfo")).getFirstCityName());
    }

    // ------------------------------------------------------------------ job 16: mall

    @Test
    public void mallHomeStoresSortSearchStoreAndGoods() throws Exception {
        // The -1 skips the pager step, so openTab only clicks the mall tab and waits for
        // MallFragment.
        MallFragment mall = openTab("13800000001", R.id.tab_mall, -1, MallFragment.class);
        View root = mall.getView();
        RecyclerView types = root.findViewById(R.id.ry_mall);
        waitShown(types, "瓷砖", "地板", "卫浴", "涂料");
        root.findViewById(R.id.address).performClick();
        pickCity(main, "上海");
        // The picked city labels the address view on the mall page.
        assertEquals("上海", ((TextView) root.findViewById(R.id.address)).getText().toString());

        clickRow(types, "瓷砖");
        // Clicking a type opens its store list. 东鹏 comes first before any sort, and 圣象 is not
        // listed.
        MallStoreListActivity stores = next(main, MallStoreListActivity.class);
        RecyclerView rv = stores.findViewById(R.id.ry_store);
        waitShown(rv, "东鹏瓷砖", "马可波罗瓷砖");
        assertFalse(shown(rv).contains("圣象"));
        assertTrue(firstRow(rv).contains("东鹏"));
        stores.findViewById(R.id.item_tab_00).performClick();
        // item_tab_00 opens the sort options, and 成单量 puts 马可波罗 ahead of 东鹏.
        clickRow(stores.findViewById(R.id.item_content_00), "成单量");
        waitFor(() -> firstRow(rv).contains("马可波罗"));
        Screens.save(stores, "prepmall_stores");

        stores.findViewById(R.id.tv_search_goods).performClick();
        SearchStoreListActivity searchScreen = next(stores, SearchStoreListActivity.class);
        RecyclerView found = searchScreen.findViewById(R.id.ry_store);
        // The store search sits on the store list and is run through its own field.
        search(searchScreen, R.id.et_search_store, "东鹏");
        waitShown(found, "东鹏瓷砖");
        assertFalse(shown(found).contains("马可波罗"));

        clickRow(found, "东鹏瓷砖");
        MallCompanyInfoActivity store = next(searchScreen, MallCompanyInfoActivity.class);
        RecyclerView goods = store.findViewById(R.id.company_goods_recycler);
        // The store screen must show the name, the branch in full-width brackets, (2) and both
        // goods.
        waitShown(store.getWindow().getDecorView(), "东鹏瓷砖", "（朝阳店）", "(2)", "通体大理石瓷砖", "仿古砖");
        Screens.save(store, "prepmall_store");
        assertTrue(firstRow(goods).contains("仿古砖"));                  // newest first
        store.findViewById(R.id.tv_more_certificate).performClick();     // the sort toggle: most viewed first
        waitFor(() -> firstRow(goods).contains("通体大理石瓷砖"));
        TextView collect = store.findViewById(R.id.collection);
        assertTrue(collect.isSelected());          // the seed has 1001 collecting store 1
        collect.performClick();
        waitFor(() -> !collect.isSelected());
        // Only the uncollect direction is checked, with collect type 2 for store 1.
        assertFalse(collected(1001, 2, 1));

        clickRow(goods, "通体大理石瓷砖");
        MallGoodsInfoActivity item = next(store, MallGoodsInfoActivity.class);
        // The goods detail must show the name, price, brand, model text and 121.
        waitShown(item.getWindow().getDecorView(), "通体大理石瓷砖", "¥168.00", "东鹏", "YDB8001", "121");
        Screens.save(item, "prepmall_goods");

        store.findViewById(R.id.bt_chat_company).performClick();
        // The chat click may start its activity later, so the test waits until something is queued
        // and then accepts either chat screen, comparing the class name by suffix.
        waitFor(() -> shadowOf(store).peekNextStartedActivity() != null);
        String chat = shadowOf(store).getNextStartedActivity().getComponent().getClassName();
        assertTrue(chat, chat.endsWith("ChatStoreActivity") || chat.endsWith("MyChatActivity"));
    }
}
