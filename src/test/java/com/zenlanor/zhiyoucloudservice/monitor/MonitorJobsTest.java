/*
 * Robolectric tests for the admin's monitor tab. Before each test, seed posts users, sessions,
 * messages, status history and work orders to TestServer, signs in as admin and opens
 * MonitorFragment. Every time in the seed is an offset from one "now", so the tests can check the
 * exact durations and rates shown. Tests read figures through shownView, because the IM page and
 * the work-order page share view ids and only the visible page counts. screen is kept so that
 * tests can recreate the activity and then check the state that survives it.
 */
package com.zenlanor.zhiyoucloudservice.monitor;

import static com.zenlanor.zhiyoucloudservice.TestUtil.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.zenlanor.zhiyoucloudservice.R;
import com.zenlanor.zhiyoucloudservice.TestServer;
import com.zenlanor.zhiyoucloudservice.TestUtil;
import com.zenlanor.zhiyoucloudservice.activity.IMServiceActivity;
import com.zenlanor.zhiyoucloudservice.activity.MainActivity;
import com.zenlanor.zhiyoucloudservice.activity.OrderServiceActivity;
import com.zenlanor.zhiyoucloudservice.activity.SearchServiceActivity;
import com.zenlanor.zhiyoucloudservice.chat.ImConversationFragment;
import com.zenlanor.zhiyoucloudservice.chat.MonitorFragment;
import com.zenlanor.zhiyoucloudservice.chat.OrderConversationFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The monitor tab's jobs, from the sign-in as an admin; every figure is computed by the stand-in from the seed below. */
@RunWith(RobolectricTestRunner.class)
public class MonitorJobsTest {
    /**
     * One minute in milliseconds, used for the seed's time offsets.
     */
    private static final long MIN = 60000;
    /**
     * Kept so that a test can recreate the main screen, after which main is reassigned.
     */
    private ActivityController<MainActivity> screen;
    private MainActivity main;

    @Before
    public void seed() {
        // t is taken once so that all offsets share the same base and durations come out in whole
        // minutes.
        long t = System.currentTimeMillis();
        // Template for one user: id, login name, role id and status.
        String user = "{\"_id\":%d,\"loginName\":\"%s\",\"password\":\"01aaacfa5159477ac1c6c3a1a7b2de18\",\"realName\":\"r\","
                + "\"nickName\":\"n\",\"roleId\":%d,\"roleName\":\"x\",\"status\":%d,\"maxVisitors\":5,\"superAdmin\":false}";
        // Four users are seeded: admin, two agents with different statuses, and a third role.
        TestServer.post("test/data", "{\"users\":[" + String.format(user, 1, "admin", 1, 2) + "," + String.format(user, 3, "agent1", 2, 2)
                + "," + String.format(user, 4, "agent2", 2, 4) + "," + String.format(user, 5, "quality", 3, 2) + "],"
                + "\"sessions\":["
                + "{\"sessionId\":\"s1\",\"status\":\"QUEUEING\",\"createTime\":" + (t - MIN) + "},"
                + "{\"sessionId\":\"s2\",\"status\":\"CHATTING\",\"userId\":3,\"createTime\":" + (t - 5 * MIN) + ",\"acceptTime\":" + (t - 4 * MIN) + "},"
                + "{\"sessionId\":\"s3\",\"status\":\"ENDED\",\"userId\":3,\"createTime\":" + (t - 30 * MIN) + ",\"acceptTime\":" + (t - 29 * MIN)
                + ",\"endTime\":" + (t - 19 * MIN) + ",\"evaluated\":true,\"satisfied\":true},"
                + "{\"sessionId\":\"s4\",\"status\":\"ENDED\",\"userId\":4,\"createTime\":" + (t - 40 * MIN) + ",\"acceptTime\":" + (t - 39 * MIN)
                + ",\"endTime\":" + (t - 19 * MIN) + ",\"evaluated\":true,\"satisfaction\":2}],"
                + "\"messages\":[{\"sessionId\":\"s2\",\"msgOwnerType\":1},{\"sessionId\":\"s3\",\"msgOwnerType\":1},"
                + "{\"sessionId\":\"s4\",\"msgOwnerType\":2}],"
                + "\"statusHistory\":[{\"userId\":3,\"status\":4,\"time\":" + (t - 20 * MIN) + "},{\"userId\":3,\"status\":2,\"time\":" + (t - 10 * MIN) + "}],"
                + "\"workOrders\":["
                + "{\"state\":\"POOL\",\"createTime\":" + (t - 10 * MIN) + "},"
                + "{\"state\":\"ACTIVE\",\"assignee\":\"3\",\"createTime\":" + (t - 15 * MIN) + ",\"assignTime\":" + (t - 14 * MIN) + "},"
                + "{\"state\":\"SUSPENDED\",\"assignee\":\"3\",\"createTime\":" + (t - 15 * MIN) + ",\"assignTime\":" + (t - 14 * MIN) + "},"
                + "{\"state\":\"FINISHED\",\"assignee\":\"3\",\"createTime\":" + (t - 20 * MIN) + ",\"assignTime\":" + (t - 15 * MIN)
                + ",\"finishTime\":" + (t - 5 * MIN) + ",\"evaluated\":true,\"satisfied\":true,\"userSubmit\":true},"
                + "{\"state\":\"FINISHED\",\"assignee\":\"4\",\"formerAssignees\":[\"3\"],\"createTime\":" + (t - 40 * MIN)
                + ",\"assignTime\":" + (t - 35 * MIN) + ",\"finishTime\":" + (t - 5 * MIN) + ",\"evaluated\":true,\"satisfaction\":2}]}");
        screen = TestUtil.mainController("admin", "admin123");
        main = screen.get();
        tab(main, R.id.tv_monitor, MonitorFragment.class);
    }

