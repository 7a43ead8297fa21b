/*
 * Drives the work-order screens end to end under Robolectric, against a test server seeded with
 * fixed orders, covering the sign-in, the work-list tab, the list screens, the detail, processing,
 * hang-up and assignment. Each test starts with workTab, which signs in and opens the work-list
 * tab, then moves from screen to screen through TestUtil's open, next and returnResult helpers.
 * Posting to "test/data" replaces the server's orders partway through a test, so the same screens
 * can be checked again with nothing to show. Server answers arrive asynchronously, so every check
 * that depends on one goes through waitFor, and its result is asserted.
 */
package com.zenlanor.zhiyoucloudservice.workorder;

import static com.zenlanor.zhiyoucloudservice.TestUtil.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.zenlanor.zhiyoucloudservice.R;
import com.zenlanor.zhiyoucloudservice.TestServer;
import com.zenlanor.zhiyoucloudservice.TestUtil;
import com.zenlanor.zhiyoucloudservice.activity.AssignWorkOrderActivity;
import com.zenlanor.zhiyoucloudservice.activity.AssignedWorkOrderActivity;
import com.zenlanor.zhiyoucloudservice.activity.ChooseServiceActivity;
import com.zenlanor.zhiyoucloudservice.activity.DocumentPoolActivity;
import com.zenlanor.zhiyoucloudservice.activity.HangUpNotesActivity;
import com.zenlanor.zhiyoucloudservice.activity.MainActivity;
import com.zenlanor.zhiyoucloudservice.activity.ProcessWorkOrderActivity;
import com.zenlanor.zhiyoucloudservice.activity.SuspendWorkOrderActivity;
import com.zenlanor.zhiyoucloudservice.activity.WorkListDetailInfoActivity;
import com.zenlanor.zhiyoucloudservice.chat.WorkListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;


import q.rorbin.badgeview.Badge;

/** The work-order jobs, each from the sign-in through the work-order tab (seed: stubs/server/data.json). */
@RunWith(RobolectricTestRunner.class)
public class WorkOrderJobsTest {

    @Test
    public void tabShowsCountsAndRefreshesOnPull() {
        MainActivity main = workTab("agent1", "agent123");
        WorkListFragment tab = (WorkListFragment) fragment(main, WorkListFragment.class);
        // The pool badge reads 22, which matches the pool list after its second page loads in
        // listsPageAndOpenTheDetail. It is waited for, so the other badges are already filled in
        // by the time they are checked.
        assertTrue(TestUtil.waitFor(() -> badge(tab, "poolBadge") == 22, 5000));
        assertEquals(1, badge(tab, "suspendBadge"));
        assertEquals(2, badge(tab, "mineBadge"));
        assertEquals(1, badge(tab, "completeBadge"));
        TextView complete = tab.getView().findViewById(R.id.tv_complete_num);
        // On the first load the completed-count text stays blank even though the badge shows 1.
        // After a refresh with no orders it reads "0".
        assertEquals("", complete.getText().toString());

        // With every order gone, the pull-refresh has to bring each count down to zero.
        TestServer.post("test/data", "{\"workOrders\":[]}");
        ((RefreshLayout) tab.getView().findViewById(R.id.refreshLayout)).autoRefresh();
        assertTrue(TestUtil.waitFor(() -> badge(tab, "poolBadge") == 0 && badge(tab, "mineBadge") == 0, 5000));
        assertEquals("0", complete.getText().toString());
        // The refresh has to finish and not be left spinning.
        assertFalse(((RefreshLayout) tab.getView().findViewById(R.id.refreshLayout)).isRefreshing());
    }

