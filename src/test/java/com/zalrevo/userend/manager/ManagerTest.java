/*
 * Drives the renovation-site screens under Robolectric and checks two things: what each page
 * shows, and which rows end up in the test server's tables, read through server. Each test logs in
 * as an owner or designer account and opens a page, either by clicking through MainActivity or by
 * building the Activity directly. It then clicks, types and picks photos through the helpers at
 * the top of the class. Navigation is followed by hand: started takes the next Intent a page
 * fired, builds its target, and keeps the Intent so a result can be fed back later with
 * receiveResult. The EventBus cleanup before each test and the offline wrapper both change shared
 * static state, which later steps and later tests rely on being reset or restored.
 */
package com.zalrevo.userend.manager;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zalrevo.userend.AppTest;
import com.zalrevo.userend.R;
import com.zalrevo.userend.Screens;
import com.zalrevo.userend.app.event.StartFragmentEvent;
import com.zalrevo.userend.main.data.HouseInfo;
import com.zalrevo.userend.main.main.MainActivity;
import com.zalrevo.userend.main.manager.ManagerStateActivity;
import com.zalrevo.userend.main.manager.PlaceOrderActivity;
import com.zalrevo.userend.main.manager.business.HomeManagerFragment;
import com.zalrevo.userend.main.manager.business.HomeMangerListFragment;
import com.zalrevo.userend.main.manager.business.HomeUserInfoActivity;
import com.zalrevo.userend.main.manager.business.RenovateIconActivity;
import com.zalrevo.userend.main.manager.business.designer.HouseInfoActivity;
import com.zalrevo.userend.main.manager.business.designer.RenovateDemoListActivity;
import com.zalrevo.userend.main.manager.business.designer.UploadDemoActivity;
import com.zalrevo.userend.main.manager.diary.DiaryListActivity;
import com.zalrevo.userend.main.manager.diary.EditDiaryActivity;
import com.zalrevo.userend.main.manager.home.RenovateInfoActivity;
import com.zalrevo.userend.main.manager.linkman.GroupUserListActivity;
import com.zalrevo.userend.main.manager.project.ConfirmPlanActivity;
import com.zalrevo.userend.main.preparation.company.CompanyInfoListActivity;
import com.zalrevo.userend.util.RetrofitManager;
import com.zhihu.matisse.ui.MatisseActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import retrofit2.Retrofit;

/** Jobs 17-23: renovation sites, reached from the chat tab's site entry (ChatHomeFragment's "execute" view). */
public class ManagerTest extends AppTest {

    /**
     * Set by openSites and by the tests that build MainActivity themselves; top() and
     * started(main, ...) read it, so it must be assigned before either is used.
     */
    private MainActivity main;

    // ------------------------------------------------------------------ helpers

    /** Pages of earlier tests stay registered on the EventBus (their Activities are never destroyed); an old
     *  MainFragment would then take the pages this test starts. Unregisters them. */
    @Before
    public void dropOldSubscribers() throws Exception {
        EventBus bus = EventBus.getDefault();
        // Reads EventBus's private typesBySubscriber map by reflection; its keys are the
        // subscribers registered right now.
        java.util.Map<Object, ?> subscribers = field(bus, "typesBySubscriber");
        // Loops over a copy of the keys because unregister removes entries from this same map, and
        // removing while iterating the live key set would throw ConcurrentModificationException.
        for (Object subscriber : new ArrayList<>(subscribers.keySet())) bus.unregister(subscriber);
    }

    /** The fragment on top of MainActivity (MainFragment.start pushes full-screen pages there). */
    private Fragment top() {
        // The last fragment in the manager's list is taken as the page on top. An empty list gives
        // null, so instanceof checks in wait conditions are simply false until a page exists.
        List<Fragment> l = main.getSupportFragmentManager().getFragments();
        return l.isEmpty() ? null : l.get(l.size() - 1);
    }

    private static RecyclerView list(View root, int id) {
        return (RecyclerView) root.findViewById(id);
    }

    private static String texts(View view) {
        // Delegates to Screens.texts, the same text gathering that row and the dialog assertions
        // rely on.
        return Screens.texts(view);
    }

    /** The shown row of the list whose texts contain the text. */
    private static View row(RecyclerView list, String text) {
        // Only attached child views are searched, so a row scrolled out of the list is not found.
        // Matching is by substring, so a phone number or part of a name is enough, and the first
        // match wins.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        return null;
    }

    /** The number of items the list's adapter holds (header, footer and load-more views not counted). */
    private static int rows(RecyclerView list) {
        // A tile that a page keeps in its data list is counted; for example, the site picture grid
        // goes from 2 to 3 when 修改 adds its add tile. A list with no adapter yet counts 0, so wait
        // conditions can poll before the page has set one.
        return list.getAdapter() == null ? 0 : ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size();
    }

    /** Logs in, opens the chat tab and its site entry: the sites list, loaded. */
    private View openSites(String phone) throws Exception {
        login(phone);
        // setup drives the Activity through create, start and resume and makes it visible, so its
        // views can be searched at once.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> main.findViewById(R.id.tab_chat) != null);
        main.findViewById(R.id.tab_chat).performClick();
        // isShown is true only when the view and every ancestor are visible, so this waits until
        // the chat tab's page is actually on screen, not just inflated.
        waitFor(() -> main.findViewById(R.id.execute) != null && main.findViewById(R.id.execute).isShown());
        main.findViewById(R.id.execute).performClick();
        // Waits for the list fragment to be on top and to hold at least one site, so callers can
        // look rows up without waiting again.
        waitFor(() -> top() instanceof HomeMangerListFragment && rows(list(top().getView(), R.id.recycler)) > 0);
        return top().getView();
    }

    /** Opens the sites list and the site with the given name. */
    private View openSite(String phone, String name) throws Exception {
        View sites = openSites(phone);
        row(list(sites, R.id.recycler), name).performClick();
        // The address must equal the chosen name exactly and the contacts list must be loaded, so
        // the returned view shows this site's data and not a site opened before.
        waitFor(() -> top() instanceof HomeManagerFragment && ((TextView) top().getView().findViewById(R.id.tv_address)).getText().toString().equals(name)
                && rows(list(top().getView(), R.id.ry_home_linkman)) > 0);
        return top().getView();
    }

    /** The Activity `from` started last (also for result), started in turn; its Intent is kept for receiveResult. */
    private Intent lastIntent;

