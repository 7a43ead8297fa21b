/*
 * Drives the admin's agent and group screens end to end under Robolectric, against a TestServer
 * whose data can be replaced by posting JSON to "test/data". Every test starts in agentManagement,
 * which signs in as admin, reaches agent management through the Settings tab and waits for the
 * first page. From there each test acts only by clicks and typed text. Child screens are reached
 * with next or nextController, and their results are handed back with returnResult after the child
 * finishes, so the parent sees them as it would on a device. Server calls finish asynchronously,
 * so checks that follow a request poll with waitFor for up to five seconds, and idle gives tabs
 * and spinners time to settle.
 */
package com.zenlanor.zhiyoucloudservice.admin;

import static com.zenlanor.zhiyoucloudservice.TestUtil.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.daimajia.swipe.SwipeLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.zenlanor.zhiyoucloudservice.R;
import com.zenlanor.zhiyoucloudservice.TestServer;
import com.zenlanor.zhiyoucloudservice.TestUtil;
import com.zenlanor.zhiyoucloudservice.activity.AddUserActivity;
import com.zenlanor.zhiyoucloudservice.activity.AdminEditorActivity;
import com.zenlanor.zhiyoucloudservice.activity.AgentManagementActivity;
import com.zenlanor.zhiyoucloudservice.activity.ChangePasswordActivity;
import com.zenlanor.zhiyoucloudservice.activity.ChooseAgentMemberActivity;
import com.zenlanor.zhiyoucloudservice.activity.EditGroupActivity;
import com.zenlanor.zhiyoucloudservice.activity.GroupMemberActivity;
import com.zenlanor.zhiyoucloudservice.activity.MainActivity;
import com.zenlanor.zhiyoucloudservice.activity.RoleSelectionActivity;
import com.zenlanor.zhiyoucloudservice.chat.AgentGroupFragment;
import com.zenlanor.zhiyoucloudservice.chat.AgentManagementFragment;
import com.zenlanor.zhiyoucloudservice.chat.SettingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.Supplier;

