/*
 * Robolectric tests that drive the real screens after a sign-in: the main screen's chat tab, the
 * chat screen and their popups. They check what those screens show against data served by
 * TestServer, which the tests also seed and prompt through its test and visitor endpoints. Helpers
 * reach views through the fragment tree and reflection, call the server directly with a signed-in
 * user's token, and open socket.io clients that record pushes. Push and upload services are built
 * by hand and kept in services, and listener sockets are kept in sockets, so that stopPush can
 * tear both down after each test. Screens update asynchronously, so checks poll through
 * TestUtil.waitFor with a timeout.
 */
package com.zenlanor.zhiyoucloudservice.chat;

import static com.zenlanor.zhiyoucloudservice.TestUtil.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.zenlanor.zhiyoucloudservice.R;
import com.zenlanor.zhiyoucloudservice.TestServer;
import com.zenlanor.zhiyoucloudservice.TestUtil;
import com.zenlanor.zhiyoucloudservice.activity.ChatActivity;
import com.zenlanor.zhiyoucloudservice.activity.MainActivity;
import com.zenlanor.zhiyoucloudservice.activity.SearchCustomerServiceActivity;
import com.zenlanor.zhiyoucloudservice.adapter.ChatMessageAdapter;
import com.zenlanor.zhiyoucloudservice.adapter.TabPagerAdapter;
import com.zenlanor.zhiyoucloudservice.bean.MessageInfo;
import com.zenlanor.zhiyoucloudservice.service.MessagePushService;
import com.zenlanor.zhiyoucloudservice.service.UploadImgService;
import com.zenlanor.zhiyoucloudservice.util.AudioPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;
import q.rorbin.badgeview.Badge;