    @Test
    public void startClaimsTheOldestPoolOrder() {
        MainActivity main = workTab("agent1", "agent123");
        // a failure that carries no message, such as a dropped connection, leaves the tab as it was
        TestUtil.answerOnce("my-order/claim", new java.io.IOException());
        main.findViewById(R.id.tv_orders).performClick();
        TestUtil.idle(300);
        assertFalse(main.isFinishing());
        // The retry claims order 2001 and opens it.
        WorkListDetailInfoActivity detail = open(main, R.id.tv_orders, WorkListDetailInfoActivity.class);
        assertTrue(TestUtil.waitFor(() -> text(detail, R.id.tv_info).contains("工单号：2001"), 5000));
        // The claim is added to the order's records as a "领取工单" entry.
        assertTrue(text(detail, R.id.tv_records).contains("领取工单"));

        TestServer.post("test/data", "{\"workOrders\":[]}");
        main.findViewById(R.id.tv_orders).performClick();
        // Once the pool is empty, a claim brings up the empty-pool toast instead of opening a
        // screen.
        assertTrue(TestUtil.waitFor(() -> "单据池中无单据".equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    @Test
    public void listsPageAndOpenTheDetail() {
        MainActivity main = workTab("agent1", "agent123");
        DocumentPoolActivity pool = open(main, R.id.rl_pool_worklist, DocumentPoolActivity.class);
        // The first page holds 20 rows, and the load-more below brings the count to all 22.
        RecyclerView poolList = list(pool, 20);
        RefreshLayout refresh = pool.findViewById(R.id.refreshLayout);
        refresh.autoLoadMore();
        assertTrue(TestUtil.waitFor(() -> poolList.getAdapter().getItemCount() == 22 && !refresh.isLoading(), 5000));
        refresh.autoLoadMore();
        // Once everything is loaded, a further load-more shows its toast at once, so no waitFor is
        // needed.
        assertEquals("已加载全部", ShadowToast.getTextOfLatestToast());
        View poolRow = row(poolList, 0);
        // For agent1, pool rows cannot be tapped and the assign action is hidden; the admin sees
        // it in assignFromThePoolAndRefusals.
        assertFalse(poolRow.hasOnClickListeners());
        assertEquals(View.GONE, poolRow.findViewById(R.id.tv_assign).getVisibility());

        AssignedWorkOrderActivity mine = open(main, R.id.rl_mine_worklist, AssignedWorkOrderActivity.class);
        View first = row(list(mine, 2), 0);
        assertEquals("工单号：1001", ((TextView) first.findViewById(R.id.tv_order_num)).getText().toString());
        first.performClick();
        // Order 1001 opens with TASKID 4001, which shows that the task id is a separate value from
        // the order number.
        assertEquals("4001", next(mine, WorkListDetailInfoActivity.class).getIntent().getStringExtra("TASKID"));

        SuspendWorkOrderActivity suspended = open(main, R.id.rl_suspend_worklist, SuspendWorkOrderActivity.class);
        // A suspended row opens through its tv_order child, not through a tap on the whole row.
        row(list(suspended, 1), 0).findViewById(R.id.tv_order).performClick();
        assertEquals("1003", next(suspended, WorkListDetailInfoActivity.class).getIntent().getStringExtra("PROCESSINSTANCEID"));

        TestServer.post("test/data", "{\"workOrders\":[]}");
        AssignedWorkOrderActivity none = open(main, R.id.rl_mine_worklist, AssignedWorkOrderActivity.class);
        // With no orders, the empty-state view is shown in place of rows.
        assertTrue(TestUtil.waitFor(() -> none.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE, 5000));
    }

    @Test
    public void detailShowsTheOrder() {
        WorkListDetailInfoActivity detail = myFirstOrder();
        // myFirstOrder already waited for tv_info, so the title and info lines are checked
        // directly.
        assertEquals("无法登录", text(detail, R.id.tv_title));
        assertTrue(text(detail, R.id.tv_info).contains("当前环节：受理"));
        assertTrue(text(detail, R.id.tv_info).contains("访客ID/账号：player01"));
        assertTrue(text(detail, R.id.tv_info).contains("VIP：1503736343579"));
        // The custom fields arrive after the info, so they need their own wait.
        assertTrue(TestUtil.waitFor(() -> text(detail, R.id.tv_fields).contains("问题描述：无法登录，请尽快处理"), 5000));
    }

    @Test
    public void processRepliesPassesOnAndFinishes() {
        WorkListDetailInfoActivity detail = myFirstOrder();
        ProcessWorkOrderActivity process = process(detail);
        process.findViewById(R.id.btn_reply).performClick();
        assertEquals("请添加备注", ShadowToast.getTextOfLatestToast());
        // Builds 1501 'x' characters, one over the 1500 limit that the toast below names.
        type(process, R.id.et_content, new String(new char[1501]).replace('\0', 'x'));
        process.findViewById(R.id.btn_reply).performClick();
        assertEquals("备注不能超过1500字", ShadowToast.getTextOfLatestToast());
        // A valid reply closes the process screen and shows up in the detail's records.
        submit(process, R.id.btn_reply, "已联系用户", detail);
        assertTrue(TestUtil.waitFor(() -> text(detail, R.id.tv_records).contains("已联系用户"), 5000));

        // The next-step button moves the order from the 受理 stage to 处理.
        submit(process(detail), R.id.btn_next, "转处理", detail);
        assertTrue(TestUtil.waitFor(() -> text(detail, R.id.tv_info).contains("当前环节：处理"), 5000));

        ProcessWorkOrderActivity stop = process(detail);
        ((android.support.v7.widget.SwitchCompat) stop.findViewById(R.id.switch_compat)).setChecked(true);
        submit(stop, R.id.btn_reply, "问题已解决", detail);
        assertTrue(TestUtil.waitFor(() -> text(detail, R.id.tv_info).contains("状态：已完成"), 5000));
    }

    @Test
    public void hangUpMovesTheOrderToSuspended() {
        WorkListDetailInfoActivity detail = myFirstOrder();
        HangUpNotesActivity hangUp = open(detail, R.id.btn_hang_up, HangUpNotesActivity.class);
        // Commit stays disabled until a remark has been typed.
        assertFalse(hangUp.findViewById(R.id.btn_commit).isEnabled());
        type(hangUp, R.id.et_remarks, "等待用户回复");
        hangUp.findViewById(R.id.btn_commit).performClick();
        assertTrue(TestUtil.waitFor(hangUp::isFinishing, 5000));
        returnResult(hangUp, detail);
        // Handing the hang-up result back closes the detail as well.
        assertTrue(detail.isFinishing());

        MainActivity main = workTab("agent1", "agent123");
        WorkListFragment tab = (WorkListFragment) fragment(main, WorkListFragment.class);
        // A fresh sign-in rebuilds the tab. Compared with the seed counts (suspended 1, mine 2),
        // order 1001 has moved from mine to suspended.
        assertTrue(TestUtil.waitFor(() -> badge(tab, "suspendBadge") == 2 && badge(tab, "mineBadge") == 1, 5000));
        View first = row(list(open(main, R.id.rl_suspend_worklist, SuspendWorkOrderActivity.class), 2), 0);
        assertEquals("工单号：1001", ((TextView) first.findViewById(R.id.tv_order_num)).getText().toString());
    }

    @Test
    public void assignFromThePoolAndRefusals() {
        // The admin account is used here because its pool rows show the assign action.
        MainActivity main = workTab("admin", "admin123");
        DocumentPoolActivity pool = open(main, R.id.rl_pool_worklist, DocumentPoolActivity.class);
        View assign = row(list(pool, 20), 0).findViewById(R.id.tv_assign);
        assertEquals(View.VISIBLE, assign.getVisibility());
        assign.performClick();
        AssignWorkOrderActivity form = next(pool, AssignWorkOrderActivity.class);
        type(form, R.id.et_content, "请跟进");
        chooseAgent(form, "agent2");
        assertEquals("agent2", text(form, R.id.tv_target));
        assertTrue(form.findViewById(R.id.btn_commit).isEnabled());
        form.findViewById(R.id.btn_commit).performClick();
        assertTrue(TestUtil.waitFor(form::isFinishing, 5000));
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

        // The same pool row is assigned a second time, and the server turns it down with the
        // repeat-assignment toast.
        assign.performClick();
        AssignWorkOrderActivity again = next(pool, AssignWorkOrderActivity.class);
        type(again, R.id.et_content, "再次指派");
        chooseAgent(again, "agent1");
        again.findViewById(R.id.btn_commit).performClick();
        assertTrue(TestUtil.waitFor(() -> "工单已经被指派，请不要重复指派".equals(ShadowToast.getTextOfLatestToast()), 5000));

        MainActivity agent = workTab("agent1", "agent123");
        SuspendWorkOrderActivity suspended = open(agent, R.id.rl_suspend_worklist, SuspendWorkOrderActivity.class);
        row(list(suspended, 1), 0).findViewById(R.id.tv_order).performClick();
        WorkListDetailInfoActivity detail = next(suspended, WorkListDetailInfoActivity.class);
        AssignWorkOrderActivity refused = open(detail, R.id.btn_assign, AssignWorkOrderActivity.class);
        // The default passed here is true, so this only passes if the detail sets ISPOOL to false
        // explicitly.
        assertFalse(refused.getIntent().getBooleanExtra("ISPOOL", true));
        type(refused, R.id.et_content, "转给同事");
        chooseAgent(refused, "agent2");
        refused.findViewById(R.id.btn_commit).performClick();
        // The server refuses to assign the suspended order to another agent.
        assertTrue(TestUtil.waitFor(() -> "不能指派被挂起的工单".equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    /** Opens reply / next step from the detail once it knows whether a next step exists. */
    private static ProcessWorkOrderActivity process(WorkListDetailInfoActivity detail) {
        ProcessWorkOrderActivity process = open(detail, R.id.btn_process, ProcessWorkOrderActivity.class);
        // btn_next becomes visible once the screen knows a next step exists, and submit may press
        // it, so callers must wait for it first.
        assertTrue(TestUtil.waitFor(() -> process.findViewById(R.id.btn_next).getVisibility() == View.VISIBLE, 5000));
        return process;
    }

    /** Types the remark, taps the button and hands the result back to the detail once the answer closed the screen. */
    private static void submit(ProcessWorkOrderActivity process, int button, String remark, Activity detail) {
        type(process, R.id.et_content, remark);
        process.findViewById(button).performClick();
        // The result is only handed back after the screen has finished, so the detail receives the
        // server's outcome rather than an early, empty one.
        assertTrue(TestUtil.waitFor(process::isFinishing, 5000));
        returnResult(process, detail);
    }

    /** Picks the assignee through ChooseServiceActivity, narrowing the list by the keyword first. */
    private void chooseAgent(AssignWorkOrderActivity form, String loginName) {
        ChooseServiceActivity chooser = open(form, R.id.rl_assign, ChooseServiceActivity.class);
        // The chooser starts with at least four agents, and the keyword has to narrow them to
        // exactly one.
        RecyclerView names = list(chooser, 4);
        type(chooser, R.id.et_keyword, loginName);
        assertEquals(1, names.getAdapter().getItemCount());
        row(names, 0).findViewById(R.id.tv_name).performClick();
        // Returns the pick to the form, which then shows the login name in tv_target.
        returnResult(chooser, form);
    }

    private WorkListDetailInfoActivity myFirstOrder() {
        MainActivity main = workTab("agent1", "agent123");
        AssignedWorkOrderActivity mine = open(main, R.id.rl_mine_worklist, AssignedWorkOrderActivity.class);
        // Row 0 of agent1's list is order 1001, the order the wait below looks for.
        row(list(mine, 2), 0).performClick();
        WorkListDetailInfoActivity detail = next(mine, WorkListDetailInfoActivity.class);
        assertTrue(TestUtil.waitFor(() -> text(detail, R.id.tv_info).contains("工单号：1001"), 5000));
        return detail;
    }

    private static MainActivity workTab(String user, String password) {
        MainActivity main = TestUtil.loginToMain(user, password);
        // Switches to the work-list tab, which creates the WorkListFragment that badge reads.
        tab(main, R.id.tv_work_list, WorkListFragment.class);
        return main;
    }

    private static int badge(WorkListFragment tab, String name) {
        // Reads the fragment's private Badge fields by name through reflection, so renaming those
        // fields breaks these tests.
        return ((Badge) ReflectionHelpers.getField(tab, name)).getBadgeNumber();
    }

    private static RecyclerView list(Activity screen, int count) {
        RecyclerView list = screen.findViewById(R.id.rv_list);
        // Waits until the adapter holds at least count rows. A longer list also passes, so exact
        // counts are asserted separately where they matter.
        assertTrue(TestUtil.waitFor(() -> list.getAdapter().getItemCount() >= count, 5000));
        return list;
    }
}
