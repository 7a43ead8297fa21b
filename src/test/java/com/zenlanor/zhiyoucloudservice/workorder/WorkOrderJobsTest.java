package com.zenlanor.zhiyoucloudservice.workorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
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
import com.zenlanor.zhiyoucloudservice.util.ActivityUtils;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import q.rorbin.badgeview.Badge;

/** The work-order jobs, each from the sign-in through the work-order tab (seed: stubs/server/data.json). */
@RunWith(RobolectricTestRunner.class)
public class WorkOrderJobsTest {

    @Before
    public void fresh() {
        TestServer.reset();
        closeScreens();
    }

    /** Forgets the screens still tracked (sign-in returns to a running main screen instead of starting one). */
    private static void closeScreens() {
        ShadowToast.reset();
        for (Activity a = ActivityUtils.getTopActivity(); a != null; a = ActivityUtils.getTopActivity()) {
            ActivityUtils.TRACKER.onActivityDestroyed(a);
        }
    }

    @AfterClass
    public static void restore() {
        TestServer.reset();
    }

    @Test
    public void tabShowsCountsAndRefreshesOnPull() {
        MainActivity main = workTab("agent1", "agent123");
        WorkListFragment tab = tab(main);
        assertTrue(TestUtil.waitFor(() -> badge(tab, "poolBadge") == 22, 5000));
        assertEquals(1, badge(tab, "suspendBadge"));
        assertEquals(2, badge(tab, "mineBadge"));
        assertEquals(1, badge(tab, "completeBadge"));
        TextView complete = tab.getView().findViewById(R.id.tv_complete_num);
        assertEquals("", complete.getText().toString());

        TestServer.post("test/data", "{\"workOrders\":[]}");
        ((RefreshLayout) tab.getView().findViewById(R.id.refreshLayout)).autoRefresh();
        assertTrue(TestUtil.waitFor(() -> badge(tab, "poolBadge") == 0 && badge(tab, "mineBadge") == 0, 5000));
        assertEquals("0", complete.getText().toString());
        assertFalse(((RefreshLayout) tab.getView().findViewById(R.id.refreshLayout)).isRefreshing());
    }