    @Test
    public void imDashboardShowsFiguresAndRefreshesOnPull() {
        // Reading the figures: ended s3 and s4 lasted 10 and 20 minutes from accept to end, so the
        // average is 15分0秒. Of those two, both were evaluated (100%) and one was satisfied (50%).
        assertTrue(TestUtil.waitFor(() -> "1".equals(shown(R.id.tv_visitor_num)), 5000));
        assertEquals("2", shown(R.id.tv_online_num));
        assertEquals("1", shown(R.id.tv_current_queen_num));
        assertEquals("2", shown(R.id.tv_complete_conversation_num));
        assertEquals("1", shown(R.id.tv_delete_conversation_num));
        assertEquals("66.67%", shown(R.id.tv_access_rate_num));
        assertEquals("50.0%", shown(R.id.tv_satisfaction_num));
        assertEquals("100.0%", shown(R.id.tv_evaluation_rate_num));
        assertEquals("15分0秒", shown(R.id.tv_average_conversation_duration_num));

        // This second post replaces the seeded sessions: after the pull, the queue shows the two
        // new ones and the visitor count drops to 0.
        TestServer.post("test/data", "{\"sessions\":[{\"sessionId\":\"s9\",\"status\":\"QUEUEING\",\"createTime\":1},"
                + "{\"sessionId\":\"s8\",\"status\":\"QUEUEING\",\"createTime\":1}]}");
        RefreshLayout refresh = (RefreshLayout) shownView(R.id.refreshLayout);
        // autoRefresh returns true when the pull starts.
        assertTrue(refresh.autoRefresh());
        // The wait also requires that the refresh has finished, so the next check does not read a
        // half-updated page.
        assertTrue(TestUtil.waitFor(() -> "2".equals(shown(R.id.tv_current_queen_num)) && !refresh.isRefreshing(), 5000));
        assertEquals("0", shown(R.id.tv_visitor_num));
    }

