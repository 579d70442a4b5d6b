/*
 * Runs the community tab's flows end to end against the test server. Each test logs a user in,
 * opens MainActivity or an editor directly, and clicks through the screens. It then waits for list
 * data or server tables to change and asserts on the rows written. The main field holds the
 * MainActivity that openCommunity starts, so page only works after that call. Rows are found
 * through BaseQuickAdapter data plus header counts, photos are picked through MatisseActivity with
 * generated JPEGs, and shot forces a layout before saving a screenshot.
 */
package com.zalrevo.userend.community;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.design.chip.ChipGroup;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zalrevo.userend.AppTest;
import com.zalrevo.userend.R;
import com.zalrevo.userend.Screens;
import com.zalrevo.userend.main.data.Comment;
import com.zalrevo.userend.main.data.MultiItem;
import com.zalrevo.userend.main.data.Post;
import com.zalrevo.userend.main.home.HomePostFragment;
import com.zalrevo.userend.main.home.PostDetailAct;
import com.zalrevo.userend.main.home.ReplayAct;
import com.zalrevo.userend.main.home.ReportPostAct;
import com.zalrevo.userend.main.home.exp.DecorationExpEditAct;
import com.zalrevo.userend.main.home.exp.DecorationExpEditNextAct;
import com.zalrevo.userend.main.home.exp.DecorationExpFgt;
import com.zalrevo.userend.main.home.exp.SearchDecorationExpActivity;
import com.zalrevo.userend.main.home.interlocution.InterlocutionAct;
import com.zalrevo.userend.main.home.interlocution.InterlocutionEditAct;
import com.zalrevo.userend.main.home.interlocution.InterlocutionFragment;
import com.zalrevo.userend.main.home.interlocution.InterlocutionHomeFgt;
import com.zalrevo.userend.main.home.interlocution.SearchInterlocutionActivity;
import com.zalrevo.userend.main.home.life.LifeShareEditAct;
import com.zalrevo.userend.main.home.life.LifeShareEditNextAct;
import com.zalrevo.userend.main.home.life.LifeShareHomeFgt;
import com.zalrevo.userend.main.home.life.LifeShareThemeAct;
import com.zalrevo.userend.main.home.life.LifeShareThemePostAct;
import com.zalrevo.userend.main.main.MainActivity;
import com.zhihu.matisse.ui.MatisseActivity;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 8-11: the community tab (HomePostFragment, tab 0 of MainActivity) and the post screens it opens. */
public class CommunityTest extends AppTest {
    /**
     * Set by openCommunity and read by page; it stays null in tests that build their activity
     * directly.
     */
    private MainActivity main;

    // ------------------------------------------------------------------ helpers