    private <T extends Activity> T started(Activity from, Class<T> type) {
        // getNextStartedActivity takes the Intent off the shadow's queue, so each call returns the
        // next start not yet consumed.
        lastIntent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", lastIntent);
        assertEquals(type.getName(), lastIntent.getComponent().getClassName());
        // The target is built from the very Intent the page sent, so extras such as orderId reach
        // it as they would on a device.
        return Robolectric.buildActivity(type, lastIntent).setup().get();
    }

    private static AlertDialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Fails unless the most recent dialog is an AlertDialog that is still showing; a dismissed
        // older dialog does not pass.
        assertTrue("no dialog shown", d instanceof AlertDialog && d.isShowing());
        return (AlertDialog) d;
    }

    /** The AlertDialog shown now, or null. */
    private static AlertDialog shown() {
        // Same test as dialog() but returns null instead of failing, so it can sit inside wait
        // conditions that poll before the next dialog appears.
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
    }

    private static void press(int button) {
        dialog().getButton(button).performClick();
        // Runs the work the click posted to the main looper, so a dialog the button closes or
        // opens is in place before the next step reads ShadowDialog.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object o, String name) throws Exception {
        Class<?> c = o.getClass();
        while (c != null) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(o);
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
            }
        }
        // Reached only after the walk has passed Object without finding the name.
        throw new NoSuchFieldException(name);
    }

    /**
     * Sets the text directly, with no key events, so only the field's content changes.
     */
    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    private static void clickRight(Activity activity) {
        // Several pages here use the title bar's right button as their save, publish or edit-mode
        // toggle, as the 修改 and 完成 notes in the tests show.
        activity.findViewById(R.id.title_right_btn).performClick();
    }

    private static String photo(String name) throws Exception {
        // Each name gives its own file in the app's cache directory, so photos picked in one test
        // do not overwrite each other.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        // try-with-resources closes the stream before the path is returned, so the PNG is complete
        // on disk when a page reads it.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** Clicks a view that opens the photo picker (after the permission check) and picks the photo there. */
    private static void pick(Activity activity, View opener, String path) throws Exception {
        // Wraps the single path in a one-element list and takes the same route as the list form.
        pick(activity, opener, Collections.singletonList(path));
    }

    /** Clicks a view that opens the photo picker and picks the photos there (at most as many as it allows). */
    private static void pick(Activity activity, View opener, List<String> paths) throws Exception {
        // Grants storage and camera permissions first, so the page's permission check passes and
        // goes on to start the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // Stored in MatisseActivity's static pickedPaths before the click, so the paths are in
        // place before the picker is built below.
        MatisseActivity.pickedPaths = paths;
        opener.performClick();
        // A one-element array lets the wait condition keep the Intent it finds, since a lambda
        // cannot assign a local variable.
        Intent[] sent = new Intent[1];
        waitFor(() -> (sent[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(MatisseActivity.class.getName(), sent[0].getComponent().getClassName());
        // Building the picker with setup runs it. Its result code and result Intent, read from its
        // shadow, are then delivered to the opener with the original Intent, as if the picker had
        // returned.
        MatisseActivity picker = Robolectric.buildActivity(MatisseActivity.class, sent[0]).setup().get();
        shadowOf(activity).receiveResult(sent[0], shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** A picked path with no file behind it: compressing it fails. */
    private static final String MISSING = "/sdcard/DCIM/gone.jpg";

    /** The item view at the adapter position (header counted), scrolled into view. */
    private static View at(RecyclerView list, int position) throws Exception {
        list.scrollToPosition(position);
        // scrollToPosition only requests the scroll; the view holder exists once layout has run,
        // hence the wait. For example, in the diary grid position 1 is the first data item.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static <T extends Activity> T open(Class<T> type, int orderId) {
        // orderId is put as an int extra on an Intent aimed at the same class, so the page reads
        // it as it would from its usual caller.
        return Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type).putExtra("orderId", orderId)).setup().get();
    }

    interface Steps {
        /**
         * Like Runnable but allowed to throw checked exceptions, so waitFor and reflection can run
         * inside offline.
         */
        void run() throws Exception;
    }

    /** Runs the steps with the server out of reach: the app's requests fail as with no network connection. */
    private static void offline(Steps steps) throws Exception {
        // retrofitInstance is static, which is why it is read and written with a null target.
        Field f = RetrofitManager.class.getDeclaredField("retrofitInstance");
        f.setAccessible(true);
        Retrofit online = (Retrofit) f.get(null);
        // newBuilder keeps the rest of the configuration and changes only the base URL, to a local
        // port the requests cannot connect to.
        f.set(null, online.newBuilder().baseUrl("http://127.0.0.1:1/").build());
        try {
            steps.run();
        } finally {
            // In finally, so the real instance comes back even when a step fails, and later tests
            // reach the server again.
            f.set(null, online);
        }
    }

    private static List<JSONObject> rowsOf(String table, String key, int value) {
        List<JSONObject> out = new ArrayList<>();
        // fastjson's getIntValue reads a missing key as 0, so such a row matches only when value
        // is 0.
        for (Object o : server.table(table)) if (((JSONObject) o).getIntValue(key) == value) out.add((JSONObject) o);
        return out;
    }

    private static JSONObject find(String table, String key, Object value) {
        // value.equals compares boxed types too: an Integer 4 matches only a stored Integer, not a
        // Long or the string "4". value must not be null. The first matching row is returned, or
        // null if none matches.
        for (Object o : server.table(table)) if (value.equals(((JSONObject) o).get(key))) return (JSONObject) o;
        return null;
    }

    // ------------------------------------------------------------------ job 17

    @Test
    public void sitesListFiltersAndNewSite() throws Exception {
        // Opens the sites list as the account that later tests show to be the designer.
        View sites = openSites("13800000002");
        RecyclerView recycler = list(sites, R.id.recycler);
        assertEquals(2, rows(recycler));   // 装修中: sites 1 and 3, not the finished site 2
        assertNotNull(row(recycler, "阳光花园3-2-501 王宅"));
        assertNotNull(row(recycler, "绿地世纪城5-601 陈宅"));
        Screens.save(main, "manager_sites");

        // new site, with one effect picture; it then shows in the list
        sites.findViewById(R.id.title_right_btn).performClick();
        // The title button of the sites list starts PlaceOrderActivity.
        PlaceOrderActivity place = started(main, PlaceOrderActivity.class);
        // Kept for the receiveResult below, which must be given the Intent that main sent.
        Intent placeIntent = lastIntent;
        type(place.getWindow().getDecorView(), R.id.et_project_name, "幸福里1-101 周宅");
        type(place.getWindow().getDecorView(), R.id.et_user_name, "周先生");
        type(place.getWindow().getDecorView(), R.id.et_house_area, "100");
        type(place.getWindow().getDecorView(), R.id.et_project_money, "150000");
        place.findViewById(R.id.tv_project_type).performClick();
        // The project-type tap fills the page's popupMenu field.
        PopupMenu menu = field(place, "popupMenu");
        // performIdentifierAction runs the item with id 2 as a tap would; the label then reads 全包,
        // and the saved order's contractType is 2.
        menu.getMenu().performIdentifierAction(2, 0);
        assertEquals("全包", ((TextView) place.findViewById(R.id.tv_project_type)).getText().toString());
        RecyclerView effects = (RecyclerView) place.findViewById(R.id.rv_effect_drawing);
        // The effects grid starts with one child, the tile that opens the picker; a picked photo
        // makes it two.
        waitFor(() -> effects.getChildCount() == 1);
        pick(place, effects.getChildAt(0), photo("site"));
        waitFor(() -> effects.getChildCount() == 2);
        Screens.save(place, "manager_place_order");
        clickRight(place);
        // Saving finishes the page, which is the cue that the order has been sent.
        waitFor(place::isFinishing);
        JSONObject order = find("orders", "orderName", "幸福里1-101 周宅");
        assertEquals(2, order.getIntValue("contractType"));
        // Exactly one image row of imgType 4 is stored with typeId equal to the new order's id.
        assertEquals(1, rowsOf("images", "typeId", order.getIntValue("orderId")).stream().filter(i -> i.getIntValue("imgType") == 4).count());
        // Answers main's start with RESULT_OK; after this the wait expects the new site in the
        // list.
        shadowOf(main).receiveResult(placeIntent, Activity.RESULT_OK, null);
        waitFor(() -> row(recycler, "幸福里1-101 周宅") != null);

        // status filter: 已完成
        sites.findViewById(R.id.item_tab_01).performClick();
        // The status options list has three rows, and choosing 已完成 leaves a single site.
        RecyclerView statuses = list(sites, R.id.item_content_01);
        waitFor(() -> statuses.getChildCount() == 3);
        row(statuses, "已完成").performClick();
        waitFor(() -> rows(recycler) == 1 && row(recycler, "阳光里12-1-302 刘宅") != null);
        assertEquals("已完成", ((TextView) sites.findViewById(R.id.item_text_01)).getText().toString());

        // all sites, then the month 2024-05
        sites.findViewById(R.id.item_tab_01).performClick();
        // Waits for the options to be shown again after the tab tap before choosing.
        waitFor(() -> statuses.isShown());
        row(statuses, "全部工地").performClick();
        // Four sites: the two in progress, the finished one and the one just added.
        waitFor(() -> rows(recycler) == 4);
        sites.findViewById(R.id.item_tab_00).performClick();
        ViewGroup picker = (ViewGroup) sites.findViewById(R.id.item_content_00);
        List<NumberPicker> wheels = new ArrayList<>();
        // Wheels come back in layout order, so index 0 takes the year and index 1 the month.
        collectWheels(picker, wheels);
        wheels.get(0).setValue(2024);
        wheels.get(1).setValue(5);
        Screens.save(main, "manager_sites_month");
        // determine_btn applies the picked month; one site remains, and the tab label shows the
        // year and two-digit month.
        picker.findViewById(R.id.determine_btn).performClick();
        waitFor(() -> rows(recycler) == 1 && row(recycler, "阳光花园3-2-501 王宅") != null);
        assertEquals("2024-05", ((TextView) sites.findViewById(R.id.item_text_00)).getText().toString());
    }

    /**
     * A NumberPicker is itself a ViewGroup, so it is tested first; that keeps the search from
     * descending into the picker's own children. Hidden pickers, GONE or INVISIBLE, are skipped,
     * so the indexes the caller uses count only shown wheels.
     */
    private static void collectWheels(View view, List<NumberPicker> out) {
        if (view instanceof NumberPicker) {
            if (view.getVisibility() == View.VISIBLE) out.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectWheels(((ViewGroup) view).getChildAt(i), out);
        }
    }

    // ------------------------------------------------------------------ job 18

    @Test
    public void siteShowsProgressPhotosContactsAndTakesWorkersAndNotices() throws Exception {
        View site = openSite("13800000002", "阳光花园3-2-501 王宅");
        RecyclerView progress = list(site, R.id.ry_home_simple_state);
        // The page has just loaded and is not scrolled, so child 0 is the list's top item.
        assertEquals("水电改造", ((TextView) progress.getChildAt(0).findViewById(R.id.tv_progress_name)).getText().toString());
        assertEquals(3, rows(progress));
        assertEquals(2, rows(list(site, R.id.ry_home_photo)));
        RecyclerView contacts = list(site, R.id.ry_home_linkman);
        assertEquals(3, rows(contacts));
        assertTrue(texts(contacts).contains("王业主（业主）"));
        // tv_user_info shows the role of the account that opened the site.
        assertEquals("设计师", ((TextView) site.findViewById(R.id.tv_user_info)).getText().toString());
        Screens.save(main, "manager_site");

        // the full progress list: unread marks at first, read the next time
        site.findViewById(R.id.tv_state_list_title).performClick();
        ManagerStateActivity state = started(main, ManagerStateActivity.class);
        RecyclerView all = list(state.getWindow().getDecorView(), R.id.recycler);
        waitFor(() -> rows(all) == 3);
        // The dot is visible on the first opening of the full progress list.
        assertEquals(View.VISIBLE, all.getChildAt(0).findViewById(R.id.v_progress_dot).getVisibility());
        Screens.save(state, "manager_progress");
        // Tapping a progress row on the site page opens ManagerStateActivity again. On this second
        // opening the dot is INVISIBLE, not GONE, as checked below.
        progress.getChildAt(0).performClick();
        ManagerStateActivity again = started(main, ManagerStateActivity.class);
        RecyclerView allAgain = list(again.getWindow().getDecorView(), R.id.recycler);
        waitFor(() -> rows(allAgain) == 3);
        assertEquals(View.INVISIBLE, allAgain.getChildAt(0).findViewById(R.id.v_progress_dot).getVisibility());

        // a tap on a contact's number dials it
        contacts.getChildAt(2).findViewById(R.id.tv_phone).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        // ACTION_DIAL opens the dialer with the number filled in; it places no call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000004", dial.getDataString());

        // add a worker by phone
        site.findViewById(R.id.tv_add_worker).performClick();
        // The first dialog asks for a phone number. findEdit takes its first text field, since no
        // id is used for it here.
        AlertDialog ask = dialog();
        findEdit(ask).setText("13800000003");
        press(DialogInterface.BUTTON_POSITIVE);
        // Pressing OK leads to a second dialog carrying name_edit. shown() is polled because that
        // dialog appears only after the lookup.
        waitFor(() -> shown() != null && shown().findViewById(R.id.name_edit) != null);
        AlertDialog invite = dialog();
        // The invite dialog already shows the name of the account behind the number.
        assertTrue(texts(invite.getWindow().getDecorView()).contains("陈导购"));
        ((EditText) invite.findViewById(R.id.name_edit)).setText("陈导购");
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> find("contacts", "phone", "13800000003") != null);
        // The new contact row is tied to order 1, the site opened above.
        assertEquals(1, find("contacts", "phone", "13800000003").getIntValue("orderId"));
        waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));

        // post a work notice: pick a type, confirm; it leads the progress list
        site.findViewById(R.id.rl_home_btn_project_confirm).performClick();
        // postNoticePop is a field of the site fragment, and its contentView field holds the
        // popup's layout.
        View pop = field(field(top(), "postNoticePop"), "contentView");
        RecyclerView types = list(pop, R.id.rv_notice_type);
        waitFor(() -> rows(types) == 3);
        Screens.save(main, "manager_notice_pop");
        row(types, "方案设计").performClick();
        // Confirm opens a confirmation AlertDialog, and its positive button sends the notice.
        pop.findViewById(R.id.confirm_btn).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> find("progress", "progressName", "方案设计") != null);
        // The new notice must become the first row of the progress list on the site page.
        waitFor(() -> "方案设计".equals(((TextView) progress.getChildAt(0).findViewById(R.id.tv_progress_name)).getText().toString()));
    }

    private static EditText findEdit(Dialog d) {
        // Searches the dialog's whole window, buttons and title included.
        return findEdit(d.getWindow().getDecorView());
    }

    private static EditText findEdit(View v) {
        // Depth-first; returns the first EditText met, or null when the tree has none.
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = findEdit(((ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        return null;
    }

    // ------------------------------------------------------------------ job 19

    @Test
    public void designerAddsAndDeletesSitePictures() throws Exception {
        View site = openSite("13800000002", "阳光花园3-2-501 王宅");
        site.findViewById(R.id.ly_photo_list_title).performClick();
        // The photo title on the site page opens RenovateIconActivity with the site's two
        // pictures.
        RenovateIconActivity icons = started(main, RenovateIconActivity.class);
        RecyclerView grid = list(icons.getWindow().getDecorView(), R.id.recycler);
        waitFor(() -> rows(grid) == 2);
        clickRight(icons);                                  // 修改: an "add" tile and delete marks
        waitFor(() -> rows(grid) == 3);
        // Child 2 is the add tile that 修改 appended after the two pictures.
        pick(icons, grid.getChildAt(2), photo("new-site-pic"));
        waitFor(() -> rows(grid) == 4);
        // Deleting here changes only the grid; the server keeps the picture until 完成修改 below.
        grid.getChildAt(0).findViewById(R.id.delete).performClick();
        waitFor(() -> rows(grid) == 3);
        Screens.save(icons, "manager_site_pictures");
        clickRight(icons);                                  // 完成修改: delete site1, upload the new one
        // After saving, order 1 holds two imgType 4 rows, 2 − 1 deleted + 1 uploaded, and imgId 4
        // is gone.
        waitFor(() -> rowsOf("images", "typeId", 1).stream().filter(i -> i.getIntValue("imgType") == 4).count() == 2
                && find("images", "imgId", 4) == null);
        // The grid reloads to two items, and its data no longer mentions site1.
        waitFor(() -> rows(grid) == 2 && !((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) grid.getAdapter()).getData().toString().contains("site1"));
    }

    // ------------------------------------------------------------------ job 20

    @Test
    public void ownerEditsMaterialsAndTotal() throws Exception {
        // The owner account opens the same site.
        View site = openSite("13800000001", "阳光花园3-2-501 王宅");
        site.findViewById(R.id.tv_user_info).performClick();
        RenovateInfoActivity info = started(main, RenovateInfoActivity.class);
        RecyclerView materials = list(info.getWindow().getDecorView(), R.id.renovate_price_recycler);
        TextView total = (TextView) info.findViewById(R.id.tv_total_price);
        waitFor(() -> rows(materials) == 2);
        assertEquals("阳光花园3-2-501 王宅", ((TextView) info.findViewById(R.id.renovate_address)).getText().toString());
        // 1850.5 is 600 for 水泥 plus 1250.5 for PPR水管, figures that the edits below bear out.
        assertTrue(total.getText().toString().contains("1850.5"));

        // change_list enters edit mode, in which the footer_view used for adding appears.
        info.findViewById(R.id.change_list).performClick();
        // add 瓷砖 3000
        waitFor(() -> info.findViewById(R.id.footer_view) != null && info.findViewById(R.id.footer_view).isShown());
        info.findViewById(R.id.footer_view).performClick();
        AlertDialog add = dialog();
        ((EditText) add.findViewById(R.id.medium_name_edit)).setText("瓷砖");
        ((EditText) add.findViewById(R.id.medium_price_edit)).setText("3000");
        press(DialogInterface.BUTTON_POSITIVE);
        // 1850.5 + 3000 for 瓷砖 gives 4850.5.
        waitFor(() -> total.getText().toString().contains("4850.5"));
        // edit 水泥 to 700
        row(materials, "水泥").performClick();
        ((EditText) dialog().findViewById(R.id.medium_price_edit)).setText("700");
        press(DialogInterface.BUTTON_POSITIVE);
        // Raising 水泥 from 600 to 700 adds 100: 4850.5 + 100 gives 4950.5.
        waitFor(() -> total.getText().toString().contains("4950.5"));
        // delete PPR水管
        row(materials, "PPR水管").findViewById(R.id.delete).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        // Removing PPR水管 takes off 1250.5: 4950.5 − 1250.5 gives 3700.
        waitFor(() -> total.getText().toString().contains("3700"));
        Screens.save(info, "manager_materials");
        // Order 1 keeps two rows, 水泥 (doclId 1, now 700) and the new 瓷砖.
        List<JSONObject> rows = rowsOf("consumes", "orderId", 1);
        assertEquals(2, rows.size());
        assertEquals(700.0, find("consumes", "doclId", 1).getDoubleValue("materialPrice"), 0.001);
        assertNotNull(find("consumes", "materialName", "瓷砖"));
    }

    // ------------------------------------------------------------------ job 21

    @Test
    public void contactsDialRenameAndDelete() throws Exception {
        View site = openSite("13800000002", "阳光花园3-2-501 王宅");
        site.findViewById(R.id.ly_link_list).performClick();
        GroupUserListActivity users = started(main, GroupUserListActivity.class);
        RecyclerView recycler = list(users.getWindow().getDecorView(), R.id.recycler);
        waitFor(() -> rows(recycler) == 3);
        // The call button on the row, unlike the row itself, starts the dial Intent checked next.
        row(recycler, "张工长").findViewById(R.id.call).performClick();
        Intent dial = shadowOf(users).getNextStartedActivity();
        assertEquals("tel:13800000004", dial.getDataString());

        clickRight(users);                                   // 修改
        // Rows are found by phone from here on, since the name shown on a row is about to change.
        waitFor(() -> row(recycler, "13800000004").findViewById(R.id.et_name).getVisibility() == View.VISIBLE);
        View zhang = row(recycler, "13800000004");
        assertEquals(View.GONE, row(recycler, "13800000001").findViewById(R.id.et_name).getVisibility());   // the owner
        ((EditText) zhang.findViewById(R.id.et_name)).setText("张师傅");
        Screens.save(users, "manager_contacts_edit");
        // 完成 sends the rename; the server stores it as contactNickname on contact docId 3.
        clickRight(users);                                   // 完成
        waitFor(() -> "张师傅".equals(find("contacts", "docId", 3).getString("contactNickname")));
        waitFor(() -> row(recycler, "张师傅") != null);

        // A third right-button press turns edit mode on again, this time to reach the delete
        // marks.
        clickRight(users);
        waitFor(() -> row(recycler, "13800000004").findViewById(R.id.delete).isShown());
        row(recycler, "13800000004").findViewById(R.id.delete).performClick();
        // The positive button of the confirmation dialog sends the delete; the list drops to two
        // rows.
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> find("contacts", "docId", 3) == null && rows(recycler) == 2);
    }

    // ------------------------------------------------------------------ job 22

    @Test
    public void companyDiaryOpensTheSiteDiary() throws Exception {
        login("13800000001");
        // The page is opened with dciId 1 and select 1 extras; select picks which of its fragments
        // is used.
        CompanyInfoListActivity company = Robolectric.buildActivity(CompanyInfoListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CompanyInfoListActivity.class).putExtra("dciId", 1).putExtra("select", 1)).setup().get();
        RecyclerView[] diaries = new RecyclerView[1];
        waitFor(() -> {
            // The fragments are created after setup, so each poll searches the manager again until
            // a DiaryListFragment has a view and three entries.
            for (Fragment f : company.getSupportFragmentManager().getFragments())
                if (f instanceof com.zalrevo.userend.main.preparation.infolist.DiaryListFragment && f.getView() != null)
                    diaries[0] = list(f.getView(), R.id.recycler);
            return diaries[0] != null && rows(diaries[0]) == 3;
        });
        row(diaries[0], "水电改造完成").performClick();
        // Tapping an entry starts DiaryListActivity for that entry's site.
        DiaryListActivity diary = started(company, DiaryListActivity.class);
        RecyclerView entries = list(diary.getWindow().getDecorView(), R.id.recycler);
        waitFor(() -> rows(entries) == 2);
        assertNotNull(row(entries, "开工交底完成"));
        assertNull(row(entries, "竣工验收通过"));               // another site's entry
        assertFalse(diary.findViewById(R.id.title_right_btn).isShown());   // no publish for a reader
        Screens.save(diary, "manager_diary");
    }

    // ------------------------------------------------------------------ job 23

    @Test
    public void designerInfoCasesAndUploadWithHouseInfo() throws Exception {
        View site = openSite("13800000002", "阳光花园3-2-501 王宅");
        site.findViewById(R.id.tv_user_info).performClick();
        HomeUserInfoActivity me = started(main, HomeUserInfoActivity.class);
        // Waits for the phone field to be filled from the loaded profile before reading it.
        waitFor(() -> ((TextView) me.findViewById(R.id.link_phone)).getText().length() > 0);
        // The phone is shown masked: the first three and last four digits stay, and the middle
        // four become asterisks.
        assertEquals("138****0002", ((TextView) me.findViewById(R.id.link_phone)).getText().toString());
        assertTrue(texts(me.getWindow().getDecorView()).contains("我是设计师"));
        Screens.save(me, "manager_designer_info");

        me.findViewById(R.id.ll_upload_demo).performClick();
        RenovateDemoListActivity cases = started(me, RenovateDemoListActivity.class);
        RecyclerView caseList = list(cases.getWindow().getDecorView(), R.id.recycler);
        // The expected count comes from the server's cases for userId 1002, the same id the
        // uploaded case carries below, so it follows the fixture data instead of a fixed number.
        long mine = server.table("cases").stream().filter(c -> ((JSONObject) c).getIntValue("userId") == 1002).count();
        waitFor(() -> rows(caseList) == mine);
        Screens.save(cases, "manager_cases");

        me.findViewById(R.id.tv_upload_demo).performClick();
        UploadDemoActivity upload = started(me, UploadDemoActivity.class);
        View root = upload.getWindow().getDecorView();
        pick(upload, upload.findViewById(R.id.iv_upload_cover), photo("cover"));
        type(root, R.id.et_community, "幸福里");
        type(root, R.id.et_house_number, "1-101");
        type(root, R.id.et_description, "北欧风两居");
        upload.findViewById(R.id.tv_house_info).performClick();
        // The house-info field on the upload page starts HouseInfoActivity.
        HouseInfoActivity house = started(upload, HouseInfoActivity.class);
        // Kept so the house page's result can be fed back to upload after it finishes.
        Intent houseIntent = lastIntent;
        RecyclerView styles = list(house.getWindow().getDecorView(), R.id.rv_house_type);
        waitFor(() -> rows(styles) > 1);
        View hr = house.getWindow().getDecorView();
        type(hr, R.id.et_house_shi, "2");
        type(hr, R.id.et_house_ting, "1");
        type(hr, R.id.et_house_cu, "1");
        type(hr, R.id.et_house_wei, "1");
        type(hr, R.id.et_house_area, "88");
        // Chooses the second style row; at least two rows are waited for above.
        styles.getChildAt(1).performClick();
        clickRight(house);
        // Saving finishes the house page at once, so no wait is needed.
        assertTrue(house.isFinishing());
        shadowOf(upload).receiveResult(houseIntent, shadowOf(house).getResultCode(), shadowOf(house).getResultIntent());
        // The upload page writes the area first, followed by ㎡ and a bar.
        assertTrue(((TextView) upload.findViewById(R.id.tv_house_info)).getText().toString().startsWith("88㎡|"));
        // Each grid starts with an add tile at child 0; picking one photo gives two items each.
        RecyclerView plans = list(root, R.id.rv_shape_icon), effects = list(root, R.id.rv_effect_drawing);
        pick(upload, plans.getChildAt(0), photo("plan"));
        pick(upload, effects.getChildAt(0), photo("effect"));
        waitFor(() -> rows(plans) == 2 && rows(effects) == 2);
        Screens.save(upload, "manager_upload_case");
        clickRight(upload);
        waitFor(upload::isFinishing);
        JSONObject c = find("cases", "communityName", "幸福里");
        assertEquals(1002, c.getIntValue("userId"));
        assertEquals(1, c.getIntValue("dciId"));                        // the designer's company, not the 0 the app sends
        // One plan image and one rendering are stored, matching the single photo picked for each
        // grid.
        assertEquals(1, c.getJSONArray("housePlanImgs").size());
        assertEquals(1, c.getJSONArray("renderings").size());
        assertEquals(88, c.getIntValue("houseArea"));
    }

    @Test
    public void designerEditsOwnCaseFromUserCentre() throws Exception {
        // The designer account; the case list here is reached from the user tab, not from a site.
        login("13800000002");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> main.findViewById(R.id.tab_user) != null);
        main.findViewById(R.id.tab_user).performClick();
        waitFor(() -> main.findViewById(R.id.ly_designer_demo) != null && main.findViewById(R.id.ly_designer_demo).isShown());
        main.findViewById(R.id.ly_designer_demo).performClick();
        RenovateDemoListActivity cases = started(main, RenovateDemoListActivity.class);
        RecyclerView caseList = list(cases.getWindow().getDecorView(), R.id.recycler);
        // Waits until the case list has a row for the community name used below.
        waitFor(() -> row(caseList, "阳光里") != null);
        row(caseList, "阳光里").performClick();
        // Tapping the case starts its detail page, whose fl_edit_demo button opens
        // UploadDemoActivity in edit mode.
        com.zalrevo.userend.main.preparation.demo.RenovateDemoActivity demo = started(cases, com.zalrevo.userend.main.preparation.demo.RenovateDemoActivity.class);
        demo.findViewById(R.id.fl_edit_demo).performClick();
        UploadDemoActivity edit = started(demo, UploadDemoActivity.class);
        EditText community = (EditText) edit.findViewById(R.id.et_community);
        // Waits until the form is filled from the existing case before changing it.
        waitFor(() -> "阳光里".equals(community.getText().toString()));
        // The prefilled house info starts with 132㎡|, the case's stored area.
        assertTrue(((TextView) edit.findViewById(R.id.tv_house_info)).getText().toString().startsWith("132㎡|"));
        community.setText("阳光里东区");
        Screens.save(edit, "manager_edit_case");
        clickRight(edit);
        waitFor(edit::isFinishing);
        // Case dcId 2 gets the new community name while its company, area and renderings are kept.
        JSONObject c = find("cases", "dcId", 2);
        assertEquals("阳光里东区", c.getString("communityName"));
        assertEquals(1, c.getIntValue("dciId"));
        assertEquals(132, c.getIntValue("houseArea"));
        assertFalse(c.getJSONArray("renderings").isEmpty());
    }

    // ------------------------------------------------------------------ rules and error paths

    @Test
    public void finishingASiteBlocksItsActions() throws Exception {
        View site = openSite("13800000002", "阳光花园3-2-501 王宅");
        // On the designer's site page, the notice button opens the post-notice popup.
        site.findViewById(R.id.rl_home_btn_project_confirm).performClick();
        View pop = field(field(top(), "postNoticePop"), "contentView");
        assertEquals(View.VISIBLE, pop.findViewById(R.id.notice_project_over).getVisibility());   // designers only
        pop.findViewById(R.id.notice_project_over).performClick();
        // Confirms ending the project; the order's status becomes 3, and 工程结束 leads the progress
        // list.
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> find("orders", "orderId", 1).getIntValue("status") == 3);
        waitFor(() -> "工程结束".equals(((TextView) list(site, R.id.ry_home_simple_state).getChildAt(0).findViewById(R.id.tv_progress_name)).getText().toString()));
        // Remembered so the test can show that the later add-worker tap opens no new dialog.
        Dialog last = ShadowDialog.getLatestDialog();
        site.findViewById(R.id.tv_add_worker).performClick();
        assertEquals("该工地已施工结束，无法进行操作", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog() == last);
        // Progress row count before the blocked notice attempt; it must be the same afterwards.
        int progress = server.table("progress").size();
        site.findViewById(R.id.rl_home_btn_project_confirm).performClick();
        assertEquals("该工地已施工结束，无法进行操作", ShadowToast.getTextOfLatestToast());
        assertEquals(progress, server.table("progress").size());
    }

    @Test
    public void emptyFieldsAreRefusedAndServerErrorsShown() throws Exception {
        View site = openSite("13800000002", "阳光花园3-2-501 王宅");
        // a new site without a name or a contract type is refused
        int orders = server.table("orders").size();
        for (Fragment f : main.getSupportFragmentManager().getFragments())   // the sites list under the site
            if (f instanceof HomeMangerListFragment) f.getView().findViewById(R.id.title_right_btn).performClick();
        PlaceOrderActivity place = started(main, PlaceOrderActivity.class);
        // An empty form is refused first for the missing project name.
        clickRight(place);
        assertEquals("请填写工程名", ShadowToast.getTextOfLatestToast());
        type(place.getWindow().getDecorView(), R.id.et_project_name, "幸福里1-101 周宅");
        type(place.getWindow().getDecorView(), R.id.et_user_name, "周先生");
        type(place.getWindow().getDecorView(), R.id.et_house_area, "100");
        // With name, owner and area filled and no project type chosen, a cost of 0 is refused with
        // the 请填工程造价 toast.
        type(place.getWindow().getDecorView(), R.id.et_project_money, "0");
        clickRight(place);
        assertEquals("请填工程造价", ShadowToast.getTextOfLatestToast());
        assertFalse(place.isFinishing());
        assertEquals(orders, server.table("orders").size());

        // a worker already on the site: the server's refusal reaches the screen
        site.findViewById(R.id.tv_add_worker).performClick();
        // A number of a contact already on this site, the one dialed from the contacts list.
        findEdit(dialog()).setText("13800000004");
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> shown() != null && shown().findViewById(R.id.name_edit) != null);
        ((EditText) dialog().findViewById(R.id.name_edit)).setText("张工长");
        press(DialogInterface.BUTTON_POSITIVE);
        // The refusal text comes from the server response and is shown as a toast.
        waitFor(() -> "该成员已在工地中".equals(ShadowToast.getTextOfLatestToast()));
        // a phone nobody registered (server code 1003) is invited as a blank user
        site.findViewById(R.id.tv_add_worker).performClick();
        findEdit(dialog()).setText("13912345678");
        press(DialogInterface.BUTTON_POSITIVE);
        // For an unregistered number, the invite dialog still opens and says 尚未注册用户.
        waitFor(() -> shown() != null && shown().findViewById(R.id.name_edit) != null && texts(shown().getWindow().getDecorView()).contains("尚未注册用户"));
        ((EditText) dialog().findViewById(R.id.name_edit)).setText("水电师傅");
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> find("contacts", "phone", "13912345678") != null);
        // The contact is stored with the nickname typed into the invite dialog.
        assertEquals("水电师傅", find("contacts", "phone", "13912345678").getString("contactNickname"));
    }

    @Test
    public void ownerGetsMaterialsButNoDesignerControls() throws Exception {
        View site = openSite("13800000001", "阳光花园3-2-501 王宅");
        site.findViewById(R.id.rl_home_btn_project_confirm).performClick();
        View pop = field(field(top(), "postNoticePop"), "contentView");
        // For the owner, the end-project control is INVISIBLE and still takes its space.
        assertEquals(View.INVISIBLE, pop.findViewById(R.id.notice_project_over).getVisibility());
        ((android.widget.PopupWindow) field(field(top(), "postNoticePop"), "popupWindow")).dismiss();
        site.findViewById(R.id.ly_photo_list_title).performClick();
        RenovateIconActivity icons = started(main, RenovateIconActivity.class);
        waitFor(() -> rows(list(icons.getWindow().getDecorView(), R.id.recycler)) == 2);
        assertFalse(icons.findViewById(R.id.title_right_btn).isShown());   // no 修改 for an owner

        // an edit with the price cleared is not sent: the row stays
        site.findViewById(R.id.tv_user_info).performClick();
        RenovateInfoActivity info = started(main, RenovateInfoActivity.class);
        RecyclerView materials = list(info.getWindow().getDecorView(), R.id.renovate_price_recycler);
        waitFor(() -> row(materials, "水泥") != null);
        // Enters edit mode so a row tap opens the price dialog.
        info.findViewById(R.id.change_list).performClick();
        row(materials, "水泥").performClick();
        ((EditText) dialog().findViewById(R.id.medium_price_edit)).setText("");
        press(DialogInterface.BUTTON_POSITIVE);
        // an added material without a price is not sent either
        waitFor(() -> info.findViewById(R.id.footer_view) != null && info.findViewById(R.id.footer_view).isShown());
        info.findViewById(R.id.footer_view).performClick();
        ((EditText) dialog().findViewById(R.id.medium_name_edit)).setText("瓷砖");
        press(DialogInterface.BUTTON_POSITIVE);
        // A negative check has no condition to wait for. Main-thread work is run, 300 ms are given
        // for any request to arrive, then main-thread work is run again before the server is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Name, price, row count and the 1850.5 total are all unchanged, so neither dialog sent
        // anything.
        assertEquals("水泥 20袋", find("consumes", "doclId", 1).getString("materialName"));
        assertEquals(600.0, find("consumes", "doclId", 1).getDoubleValue("materialPrice"), 0.001);
        assertEquals(2, rowsOf("consumes", "orderId", 1).size());
        assertTrue(((TextView) info.findViewById(R.id.tv_total_price)).getText().toString().contains("1850.5"));
        assertNotNull(row(materials, "水泥 20袋"));
    }

    // ------------------------------------------------------------------ the owner's diary and project confirm

    @Test
    public void ownerPublishesDiaryAndSeesItOnTop() throws Exception {
        // The logged-in user's id is passed as the userId extra, so the diary page treats this
        // user as the author.
        int me = login("13800000001").getUserId();
        DiaryListActivity diary = Robolectric.buildActivity(DiaryListActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                DiaryListActivity.class).putExtra("orderId", 1).putExtra("userId", me)).setup().get();
        RecyclerView entries = list(diary.getWindow().getDecorView(), R.id.recycler);
        waitFor(() -> rows(entries) == 2);
        // The title button on the author's diary list opens the publish page.
        clickRight(diary);                                   // 发布
        EditDiaryActivity edit;
        // The page start and the tag tap both happen while this thread holds the server object's
        // monitor.
        synchronized (server) {                              // the step tag tapped while the types still load
            edit = started(diary, EditDiaryActivity.class);
            edit.findViewById(R.id.diary_tag).performClick();
        }
        Intent editIntent = lastIntent;
        EditDiaryActivity page = edit;
        // popupMenu is read anew on each poll, since it is set only once the diary types have
        // arrived; one item is expected.
        waitFor(() -> field(page, "popupMenu") != null && ((PopupMenu) field(page, "popupMenu")).getMenu().size() == 1);
        ((PopupMenu) field(edit, "popupMenu")).getMenu().performIdentifierAction(9, 0);
        type(edit.getWindow().getDecorView(), R.id.diary_content_edit, "瓷砖铺贴完成");
        clickRight(edit);
        waitFor(edit::isFinishing);
        // The editor's result goes back to the diary list, which then holds three entries.
        shadowOf(diary).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        waitFor(() -> rows(entries) == 3);
        // The new entry is the first item of the list.
        assertTrue(texts(at(entries, 0)).contains("瓷砖铺贴完成"));
    }

    @Test
    public void diaryPhotoGridKeepsOneAddTile() throws Exception {
        login("13800000001");
        EditDiaryActivity edit = open(EditDiaryActivity.class, 1);
        RecyclerView grid = list(edit.getWindow().getDecorView(), R.id.recycler);
        List<String> photos = new ArrayList<>();
        for (int i = 0; i < 10; i++) photos.add(photo("diary" + i));
        // The adapter's live data list, so the assertions below see each change as it happens.
        List<String> data = ((com.chad.library.adapter.base.BaseQuickAdapter<String, ?>) grid.getAdapter()).getData();
        // Position 1 is the add tile, the first data item after the header. Six photos plus the
        // add tile give seven items.
        pick(edit, at(grid, 1), photos.subList(0, 6));
        waitFor(() -> data.size() == 7);
        at(grid, 1).findViewById(R.id.delete).performClick();      // six photos and the add tile: one photo goes
        // photos.get(0) is gone, and the add tile stays last.
        assertEquals(Arrays.asList(photos.get(1), photos.get(2), photos.get(3), photos.get(4), photos.get(5), "add"), data);
        // Five photos are left, so the add tile sits at data index 5, adapter position 6. Four
        // more make nine photos, and the tile is removed.
        pick(edit, at(grid, 6), photos.subList(6, 10));             // nine photos: no add tile left to open the picker for none
        assertEquals(9, data.size());
        assertFalse(data.contains("add"));
    }

    @Test
    public void diaryPhotoThatCantBeCompressedIsRefused() throws Exception {
        login("13800000001");
        EditDiaryActivity edit = open(EditDiaryActivity.class, 1);
        // Waits for typeList, the diary types, so the tag menu has items to pick from.
        waitFor(() -> field(edit, "typeList") != null);
        edit.findViewById(R.id.diary_tag).performClick();
        ((PopupMenu) field(edit, "popupMenu")).getMenu().performIdentifierAction(9, 0);
        type(edit.getWindow().getDecorView(), R.id.diary_content_edit, "瓷砖铺贴完成");
        // MISSING has no file behind it, so compressing it fails when the diary is published.
        pick(edit, at(list(edit.getWindow().getDecorView(), R.id.recycler), 1), MISSING);
        clickRight(edit);
        assertPhotoRefused(edit);
    }

    @Test
    public void projectConfirmPhotoThatCantBeCompressedIsRefused() throws Exception {
        login("13800000001");
        ConfirmPlanActivity confirm = open(ConfirmPlanActivity.class, 1);
        // The confirm page is opened for order 1 with text filled in, so only the photo can block
        // it.
        type(confirm.getWindow().getDecorView(), R.id.diary_content_edit, "水电做得很规范，工人准时，满意。");
        pick(confirm, at(list(confirm.getWindow().getDecorView(), R.id.recycler), 1), MISSING);
        clickRight(confirm);
        assertPhotoRefused(confirm);
    }

    @Test
    public void oldSiteHomeStopsRefreshingWhenOffline() throws Exception {
        login("13800000001");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> main.findViewById(R.id.tab_chat) != null);
        // A HomeManagerFragment class from another package than the site page used above, built
        // for order 1.
        com.zalrevo.userend.main.manager.HomeManagerFragment home = com.zalrevo.userend.main.manager.HomeManagerFragment.newInstance(1);
        offline(() -> {
            // The event is posted on EventBus, which dropOldSubscribers has left with only this
            // test's subscribers.
            EventBus.getDefault().post(new StartFragmentEvent(home, 0));
            // Passes only once the page exists and its refresh indicator has stopped, even though
            // every request failed.
            waitFor(() -> home.getView() != null && !((SwipeRefreshLayout) home.getView().findViewById(R.id.sl_home_refresh)).isRefreshing());
        });
    }

    // ------------------------------------------------------------------ photos that can't be compressed, failed saves

    @Test
    public void newSitePhotoThatCantBeCompressedIsRefused() throws Exception {
        login("13800000002");
        // Built with no extras, as a new-site form.
        PlaceOrderActivity place = Robolectric.buildActivity(PlaceOrderActivity.class).setup().get();
        View root = place.getWindow().getDecorView();
        type(root, R.id.et_project_name, "幸福里1-101 周宅");
        type(root, R.id.et_user_name, "周先生");
        type(root, R.id.et_house_area, "100");
        type(root, R.id.et_project_money, "150000");
        place.findViewById(R.id.tv_project_type).performClick();
        ((PopupMenu) field(place, "popupMenu")).getMenu().performIdentifierAction(2, 0);
        // Position 0 of the effects grid is its add tile.
        pick(place, at(list(root, R.id.rv_effect_drawing), 0), MISSING);
        clickRight(place);
        assertPhotoRefused(place);
        // The refused save leaves no order with this name on the server.
        assertNull(find("orders", "orderName", "幸福里1-101 周宅"));
    }

    @Test
    public void casePhotoThatCantBeCompressedIsRefused() throws Exception {
        login("13800000002");
        UploadDemoActivity upload = Robolectric.buildActivity(UploadDemoActivity.class).setup().get();
        View root = upload.getWindow().getDecorView();
        pick(upload, upload.findViewById(R.id.iv_upload_cover), MISSING);
        type(root, R.id.et_community, "幸福里");
        type(root, R.id.et_house_number, "1-101");
        type(root, R.id.et_description, "北欧风两居");
        // The house-info tap starts a page that is not built. Its Intent is answered directly with
        // RESULT_OK and a HouseInfo of area 88.
        upload.findViewById(R.id.tv_house_info).performClick();
        HouseInfo info = new HouseInfo();
        info.setHouseArea(88);
        shadowOf(upload).receiveResult(shadowOf(upload).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("houseInfo", info));
        // Plan and effect photos are real files, so only the cover can make the save fail.
        pick(upload, at(list(root, R.id.rv_shape_icon), 0), photo("plan"));
        pick(upload, at(list(root, R.id.rv_effect_drawing), 0), photo("effect"));
        clickRight(upload);
        assertPhotoRefused(upload);
    }

    @Test
    public void sitePictureThatCantBeCompressedIsRefused() throws Exception {
        login("13800000002");
        // Opens the site picture page for order 1 directly, without going through the site page.
        RenovateIconActivity icons = open(RenovateIconActivity.class, 1);
        RecyclerView grid = list(icons.getWindow().getDecorView(), R.id.recycler);
        waitFor(() -> rows(grid) == 2);
        clickRight(icons);                                  // 修改
        // Position 2 is the add tile that 修改 appended after the two pictures.
        pick(icons, at(grid, 2), MISSING);
        clickRight(icons);                                  // 完成修改
        assertPhotoRefused(icons);
    }

    @Test
    public void failedSiteSaveUnblocksThePictures() throws Exception {
        login("13800000002");
        RenovateIconActivity icons = open(RenovateIconActivity.class, 1);
        RecyclerView grid = list(icons.getWindow().getDecorView(), R.id.recycler);
        waitFor(() -> rows(grid) == 2);
        clickRight(icons);                                  // 修改
        // Marks the first picture for deletion; nothing is sent until 完成修改.
        at(grid, 0).findViewById(R.id.delete).performClick();
        offline(() -> {
            clickRight(icons);                              // 完成修改: the delete can't reach the server
            // Waits until the latest dialog has closed after the failed request, while still
            // offline.
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        });
        assertNotNull(ShadowToast.getTextOfLatestToast());
        // The picture, imgId 4, is still on the server because the delete never arrived.
        assertNotNull(find("images", "imgId", 4));
    }
}