    @Test
    public void imAgentsListStatusesAndOpenDetail() {
        monitor().findViewById(R.id.rb_service).performClick();
        assertTrue(TestUtil.waitFor(() -> "2".equals(shown(R.id.tv_service_num)), 5000));
        RecyclerView list = (RecyclerView) shownView(R.id.rv_list);
        // The agents page lists three users. Row 1 is agent1, whose one chatting session, s2, is
        // its current reception.
        assertEquals(3, list.getAdapter().getItemCount());
        View agent1 = row(list, 1), agent2 = row(list, 2);
        assertEquals("agent1", text(agent1, R.id.tv_name));
        assertEquals("当前接待量：1", text(agent1, R.id.tv_desc));
        assertEquals("在线", text(agent1, R.id.tv_status));
        assertEquals("小憩", text(agent2, R.id.tv_status));
        // agent2's status text is drawn in the rest colour.
        assertEquals(ContextCompat.getColor(main, R.color.rest_blue), ((TextView) agent2.findViewById(R.id.tv_status)).getCurrentTextColor());

        agent1.performClick();
        Activity detail = next(main, IMServiceActivity.class);
        assertEquals("agent1 在线", text(detail, R.id.tv_title));
        assertEquals("1", text(detail, R.id.tv_reception));
        // agent1 has two sessions in all, s2 and s3. The two status history entries lie 10 minutes
        // apart, which gives the rest time. The utilization is reception 1 over maxVisitors 5,
        // which is 20%.
        assertEquals("2", text(detail, R.id.tv_total_reception));
        assertEquals("10分0秒", text(detail, R.id.tv_rest_time));
        // Only the start of the online time is fixed, since the test's own run time adds seconds
        // to it.
        assertTrue(text(detail, R.id.tv_online_time).startsWith("10分"));
        assertEquals("50.0%", text(detail, R.id.tv_satisfaction));
        assertEquals("20.0%", text(detail, R.id.tv_utilization_rate));
    }

    @Test
    public void orderDashboardShowsFigures() {
        switchKind(R.id.tv_order);
        // Five orders: POOL, ACTIVE and SUSPENDED count once each, and FINISHED twice.
        assertTrue(TestUtil.waitFor(() -> "5".equals(shown(R.id.tv_total_order)), 5000));
        assertEquals("2", shown(R.id.tv_online));
        assertEquals("2", shown(R.id.tv_finish_order));
        assertEquals("1", shown(R.id.tv_processing_order));
        assertEquals("1", shown(R.id.tv_suspend_order));
        assertEquals("1", shown(R.id.tv_not_processed_order));
        assertEquals("50.0%", shown(R.id.tv_satisfaction));
        assertEquals("100.0%", shown(R.id.tv_evaluation_rate));
        // The finished orders took 10 and 30 minutes from assign to finish, so the average is 20.
        // They took 15 and 35 minutes from create to finish, so the average is 25.
        assertEquals("20分0秒", shown(R.id.tv_avg_deal));
        assertEquals("25分0秒", shown(R.id.tv_avg_complete));
    }

    @Test
    public void orderAgentsListAndOpenDetail() {
        switchKind(R.id.tv_order);
        monitor().findViewById(R.id.rb_service).performClick();
        RecyclerView[] list = new RecyclerView[1];
        // The list is looked up inside the wait because the order page may not be shown yet. The
        // array lets the lambda store what it finds.
        assertTrue(TestUtil.waitFor(() -> (list[0] = (RecyclerView) shownView(R.id.rv_list)) != null && list[0].getAdapter().getItemCount() == 3, 5000));
        View agent1 = row(list[0], 1);
        assertEquals("处理中工单数：1", text(agent1, R.id.tv_desc));
        assertEquals("100.0%", text(agent1, R.id.tv_rate));

        agent1.performClick();
        Activity detail = next(main, OrderServiceActivity.class);
        assertEquals("agent1", text(detail, R.id.tv_title));
        // agent1 is the assignee of three orders, and also appears in formerAssignees of one more,
        // which counts as turned out. Its one finished order took 10 minutes from assign to
        // finish.
        assertEquals("3", text(detail, R.id.tv_deal_num));
        assertEquals("1", text(detail, R.id.tv_complete_num));
        assertEquals("1", text(detail, R.id.tv_processing_num));
        assertEquals("1", text(detail, R.id.tv_suspend_num));
        assertEquals("1", text(detail, R.id.tv_turn_out_num));
        assertEquals("10分0秒", text(detail, R.id.tv_avg_process_time));
        assertEquals("1", text(detail, R.id.tv_user_submit));
    }