    private static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        // Each fragment is tested before its children, and only added fragments are searched
        // inside. Null means no match anywhere in the tree.
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
            if (f.isAdded()) {
                T inner = find(f.getChildFragmentManager(), type);
                if (inner != null) return inner;
            }
        }
        return null;
    }

    /** Logs in, starts the main screen and returns the community tab once its pages are there. */
    private View openCommunity(String phone) throws Exception {
        login(phone);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The wait is on the question page, not on HomePostFragment. The lookup right after
        // requires HomePostFragment to exist by then.
        waitFor(() -> find(main.getSupportFragmentManager(), InterlocutionHomeFgt.class) != null);
        return find(main.getSupportFragmentManager(), HomePostFragment.class).getView();
    }

    private <T extends Fragment> View page(Class<T> type) {
        // getView is null until the fragment's view exists, so this depends on openCommunity
        // having waited for the pages.
        return find(main.getSupportFragmentManager(), type).getView();
    }

    private static List<?> data(RecyclerView rv) {
        // getData holds only the data items, not header views, which is why row adds the header
        // count to turn an index into a position.
        return ((BaseQuickAdapter<?, ?>) rv.getAdapter()).getData();
    }

    /** The row of a data item (adapter positions count the header views). */
    private static View row(RecyclerView rv, int index) throws Exception {
        // Example: with one header view, index 0 maps to adapter position 1, and index -1 maps to
        // position 0, the header itself; the tests reach list headers this way.
        int position = index + ((BaseQuickAdapter<?, ?>) rv.getAdapter()).getHeaderLayoutCount();
        // A row that is off-screen has no view holder. Scrolling to it, then forcing measure and
        // layout at the current size, binds it without waiting for a frame, and waitFor retries
        // until the holder appears.
        waitFor(() -> {
            if (rv.findViewHolderForAdapterPosition(position) == null) {
                rv.scrollToPosition(position);
                rv.measure(View.MeasureSpec.makeMeasureSpec(rv.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(rv.getHeight(), View.MeasureSpec.EXACTLY));
                rv.layout(rv.getLeft(), rv.getTop(), rv.getRight(), rv.getBottom());
            }
            return rv.findViewHolderForAdapterPosition(position) != null;
        });
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static Post post(Object item) {
        // Some lists hold MultiItem wrappers and others hold Post directly. This unwraps either
        // one; any other item type fails the cast.
        return (Post) (item instanceof MultiItem ? ((MultiItem) item).getData() : item);
    }

    /**
     * Linear search by post id over the data items; it returns -1 when the id is absent, so
     * callers wait for a result of at least 0 first.
     */
    private static int indexOfPost(RecyclerView rv, int postId) {
        List<?> l = data(rv);
        for (int i = 0; i < l.size(); i++) if (post(l.get(i)).getPostId() == postId) return i;
        return -1;
    }

    private static int count(String table, Predicate<JSONObject> p) {
        int n = 0;
        // Each row of the server table is cast to JSONObject before the predicate sees it.
        for (Object o : server.table(table)) if (p.test((JSONObject) o)) n++;
        return n;
    }

    private static JSONObject lastRow(String table) {
        // Takes index size minus one; on an empty table that index is -1.
        return server.table(table).getJSONObject(server.table(table).size() - 1);
    }

    private static int likes(int user, int type, int target) {
        // The tests pass type 1 for post likes and type 2 for comment likes, with targetId holding
        // the post or comment id.
        return count("likes", l -> l.getIntValue("userId") == user && l.getIntValue("type") == type && l.getIntValue("targetId") == target);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static PopupWindow popup() {
        // The most recent popup Robolectric recorded for the application; both the reply box and
        // the share menu are reached this way.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static String toast() {
        // Text of the most recent toast, compared by equality inside waitFor.
        return ShadowToast.getTextOfLatestToast();
    }

    /** Lays the screen out (list changes wait for the next frame) and saves its screenshot. */
    private static void shot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Measuring EXACTLY at the current width and height keeps the window's size, and the
        // layout pass brings in list changes made since the last frame.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        Screens.save(activity, name);
    }

    /** A small real JPEG in the app's cache dir. */
    private static String photo(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".jpg");
        // A 60 by 40 solid bitmap, saved as a JPEG at quality 90, gives the app a real image file
        // to decode and compress.
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 120, 40));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    /** The user's yes to the app's permission requests. */
    private static void grantStorageAndCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /** Clicks the view that opens the photo picker (after the permission check) and picks n photos there. */
    private static void pick(Activity activity, View opener, int n) throws Exception {
        List<String> paths = new ArrayList<>();
        // System.nanoTime keeps each name distinct, so n photos become n separate files rather
        // than one file written n times.
        for (int i = 0; i < n; i++) paths.add(photo("p" + System.nanoTime()));
        pick(activity, opener, paths);
    }

    /** The same with the given paths. */
    private static void pick(Activity activity, View opener, List<String> paths) throws Exception {
        grantStorageAndCamera();
        // The paths are placed on MatisseActivity before the click, so they are already set when
        // the picker is built from the started intent below.
        MatisseActivity.pickedPaths = paths;
        opener.performClick();
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent from Robolectric's queue, so the one-element
        // array keeps the intent that the lambda found.
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(MatisseActivity.class.getName(), started[0].getComponent().getClassName());
        // Robolectric does not run a started activity on its own. The picker is built here, and
        // its result code and intent are handed back to the editor through receiveResult.
        MatisseActivity picker = Robolectric.buildActivity(MatisseActivity.class, started[0]).setup().get();
        shadowOf(activity).receiveResult(started[0], shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    // ------------------------------------------------------------------ job tests

    /** Job 8: feed with themes, like, all themes, one theme (selected / latest), write a post with 9 photos and a theme. */
    @Test
    public void lifeShareFeedThemesAndWritingAPost() throws Exception {
        View home = openCommunity("13800000001");
        View life = page(LifeShareHomeFgt.class);
        RecyclerView feed = life.findViewById(R.id.rv_life_share_post);
        // Two feed posts and three themes must be loaded before any clicks.
        waitFor(() -> data(feed).size() == 2 && data((RecyclerView) life.findViewById(R.id.rv_life_share_theme)).size() == 3);
        shot(main, "community_life");
        // Rows are found by post id, because the feed's order comes from the server.
        int two = indexOfPost(feed, 2);
        row(feed, two).findViewById(R.id.tv_like).performClick();
        // One like row for user 1001 on post 2 shows the click reached the server; the next wait
        // checks that the row's label shows 1.
        waitFor(() -> likes(1001, 1, 2) == 1);
        waitFor(() -> "1".contentEquals(((TextView) row(feed, two).findViewById(R.id.tv_like)).getText()));

        home.findViewById(R.id.fb_life_share).performClick();
        LifeShareEditAct edit = next(main, LifeShareEditAct.class);
        type(edit, R.id.et_post_content, "阳台改成了小书房，采光特别好");
        RecyclerView photos = edit.findViewById(R.id.rv_post_icon);
        // Row 0 of the editor's photo list opens the picker; after nine picks, the list data holds
        // nine entries.
        pick(edit, row(photos, 0), 9);
        assertEquals(9, data(photos).size());
        shot(edit, "community_life_edit");
        edit.findViewById(R.id.title_right_btn).performClick();
        LifeShareEditNextAct step2 = next(edit, LifeShareEditNextAct.class);
        ChipGroup chips = step2.findViewById(R.id.chip_group);
        waitFor(() -> chips.getChildCount() == 3);
        // The chip with view id 1 is clicked, and the written post must carry themeId 1.
        step2.findViewById(1).performClick();
        shot(step2, "community_life_edit_next");
        step2.findViewById(R.id.tv_release).performClick();
        // Nine rows is one more than the eight that requiredFieldsAreChecked finds unchanged; both
        // editor steps must also finish after release.
        waitFor(() -> server.table("posts").size() == 9 && edit.isFinishing() && step2.isFinishing());
        JSONObject written = lastRow("posts");
        assertEquals(1, written.getIntValue("themeId"));
        assertEquals(9, written.getJSONArray("pics").size());
        // The stored cover is an http URL, not the local file path that was picked.
        assertTrue(written.getString("cover").startsWith("http"));
        pull(life, R.id.sl_refresh);
        // After a pull to refresh, the feed grows from two to three posts, with the new one first.
        waitFor(() -> data(feed).size() == 3 && post(data(feed).get(0)).getPostId() == written.getIntValue("postId"));

        life.findViewById(R.id.tv_look_all_theme).performClick();
        LifeShareThemeAct themes = next(main, LifeShareThemeAct.class);
        RecyclerView themeList = themes.findViewById(R.id.recycler);
        waitFor(() -> data(themeList).size() == 3);
        row(themeList, 0).performClick();
        LifeShareThemePostAct theme = next(themes, LifeShareThemePostAct.class);
        RecyclerView posts = theme.findViewById(R.id.rv_post);
        // The first theme's list shows two posts, with post 1 first under the default tab.
        waitFor(() -> data(posts).size() == 2 && post(data(posts).get(0)).getPostId() == 1);
        row(posts, 0).findViewById(R.id.tv_like).performClick();
        // Post 1 reaches 3 likes after this single like, so its seed count was 2.
        waitFor(() -> likes(1001, 1, 1) == 1 && "3".contentEquals(((TextView) row(posts, 0).findViewById(R.id.tv_like)).getText()));
        // The next step selects tab 1 in the header's tab layout, reached as row -1; that tab must
        // put the new post first.
        shot(theme, "community_life_theme");
        ((TabLayout) row(posts, -1).findViewById(R.id.tl_view)).getTabAt(1).select();
        waitFor(() -> data(posts).size() == 2 && post(data(posts).get(0)).getPostId() == written.getIntValue("postId"));
    }

    /** Job 9: experience list by type, list / card switch, search, write an experience post in two steps. */
    @Test
    public void experienceListSearchAndWritingAPost() throws Exception {
        View home = openCommunity("13800000002");
        ((ViewPager) home.findViewById(R.id.view_pager)).setCurrentItem(1);
        // Page 1 of the tab's pager is selected before this lookup.
        View exp = page(DecorationExpFgt.class);
        RecyclerView list = exp.findViewById(R.id.rv_recycler);
        TabLayout types = exp.findViewById(R.id.tl_view);
        // Three type tabs exist; the first tab shows only post 3 and the second only post 4, so
        // each tab filters by type.
        waitFor(() -> types.getTabCount() == 3 && data(list).size() == 1 && post(data(list).get(0)).getPostId() == 3);
        types.getTabAt(1).select();
        waitFor(() -> data(list).size() == 1 && post(data(list).get(0)).getPostId() == 4);
        home.findViewById(R.id.v_list_style).performClick();
        // After the style toggle, the first item's MultiItem type becomes 1, the card layout saved
        // in the screenshot.
        waitFor(() -> ((MultiItem) data(list).get(0)).getItemType() == 1);
        shot(main, "community_exp_cards");

        exp.findViewById(R.id.tv_search_post).performClick();
        SearchDecorationExpActivity search = next(main, SearchDecorationExpActivity.class);
        type(search, R.id.et_search, "水电");
        ((EditText) search.findViewById(R.id.et_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The search runs on the editor action, not on typing, and must return only post 4.
        RecyclerView hits = search.findViewById(R.id.ry_list);
        waitFor(() -> data(hits).size() == 1 && post(data(hits).get(0)).getPostId() == 4);

        home.findViewById(R.id.fb_decoration_exp).performClick();
        DecorationExpEditAct edit = next(main, DecorationExpEditAct.class);
        type(edit, R.id.et_post_title, "收房验房清单");
        type(edit, R.id.et_post_content, "门窗、地面、墙面、水电一项一项查。");
        pick(edit, row(edit.findViewById(R.id.rv_post_icon), 0), 2);
        edit.findViewById(R.id.title_right_btn).performClick();
        DecorationExpEditNextAct step2 = next(edit, DecorationExpEditNextAct.class);
        // Step two picks one cover of its own, on top of the two body photos picked in step one.
        pick(step2, step2.findViewById(R.id.tv_choose_cover), 1);
        RecyclerView tags = step2.findViewById(R.id.rv_post_tag);
        waitFor(() -> data(tags).size() == 3);
        // Row 2 is the third tag; it matches expTypeId 3, and the third tab shows the new post
        // afterwards.
        row(tags, 2).performClick();
        shot(step2, "community_exp_edit_next");
        step2.findViewById(R.id.tv_release).performClick();
        waitFor(() -> server.table("posts").size() == 9 && step2.isFinishing() && edit.isFinishing());
        JSONObject written = lastRow("posts");
        assertEquals("收房验房清单", written.getString("title"));
        assertEquals(3, written.getIntValue("expTypeId"));
        assertEquals(2, written.getJSONArray("pics").size());
        assertTrue(written.getString("cover").startsWith("http"));
        // The cover must not be one of the body photos, since it was picked separately.
        assertFalse(written.getJSONArray("pics").contains(written.getString("cover")));
        types.getTabAt(2).select();
        waitFor(() -> data(list).size() == 1 && post(data(list).get(0)).getPostId() == written.getIntValue("postId"));
    }

    /** Job 10: question list, search, a question with its answers (selected / latest), answer it, ask a question. */
    @Test
    public void questionsAnswersAskAndAnswer() throws Exception {
        View home = openCommunity("13800000003");
        View questions = page(InterlocutionHomeFgt.class);
        RecyclerView list = questions.findViewById(R.id.rv_recycler);
        waitFor(() -> data(list).size() == 2);

        questions.findViewById(R.id.tv_search_post).performClick();
        SearchInterlocutionActivity search = next(main, SearchInterlocutionActivity.class);
        type(search, R.id.et_search, "瓷砖");
        ((EditText) search.findViewById(R.id.et_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView hits = search.findViewById(R.id.ry_list);
        waitFor(() -> data(hits).size() == 1 && post(data(hits).get(0)).getPostId() == 8);

        // Post 5 is the question opened here; its answers come in two pages, told apart by
        // requestType.
        row(list, indexOfPost(list, 5)).performClick();
        InterlocutionAct question = next(main, InterlocutionAct.class);
        // requestType 1 is the selected page and 2 is the latest page: post 6 leads the first and
        // post 7 the second.
        RecyclerView selected = answers(question, 1), latest = answers(question, 2);
        waitFor(() -> data(selected).size() == 2 && data(latest).size() == 2);
        assertEquals(6, post(data(selected).get(0)).getPostId());
        assertEquals(7, post(data(latest).get(0)).getPostId());
        shot(question, "community_question");

        question.findViewById(R.id.tv_replay).performClick();
        InterlocutionEditAct answer = next(question, InterlocutionEditAct.class);
        // Answering hides the title field; asking a question later uses the title instead.
        assertEquals(View.GONE, answer.findViewById(R.id.rl_post_title).getVisibility());
        type(answer, R.id.et_post_content, "先做闭水试验，48小时不漏再贴砖。");
        answer.findViewById(R.id.title_right_btn).performClick();
        // An answer is stored as a post whose pId is the question's id; a count of 3 means two
        // answers existed before.
        waitFor(() -> count("posts", p -> p.getIntValue("pId") == 5) == 3 && answer.isFinishing());
        int answerId = lastRow("posts").getIntValue("postId");
        // Only the latest page is refreshed, and the new answer must lead it.
        pull(answersPage(question, 2).getView(), R.id.refresh_layout);
        waitFor(() -> data(latest).size() == 3 && post(data(latest).get(0)).getPostId() == answerId);

        home.findViewById(R.id.fb_send_question).performClick();
        InterlocutionEditAct ask = next(main, InterlocutionEditAct.class);
        type(ask, R.id.et_post_title, "吊顶用石膏板还是铝扣板？");
        ask.findViewById(R.id.title_right_btn).performClick();
        waitFor(() -> server.table("posts").size() == 10 && ask.isFinishing());
        // A question is stored with pId 0, which sets it apart from answers.
        assertEquals(0, lastRow("posts").getIntValue("pId"));
        pull(questions, R.id.sl_refresh);
        waitFor(() -> data(list).size() == 3 && "吊顶用石膏板还是铝扣板？".equals(post(data(list).get(0)).getTitle()));
    }

    private static RecyclerView answers(InterlocutionAct question, int requestType) throws Exception {
        // Waits until a page with this requestType has a view, then returns that page's list.
        waitFor(() -> answersPage(question, requestType) != null);
        return answersPage(question, requestType).getView().findViewById(R.id.recycler);
    }

    private static Fragment answersPage(InterlocutionAct question, int requestType) {
        // Pages without a view are skipped; getArguments must be non-null for each
        // InterlocutionFragment.
        for (Fragment f : question.getSupportFragmentManager().getFragments())
            if (f instanceof InterlocutionFragment && f.getView() != null && f.getArguments().getInt("requestType") == requestType) return f;
        return null;
    }

    /** Job 11: post detail: like, collect, follow, comment; a comment's replies (like, reply); share; report. */
    @Test
    public void postDetailCommentsRepliesShareAndReport() throws Exception {
        openCommunity("13800000003");
        RecyclerView feed = page(LifeShareHomeFgt.class).findViewById(R.id.rv_life_share_post);
        waitFor(() -> indexOfPost(feed, 1) >= 0);
        row(feed, indexOfPost(feed, 1)).performClick();
        PostDetailAct detail = next(main, PostDetailAct.class);
        RecyclerView rv = detail.findViewById(R.id.rv_post);
        waitFor(() -> commentIndex(rv, 1) >= 0);
        // The bottom bar is reached as the parent of its reply-count view.
        View bar = (View) detail.findViewById(R.id.tv_reply_count).getParent();
        // Row -1 is the list header, which holds the follow button and the read counts.
        View head = row(rv, -1);
        bar.findViewById(R.id.tv_like).performClick();
        bar.findViewById(R.id.tv_collection).performClick();
        head.findViewById(R.id.tv_attention).performClick();
        // One wait covers all three clicks: the like row on the server, and the selected state of
        // the follow and collect buttons.
        waitFor(() -> likes(1003, 1, 1) == 1 && head.findViewById(R.id.tv_attention).isSelected() && bar.findViewById(R.id.tv_collection).isSelected());
        assertEquals(1, count("collects", c -> c.getIntValue("userId") == 1003 && c.getIntValue("collectId") == 1 && c.getIntValue("collectType") == 4));
        assertEquals(1, count("follows", f -> f.getIntValue("userId") == 1003 && f.getIntValue("followUserId") == 1001));
        assertEquals("3推荐·3评论", ((TextView) head.findViewById(R.id.tv_post_read)).getText().toString());

        bar.findViewById(R.id.tv_reply_count).performClick();
        ((EditText) popup().getContentView().findViewById(R.id.et_replay)).setText("配色求色号");
        popup().getContentView().findViewById(R.id.tv_replay_post).performClick();
        // Posting closes the reply box, so the wait checks both the new comments row and the
        // popup's state.
        waitFor(() -> count("comments", c -> c.getIntValue("userId") == 1003 && c.getIntValue("postId") == 1) == 1 && !popup().isShowing());
        waitFor(() -> commentIndex(rv, lastRow("comments").getIntValue("commentId")) >= 0);
        // Comment 1 is a seeded comment on post 1, and its like is stored with type 2.
        row(rv, commentIndex(rv, 1)).findViewById(R.id.tv_like).performClick();
        waitFor(() -> likes(1003, 2, 1) == 1);
        shot(detail, "community_post_detail");

        row(rv, commentIndex(rv, 1)).findViewById(R.id.tv_review_number).performClick();
        ReplayAct replies = next(detail, ReplayAct.class);
        RecyclerView replyList = replies.findViewById(R.id.rv_replay);
        waitFor(() -> data(replyList).size() == 2);
        row(replyList, 0).findViewById(R.id.tv_like).performClick();
        waitFor(() -> likes(1003, 2, 2) == 1);
        row(replyList, 1).findViewById(R.id.tv_reply).performClick();
        // Opening the box from a reply row sets the box's target to that row's nickname.
        assertEquals(((Comment) data(replyList).get(1)).getNickname(), ((TextView) popup().getContentView().findViewById(R.id.tv_replay_to_user)).getText().toString());
        ((EditText) popup().getContentView().findViewById(R.id.et_replay)).setText("同意");
        popup().getContentView().findViewById(R.id.tv_replay_post).performClick();
        waitFor(() -> data(replyList).size() == 3);
        JSONObject reply = lastRow("comments");
        // fatherId points at top comment 1, and targetCommentId at the reply the box was opened
        // from.
        assertEquals(1, reply.getIntValue("fatherId"));
        assertEquals(3, reply.getIntValue("targetCommentId"));
        shot(replies, "community_replies");

        grantStorageAndCamera();
        detail.findViewById(R.id.tv_share).performClick();
        PopupWindow menu = popup();
        // Picking the share entry must close the menu.
        menu.getContentView().findViewById(R.id.tv_share_wx).performClick();
        waitFor(() -> !menu.isShowing());
        detail.findViewById(R.id.tv_share).performClick();
        menu.getContentView().findViewById(R.id.tv_report).performClick();
        ReportPostAct report = next(detail, ReportPostAct.class);
        ((RadioButton) report.findViewById(R.id.rb_ad)).setChecked(true);
        type(report, R.id.et_post_content, "广告");
        report.findViewById(R.id.tv_submit).performClick();
        waitFor(() -> server.table("reports").size() == 1 && report.isFinishing());
        assertEquals(1, lastRow("reports").getIntValue("postId"));
        // With rb_ad checked, the report is stored with rdId 1 for post 1.
        assertEquals(1, lastRow("reports").getIntValue("rdId"));
    }

    /** Pulling the post down loads its comments once; back closes an open reply box, not the post. */
    @Test
    public void postDetailRefreshAndBackFromTheReplyBox() throws Exception {
        login("13800000003");
        PostDetailAct detail = Robolectric.buildActivity(PostDetailAct.class,
                new Intent(RuntimeEnvironment.getApplication(), PostDetailAct.class).putExtra("postId", 1)).setup().get();
        RecyclerView rv = detail.findViewById(R.id.rv_post);
        // The count below is taken only after requestsDone, so the first load is complete.
        waitFor(() -> commentIndex(rv, 1) >= 0 && requestsDone());
        int comments = comments(rv);
        // each request runs where it is made, so the answers come in the order asked
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        try {
            pull(detail.getWindow().getDecorView(), R.id.sl_refresh_post);
            waitFor(() -> !((SwipeRefreshLayout) detail.findViewById(R.id.sl_refresh_post)).isRefreshing());
        } finally {
            // The handler is reset in finally, so later code gets the normal io scheduler even
            // when the wait fails.
            RxJavaPlugins.setIoSchedulerHandler(null);
        }
        // An unchanged count shows the refresh did not add the comments a second time.
        assertEquals(comments, comments(rv));

        detail.findViewById(R.id.tv_reply_count).performClick();
        assertTrue(popup().isShowing());
        // The first back press only dismisses the reply popup; the second one finishes the
        // activity.
        detail.onBackPressed();
        assertFalse(popup().isShowing());
        assertFalse(detail.isFinishing());
        detail.onBackPressed();
        assertTrue(detail.isFinishing());
    }

    private static int comments(RecyclerView rv) {
        int n = 0;
        // Only Comment items are counted; the post and other row kinds in the MultiItem list are
        // skipped.
        for (Object o : data(rv)) if (((MultiItem) o).getData() instanceof Comment) n++;
        return n;
    }

    /**
     * Returns a data index, not an adapter position, so the result goes straight to row; -1 when
     * absent.
     */
    private static int commentIndex(RecyclerView rv, int commentId) {
        List<?> l = data(rv);
        for (int i = 0; i < l.size(); i++) {
            Object d = ((MultiItem) l.get(i)).getData();
            if (d instanceof Comment && ((Comment) d).getCommentId() == commentId) return i;
        }
        return -1;
    }

    // ------------------------------------------------------------------ rules and error paths

    /** The editors' required fields stop the post, and nothing reaches the server. */
    @Test
    public void requiredFieldsAreChecked() throws Exception {
        View home = openCommunity("13800000001");
        home.findViewById(R.id.fb_life_share).performClick();
        LifeShareEditAct life = next(main, LifeShareEditAct.class);
        type(life, R.id.et_post_content, "太短了");
        life.findViewById(R.id.title_right_btn).performClick();
        // Three-character content is refused by a toast, and no next step starts.
        waitFor(() -> "内容不能少于8个字符".equals(toast()));
        assertNull(shadowOf(life).getNextStartedActivity());

        type(life, R.id.et_post_content, "没有照片的一条生活分享");
        life.findViewById(R.id.title_right_btn).performClick();
        LifeShareEditNextAct step2 = next(life, LifeShareEditNextAct.class);
        step2.findViewById(R.id.tv_release).performClick();
        // Releasing with no cover picked is refused by a toast.
        waitFor(() -> "需要一张封面".equals(toast()));

        home.findViewById(R.id.fb_send_question).performClick();
        InterlocutionEditAct ask = next(main, InterlocutionEditAct.class);
        ask.findViewById(R.id.title_right_btn).performClick();
        waitFor(() -> "标题不能为空".equals(toast()));
        // Eight posts means none of the refused attempts reached the server.
        assertEquals(8, server.table("posts").size());
        assertFalse(ask.isFinishing());
    }

    /** A picked photo that can't be compressed (its file is gone): each editor says so, closes its progress and stays open. */
    @Test
    public void photoThatCantBeCompressedKeepsTheEditorOpen() throws Exception {
        login("13800000001");
        // No file is ever written at this path, so compressing the picked photo fails.
        List<String> gone = Collections.singletonList(new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.jpg").getPath());

        // Each editor is built directly, without MainActivity, since only its photo handling is
        // tested.
        InterlocutionEditAct ask = Robolectric.buildActivity(InterlocutionEditAct.class).setup().get();
        type(ask, R.id.et_post_title, "墙面开裂怎么处理？");
        pick(ask, row(ask.findViewById(R.id.rv_post_icon), 0), gone);
        ask.findViewById(R.id.title_right_btn).performClick();
        assertPhotoRefused(ask);

        LifeShareEditNextAct life = Robolectric.buildActivity(LifeShareEditNextAct.class).setup().get();
        pick(life, life.findViewById(R.id.tv_choose_cover), gone);
        life.findViewById(R.id.tv_release).performClick();
        assertPhotoRefused(life);

        DecorationExpEditNextAct exp = Robolectric.buildActivity(DecorationExpEditNextAct.class).setup().get();
        pick(exp, exp.findViewById(R.id.tv_choose_cover), gone);
        RecyclerView tags = exp.findViewById(R.id.rv_post_tag);
        waitFor(() -> data(tags).size() == 3);
        // A tag is picked, so the cover photo is what the release runs into.
        row(tags, 0).performClick();
        exp.findViewById(R.id.tv_release).performClick();
        assertPhotoRefused(exp);
        // Still eight posts after all three refusals.
        assertEquals(8, server.table("posts").size());
    }

    /** An answer the server refuses (no content): its message shows and the editor stays open. */
    @Test
    public void serverErrorReachesTheAnswerEditor() throws Exception {
        openCommunity("13800000004");
        RecyclerView list = page(InterlocutionHomeFgt.class).findViewById(R.id.rv_recycler);
        waitFor(() -> indexOfPost(list, 8) >= 0);
        row(list, indexOfPost(list, 8)).performClick();
        InterlocutionAct act = next(main, InterlocutionAct.class);
        act.findViewById(R.id.tv_replay).performClick();
        InterlocutionEditAct answer = next(act, InterlocutionEditAct.class);
        // Nothing is typed before release, so the answer goes out with no content.
        answer.findViewById(R.id.title_right_btn).performClick();
        waitFor(() -> "内容不能为空".equals(toast()));
        assertFalse(answer.isFinishing());
        assertEquals(8, server.table("posts").size());
    }
}
