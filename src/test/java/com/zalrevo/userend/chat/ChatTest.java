package com.zalrevo.userend.chat;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMOfflinePushToken;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfo;
import com.tencent.imsdk.ext.message.TIMConversationExt;
import com.tencent.qcloud.timchat.ImInit;
import com.tencent.qcloud.timchat.adapters.ConversationViewHolder;
import com.tencent.qcloud.timchat.model.GroupDetailProfileInfo;
import com.tencent.qcloud.timchat.model.UserProfileInfo;
import com.tencent.qcloud.timchat.ui.C2CConversationFragment;
import com.zalrevo.userend.AppTest;
import com.zalrevo.userend.R;
import com.zalrevo.userend.Screens;
import com.zalrevo.userend.app.BaseFragment;
import com.zalrevo.userend.app.cache.ChatUserCache;
import com.zalrevo.userend.app.cache.UserCache;
import com.zalrevo.userend.app.event.StartFragmentEvent;
import com.zalrevo.userend.main.chat.ChatHomeFragment;
import com.zalrevo.userend.main.chat.ChatSearchActivity;
import com.zalrevo.userend.main.chat.ChatStoreActivity;
import com.zalrevo.userend.main.chat.MyChatActivity;
import com.zalrevo.userend.main.chat.MyChatStart;
import com.zalrevo.userend.main.chat.NoticeActivity;
import com.zalrevo.userend.main.chat.consult.ConsultFragment;
import com.zalrevo.userend.main.chat.link.LinkListFragment;
import com.zalrevo.userend.main.main.MainActivity;
import com.zalrevo.userend.main.main.MainFragment;
import com.zalrevo.userend.main.mall.store.MallCompanyInfoActivity;
import com.zalrevo.userend.main.manager.business.HomeMangerListFragment;
import com.zalrevo.userend.push.HuaWeiPushReceiver;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import q.rorbin.badgeview.Badge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs 32-37: the chat tab, the chat screen, notices, consults and clients, letters to a store, push tokens. */
public class ChatTest extends AppTest {