/** The chat jobs (issue 5), each from the sign-in through the chat tab, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
    /**
     * Holds every service controller a test builds, both push and upload, so that each one is
     * destroyed afterwards and no connection or upload carries over into the next test.
     */
    private final List<ServiceController<?>> services = new ArrayList<>();
    /**
     * Holds the socket.io clients opened by listen, which are closed after each test.
     */
    private final List<Socket> sockets = new ArrayList<>();

    /**
     * JUnit runs this after every test, whether the test passed or failed.
     */
    @After
    public void stopPush() {
        for (ServiceController<?> c : services) c.destroy();
        for (Socket s : sockets) s.close();
    }

    @Test
    public void statusPopupSetsAndShowsStatus() {
        MainActivity main = TestUtil.loginToMain("agent1", "agent123");
        ChatFragment chat = chatTab(main);
        ImageButton status = main.findViewById(R.id.ib_change_status);
        // The status button starts out with the online icon for the seeded agent.
        assertEquals(R.drawable.ic_online, iconOf(status));
        status.performClick();
        // statusPopup is a private field of the fragment, so the test reads it by reflection
        // instead of searching the window.
        PopupWindow popup = ReflectionHelpers.getField(chat, "statusPopup");
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.tv_rest).performClick();
        // The popup is not dismissed at once, so its closing is polled before the icon is checked.
        assertTrue(TestUtil.waitFor(() -> !popup.isShowing(), 5000));
        assertEquals(R.drawable.ic_rest, iconOf(status));
        // the icon follows what user/info reports
        status.setImageResource(R.drawable.ic_online);
        // Calling onResume directly re-runs the status refresh without a lifecycle change. The
        // icon that was reset locally to online must then be overwritten by the rest status the
        // server kept.
        chat.onResume();
        assertTrue(TestUtil.waitFor(() -> iconOf(status) == R.drawable.ic_rest, 5000));
    }

    @Test
    public void queueBadgeFollowsTheQueueAndCallTakesTheOldest() {
        MainActivity main = TestUtil.loginToMain("agent1", "agent123");
        ChatFragment chat = chatTab(main);
        Badge badge = ReflectionHelpers.getField(chat, "badgeView");
        // The seed leaves one visitor queuing, so after the first count the badge should show 1.
        assertTrue(TestUtil.waitFor(() -> badge.getBadgeNumber() == 1, 5000));
        // another agent takes the waiting visitor: the next count (after a pull) clears the badge
        JsonObject agent2 = login("agent2", "agent223");
        // agent2 takes the queued visitor on the server side, so agent1's screen learns of it only
        // on its next pull.
        http("im/session/call", agent2);
        ownList(main).autoRefresh();
        assertTrue(TestUtil.waitFor(() -> badge.getBadgeNumber() == 0, 5000));

        // With the push service running, new visitor sessions update the badge without a pull.
        startPush();
        visitorSession("first");
        assertTrue(TestUtil.waitFor(() -> badge.getBadgeNumber() == 1, 5000));
        visitorSession("second");
        assertTrue(TestUtil.waitFor(() -> badge.getBadgeNumber() == 2, 5000));
        // Taking a call must pick the oldest queued visitor: "first" moves into the agent's own
        // list, "second" stays queued, and the badge drops from 2 to 1.
        main.findViewById(R.id.ib_inline).performClick();
        assertTrue(TestUtil.waitFor(() -> badge.getBadgeNumber() == 1, 5000));
        RecyclerView list = ownRows(main);
        assertTrue(TestUtil.waitFor(() -> rowNames(list).contains("first"), 5000));
        assertFalse(rowNames(list).contains("second"));
    }

    @Test
    public void conversationListsPageMarkUnreadAndOpen() {
        // Builds 21 chatting sessions for agent1 with updatedTime 1001 to 1021, so that when the
        // list is sorted newest first, v21 lands in row 0.
        StringBuilder sessions = new StringBuilder("{\"sessions\":[");
        for (int i = 1; i <= 21; i++) {
            sessions.append(i > 1 ? "," : "").append("{\"_id\":\"").append(i).append("\",\"sessionId\":\"S").append(i)
                    .append("\",\"visitorName\":\"v").append(i).append("\",\"visitorAccount\":\"v").append(i)
                    .append("\",\"visitorMd5\":\"md").append(i).append("\",\"status\":\"CHATTING\",\"userId\":3,\"userLoginName\":\"agent1\",")
                    .append("\"teamId\":1,\"productName\":\"手表\",\"productId\":1,\"plat\":2,\"os\":1,\"vipLevel\":0,\"userUnReadCount\":0,")
                    .append("\"createTime\":1,\"updatedTime\":").append(1000 + i).append("}");
        }
        // The sessions are posted before sign-in so that the first page load already sees them.
        TestServer.post("test/data", sessions + "]}");
        MainActivity main = TestUtil.loginToMain("agent1", "agent123");
        RecyclerView list = ownRows(main);
        // A page holds 20 rows, so the first load shows 20 of the 21 sessions.
        assertTrue(TestUtil.waitFor(() -> list.getAdapter().getItemCount() == 20, 5000));
        View first = row(list, 0);
        assertEquals("v21", text(first, R.id.tv_name));
        assertEquals("微信", text(first, R.id.tv_plateform));
        assertEquals("IOS", text(first, R.id.tv_os));
        assertEquals("手表", text(first, R.id.tv_products));
        // The first load-more adds the 21st row. The second returns nothing and must end with the
        // "all loaded" toast.
        ownList(main).autoLoadMore();
        assertTrue(TestUtil.waitFor(() -> list.getAdapter().getItemCount() == 21, 5000));
        ownList(main).autoLoadMore();
        assertTrue(TestUtil.waitFor(() -> "已加载全部".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // the agent's page only: no "all conversations" for an agent
        assertEquals(1, pager(main).getAdapter().getCount());

        startPush();
        // A pushed message on S21 must appear as the description of its row.
        visitorMessage("S21", "在吗", "TEXT");
        assertTrue(TestUtil.waitFor(() -> "在吗".equals(text(row(list, 0), R.id.tv_desc)), 5000));
        // The unread message raises the main screen's badge to 1, and opening the row clears it.
        assertEquals(1, main.getBadgeCount());
        row(list, 0).performClick();
        assertEquals(0, main.getBadgeCount());
        Intent open = started(main, ChatActivity.class);
        // The default of true makes the check fail if the extra is missing, so the agent's own row
        // must open a live chat, not a preview.
        assertFalse(open.getBooleanExtra("ISPREVIEW", true));

        // Posting an empty session list, then pulling, must swap the list for the empty view.
        TestServer.post("test/data", "{\"sessions\":[]}");
        ownList(main).autoRefresh();
        TextView empty = main.findViewById(R.id.tv_empty);
        assertTrue(TestUtil.waitFor(() -> empty.getVisibility() == View.VISIBLE, 5000));
    }

    @Test
    public void chatScreenLoadsHistoryOlderPagesAndPushedMessages() {
        // The 20 messages are posted before sign-in, so they are already in S1's history when the
        // chat opens.
        for (int i = 0; i < 20; i++) visitorMessage("S1", "m" + i, "TEXT");
        // Records agent1's pushes on a second client; the recorded text is replayed below.
        List<String> pushes = listen(3);
        MainActivity main = TestUtil.loginToMain("agent1", "agent123");
        startPush();
        // a second start (each new main screen starts the service) replaces the connection
        ServiceController<?> push = services.get(0);
        Socket first = ReflectionHelpers.getField(push.get(), "socket");
        // startCommand is called again with startId 2. The wait below needs the new socket
        // connected and the previous one disconnected.
        push.startCommand(0, 2);
        assertTrue(TestUtil.waitFor(() -> ((Socket) ReflectionHelpers.getField(push.get(), "socket")).connected() && !first.connected(), 10000));
        ChatActivity chat = openRow(main, "wang_xiaoming");
        RecyclerView messages = chat.findViewById(R.id.rv_messages);
        // The first history page holds the 20 newest messages, and m19 sits at the end, so
        // messages are ordered oldest first.
        assertTrue(TestUtil.waitFor(() -> messages.getAdapter().getItemCount() == 20, 5000));
        assertEquals("m19", content(messages, 19));
        // opened = read
        JsonObject agent1 = login("agent1", "agent123");
        // Marking as read happens on the server asynchronously, so S1's unread count is polled
        // through agent1's own session list.
        assertTrue(TestUtil.waitFor(() -> findSession(http("im/session/my?userId=3&size=20&page=1", agent1), "S1").get("userUnReadCount").getAsInt() == 0, 5000));
        ((RefreshLayout) chat.findViewById(R.id.refreshLayout)).autoRefresh();
        // Pulling loads the older page, which holds the six earlier messages, prepended. 20 + 6 =
        // 26, and position 0 becomes the oldest message.
        assertTrue(TestUtil.waitFor(() -> messages.getAdapter().getItemCount() == 26, 5000));
        assertEquals("上次的问题解决了吗", content(messages, 0));
        visitorMessage("S1", "新消息", "TEXT");
        visitorMessage("S1", "a.pdf", "FILE");
        // The two pushed messages are appended at 26 and 27, bringing the count to 28.
        assertTrue(TestUtil.waitFor(() -> messages.getAdapter().getItemCount() == 28, 5000));
        assertEquals("新消息", content(messages, 26));
        // the same message delivered again, as after a reconnect, shows once
        String again = pushes.stream().filter(m -> m.contains("新消息")).findFirst().get();
        ((Emitter.Listener) ReflectionHelpers.getField(push.get(), "messageListener")).call(again);
        // A message that must not appear cannot be polled for, so the test idles for a fixed time
        // and then checks that the count is still 28.
        TestUtil.idle(200);
        assertEquals(28, messages.getAdapter().getItemCount());
        // a FILE message shows as an event row
        View file = row(messages, 27);
        assertEquals("a.pdf", text(file, R.id.tv_message_event));
    }

    @Test
    public void sendTextWithFaces() {
        ChatActivity chat = openWangsChat();
        RecyclerView messages = chat.findViewById(R.id.rv_messages);
        EditText input = chat.findViewById(R.id.et_message_input);
        View send = chat.findViewById(R.id.btn_send);
        // The send button stays hidden while the input is empty and appears once it has text.
        assertEquals(View.GONE, send.getVisibility());
        input.setText("你好");
        // The cursor is moved to the end so that the face is inserted after "你好".
        input.setSelection(input.length());
        assertEquals(View.VISIBLE, send.getVisibility());
        chat.findViewById(R.id.ib_add_expression).performClick();
        View panel = chat.findViewById(R.id.chat_face_container);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // The face grid is taken as the first child of the panel.
        GridView faces = (GridView) ((android.view.ViewGroup) panel).getChildAt(0);
        // Clicking face 0 inserts its text token at the cursor.
        faces.performItemClick(null, 0, 0);
        assertEquals("你好[微笑]", input.getText().toString());
        // The keyboard's send action must send just like the send button.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // Six history messages plus the sent one make 7, and the input is cleared afterwards.
        assertTrue(TestUtil.waitFor(() -> messages.getAdapter().getItemCount() == 7, 5000));
        assertEquals("", input.getText().toString());
        MessageInfo sent = adapter(messages).getMessage(6);
        // The sent message gets a creation time when it is added locally.
        assertTrue(sent.getImMsgProperty().getCreatedTime() > 0);
        assertEquals("你好[微笑]", content(messages, 6));
        TextView mine = row(messages, 6).findViewById(R.id.tv_message_mine);
        // Exactly one ImageSpan means the face token is drawn as an image in the agent's own
        // bubble.
        assertEquals(1, ((Spanned) mine.getText()).getSpans(0, mine.length(), ImageSpan.class).length);
        // The server's newest history entry (DESC, limit 1) must hold the sent text.
        assertTrue(http("im/chat/history?visitorMd5Code=" + md5("wang_xiaoming") + "&limit=1&page=1&sort=DESC&sortBy=createAt",
                login("agent1", "agent123")).toString().contains("你好[微笑]"));
    }

    @Test
    public void sendImagesUploadedOrMarkedFailed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The storage permissions are granted so that the picker flow is not stopped by a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File good = new File(app.getCacheDir(), "good.png");
        try (FileOutputStream out = new FileOutputStream(good)) {
            // good.png is a small non-empty file, so its upload can succeed.
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        }
        File empty = new File(app.getCacheDir(), "empty.png");
        // empty.png has zero bytes, and its upload is expected to fail.
        new FileOutputStream(empty).close();
        ChatActivity chat = openWangsChat();
        RecyclerView messages = chat.findViewById(R.id.rv_messages);
        chat.findViewById(R.id.ib_add_media).performClick();
        chat.findViewById(R.id.ib_choose_pic).performClick();
        // Robolectric only records the picker intent, so the test answers it itself with
        // receiveResult.
        Intent pick = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Intent picked = new Intent().setData(Uri.fromFile(good));
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, picked);
        // The image message shows at once at position 6, with uploading 1, before any upload has
        // run.
        assertEquals(7, messages.getAdapter().getItemCount());
        assertEquals(1, adapter(messages).getMessage(6).getImMsgHeader().getUploading());
        chat.findViewById(R.id.ib_choose_pic).performClick();
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(empty)));
        // a file gone before its upload runs: the request itself fails
        chat.findViewById(R.id.ib_choose_pic).performClick();
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(app.getCacheDir(), "gone.png"))));
        // meanwhile another chat queues an image for its own session
        UploadImgService.enqueueImages(app, new ArrayList<>(java.util.Arrays.asList(good.getPath())), "S2");
        // Robolectric only records started services, so the test drains the recorded intents and
        // runs each UploadImgService one itself.
        for (Intent upload = shadowOf(chat).getNextStartedService(); upload != null; upload = shadowOf(chat).getNextStartedService()) {
            if (UploadImgService.class.getName().equals(upload.getComponent().getClassName())) {
                services.add(Robolectric.buildService(UploadImgService.class, upload).create().startCommand(0, 1));
            }
        }
        // Of this chat's three images, the good one ends at uploading 0 and the empty and missing
        // ones at 2. The S2 image does not add a row here.
        assertTrue(TestUtil.waitFor(() -> adapter(messages).getMessage(6).getImMsgHeader().getUploading() == 0
                && adapter(messages).getMessage(7).getImMsgHeader().getUploading() == 2
                && adapter(messages).getMessage(8).getImMsgHeader().getUploading() == 2, 10000));
        String url = adapter(messages).getMessage(6).getImMsgBody().getContent().get(0).getMsgContent().getUrl();
        // A successful upload replaces the content with an image URL under the zycs.host
        // property's API path.
        assertTrue(url, url.startsWith(System.getProperty("zycs.host") + "/api/v1/im/chat/image/"));
        // The failed uploads show the error icon on their rows.
        assertEquals(View.VISIBLE, row(messages, 7).findViewById(R.id.iv_upload_error).getVisibility());
        assertEquals(View.VISIBLE, row(messages, 8).findViewById(R.id.iv_upload_error).getVisibility());
    }

    @Test
    public void evaluationInviteAndWorkOrderPushLeaveEventRows() {
        ChatActivity chat = openWangsChat();
        RecyclerView messages = chat.findViewById(R.id.rv_messages);
        chat.findViewById(R.id.ib_add_media).performClick();
        chat.findViewById(R.id.ib_evaluation).performClick();
        // Sending the evaluation invite adds an event row after the six history messages.
        assertTrue(TestUtil.waitFor(() -> messages.getAdapter().getItemCount() == 7, 5000));
        assertEquals("agent1发送了评价邀请", content(messages, 6));
        chat.findViewById(R.id.ib_worklist).performClick();
        // orderPopup is read by reflection because it is a private field of the chat screen.
        PopupWindow popup = ReflectionHelpers.getField(chat, "orderPopup");
        assertTrue(popup.isShowing());
        RecyclerView orders = popup.getContentView().findViewById(R.id.rv_orders);
        // The popup loads the two work orders for this visitor.
        assertTrue(TestUtil.waitFor(() -> orders.getAdapter().getItemCount() == 2, 5000));
        row(orders, 0).performClick();
        // Choosing an order closes the popup and adds the push event row at 7.
        assertTrue(TestUtil.waitFor(() -> messages.getAdapter().getItemCount() == 8, 5000));
        assertFalse(popup.isShowing());
        assertEquals("agent1向访客推送了工单：退换货申请", content(messages, 7));
        // The two newest server history entries must be both events.
        String history = http("im/chat/history?visitorMd5Code=" + md5("wang_xiaoming") + "&limit=2&page=1&sort=DESC&sortBy=createAt",
                login("agent1", "agent123")).toString();
        assertTrue(history.contains("发送了评价邀请") && history.contains("推送了工单"));
    }

    @Test
    public void voiceMessagePlaysAndStops() {
        // Registers the voice URL with ShadowMediaPlayer as a 3000 ms clip with no preparation
        // delay, so the row shows 3" and playback can start.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(System.getProperty("zycs.host") + "/api/v1/im/chat/voice/m5.wav"),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        ChatActivity chat = openWangsChat();
        RecyclerView messages = chat.findViewById(R.id.rv_messages);
        // Row 4 of wang_xiaoming's history is the voice message.
        View voice = row(messages, 4);
        assertEquals("3\"", text(voice, R.id.tv_voice_duration));
        // The first tap starts playback and the animated background, and a second tap on the same
        // row stops both.
        voice.findViewById(R.id.ll_voice_left).performClick();
        assertTrue(AudioPlayer.isPlaying());
        assertTrue(voice.findViewById(R.id.v_voice_anim).getBackground() instanceof AnimationDrawable);
        voice.findViewById(R.id.ll_voice_left).performClick();
        assertFalse(AudioPlayer.isPlaying());
        assertFalse(voice.findViewById(R.id.v_voice_anim).getBackground() instanceof AnimationDrawable);
    }

    @Test
    public void endSessionAndSessionEndedByTheVisitor() {
        MainActivity main = TestUtil.loginToMain("agent1", "agent123");
        startPush();
        ChatActivity chat = openRow(main, "wang_xiaoming");
        // Ending the session must close the chat screen and drop the visitor from the own list.
        shadowOf(chat).clickMenuItem(R.id.action_leave);
        assertTrue(TestUtil.waitFor(chat::isFinishing, 5000));
        RecyclerView list = ownRows(main);
        assertTrue(TestUtil.waitFor(() -> !rowNames(list).contains("wang_xiaoming"), 5000));

        // the visitor leaves while the agent's chat is open
        JsonObject agent1 = login("agent1", "agent123");
        // Calling assigns agent1 the next queued visitor, zhao_lei, whose session is S4.
        http("im/session/call", agent1);
        ownList(main).autoRefresh();
        assertTrue(TestUtil.waitFor(() -> rowNames(list).contains("zhao_lei"), 5000));
        ChatActivity other = openRow(main, "zhao_lei");
        // The visitor leaving S4 while its chat is open must raise the closing dialog.
        TestServer.post("visitor/leave", "{\"sessionId\":\"S4\"}");
        assertTrue(TestUtil.waitFor(() -> closingDialog() != null, 5000));
        android.app.AlertDialog dialog = closingDialog();
        assertEquals("访客已离开，会话已结束", shadowOf(dialog).getMessage().toString());
        // Confirming the dialog closes the chat screen.
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(TestUtil.waitFor(other::isFinishing, 2000));

        // a closed session opened from a stale row: the closed-session dialog
        Intent stale = new Intent(main, ChatActivity.class)
                .putExtra("CONVERSATION_INFO", new com.google.gson.Gson().fromJson(
                        "{\"sessionId\":\"S4\",\"visitorMd5\":\"x\",\"productId\":1}", com.zenlanor.zhiyoucloudservice.bean.ConversationInfo.class));
        // This screen is built directly with an intent for the now closed S4, as if opened from a
        // stale row.
        Robolectric.buildActivity(ChatActivity.class, stale).setup();
        // The new dialog must differ from the one already answered, or the old one would satisfy
        // the check.
        assertTrue(TestUtil.waitFor(() -> closingDialog() != null && closingDialog() != dialog, 5000));
        assertEquals("会话已经关闭", shadowOf(closingDialog()).getMessage().toString());
    }

    @Test
    public void adminPreviewsAnotherAgentsSessionAndIntervenes() {
        // Records agent1's pushes, so the notice of the admin's intervention can be seen.
        List<String> agentPushes = listen(3);
        MainActivity main = TestUtil.loginToMain("admin", "admin123");
        ViewPager pager = pager(main);
        // An admin gets two pages, the own list plus all conversations, and the second page has no
        // title.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(null, pager.getAdapter().getPageTitle(1));
        main.findViewById(R.id.rb_total_chat).performClick();
        RecyclerView all = ((TabPagerAdapter) pager.getAdapter()).getItem(1).getView().findViewById(R.id.rv_chat);
        assertTrue(TestUtil.waitFor(() -> rowNames(all).contains("wang_xiaoming") && rowNames(all).contains("li_hua"), 5000));
        row(all, rowNames(all).indexOf("wang_xiaoming")).performClick();
        Intent open = started(main, ChatActivity.class);
        // The default of false makes the check fail if the extra is missing, so a row on the
        // all-conversations page must open as a preview.
        assertTrue(open.getBooleanExtra("ISPREVIEW", false));
        // The screen is built from the recorded intent, and its controller is kept so that it can
        // be recreated below.
        org.robolectric.android.controller.ActivityController<ChatActivity> screen = Robolectric.buildActivity(ChatActivity.class, open).setup();
        ChatActivity chat = screen.get();
        // A preview hides the input bar until the admin intervenes.
        assertEquals(View.GONE, chat.findViewById(R.id.ll_chat).getVisibility());
        shadowOf(chat).clickMenuItem(R.id.action_intervention);
        assertTrue(TestUtil.waitFor(() -> "介入成功了，现在您可以聊天了".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(View.VISIBLE, chat.findViewById(R.id.ll_chat).getVisibility());
        // still live after a restart (rotation)
        chat = screen.recreate().get();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.ll_chat).getVisibility());
        assertTrue(TestUtil.waitFor(() -> agentPushes.toString().contains("INVOLVE_NOTIFY"), 5000));
        // A second intervention on the same session is refused with its own toast.
        shadowOf(chat).clickMenuItem(R.id.action_intervention);
        assertTrue(TestUtil.waitFor(() -> "会话已被介入了".equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    @Test
    public void transferPushesSwitchTheOpenSessionsInputBar() {
        MainActivity main = TestUtil.loginToMain("admin", "admin123");
        startPush();
        main.findViewById(R.id.rb_total_chat).performClick();
        RecyclerView all = ((TabPagerAdapter) pager(main).getAdapter()).getItem(1).getView().findViewById(R.id.rv_chat);
        assertTrue(TestUtil.waitFor(() -> rowNames(all).contains("wang_xiaoming"), 5000));
        row(all, rowNames(all).indexOf("wang_xiaoming")).performClick();
        ChatActivity chat = next(main, ChatActivity.class);
        View input = chat.findViewById(R.id.ll_chat);
        assertEquals(View.GONE, input.getVisibility());
        // Transferring S1 to userId 1, the admin, must show the input bar on the admin's open
        // preview, and transferring it back to userId 3 must hide it again.
        http("im/session/transfer?sessionId=S1&targetUserId=1", login("agent1", "agent123"));
        assertTrue(TestUtil.waitFor(() -> input.getVisibility() == View.VISIBLE, 5000));
        http("im/session/transfer?sessionId=S1&targetUserId=3", login("admin", "admin123"));
        assertTrue(TestUtil.waitFor(() -> input.getVisibility() == View.GONE, 5000));
    }

    @Test
    public void transferToAnotherAgent() {
        // agent2 is signed in first, and listen(4) records agent2's pushes.
        JsonObject agent2 = login("agent2", "agent223");
        List<String> targetPushes = listen(4);
        MainActivity main = TestUtil.loginToMain("agent1", "agent123");
        ChatActivity chat = openRow(main, "wang_xiaoming");
        shadowOf(chat).clickMenuItem(R.id.action_transfer);
        SearchCustomerServiceActivity search = next(chat, SearchCustomerServiceActivity.class);
        RecyclerView teams = search.findViewById(R.id.rv_service);
        // The transfer screen lists one team, and tapping it expands its two members inside the
        // same row.
        assertTrue(TestUtil.waitFor(() -> teams.getAdapter().getItemCount() == 1, 5000));
        View team = row(teams, 0);
        assertEquals("售前组", text(team, R.id.tv_customer_service_team));
        team.performClick();
        RecyclerView members = team.findViewById(R.id.rv_child);
        assertEquals(View.VISIBLE, members.getVisibility());
        assertEquals(2, members.getAdapter().getItemCount());
        // Member 0 is agent1 itself, so choosing it is refused with a toast and the screen stays
        // open.
        row(members, 0).performClick();
        assertTrue(TestUtil.waitFor(() -> "不能将会话转接给自己".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // Choosing agent2 sends the request, and the search screen finishes with a toast.
        row(members, 1).performClick();
        assertTrue(TestUtil.waitFor(search::isFinishing, 5000));
        assertEquals("转接请求已发送", ShadowToast.getTextOfLatestToast());
        // The search screen's result is handed back to the chat screen, which must then finish.
        returnResult(search, chat);
        assertTrue(chat.isFinishing());
        // The push name is checked exactly as the server sends it.
        assertTrue(TestUtil.waitFor(() -> targetPushes.toString().contains("TRANSTER_NOTIFY"), 5000));
        // S1 must now show up in agent2's own session list.
        assertTrue(findSession(http("im/session/my?userId=4&size=20&page=1", agent2), "S1") != null);
    }

    // ---- helpers ----

    private static ChatFragment chatTab(MainActivity main) {
        return (ChatFragment) fragment(main, ChatFragment.class);
    }

    private static ViewPager pager(MainActivity main) {
        // The pages of the chat tab live in the ViewPager inside the fragment's view.
        return chatTab(main).getView().findViewById(R.id.fra_container);
    }

    private static RecyclerView ownRows(MainActivity main) {
        // Page 0 is the agent's own conversation list.
        return ((TabPagerAdapter) pager(main).getAdapter()).getItem(0).getView().findViewById(R.id.rv_chat);
    }

    private static RefreshLayout ownList(MainActivity main) {
        return ((TabPagerAdapter) pager(main).getAdapter()).getItem(0).getView().findViewById(R.id.refreshLayout);
    }

    /** The visitors of the rows (the name shown, without its VIP level). */
    private static List<String> rowNames(RecyclerView list) {
        List<String> names = new ArrayList<>();
        // Strips a trailing "(digits) " from each shown name, so that "v1(2) " becomes "v1", while
        // a name without it is kept as it is.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) names.add(text(row(list, i), R.id.tv_name).replaceAll("\\(\\d+\\) $", ""));
        return names;
    }

    private static int iconOf(ImageButton button) {
        // Compares icons by the resource id the shadow drawable was created from.
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    /** The showing alert with the "关闭该会话" button (not a progress dialog), or null. */
    private static android.app.AlertDialog closingDialog() {
        // ProgressDialog extends AlertDialog, so it is excluded explicitly. A dismissed dialog
        // also yields null.
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof android.app.AlertDialog && !(d instanceof android.app.ProgressDialog) && d.isShowing()
                ? (android.app.AlertDialog) d : null;
    }

    private static ChatMessageAdapter adapter(RecyclerView messages) {
        return (ChatMessageAdapter) messages.getAdapter();
    }

    private static String content(RecyclerView messages, int position) {
        // Reads the text of the message's first content item.
        return adapter(messages).getMessage(position).getImMsgBody().getContent().get(0).getMsgContent().getContent();
    }

    /** Taps the own-list row of that visitor and builds the chat screen it starts. */
    private static ChatActivity openRow(MainActivity main, String visitor) {
        RecyclerView list = ownRows(main);
        assertTrue(TestUtil.waitFor(() -> rowNames(list).contains(visitor), 5000));
        row(list, rowNames(list).indexOf(visitor)).performClick();
        // TestUtil.next turns the intent started by the tap into a chat screen.
        return next(main, ChatActivity.class);
    }

    /** Signs in as agent1 and opens the chat with wang_xiaoming once its six earlier messages show. */
    private static ChatActivity openWangsChat() {
        ChatActivity chat = openRow(TestUtil.loginToMain("agent1", "agent123"), "wang_xiaoming");
        RecyclerView messages = chat.findViewById(R.id.rv_messages);
        assertTrue(TestUtil.waitFor(() -> messages.getAdapter().getItemCount() == 6, 5000));
        return chat;
    }

    /** Runs the push service MainActivity started, until its socket is connected. */
    private void startPush() {
        // Robolectric does not run services started by the app, so the push service is built and
        // started here directly.
        ServiceController<MessagePushService> c = Robolectric.buildService(MessagePushService.class).create().startCommand(0, 1);
        services.add(c);
        // The service's private socket field is polled until it connects.
        assertTrue(TestUtil.waitFor(() -> ((Socket) ReflectionHelpers.getField(c.get(), "socket")).connected(), 10000));
        // The short idle gives the newly connected service time before the test goes on to trigger
        // pushes.
        TestUtil.idle(200);
    }

    /** Another signed-in client of that user (a second device): the pushes it receives. */
    private List<String> listen(long userId) {
        // CopyOnWriteArrayList is used because socket.io calls back on its own thread while the
        // test reads the list.
        List<String> got = new java.util.concurrent.CopyOnWriteArrayList<>();
        try {
            IO.Options options = new IO.Options();
            // The client identifies itself by userId in the handshake query, and pushes come as
            // events named after that userId.
            options.query = "username=" + userId;
            // The push server's address comes from the zycs.mc system property.
            Socket socket = IO.socket(System.getProperty("zycs.mc"), options);
            socket.on(String.valueOf(userId), args -> got.add(String.valueOf(args[0])));
            sockets.add(socket);
            socket.connect();
            assertTrue(TestUtil.waitFor(socket::connected, 10000));
            TestUtil.idle(200);
        } catch (Exception e) {
            // Checked failures are wrapped so that they fail the test.
            throw new AssertionError(e);
        }
        return got;
    }

    private static JsonObject visitorSession(String name) {
        // Opens a visitor session on team 1 as the named visitor, and returns the server's answer
        // as JSON.
        return json(TestServer.post("visitor/session", "{\"visitorName\":\"" + name + "\",\"productName\":\"手表\",\"productId\":1,\"teamId\":1,\"plat\":5,\"os\":3}"));
    }

    private static void visitorMessage(String sessionId, String content, String type) {
        // content is pasted into the JSON unescaped, so it must not contain quotes or backslashes.
        TestServer.post("visitor/message", "{\"sessionId\":\"" + sessionId + "\",\"content\":\"" + content + "\",\"msgType\":\"" + type + "\"}");
    }

    private static JsonObject login(String user, String password) {
        // The password is sent as its lowercase MD5 hex. The returned data object carries the
        // access_token used by http.
        return json(TestServer.post("login", "{\"username\":\"" + user + "\",\"password\":\"" + md5(password) + "\",\"domain\":\"demo\"}"))
                .getAsJsonObject("data");
    }

    /** GET HOST/api/v1/<path> with that signed-in user's token; the answer's data. */
    private static com.google.gson.JsonElement http(String path, JsonObject loginInfo) {
        // Returns only the data member of the answer.
        return json(TestServer.get(path, loginInfo.get("access_token").getAsString())).get("data");
    }

    private static JsonObject findSession(com.google.gson.JsonElement sessions, String id) {
        // Returns the first session whose sessionId matches, or null when none does. sessions must
        // be a JSON array.
        for (com.google.gson.JsonElement e : sessions.getAsJsonArray()) {
            if (id.equals(e.getAsJsonObject().get("sessionId").getAsString())) return e.getAsJsonObject();
        }
        return null;
    }

    private static String md5(String s) {
        try {
            StringBuilder out = new StringBuilder();
            // Each byte becomes two lowercase hex digits, so a byte with value 10 gives "0a".
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) out.append(String.format("%02x", b));
            return out.toString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