    @Test
    public void searchFiltersAgentsOfTheKindAndOpensDetail() {
        monitor().findViewById(R.id.rb_service).performClick();
        monitor().findViewById(R.id.ib_search).performClick();
        ActivityController<SearchServiceActivity> searches = nextController(main, SearchServiceActivity.class);
        RecyclerView found = searches.get().findViewById(R.id.rv_list);
        assertTrue(TestUtil.waitFor(() -> found.getAdapter().getItemCount() == 3, 5000));
        ((EditText) searches.get().findViewById(R.id.et_keyword)).setText("agent");
        // "agent" leaves agent1 and agent2 out of the three listed.
        assertEquals(2, found.getAdapter().getItemCount());
        // after a rotation the list fetched again replaces the restored one
        Activity search = searches.recreate().get();
        RecyclerView list = search.findViewById(R.id.rv_list);
        assertTrue(TestUtil.waitFor(() -> list.getAdapter().getItemCount() == 2, 5000));
        // After the idle, the count is checked again, so that a late fetch has not added rows
        // beyond the two.
        TestUtil.idle(500);
        assertEquals(2, list.getAdapter().getItemCount());
        ((EditText) search.findViewById(R.id.et_keyword)).setText("t2");
        TestUtil.idle(100);
        assertEquals(1, list.getAdapter().getItemCount());
        row(list, 0).findViewById(R.id.tv_name).performClick();
        assertEquals("agent2 小憩", text(next(search, IMServiceActivity.class), R.id.tv_title));
    }

    @Test
    public void switchingKindChangesTitlePagesAndStatusBar() {
        monitor().findViewById(R.id.toolbar_title).performClick();
        // The kind picker is read as the application's latest popup window.
        PopupWindow popup = shadowOf(main.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The status bar takes the popup colour while the picker shows, and goes back to the
        // primary colour once it closes.
        assertEquals(ContextCompat.getColor(main, R.color.statusbarPop), main.getWindow().getStatusBarColor());

        popup.getContentView().findViewById(R.id.tv_order).performClick();
        // The idle lets the picker's dismissal and the page switch finish.
        TestUtil.idle(200);
        assertFalse(popup.isShowing());
        assertEquals("工单", ((TextView) monitor().findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals(ContextCompat.getColor(main, R.color.colorPrimary), main.getWindow().getStatusBarColor());
        assertTrue(shown(OrderConversationFragment.class));
        assertFalse(shown(ImConversationFragment.class));

        // a rotation keeps the kind, its title and a single page of it
        main = screen.recreate().get();
        TestUtil.idle(300);
        assertEquals("工单", ((TextView) monitor().findViewById(R.id.toolbar_title)).getText().toString());
        // After recreation there must be exactly one OrderConversationFragment, so a restored page
        // and a new one do not pile up.
        assertEquals(1, main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof OrderConversationFragment).count());
        assertTrue(shown(OrderConversationFragment.class));
    }

    private void switchKind(int optionId) {
        monitor().findViewById(R.id.toolbar_title).performClick();
        // Picks the option from the picker opened by the title tap, then idles so that the page
        // switch is done.
        shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(optionId).performClick();
        TestUtil.idle(200);
    }

    private View monitor() {
        return fragment(main, MonitorFragment.class).getView();
    }

    private boolean shown(Class<? extends Fragment> type) {
        Fragment f = fragment(main, type);
        // A missing fragment counts as not shown.
        return f != null && f.isVisible();
    }

    /** The view with this id on the monitor page shown (pages share ids; host fragments are skipped). */
    private View shownView(int id) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            View root = f.getView();
            // Roots that contain fl_container hold other pages, so they are skipped, and a hidden
            // page is skipped by isShown.
            if (root != null && root.isShown() && root.findViewById(R.id.fl_container) == null && root.findViewById(id) != null) {
                return root.findViewById(id);
            }
        }
        return null;
    }

    private String shown(int id) {
        View view = shownView(id);
        // Returns null when no shown page has this id. Otherwise the view is read as a TextView.
        return view == null ? null : ((TextView) view).getText().toString();
    }
}