    /**
     * Every activity built by start(); each is torn down after the test.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    /** As log-out does: no chat user cached from another user's session. */
    @Before
    public void forgetChatUsers() {
        // The chat-user cache is a singleton and outlives a test, so a user cached by an earlier
        // test would otherwise show up here.
        ChatUserCache.getInstance().clearCache();
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> c : started) {
            // Pause, stop and destroy in that order, so a test's screens and their listeners do
            // not carry over into the next test.
            c.pause().stop().destroy();
        }
        // Both push tests set these as JVM-wide properties; clearing them keeps later log-ins from
        // picking up a push id.
        System.clearProperty("push.xiaomi.regid");
        System.clearProperty("push.meizu.pushid");
    }

    /**
     * Builds, sets up and records the activity, so closeScreens can destroy it.
     */
    private <T extends android.app.Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        started.add(c);
        return c.get();
    }

    /**
     * Depth first through child fragment managers; the first match wins, and null means none is
     * attached anywhere.
     */
    private static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
            T inner = find(f.getChildFragmentManager(), type);
            if (inner != null) return inner;
        }
        return null;
    }

    /** Logs the user in and starts the main screen, which logs in to the IM with the user's chat account. */
    private MainActivity main(String phone) throws Exception {
        // The IM identifier is the user id as a string, e.g. 1001 becomes "1001".
        String id = String.valueOf(login(phone).getUserId());
        MainActivity main = start(MainActivity.class, null);
        // The IM log-in finishes after the main screen starts, so tests wait until the IM reports
        // this user.
        waitFor(() -> id.equals(TIMManager.getInstance().getLoginUser()));
        return main;
    }

    /** The main screen with the chat tab open. */
    private MainActivity chatTab(String phone) throws Exception {
        MainActivity main = main(phone);
        main.findViewById(R.id.tab_chat).performClick();
        // The tab's pages are built after the click, so this waits until the conversation list is
        // there.
        waitFor(() -> find(main.getSupportFragmentManager(), C2CConversationFragment.class) != null);
        return main;
    }

    /** A page pushed full screen the way BaseFragment.startFragment does it. */
    private static <T extends BaseFragment> T push(MainActivity main, T page) throws Exception {
        EventBus.getDefault().post(new StartFragmentEvent(page, 0));
        // Both are needed: a resumed page may still lack its view, and the test reads views next.
        waitFor(() -> page.isResumed() && page.getView() != null);
        return page;
    }

    /** The Activity that `from` starts once its network answer arrives. */
    private static <T extends android.app.Activity> T nextAfter(android.app.Activity from, Class<T> type) throws Exception {
        // Nothing is started until the answer comes, so this waits for a started activity before
        // taking it.
        waitFor(() -> org.robolectric.Shadows.shadowOf(from).peekNextStartedActivity() != null);
        return next(from, type);
    }

    private static RecyclerView.ViewHolder row(RecyclerView list, int position) throws Exception {
        // The adapter can hold the data before the row is laid out, so this waits for both.
        waitFor(() -> data(list) > position && list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position);
    }

    /** Rows of data (a BaseQuickAdapter's empty view and load-more footer are not rows). */
    private static int data(RecyclerView list) {
        RecyclerView.Adapter<?> a = list.getAdapter();
        // getItemCount of a BaseQuickAdapter also counts its header, footer and empty views.
        return a instanceof BaseQuickAdapter ? ((BaseQuickAdapter<?, ?>) a).getData().size() : a.getItemCount();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String title(android.app.Activity activity) {
        return text(activity.getWindow().getDecorView(), R.id.title);
    }

    private static int noticeBadge(ChatHomeFragment home) throws Exception {
        // Reads the private field "badge" by name; renaming that field breaks this helper.
        Field f = ChatHomeFragment.class.getDeclaredField("badge");
        f.setAccessible(true);
        Badge badge = (Badge) f.get(home);
        // -1 when no badge exists yet, which tells "not created" apart from a count of 0.
        return badge == null ? -1 : badge.getBadgeNumber();
    }

    private static long count(String table, java.util.function.Predicate<JSONObject> p) {
        return server.table(table).stream().filter(o -> p.test((JSONObject) o)).count();
    }

    private static void confirmDialog() throws Exception {
        // The cast assumes the latest dialog is a support AlertDialog; any other dialog type
        // throws here.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Job 32: a message from another user shows as a conversation with their name and an unread badge; the notices
     *  entry shows the unread notices; the site-management entry opens the site list. */
    @Test
    public void chatHomeListsConversationsAndNotices() throws Exception {
        MainActivity main = chatTab("13800000001");
        ChatHomeFragment home = find(main.getSupportFragmentManager(), ChatHomeFragment.class);
        RecyclerView list = main.findViewById(R.id.conversation_list);
        // Two messages from the same sender make one conversation row, with the later one as its
        // last message.
        TIMManager.getInstance().receive("1002", "你好，方案改好了");
        TIMManager.getInstance().receive("1002", "有空看一下");
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        View item = row(list, 0).itemView;
        waitFor(() -> "李设计".equals(text(item, R.id.name)));
        assertEquals("有空看一下", text(item, R.id.last_message));
        // 2 unread, one for each message received above.
        waitFor(() -> ((ConversationViewHolder) row(list, 0)).getBadge().getBadgeNumber() == 2);
        // The count comes from the server's unread notices for this user.
        waitFor(() -> noticeBadge(home) == 2);
        Screens.save(main, "chat_home");

        // The site-management entry.
        main.findViewById(R.id.execute).performClick();
        waitFor(() -> find(main.getSupportFragmentManager(), HomeMangerListFragment.class) != null);
    }

    /** Job 32, the search entry: find a user by name and open the chat with their chat account. */
    @Test
    public void chatSearchOpensChat() throws Exception {
        MainActivity main = chatTab("13800000001");
        main.findViewById(R.id.tv_search).performClick();
        ChatSearchActivity search = next(main, ChatSearchActivity.class);
        EditText input = search.findViewById(R.id.et_search);
        input.setText("张工");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView list = search.findViewById(R.id.ry_list);
        assertEquals("张工长", text(row(list, 0).itemView, R.id.tv_user_name));
        Screens.save(search, "chat_search");
        row(list, 0).itemView.performClick();
        assertEquals("1004", next(search, MyChatActivity.class).getIntent().getStringExtra("identify"));
    }

    /** Job 33: open the conversation, see the other user's name and message, send a reply, get their answer; the first
     *  sent message builds the client relationship on the server. */
    @Test
    public void chatScreenSendsAndReceives() throws Exception {
        MainActivity main = chatTab("13800000001");
        RecyclerView list = main.findViewById(R.id.conversation_list);
        TIMManager.getInstance().receive("1004", "王先生，明天开工");
        MainFragment tabs = find(main.getSupportFragmentManager(), MainFragment.class);
        // Tab 2 is the chat tab; one unread message gives it a badge of 1.
        waitFor(() -> badge(tabs, 2) == 1);
        row(list, 0).itemView.performClick();
        MyChatActivity chat = next(main, MyChatActivity.class);
        waitFor(() -> "张工长".equals(title(chat)));
        waitFor(() -> badge(tabs, 2) == 0);                             // read: the chat tab's badge drops
        RecyclerView messages = chat.findViewById(R.id.chat_list);
        // Only the received message so far.
        waitFor(() -> messages.getAdapter().getItemCount() == 1);

        ((EditText) chat.findViewById(R.id.chat_input)).setText("好的，几点？");
        chat.findViewById(R.id.chat_send).performClick();
        TIMManager.getInstance().receive("1004", "早上八点");
        // 3 rows: the received message, the reply, and the answer.
        waitFor(() -> messages.getAdapter().getItemCount() == 3);
        assertEquals("好的，几点？", Screens.texts(row(messages, 1).itemView).trim());
        assertEquals("早上八点", Screens.texts(row(messages, 2).itemView).trim());
        // Exactly one relationship between user 1001 and merchant user 1004 after the first sent
        // message.
        waitFor(() -> count("relationships", r -> r.getIntValue("userId") == 1001 && r.getIntValue("merchantUserId") == 1004) == 1);
        Screens.save(chat, "chat_screen");
    }

    /** Job 33, the other user's info: a followed user's name in the title is tapped to give them a remark name. */
    @Test
    public void chatTitleRenamesFollowedUser() throws Exception {
        MainActivity main = chatTab("13800000001");
        TIMManager.getInstance().receive("1002", "在吗");
        row(main.findViewById(R.id.conversation_list), 0).itemView.performClick();
        MyChatActivity chat = next(main, MyChatActivity.class);
        waitFor(() -> "李设计".equals(title(chat)));
        assertEquals("取消关注", text(chat.getWindow().getDecorView(), R.id.title_right_btn));

        chat.findViewById(R.id.title).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = findEdit(dialog.getWindow().getDecorView());
        name.setText("李老师");
        confirmDialog();
        waitFor(() -> "李老师".equals(title(chat)));
        assertEquals(1, count("remarks", r -> r.getIntValue("userId") == 1001 && r.getIntValue("targetUserId") == 1002
                && "李老师".equals(r.getString("remarkName"))));
    }

    /** Job 33, a message sent before the other user's info has arrived: the screen stays, and the client relationship
     *  is built once the info arrives. */
    @Test
    public void messageSentBeforeTheChatUserArrives() throws Exception {
        main("13800000001");
        MyChatActivity chat;
        synchronized (server) {                                         // the server answers nothing meanwhile
            chat = start(MyChatActivity.class, ImInit.getChatIntent(RuntimeEnvironment.getApplication(), "1004", TIMConversationType.C2C));
            ((EditText) chat.findViewById(R.id.chat_input)).setText("您好");
            chat.findViewById(R.id.chat_send).performClick();
            // The sent message shows in the list even though the other user's info has not
            // arrived.
            waitFor(() -> data(chat.findViewById(R.id.chat_list)) == 1);
        }
        // Once the server answers again, the info arrives and the title fills in.
        waitFor(() -> "张工长".equals(title(chat)));
        waitFor(() -> count("relationships", r -> r.getIntValue("userId") == 1001 && r.getIntValue("merchantUserId") == 1004) == 1);
    }

    /** A batched request for a user's profile or a group's info that fails (the IM not logged in yet) is made again for
     *  the next view that asks for the same id. */
    @Test
    public void failedProfileRequestsAreMadeAgain() throws Exception {
        UserProfileInfo.INSTANCE.addNotifyListener("2001", (info, sign) -> { });
        GroupDetailProfileInfo.INSTANCE.addNotifyListener("3001", info -> { });
        // Gives the two batched requests time to go out and fail while the IM has no user.
        long failed = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > failed);
        TIMManager.getInstance().login("1001", "sig", null);
        TIMUserProfile[] user = new TIMUserProfile[1];
        TIMGroupDetailInfo[] group = new TIMGroupDetailInfo[1];
        // The same ids asked for again; these listeners are called only if a new request is made
        // after the failed one.
        UserProfileInfo.INSTANCE.addNotifyListener("2001", (info, sign) -> user[0] = info);
        GroupDetailProfileInfo.INSTANCE.addNotifyListener("3001", info -> group[0] = info);
        waitFor(() -> user[0] != null && group[0] != null);
        assertEquals("2001", user[0].getIdentifier());
        assertEquals("3001", group[0].getGroupId());
    }

    /**
     * Depth first; returns the first EditText found, or null if the tree has none.
     */
    private static EditText findEdit(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                EditText e = findEdit(g.getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    /** Job 34: the notices entry lists the user's notices (newest first) and marks them read; confirming a site
     *  invitation stores its answer. */
    @Test
    public void noticesListAndConfirm() throws Exception {
        MainActivity main = chatTab("13800000001");
        main.findViewById(R.id.tv_notice).performClick();
        NoticeActivity notices = next(main, NoticeActivity.class);
        RecyclerView list = notices.findViewById(R.id.recycler);
        // The user has two notices, the invitation listed first as the newer.
        waitFor(() -> data(list) == 2);
        assertEquals("工地邀请", text(row(list, 0).itemView, R.id.notice_type));
        assertEquals("欢迎使用", text(row(list, 1).itemView, R.id.notice_type));
        // Opening the list marks every notice of user 1001 read on the server.
        waitFor(() -> count("notices", n -> n.getIntValue("userId") == 1001 && !n.getBooleanValue("read")) == 0);
        Screens.save(notices, "chat_notices");

        row(list, 0).itemView.performClick();
        confirmDialog();
        // The confirmed invitation is notice 2; its notifyStatus becomes 1.
        waitFor(() -> count("notices", n -> n.getIntValue("nmId") == 2 && n.getIntValue("notifyStatus") == 1) == 1);
    }

    /** Job 34, the company invitation: accepting it reloads the user's company and approval into the app. */
    @Test
    public void companyInviteNoticeUpdatesUser() throws Exception {
        MainActivity main = chatTab("13800000005");
        main.findViewById(R.id.tv_notice).performClick();
        NoticeActivity notices = next(main, NoticeActivity.class);
        RecyclerView list = notices.findViewById(R.id.recycler);
        row(list, 0).itemView.performClick();
        confirmDialog();
        // The user is reloaded after the answer, so this waits for the company to show up in the
        // cache.
        waitFor(() -> UserCache.getInstance().getEntry().getBelongToInfo() != null);
        assertEquals("海派家装设计有限公司", UserCache.getInstance().getEntry().getBelongToInfo().getCompanyName());
        assertEquals(Integer.valueOf(1), UserCache.getInstance().getEntry().getApproveIs());
    }

    /** Job 35: a shopping guide's consults list shows the client's latest letter; taking it opens the chat with the
     *  client; the clients list is sorted by name with one index letter per section. */
    @Test
    public void consultsAndClientList() throws Exception {
        MainActivity main = main("13800000003");
        ConsultFragment consults = push(main, new ConsultFragment());
        RecyclerView letters = consults.getView().findViewById(R.id.rv_order);
        View first = row(letters, 0).itemView;
        assertEquals("王业主", text(first, R.id.tv_nickname));
        assertEquals("大概需要60片。", text(first, R.id.tv_chat));
        Screens.save(main, "chat_consults");
        first.performClick();
        // The chat opens only after the server answers the take, so nextAfter is used here.
        MyChatActivity chat = nextAfter(main, MyChatActivity.class);
        assertEquals("1001", chat.getIntent().getStringExtra("identify"));

        // Adds clients 1005, 1004 and 1002 for merchant 1003, with rid 10 + uid (e.g. 1015); with
        // the existing client 1001 that makes 4 rows.
        for (int uid : new int[]{1005, 1004, 1002}) {
            JSONObject r = new JSONObject();
            r.put("rid", 10 + uid);
            r.put("userId", uid);
            r.put("merchantUserId", 1003);
            r.put("status", 1);
            server.table("relationships").add(r);
        }
        LinkListFragment clients = push(main, new LinkListFragment());
        RecyclerView links = clients.getView().findViewById(R.id.rv_link);
        waitFor(() -> data(links) == 4);
        String[] names = {"李设计", "王业主", "张工长", "赵设计"};
        // Sorted by name: 李 L, 王 W, 张 Z, 赵 Z. 赵 shares Z with 张 in the same section, so its index
        // letter is hidden, shown here as null.
        String[] letters2 = {"L", "W", "Z", null};
        for (int i = 0; i < names.length; i++) {
            View item = row(links, i).itemView;
            assertEquals(names[i], text(item, R.id.tv_user_name));
            View pinyin = item.findViewById(R.id.tv_user_pinyin);
            assertEquals(letters2[i], pinyin.getVisibility() == View.VISIBLE ? text(item, R.id.tv_user_pinyin) : null);
        }
        Screens.save(main, "chat_clients");
        // Row 3 is 赵设计, whose chat account is 1005.
        row(links, 3).itemView.performClick();
        assertEquals("1005", next(main, MyChatActivity.class).getIntent().getStringExtra("identify"));
    }

    /** Job 36: writing to a store whose service account is not bound yet goes as a letter; once the store's guide
     *  answers in the IM, the screen switches to the chat with the guide. */
    @Test
    public void letterToStoreThenChat() throws Exception {
        main("13800000002");
        // Store 1, opened by its dmsiId extra.
        MallCompanyInfoActivity store = start(MallCompanyInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MallCompanyInfoActivity.class).putExtra("dmsiId", 1));
        // The chat button is clicked only after the store info has loaded, since what it opens
        // depends on that info.
        waitFor(() -> text(store.getWindow().getDecorView(), R.id.company_name).length() > 0);
        store.findViewById(R.id.bt_chat_company).performClick();
        ChatStoreActivity letters = nextAfter(store, ChatStoreActivity.class);
        assertEquals("东鹏瓷砖（朝阳店）", title(letters));

        ((EditText) letters.findViewById(R.id.input)).setText("请问有现货吗");
        letters.findViewById(R.id.btn_send).performClick();
        // A letter is stored with type 2 and companyId 1, the store opened above.
        waitFor(() -> count("letters", l -> l.getIntValue("userId") == 1002 && "请问有现货吗".equals(l.getString("content"))
                && l.getIntValue("companyId") == 1 && l.getIntValue("type") == 2) == 1);
        RecyclerView messages = letters.findViewById(R.id.rv_chat);
        assertEquals("请问有现货吗", Screens.texts(row(messages, 0).itemView).trim());
        Screens.save(letters, "chat_store_letter");

        // The IM message from the guide's account, 1003, is what makes the letter screen close and
        // open the chat.
        TIMManager.getInstance().receive("1003", "有的，您好");
        waitFor(letters::isFinishing);
        assertEquals("1003", next(letters, MyChatActivity.class).getIntent().getStringExtra("identify"));
    }

    /** Job 36, a store with a bound service account: its chat button opens the IM chat with that account. */
    @Test
    public void storeWithBoundServiceOpensChat() throws Exception {
        // Logged in but the main screen is not started, so this store's chat is opened without the
        // main screen having logged in to the IM.
        login("13800000001");
        MallCompanyInfoActivity store = start(MallCompanyInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MallCompanyInfoActivity.class).putExtra("dmsiId", 1));
        waitFor(() -> text(store.getWindow().getDecorView(), R.id.company_name).length() > 0);
        store.findViewById(R.id.bt_chat_company).performClick();
        MyChatActivity chat = nextAfter(store, MyChatActivity.class);
        assertEquals("1003", chat.getIntent().getStringExtra("identify"));
        waitFor(() -> "陈导购".equals(title(chat)));
    }

    /** Empty input: the chat screen and the letter screen send nothing. */
    @Test
    public void emptyMessagesAreNotSent() throws Exception {
        MainActivity main = chatTab("13800000001");
        TIMManager.getInstance().receive("1002", "在吗");
        row(main.findViewById(R.id.conversation_list), 0).itemView.performClick();
        MyChatActivity chat = next(main, MyChatActivity.class);
        RecyclerView messages = chat.findViewById(R.id.chat_list);
        waitFor(() -> messages.getAdapter().getItemCount() == 1);
        ((EditText) chat.findViewById(R.id.chat_input)).setText("   ");
        chat.findViewById(R.id.chat_send).performClick();
        waitFor(() -> true);
        assertEquals(1, messages.getAdapter().getItemCount());
        // The IM conversation still holds only the received message, so nothing was sent there
        // either.
        assertEquals(1, new TIMConversationExt(TIMManager.getInstance().getConversation(TIMConversationType.C2C, "1002")).getLastMsgs(10).size());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatStoreActivity.class)
                .putExtra("company", new com.zalrevo.userend.main.chat.ChatCompany(2, 2, "圣象地板（浦东店）"));
        ChatStoreActivity letters = start(ChatStoreActivity.class, intent);
        letters.findViewById(R.id.btn_send).performClick();
        Thread.sleep(300);
        waitFor(() -> true);
        // Nothing appears in the letter list, and the letters table keeps its size of 3.
        assertEquals(0, data(letters.findViewById(R.id.rv_chat)));
        assertEquals(3, server.table("letters").size());
    }

    /** Job 37: on a Xiaomi phone with a MiPush registration id, the IM log-in registers it as the offline-push token. */
    @Test
    public void offlinePushTokenFromXiaomi() throws Exception {
        // Both the manufacturer and the registration id are set before the log-in that reads them.
        ShadowBuild.setManufacturer("Xiaomi");
        System.setProperty("push.xiaomi.regid", "mi-reg-1001");
        main("13800000001");
        waitFor(() -> TIMManager.getInstance().getOfflinePushToken() != null);
        TIMOfflinePushToken token = TIMManager.getInstance().getOfflinePushToken();
        // The business id expected for the Xiaomi channel.
        assertEquals(4525L, token.getBussid());
        assertEquals("mi-reg-1001", token.getToken());
        assertTrue(TIMManager.getInstance().getOfflinePushSettings().isEnabled());
    }

    /** Job 37, the other channels: a Huawei token from the push receiver is used at IM log-in (and set at once when
     *  logged in); a Meizu phone registers its push id; other phones register none. */
    @Test
    public void offlinePushTokenFromHuaweiAndMeizu() throws Exception {
        ShadowBuild.setBrand("HUAWEI");
        HuaWeiPushReceiver receiver = new HuaWeiPushReceiver();
        receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent("com.huawei.android.push.intent.REGISTRATION")
                .putExtra("device_token", "hw-token-1"));
        // The Huawei token received before any IM log-in is not set yet; it is used at log-in.
        assertNull(TIMManager.getInstance().getOfflinePushToken());
        main("13800000001");
        waitFor(() -> TIMManager.getInstance().getOfflinePushToken() != null);
        assertEquals(4527L, TIMManager.getInstance().getOfflinePushToken().getBussid());
        assertEquals("hw-token-1", TIMManager.getInstance().getOfflinePushToken().getToken());
        // A new token while logged in replaces the registered one at once.
        receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent("com.huawei.android.push.intent.REGISTRATION")
                .putExtra("device_token", "hw-token-2"));
        assertEquals("hw-token-2", TIMManager.getInstance().getOfflinePushToken().getToken());

        ShadowBuild.setBrand("Meizu");
        ShadowBuild.setManufacturer("Meizu");
        System.setProperty("push.meizu.pushid", "mz-push-1");
        // Brand and manufacturer are now Meizu, so the token checked after this is the Meizu push
        // id.
        new MyChatStart().navToHome();
        waitFor(() -> "mz-push-1".equals(TIMManager.getInstance().getOfflinePushToken().getToken()));
        assertEquals(4529L, TIMManager.getInstance().getOfflinePushToken().getBussid());

        ShadowBuild.setBrand("google");
        ShadowBuild.setManufacturer("Google");
        // Clears the IM state, so the null token below comes from the new log-in and not from the
        // Meizu token left above.
        TIMManager.getInstance().reset();
        login("13800000002");
        new MyChatStart().navToHome();
        waitFor(() -> "1002".equals(TIMManager.getInstance().getLoginUser()) && TIMManager.getInstance().getOfflinePushSettings() != null);
        assertNull(TIMManager.getInstance().getOfflinePushToken());
    }

    /** A user without a chat account gets one from the server (resetChatInfo) and is then logged in to the IM. */
    @Test
    public void missingChatAccountIsReset() throws Exception {
        for (Object o : server.table("users")) {
            JSONObject u = (JSONObject) o;
            // User 1005 loses its chat account data, so log-in has to get a new one from the
            // server.
            if (u.getIntValue("userId") == 1005) u.remove("userInfoCommon");
        }
        main("13800000005");
        assertEquals("1005", TIMManager.getInstance().getLoginUser());
    }
}