/** Agent and group administration, each job from the sign-in as an admin through Settings → agent management. */
@RunWith(RobolectricTestRunner.class)
public class AdminJobsTest {
    /**
     * Seeds 25 users so the list needs two pages, then checks the labels on two rows and the toast
     * shown once nothing is left to load.
     */
    @Test
    public void agentListPagesAndMarksRows() {
        // The first user is the signed-in admin with superAdmin true, so its row is labelled as
        // super administrator and offers no delete action.
        StringBuilder users = new StringBuilder("{\"users\":[{\"_id\":1,\"loginName\":\"admin\",\"password\":\"01aaacfa5159477ac1c6c3a1a7b2de18\","
                + "\"realName\":\"赵管理\",\"nickName\":\"小赵\",\"roleId\":1,\"roleName\":\"管理员\",\"identifier\":\"admin\",\"status\":1,"
                + "\"maxVisitors\":10,\"callcenterAuthority\":1,\"superAdmin\":true}");
        // Adds users 2 to 25, 24 more for 25 in all; only user 2 gets roleId 3. Every one has
        // status 4 and maxVisitors equal to its id, and the row checks below read these back.
        for (int i = 2; i <= 25; i++) {
            users.append(",{\"_id\":").append(i).append(",\"loginName\":\"user").append(i).append("\",\"password\":\"x\",\"realName\":\"r")
                    .append(i).append("\",\"nickName\":\"n").append(i).append("\",\"roleId\":").append(i == 2 ? 3 : 2)
                    .append(",\"roleName\":\"客服\",\"status\":4,\"maxVisitors\":").append(i).append(",\"callcenterAuthority\":0}");
        }
        // Posting before sign-in means the list is built from exactly these 25 users.
        TestServer.post("test/data", users + "]}");
        AgentManagementActivity screen = openAgentManagement();
        RecyclerView list = screen.findViewById(R.id.rv_list);
        // The first page holds 20 of the 25 users.
        assertEquals(20, list.getAdapter().getItemCount());
        // Row 0 is the admin itself, and row 1 is user 2.
        View own = row(list, 0), quality = row(list, 1);
        assertEquals("超级管理员", text(own, R.id.tv_identity));
        assertEquals(View.GONE, own.findViewById(R.id.tv_change_delete).getVisibility());
        assertEquals("n2", text(quality, R.id.tv_value_name));
        assertEquals("user2", text(quality, R.id.tv_value_account));
        assertEquals("2", text(quality, R.id.tv_value_max));
        assertEquals("r2", text(quality, R.id.tv_value_realname));
        // In user 2's row, roleId 3 shows as 质检人员 and status 4 shows as 小憩.
        assertEquals("质检人员", text(quality, R.id.tv_identity));
        assertEquals("小憩", text(quality, R.id.tv_status));
        assertEquals(View.VISIBLE, quality.findViewById(R.id.tv_change_delete).getVisibility());

        RefreshLayout refresh = (RefreshLayout) screen.findViewById(R.id.refreshLayout);
        // The second page brings the remaining 5, so 20 + 5 = 25. The wait is needed because the
        // page arrives asynchronously.
        refresh.autoLoadMore();
        assertTrue(TestUtil.waitFor(() -> list.getAdapter().getItemCount() == 25, 5000));
        // With all 25 loaded, another load request only raises this toast.
        refresh.autoLoadMore();
        assertEquals("已加载全部", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Walks the add-agent form through each of its validation messages in turn, then a key failure
     * and a duplicate account, and finally signs in as the new agent.
     */
    @Test
    public void addAgentWhoCanSignIn() {
        AgentManagementActivity screen = openAgentManagement();
        screen.findViewById(R.id.btn_add_user).performClick();
        AddUserActivity add = next(screen, AddUserActivity.class);
        int[] fields = {R.id.et_realname, R.id.et_nickname, R.id.et_reception_volume, R.id.et_account, R.id.et_password, R.id.et_password_confirm};
        // The toast is reset first so an earlier toast can't pass as this submit's answer. Fields
        // are scanned in array order, so the first one holding an error is the one reported.
        Supplier<String> submit = () -> { // the field's error, else the toast
            ShadowToast.reset();
            add.findViewById(R.id.btn_confirm).performClick();
            for (int id : fields) {
                CharSequence error = ((EditText) add.findViewById(id)).getError();
                if (error != null) return error.toString();
            }
            return ShadowToast.getTextOfLatestToast();
        };
        // An empty form fails at once with the required-field error.
        assertEquals(add.getString(R.string.error_field_required), submit.get());
        // The values pair with fields by index: 7 characters for the real name, 17 for the
        // nickname, 11 digits for the volume, 1 character for the account, a 3-letter password,
        // and a confirmation that doesn't match.
        String[] wrong = {"吴新人吴新人吴", "abcdefghijklmnopq", "99999999999", "a", "abc", "x"};
        for (int i = 0; i < fields.length; i++) type(add, fields[i], wrong[i]);
        // every check fails now; each fix brings the next one's message
        Object[][] steps = {{"真实姓名不能超过6位", R.id.et_realname, "吴新人"}, {"昵称长度需介于1~16 个字符", R.id.et_nickname, "小吴"},
                {"账户由5-16位字母、数字及_组成，首字符必须是字母或数字", R.id.et_account, "agent1"}, {"请选择角色", 0, null},
                {"请输入有效的接待量", R.id.et_reception_volume, "0"},
                {"接待量必须大于零", R.id.et_reception_volume, "6"}, {"密码应为字母、数字、符号中至少2种组成的6-18位字符", R.id.et_password, "newbie123"},
                {"密码前后不一致", R.id.et_password_confirm, "newbie123"}};
        // Each step asserts the message now shown, then corrects that one field, so the steps
        // follow the order the form checks in. The role step carries id 0 and no value, and picks
        // a role through the role screen instead of typing. A volume of "0" passes the format
        // check, is then refused as not above zero, and "6" is accepted.
        for (Object[] step : steps) {
            assertEquals(step[0], submit.get());
            if (step[2] == null) chooseRole(add, R.id.rb_normal);
            else type(add, (int) step[1], (String) step[2]);
        }
        assertEquals("普通客服", text(add, R.id.tv_character));

        // a key the app can't use: the waiting dialog goes and the user is told
        TestUtil.answerOnce("user/public-key", "{\"code\":1,\"msg\":\"\",\"data\":\"no key\"}");
        // This submit gets the unusable key reply set up above. It must end with the error toast
        // and the waiting dialog closed.
        add.findViewById(R.id.btn_confirm).performClick();
        assertTrue(TestUtil.waitFor(() -> "出错了".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The second submit gets past the key, but the account "agent1" is already taken, so the
        // server refuses it.
        add.findViewById(R.id.btn_confirm).performClick();
        assertTrue(TestUtil.waitFor(() -> "用户名已存在，创建失败".equals(ShadowToast.getTextOfLatestToast()), 5000));
        type(add, R.id.et_account, "newbie");
        add.findViewById(R.id.btn_confirm).performClick();
        // The form finishing is the sign of a successful create.
        assertTrue(TestUtil.waitFor(add::isFinishing, 5000));
        returnResult(add, screen);
        RecyclerView list = screen.findViewById(R.id.rv_list);
        // The list reloads from the five users of the default data to six, with the new agent last
        // at row 5.
        assertTrue(TestUtil.waitFor(() -> list.getAdapter().getItemCount() == 6, 5000));
        assertEquals("newbie", text(row(list, 5), R.id.tv_value_account));

        // Signing in with the new credentials finishes the login screen, which shows the password
        // was stored.
        assertTrue(TestUtil.loginAs("newbie", "newbie123").isFinishing());
    }

    /**
     * Edits agent2 (row 3) through the swipe menu, including a refused volume, and checks that the
     * row shows the new values once the editor returns.
     */
    @Test
    public void editAgentShowsNewValuesAndRole() {
        AgentManagementActivity screen = openAgentManagement();
        RecyclerView list = screen.findViewById(R.id.rv_list);
        agent2Action(screen, R.id.tv_edit);
        AdminEditorActivity editor = next(screen, AdminEditorActivity.class);
        type(editor, R.id.et_nickname, "李二");
        // Eleven digits are refused here just as they are in the add form.
        type(editor, R.id.et_reception_volume, "99999999999");
        chooseRole(editor, R.id.rb_admin);
        editor.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请输入有效的接待量", String.valueOf(((EditText) editor.findViewById(R.id.et_reception_volume)).getError()));
        type(editor, R.id.et_reception_volume, "8");
        editor.findViewById(R.id.btn_confirm).performClick();
        assertTrue(TestUtil.waitFor(editor::isFinishing, 5000));
        returnResult(editor, screen);
        // A short idle lets the list rebind the row after the result comes back.
        TestUtil.idle(100);
        View updated = row(list, 3);
        assertEquals("李二", text(updated, R.id.tv_value_name));
        assertEquals("8", text(updated, R.id.tv_value_max));
        assertEquals("管理员", text(updated, R.id.tv_identity));
        // The row's swipe layout is closed again after the update.
        assertFalse(((SwipeLayout) updated.findViewById(R.id.swipe)).isOpen());
    }

    @Test
    public void deleteAgentAfterConfirming() {
        AgentManagementActivity screen = openAgentManagement();
        RecyclerView list = screen.findViewById(R.id.rv_list);
        // The delete action opens a confirmation dialog, and the delete only goes ahead through
        // its confirm button.
        agent2Action(screen, R.id.tv_change_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        // Five users drop to four.
        assertTrue(TestUtil.waitFor(() -> list.getAdapter().getItemCount() == 4, 5000));
        // "quality" moves up from index 4 into the deleted agent's row 3.
        assertEquals("quality", text(row(list, 3), R.id.tv_value_account));
        // The removed account can no longer sign in, so the login screen stays open.
        assertFalse(TestUtil.loginAs("agent2", "agent223").isFinishing());
    }

    @Test
    public void adminSetsAgentPassword() {
        AgentManagementActivity screen = openAgentManagement();
        agent2Action(screen, R.id.tv_change_password);
        ChangePasswordActivity change = next(screen, ChangePasswordActivity.class);
        type(change, R.id.et_password, "fresh456");
        type(change, R.id.et_password_confirm, "fresh456");
        change.findViewById(R.id.btn_confirm).performClick();
        assertTrue(TestUtil.waitFor(change::isFinishing, 5000));
        // Only the new password signs agent2 in.
        assertTrue(TestUtil.loginAs("agent2", "fresh456").isFinishing());
    }

    /**
     * Checks the group tab's rows, the edit flow that reloads the list, and the add flow's title.
     */
    @Test
    public void groupTabListsGroupsAndReloadsAfterEdit() {
        AgentManagementActivity screen = openAgentManagement();
        // Selecting this radio button switches to the group fragment, which loads its own list.
        screen.findViewById(R.id.rb_agent_group).performClick();
        RecyclerView groups = groupList(screen);
        assertTrue(TestUtil.waitFor(() -> groups.getAdapter().getItemCount() == 2, 5000));
        View second = row(groups, 1);
        assertEquals("工单组", text(second, R.id.tv_name));
        assertEquals("工单", text(second, R.id.tv_type));
        // Members appear as login names joined by commas.
        assertEquals("manager,agent1", text(second, R.id.tv_members));

        second.performClick();
        EditGroupActivity edit = next(screen, EditGroupActivity.class);
        assertEquals("编辑分组", text(edit, R.id.tv_title));
        // The group's type arrives asynchronously. Position 1 is 工单, which matches this group.
        assertTrue(TestUtil.waitFor(() -> ((Spinner) edit.findViewById(R.id.spn_group_type)).getSelectedItemPosition() == 1, 5000));
        type(edit, R.id.et_group_name, "工单二组");
        edit.findViewById(R.id.btn_confirm).performClick();
        assertTrue(TestUtil.waitFor(edit::isFinishing, 5000));
        returnResult(edit, screen);
        // The result makes the tab reload. The count stays at 2 and row 1 now carries the new
        // name.
        assertTrue(TestUtil.waitFor(() -> groups.getAdapter().getItemCount() == 2 && "工单二组".equals(text(row(groups, 1), R.id.tv_name)), 5000));

        screen.findViewById(R.id.btn_add_group).performClick();
        // The same editor screen is titled 新增分组 when reached through the add button.
        assertEquals("新增分组", text(next(screen, EditGroupActivity.class), R.id.tv_title));
    }

    /**
     * Builds a new group by picking members through two nested screens, then hits a name clash,
     * and finally checks the row of the saved group.
     */
    @Test
    public void createGroupWithPickedMembers() {
        AgentManagementActivity screen = openAgentManagement();
        screen.findViewById(R.id.rb_agent_group).performClick();
        RecyclerView groups = groupList(screen);
        // The group tab needs time to load before its add button is used.
        TestUtil.idle(300);
        screen.findViewById(R.id.btn_add_group).performClick();
        EditGroupActivity edit = next(screen, EditGroupActivity.class);
        Spinner types = edit.findViewById(R.id.spn_group_type);
        // Three group types load asynchronously, and the third is 呼叫.
        assertTrue(TestUtil.waitFor(() -> types.getAdapter().getCount() == 3, 5000));
        assertEquals("呼叫", types.getAdapter().getItem(2));
        type(edit, R.id.et_group_name, "售前组");
        edit.findViewById(R.id.btn_confirm).performClick();
        // Saving is refused on the client until at least one member has been added.
        assertEquals("请先添加客服成员", ShadowToast.getTextOfLatestToast());

        edit.findViewById(R.id.rl_group_member).performClick();
        GroupMemberActivity members = next(edit, GroupMemberActivity.class);
        members.findViewById(R.id.btn_more).performClick();
        ChooseAgentMemberActivity choose = next(members, ChooseAgentMemberActivity.class);
        RecyclerView all = choose.findViewById(R.id.rv_list);
        // The chooser lists all five users. The keyword "agent" narrows them to two.
        assertTrue(TestUtil.waitFor(() -> all.getAdapter().getItemCount() == 5, 5000));
        type(choose, R.id.et_keyword, "agent");
        assertEquals(2, all.getAdapter().getItemCount());
        // Tapping a name selects it, and once anything is selected the strip of selected agents
        // becomes visible.
        row(all, 1).findViewById(R.id.tv_name).performClick();
        row(all, 0).findViewById(R.id.tv_name).performClick();
        assertEquals(View.VISIBLE, choose.findViewById(R.id.ll_selecte_agent).getVisibility());
        choose.findViewById(R.id.btn_add_group).performClick();
        returnResult(choose, members);
        RecyclerView memberList = members.findViewById(R.id.rv_list);
        // Both picks come back to the member list. Deleting row 0 leaves one member, agent1, and
        // that is what the editor shows.
        assertEquals(2, memberList.getAdapter().getItemCount());
        row(memberList, 0).findViewById(R.id.ib_delete).performClick();
        assertEquals(1, memberList.getAdapter().getItemCount());
        members.findViewById(R.id.btn_commit).performClick();
        returnResult(members, edit);
        assertEquals("agent1", text(edit, R.id.tv_group_member));

        edit.findViewById(R.id.btn_confirm).performClick();
        // The server refuses the name 售前组 as already taken.
        assertTrue(TestUtil.waitFor(() -> "分组名称已存在，创建失败".equals(ShadowToast.getTextOfLatestToast()), 5000));
        type(edit, R.id.et_group_name, "新分组");
        edit.findViewById(R.id.btn_confirm).performClick();
        assertTrue(TestUtil.waitFor(edit::isFinishing, 5000));
        returnResult(edit, screen);
        assertTrue(TestUtil.waitFor(() -> groups.getAdapter().getItemCount() == 3, 5000));
        View created = row(groups, 2);
        assertEquals("新分组", text(created, R.id.tv_name));
        // The type spinner was never touched, and the group is saved as IM.
        assertEquals("IM", text(created, R.id.tv_type));
        assertEquals("agent1", text(created, R.id.tv_members));
    }

    /**
     * Recreates each screen in the group flow at a point where it holds unsaved state, and checks
     * that the state survives.
     */
    @Test
    public void recreatedScreensKeepTheirState() {
        ActivityController<AgentManagementActivity> screens = agentManagement();
        screens.get().findViewById(R.id.rb_agent_group).performClick();
        TestUtil.idle(200);
        // The activity is recreated while the group tab is showing. One fragment of each kind
        // afterwards means the restore did not add a second copy.
        AgentManagementActivity screen = screens.recreate().get();
        TestUtil.idle(200);
        List<Fragment> tabs = screen.getSupportFragmentManager().getFragments();
        assertEquals(1, tabs.stream().filter(f -> f instanceof AgentManagementFragment).count());
        assertEquals(1, tabs.stream().filter(f -> f instanceof AgentGroupFragment).count());

        screen.findViewById(R.id.btn_add_group).performClick();
        ActivityController<EditGroupActivity> edits = nextController(screen, EditGroupActivity.class);
        Spinner types = edits.get().findViewById(R.id.spn_group_type);
        assertTrue(TestUtil.waitFor(() -> types.getAdapter().getCount() == 3, 5000));
        // A type is chosen before leaving, so that later the edit screen's recreation can be
        // checked for it.
        types.setSelection(1);
        edits.get().findViewById(R.id.rl_group_member).performClick();
        ActivityController<GroupMemberActivity> members = nextController(edits.get(), GroupMemberActivity.class);
        members.get().findViewById(R.id.btn_more).performClick();
        ActivityController<ChooseAgentMemberActivity> chooser = nextController(members.get(), ChooseAgentMemberActivity.class);
        RecyclerView all = chooser.get().findViewById(R.id.rv_list);
        assertTrue(TestUtil.waitFor(() -> all.getAdapter().getItemCount() == 5, 5000));
        type(chooser.get(), R.id.et_keyword, "agent");
        row(all, 1).findViewById(R.id.tv_name).performClick();
        row(all, 0).findViewById(R.id.tv_name).performClick();
        // The chooser is recreated with two agents selected. Both the selection and its visible
        // strip must come back.
        ChooseAgentMemberActivity choose = chooser.recreate().get();
        assertEquals(View.VISIBLE, choose.findViewById(R.id.ll_selecte_agent).getVisibility());
        assertEquals(2, ((RecyclerView) choose.findViewById(R.id.rv_selected_list)).getAdapter().getItemCount());
        choose.findViewById(R.id.btn_add_group).performClick();
        returnResult(choose, members.get());
        row(members.get().findViewById(R.id.rv_list), 0).findViewById(R.id.ib_delete).performClick();
        // The member list is recreated after one deletion, and it still holds one member.
        GroupMemberActivity kept = members.recreate().get();
        assertEquals(1, ((RecyclerView) kept.findViewById(R.id.rv_list)).getAdapter().getItemCount());
        kept.findViewById(R.id.btn_commit).performClick();
        returnResult(kept, edits.get());
        // The editor is recreated after taking the member result. Once the types reload, it must
        // still show type position 1 and member agent1.
        EditGroupActivity edit = edits.recreate().get();
        Spinner restored = edit.findViewById(R.id.spn_group_type);
        assertTrue(TestUtil.waitFor(() -> restored.getAdapter().getCount() == 3, 5000));
        TestUtil.idle(100);
        assertEquals(1, restored.getSelectedItemPosition());
        assertEquals("agent1", text(edit, R.id.tv_group_member));
    }

    /**
     * Seeds a company with callcenterSeat 0 and a single team of type "callcenter".
     */
    @Test
    public void editedCallGroupKeepsItsTypeWithoutCallSeatsAndAChosenTypeAfterRecreation() {
        TestServer.post("test/data", "{\"company\":{\"_id\":1,\"domain\":\"demo\",\"name\":\"示例科技有限公司\",\"packageType\":2,"
                + "\"packageName\":\"标准版\",\"seat\":20,\"packageStartTime\":1767225600000,\"packageEndTime\":1830211200000,\"callcenterSeat\":0},"
                + "\"teams\":[{\"_id\":1,\"name\":\"呼叫组\",\"comId\":1,\"type\":\"callcenter\",\"userIds\":[3]}]}");
        AgentManagementActivity screen = openAgentManagement();
        screen.findViewById(R.id.rb_agent_group).performClick();
        RecyclerView groups = groupList(screen);
        assertTrue(TestUtil.waitFor(() -> groups.getAdapter().getItemCount() == 1, 5000));
        row(groups, 0).performClick();
        ActivityController<EditGroupActivity> edits = nextController(screen, EditGroupActivity.class);
        Spinner types = edits.get().findViewById(R.id.spn_group_type);
        assertTrue(TestUtil.waitFor(() -> types.getAdapter().getCount() > 0, 5000));
        TestUtil.idle(100);
        // The call type stays selected for this group even though the company has no call seats.
        assertEquals("呼叫", types.getSelectedItem());
        // The IM entry at position 0 is chosen, then the editor is recreated. The chosen entry
        // must survive in place of the group's stored type.
        types.setSelection(0);
        TestUtil.idle(100);
        Spinner restored = edits.recreate().get().findViewById(R.id.spn_group_type);
        assertTrue(TestUtil.waitFor(() -> restored.getAdapter().getCount() > 0, 5000));
        TestUtil.idle(100);
        assertEquals("IM", restored.getSelectedItem());
    }

    /** Signs in as the admin, opens Settings and its agent management entry; waits for the first page. */
    private AgentManagementActivity openAgentManagement() {
        return agentManagement().get();
    }

    /**
     * Returns the controller rather than the activity so tests can recreate it.
     */
    private ActivityController<AgentManagementActivity> agentManagement() {
        MainActivity main = TestUtil.loginToMain("admin", "admin123");
        tab(main, R.id.tv_setting, SettingFragment.class);
        main.findViewById(R.id.rl_agent_management).performClick();
        ActivityController<AgentManagementActivity> screen = nextController(main, AgentManagementActivity.class);
        RecyclerView list = screen.get().findViewById(R.id.rv_list);
        // Waiting here means every test starts with the first page already in the list.
        assertTrue(TestUtil.waitFor(() -> list.getAdapter().getItemCount() > 0, 5000));
        return screen;
    }

    /** Swipes agent2's row open and taps that action on it. */
    private static void agent2Action(AgentManagementActivity screen, int action) {
        // Row 3 holds agent2 in the default data.
        View agent2 = row(screen.findViewById(R.id.rv_list), 3);
        ((SwipeLayout) agent2.findViewById(R.id.swipe)).open();
        agent2.findViewById(action).performClick();
    }

    /**
     * Picks a role on RoleSelectionActivity and hands the result back to the form, which then
     * shows the role's name.
     */
    private static void chooseRole(Activity form, int radio) {
        Activity roles = open(form, R.id.rl_character, RoleSelectionActivity.class);
        roles.findViewById(radio).performClick();
        roles.findViewById(R.id.btn_commit).performClick();
        returnResult(roles, form);
    }

    private static RecyclerView groupList(AgentManagementActivity screen) {
        // The tab switch needs time before AgentGroupFragment and its view can be found.
        TestUtil.idle(200);
        return fragment(screen, AgentGroupFragment.class).getView().findViewById(R.id.rv_list);
    }
}