    @Test
    public void startClaimsTheOldestPoolOrder() {
        MainActivity main = workTab("agent1", "agent123");
        main.findViewById(R.id.tv_orders).performClick();
        WorkListDetailInfoActivity detail = next(main, WorkListDetailInfoActivity.class);
        assertTrue(TestUtil.waitFor(() -> text(detail, R.id.tv_info).contains("工单号：2001"), 5000));
        assertTrue(text(detail, R.id.tv_records).contains("领取工单"));

        TestServer.post("test/data", "{\"workOrders\":[]}");
        main.findViewById(R.id.tv_orders).performClick();
        assertTrue(TestUtil.waitFor(() -> "单据池中无单据".equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    @Test
    public void listsPageAndOpenTheDetail() {
        MainActivity main = workTab("agent1", "agent123");
        main.findViewById(R.id.rl_pool_worklist).performClick();
        DocumentPoolActivity pool = next(main, DocumentPoolActivity.class);
        RecyclerView poolList = list(pool, 20);
        RefreshLayout refresh = pool.findViewById(R.id.refreshLayout);
        refresh.autoLoadMore();
        assertTrue(TestUtil.waitFor(() -> poolList.getAdapter().getItemCount() == 22 && !refresh.isLoading(), 5000));
        refresh.autoLoadMore();
        assertEquals("已加载全部", ShadowToast.getTextOfLatestToast());
        View poolRow = row(poolList, 0);
        assertFalse(poolRow.hasOnClickListeners());
        assertEquals(View.GONE, poolRow.findViewById(R.id.tv_assign).getVisibility());

        main.findViewById(R.id.rl_mine_worklist).performClick();
        AssignedWorkOrderActivity mine = next(main, AssignedWorkOrderActivity.class);
        View first = row(list(mine, 2), 0);
        assertEquals("工单号：1001", ((TextView) first.findViewById(R.id.tv_order_num)).getText().toString());
        first.performClick();
        assertEquals("4001", next(mine, WorkListDetailInfoActivity.class).getIntent().getStringExtra("TASKID"));

        main.findViewById(R.id.rl_suspend_worklist).performClick();
        SuspendWorkOrderActivity suspended = next(main, SuspendWorkOrderActivity.class);
        row(list(suspended, 1), 0).findViewById(R.id.tv_order).performClick();
        assertEquals("1003", next(suspended, WorkListDetailInfoActivity.class).getIntent().getStringExtra("PROCESSINSTANCEID"));

        TestServer.post("test/data", "{\"workOrders\":[]}");
        main.findViewById(R.id.rl_mine_worklist).performClick();
        AssignedWorkOrderActivity none = next(main, AssignedWorkOrderActivity.class);
        assertTrue(TestUtil.waitFor(() -> none.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE, 5000));
    }

    @Test
    public void detailShowsTheOrderAndOpensItsActions() {
        WorkListDetailInfoActivity detail = myFirstOrder();
        assertEquals("无法登录", text(detail, R.id.tv_title));
        assertTrue(text(detail, R.id.tv_info).contains("当前环节：受理"));
        assertTrue(text(detail, R.id.tv_info).contains("访客ID/账号：player01"));
        assertTrue(TestUtil.waitFor(() -> text(detail, R.id.tv_fields).contains("问题描述：无法登录，请尽快处理"), 5000));

        detail.findViewById(R.id.btn_process).performClick();
        assertEquals("4001", next(detail, ProcessWorkOrderActivity.class).getIntent().getStringExtra("TASKID"));
        detail.findViewById(R.id.btn_hang_up).performClick();
        assertEquals("4001", next(detail, HangUpNotesActivity.class).getIntent().getStringExtra("TASKID"));
        detail.findViewById(R.id.btn_assign).performClick();
        assertFalse(next(detail, AssignWorkOrderActivity.class).getIntent().getBooleanExtra("ISPOOL", true));
    }

    @Test
    public void processRepliesPassesOnAndFinishes() {
        WorkListDetailInfoActivity detail = myFirstOrder();
        ProcessWorkOrderActivity process = openAction(detail, R.id.btn_process, ProcessWorkOrderActivity.class);
        assertTrue(TestUtil.waitFor(() -> process.findViewById(R.id.btn_next).getVisibility() == View.VISIBLE, 5000));
        process.findViewById(R.id.btn_reply).performClick();
        assertEquals("请添加备注", ShadowToast.getTextOfLatestToast());
        type(process, R.id.et_content, new String(new char[1501]).replace('\0', 'x'));
        process.findViewById(R.id.btn_reply).performClick();
        assertEquals("备注不能超过1500字", ShadowToast.getTextOfLatestToast());
        type(process, R.id.et_content, "已联系用户");
        process.findViewById(R.id.btn_reply).performClick();
        returnResult(process, detail);
        assertTrue(TestUtil.waitFor(() -> text(detail, R.id.tv_records).contains("已联系用户"), 5000));

        ProcessWorkOrderActivity next = openAction(detail, R.id.btn_process, ProcessWorkOrderActivity.class);
        assertTrue(TestUtil.waitFor(() -> next.findViewById(R.id.btn_next).getVisibility() == View.VISIBLE, 5000));
        type(next, R.id.et_content, "转处理");
        next.findViewById(R.id.btn_next).performClick();
        returnResult(next, detail);
        assertTrue(TestUtil.waitFor(() -> text(detail, R.id.tv_info).contains("当前环节：处理"), 5000));

        ProcessWorkOrderActivity stop = openAction(detail, R.id.btn_process, ProcessWorkOrderActivity.class);
        assertTrue(TestUtil.waitFor(() -> stop.findViewById(R.id.btn_next).getVisibility() == View.VISIBLE, 5000));
        ((android.support.v7.widget.SwitchCompat) stop.findViewById(R.id.switch_compat)).setChecked(true);
        type(stop, R.id.et_content, "问题已解决");
        stop.findViewById(R.id.btn_reply).performClick();
        returnResult(stop, detail);
        assertTrue(TestUtil.waitFor(() -> text(detail, R.id.tv_info).contains("状态：已完成"), 5000));
    }

    @Test
    public void hangUpMovesTheOrderToSuspended() {
        WorkListDetailInfoActivity detail = myFirstOrder();
        HangUpNotesActivity hangUp = openAction(detail, R.id.btn_hang_up, HangUpNotesActivity.class);
        assertFalse(hangUp.findViewById(R.id.btn_commit).isEnabled());
        type(hangUp, R.id.et_remarks, "等待用户回复");
        hangUp.findViewById(R.id.btn_commit).performClick();
        returnResult(hangUp, detail);
        assertTrue(detail.isFinishing());

        closeScreens();
        MainActivity main = workTab("agent1", "agent123");
        WorkListFragment tab = tab(main);
        assertTrue(TestUtil.waitFor(() -> badge(tab, "suspendBadge") == 2 && badge(tab, "mineBadge") == 1, 5000));
        main.findViewById(R.id.rl_suspend_worklist).performClick();
        View first = row(list(next(main, SuspendWorkOrderActivity.class), 2), 0);
        assertEquals("工单号：1001", ((TextView) first.findViewById(R.id.tv_order_num)).getText().toString());
    }

    @Test
    public void assignFromThePoolAndRefusals() {
        MainActivity main = workTab("admin", "admin123");
        main.findViewById(R.id.rl_pool_worklist).performClick();
        DocumentPoolActivity pool = next(main, DocumentPoolActivity.class);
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

        assign.performClick();
        AssignWorkOrderActivity again = next(pool, AssignWorkOrderActivity.class);
        type(again, R.id.et_content, "再次指派");
        chooseAgent(again, "agent1");
        again.findViewById(R.id.btn_commit).performClick();
        assertTrue(TestUtil.waitFor(() -> "工单已经被指派，请不要重复指派".equals(ShadowToast.getTextOfLatestToast()), 5000));

        closeScreens();
        MainActivity agent = workTab("agent1", "agent123");
        agent.findViewById(R.id.rl_suspend_worklist).performClick();
        SuspendWorkOrderActivity suspended = next(agent, SuspendWorkOrderActivity.class);
        row(list(suspended, 1), 0).findViewById(R.id.tv_order).performClick();
        WorkListDetailInfoActivity detail = next(suspended, WorkListDetailInfoActivity.class);
        AssignWorkOrderActivity refused = openAction(detail, R.id.btn_assign, AssignWorkOrderActivity.class);
        type(refused, R.id.et_content, "转给同事");
        chooseAgent(refused, "agent2");
        refused.findViewById(R.id.btn_commit).performClick();
        assertTrue(TestUtil.waitFor(() -> "不能指派被挂起的工单".equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    /** Picks the assignee through ChooseServiceActivity, narrowing the list by the keyword first. */
    private void chooseAgent(AssignWorkOrderActivity form, String loginName) {
        form.findViewById(R.id.rl_assign).performClick();
        ChooseServiceActivity chooser = next(form, ChooseServiceActivity.class);
        RecyclerView names = list(chooser, 4);
        type(chooser, R.id.et_keyword, loginName);
        assertEquals(1, names.getAdapter().getItemCount());
        row(names, 0).findViewById(R.id.tv_name).performClick();
        returnResult(chooser, form);
    }

    private WorkListDetailInfoActivity myFirstOrder() {
        MainActivity main = workTab("agent1", "agent123");
        main.findViewById(R.id.rl_mine_worklist).performClick();
        AssignedWorkOrderActivity mine = next(main, AssignedWorkOrderActivity.class);
        row(list(mine, 2), 0).performClick();
        WorkListDetailInfoActivity detail = next(mine, WorkListDetailInfoActivity.class);
        assertTrue(TestUtil.waitFor(() -> text(detail, R.id.tv_info).contains("工单号：1001"), 5000));
        return detail;
    }

    private static MainActivity workTab(String user, String password) {
        MainActivity main = TestUtil.loginToMain(user, password);
        main.findViewById(R.id.tv_work_list).performClick();
        TestUtil.idle(300);
        return main;
    }

    private static WorkListFragment tab(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof WorkListFragment) return (WorkListFragment) f;
        }
        throw new AssertionError("no work-order tab");
    }

    private static int badge(WorkListFragment tab, String name) {
        try {
            Field field = WorkListFragment.class.getDeclaredField(name);
            field.setAccessible(true);
            return ((Badge) field.get(tab)).getBadgeNumber();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private <T extends Activity> T openAction(Activity from, int button, Class<T> type) {
        from.findViewById(button).performClick();
        return next(from, type);
    }

    /** Waits until `from` starts a screen of that type and builds it. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent[] started = new Intent[1];
        TestUtil.waitFor(() -> {
            for (Intent i = shadowOf(from).getNextStartedActivity(); i != null && started[0] == null; i = shadowOf(from).getNextStartedActivity()) {
                if (i.getComponent().getClassName().equals(type.getName())) started[0] = i;
            }
            return started[0] != null;
        }, 5000);
        if (started[0] == null) throw new AssertionError(type.getSimpleName() + " was not started");
        T screen = Robolectric.buildActivity(type, started[0]).setup().get();
        TestUtil.idle(100);
        return screen;
    }

    /** Delivers the finished screen's result to the screen that started it. */
    private static void returnResult(Activity finished, Activity caller) {
        assertTrue(TestUtil.waitFor(finished::isFinishing, 5000));
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        TestUtil.idle(100);
    }

    private static RecyclerView list(Activity screen, int count) {
        RecyclerView list = screen.findViewById(R.id.rv_list);
        assertTrue(TestUtil.waitFor(() -> list.getAdapter().getItemCount() >= count, 5000));
        return list;
    }

    /** The row at position, laid out. */
    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void type(Activity screen, int id, String value) {
        ((EditText) screen.findViewById(id)).setText(value);
    }
}
