package com.zenlanor.zhiyoucloudservice.account;

import static com.zenlanor.zhiyoucloudservice.TestUtil.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionActivity;
import com.zenlanor.zhiyoucloudservice.R;
import com.zenlanor.zhiyoucloudservice.TestServer;
import com.zenlanor.zhiyoucloudservice.TestUtil;
import com.zenlanor.zhiyoucloudservice.ZYCSApplication;
import com.zenlanor.zhiyoucloudservice.activity.ChangePasswordActivity;
import com.zenlanor.zhiyoucloudservice.activity.CorporateInformationActivity;
import com.zenlanor.zhiyoucloudservice.activity.LoginActivity;
import com.zenlanor.zhiyoucloudservice.activity.MainActivity;
import com.zenlanor.zhiyoucloudservice.activity.PersonnalInformationActivity;
import com.zenlanor.zhiyoucloudservice.activity.ReLoginActivity;
import com.zenlanor.zhiyoucloudservice.activity.WebviewActivity;
import com.zenlanor.zhiyoucloudservice.chat.ChatFragment;
import com.zenlanor.zhiyoucloudservice.chat.MonitorFragment;
import com.zenlanor.zhiyoucloudservice.chat.SettingFragment;
import com.zenlanor.zhiyoucloudservice.chat.WorkListFragment;
import com.zenlanor.zhiyoucloudservice.other.ApiConstants;
import com.zenlanor.zhiyoucloudservice.service.MessagePushService;
import com.zenlanor.zhiyoucloudservice.util.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/** Sign in, main screen, settings and account jobs, each from the login screen against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * The Application Robolectric created for this test; its shadow records started and stopped
     * services, and it supplies the launch intent, cache directory and preferences.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void appStartsAtLoginAndAnEmptyUsernameSendsNothing() {
        // Resolved from the manifest as the launcher would, so the test fails if another activity
        // becomes the entry point.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        ((EditText) login.findViewById(R.id.et_password)).setText("admin123");
        ((EditText) login.findViewById(R.id.et_ip)).setText(TestUtil.DOMAIN);
        login.findViewById(R.id.btn_sign_in).performClick();
        TestUtil.idle(300);
        EditText username = login.findViewById(R.id.et_username_input);
        // String.valueOf turns a missing error into the text "null", so the check fails with a
        // message instead of a NullPointerException.
        assertEquals(login.getString(R.string.error_field_required), String.valueOf(username.getError()));
        assertNull(ShadowDialog.getLatestDialog()); // no request: DialogCallback shows its loading dialog on start
        assertFalse(login.isFinishing());
    }

    @Test
    public void signIn() {
        MainActivity main = TestUtil.loginToMain("admin", "admin123");
        // Chat is the tab shown right after sign-in.
        assertTrue(fragment(main, ChatFragment.class).isVisible());
        // A fresh login screen is prefilled with the name and domain saved by the sign-in just
        // made.
        LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("admin", text(next, R.id.et_username_input));
        assertEquals(TestUtil.DOMAIN, text(next, R.id.et_ip));

        // A quality-role account is refused on the client with a not-yet-open toast, and the login
        // screen stays.
        LoginActivity quality = TestUtil.loginAs("quality", "quality123");
        assertEquals("质检及开发人员相关功能尚未开放，敬请期待", ShadowToast.getTextOfLatestToast());
        assertFalse(quality.isFinishing());

        ShadowToast.reset();
        // A wrong password is refused by the server; its message is only required to appear inside
        // the toast.
        LoginActivity wrong = TestUtil.loginAs("agent1", "wrong-password");
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("用户名或密码错误"));
        assertFalse(wrong.isFinishing());
    }

    @Test
    public void rejectedTokenOpensReLoginWhichReturnsToMain() {
        MainActivity main = TestUtil.loginToMain("manager", "manager123");
        // Makes the token held by the app stale, so the next authorised request gets the server's
        // 20010 answer.
        TestServer.reset(); // the server forgets every token
        settings(main);
        Activity info = open(main, R.id.rl_corporate_information, CorporateInformationActivity.class);
        // String.valueOf keeps the condition from failing on a null toast while the answer is
        // still pending.
        assertTrue(TestUtil.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("20010"), 10000));
        ReLoginActivity relogin = next(info, ReLoginActivity.class);
        assertEquals("manager", text(relogin, R.id.et_username_input));
        // Drops the service start recorded by the first sign-in, so the next started service read
        // below is the one from re-login.
        shadowOf(app).clearStartedServices();
        relogin.findViewById(R.id.btn_sign_in).performClick(); // saved name, password hash and domain
        assertTrue(TestUtil.waitFor(relogin::isFinishing, 10000));
        // Re-login stops the push service and then starts it again with the new session.
        assertEquals(MessagePushService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(MessagePushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        Intent back = shadowOf(relogin).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // Exactly these two flags, so the running main screen is brought back and reused instead
        // of a second one being stacked.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, back.getFlags());
        assertFalse(ZYCSApplication.getToken().isEmpty());
    }

    @Test
    public void mainScreenTabsPermissionsUpdateAndBack() {
        // With the rationale flag set for storage, the app shows its explanation dialog before
        // asking the system.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Permission.READ_EXTERNAL_STORAGE, true);
        MainActivity main = TestUtil.loginToMain("agent1", "agent123");
        // the rationale first; granting goes on to the system request, which the user denies
        AlertDialog rationale = (AlertDialog) dialog(main.getString(R.string.title_dialog), null);
        rationale.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Passing PermissionActivity as the type keeps the library's request screen from being
        // skipped.
        Intent request = started(main, PermissionActivity.class);
        assertTrue(Arrays.asList(request.getStringArrayExtra("KEY_INPUT_PERMISSIONS")).contains(Permission.CALL_PHONE));
        PermissionActivity system = Robolectric.buildActivity(PermissionActivity.class, request).setup().get();
        String[] asked = shadowOf(system).getLastRequestedPermission().requestedPermissions;
        // A new int array is all 0, which is PERMISSION_GRANTED, so it has to be filled with
        // PERMISSION_DENIED to simulate a refusal.
        int[] no = new int[asked.length];
        Arrays.fill(no, android.content.pm.PackageManager.PERMISSION_DENIED);
        system.onRequestPermissionsResult(shadowOf(system).getLastRequestedPermission().requestCode, asked, no);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200)); // the library answers after 100 ms
        // The rationale is passed as the dialog to skip, because the denial dialog has the same
        // title and the rationale may still be listed as shown.
        AlertDialog denied = (AlertDialog) dialog(main.getString(R.string.title_dialog), rationale);
        // The expected message lists the refused permissions' display names, one per line, as the
        // app formats them.
        String names = android.text.TextUtils.join("\n", Permission.transformText(main, Arrays.asList(asked)));
        assertEquals(main.getString(R.string.message_permission_always_failed_storge, names), ((TextView) denied.findViewById(android.R.id.message)).getText().toString());
        denied.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Confirming the denial dialog goes through the library's screen to the app's system
        // settings page.
        Intent setting = started(main, PermissionActivity.class);
        Activity page = Robolectric.buildActivity(PermissionActivity.class, setting).setup().get();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(page).getNextStartedActivityForResult().intent.getAction());

        // the data file has a newer version than this build
        assertNotNull(dialog("发现新版本 1.1.0", null));

        // Parallel arrays indexed by tab: the tab's view, its selected and unselected icons, and
        // the fragment it shows.
        int[] tabs = {R.id.tv_chat, R.id.tv_work_list, R.id.tv_monitor, R.id.tv_setting};
        int[][] icons = {{R.drawable.ic_message_selected, R.drawable.ic_message_unselected},
                {R.drawable.ic_worklist_selected, R.drawable.ic_worklist_unselected},
                {R.drawable.ic_monitor_selected, R.drawable.ic_monitor_unselected},
                {R.drawable.ic_setting_selected, R.drawable.ic_setting_unselected}};
        Class<?>[] shown = {ChatFragment.class, WorkListFragment.class, MonitorFragment.class, SettingFragment.class};
        // Walks from the last tab back to the first, so the first click leaves the default chat
        // tab and the last click returns to it.
        for (int i = tabs.length - 1; i >= 0; i--) {
            main.findViewById(tabs[i]).performClick();
            TestUtil.idle(200);
            for (int j = 0; j < tabs.length; j++) {
                TextView tab = main.findViewById(tabs[j]);
                // Example: with the monitor tab clicked, monitor is in colorPrimary with its
                // selected icon, and every other tab is in bottomText with its unselected icon.
                int colour = main.getResources().getColor(i == j ? R.color.colorPrimary : R.color.bottomText);
                assertEquals(colour, tab.getCurrentTextColor());
                // Index 1 of the relative compound drawables (start, top, end, bottom) is the icon
                // above the tab's label.
                assertEquals(icons[j][i == j ? 0 : 1], shadowOf(tab.getCompoundDrawablesRelative()[1]).getCreatedFromResId());
                Fragment f = fragment(main, shown[j]);
                // A tab not opened yet may have no fragment, which counts as hidden.
                assertEquals(i == j, f != null && f.isVisible());
            }
        }

        // The first back only warns with a toast; a second one within two seconds leaves the app.
        main.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        SecurityManager before = System.getSecurityManager();
        // Allows every other check but turns System.exit into a SecurityException, so the JVM
        // running the tests survives and the exit status can be read.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            main.onBackPressed();
            // Reached only if the second back returned without calling System.exit.
            throw new AssertionError("a second back within two seconds did not leave");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Restored in finally so later tests run under the previous manager even when an
            // assertion fails.
            System.setSecurityManager(before);
        }
        // Since the exit call threw, the app's own process must have been killed before
        // System.exit was called.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void recreatedMainKeepsOneFragmentPerTabAndItsSelectedTab() {
        ActivityController<MainActivity> screen = TestUtil.mainController("agent1", "agent123");
        screen.get().findViewById(R.id.tv_setting).performClick();
        TestUtil.idle(200);
        // Recreation stands in for a rotation: the activity is destroyed and rebuilt from its
        // saved state.
        MainActivity main = screen.recreate().get();
        TestUtil.idle(200);
        // Counting chat fragments catches a restored fragment being joined by a newly added one.
        int chats = 0;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ChatFragment) chats++;
        }
        assertEquals(1, chats);
        // The restored screen keeps the settings tab selected instead of falling back to chat.
        assertFalse(fragment(main, ChatFragment.class).isVisible());
        assertTrue(fragment(main, SettingFragment.class).isVisible());
        assertEquals(main.getResources().getColor(R.color.colorPrimary), ((TextView) main.findViewById(R.id.tv_setting)).getCurrentTextColor());
    }

    @Test
    public void noUpdateDialogWhenTheServerHasNoNewerVersion() {
        TestServer.post("test/data", "{\"version\":{\"versionCode\":1,\"versionName\":\"1.0\",\"updateContent\":\"\",\"url\":\"\",\"size\":0}}");
        MainActivity main = TestUtil.loginToMain("agent1", "agent123");
        // Gives the version check time to answer before checking that no update dialog appeared.
        TestUtil.idle(1500);
        assertNull(find("新版本", null));
        assertFalse(main.isFinishing());
    }

    @Test
    public void settingsShowWhatTheRoleMayOpen() {
        MainActivity admin = TestUtil.loginToMain("manager", "manager123");
        View settings = settings(admin);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.rl_agent_management).getVisibility());
        Activity company = open(admin, R.id.rl_corporate_information, CorporateInformationActivity.class);
        // Waits for the company data to be loaded before reading the other fields, which are
        // filled from the same answer.
        assertTrue(TestUtil.waitFor(() -> "示例科技有限公司".equals(text(company, R.id.tv_company)), 10000));
        assertEquals("王经理", text(company, R.id.tv_contact));
        assertEquals("标准版", text(company, R.id.tv_package));
        assertEquals("20", text(company, R.id.tv_seating));
        // The expected end date goes through SimpleDateFormat in the JVM's default time zone, so
        // it matches the app's formatting wherever the test runs.
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(1830211200000L)), text(company, R.id.tv_endtime));

        MainActivity agent = TestUtil.loginToMain("agent1", "agent123");
        settings = settings(agent);
        // For an agent, agent management is hidden, and the same row opens personal information
        // instead of company information.
        assertEquals(View.GONE, settings.findViewById(R.id.rl_agent_management).getVisibility());
        assertEquals("个人信息", ((TextView) settings.findViewById(R.id.tv_corporate_information)).getText().toString());
        Activity mine = open(agent, R.id.rl_corporate_information, PersonnalInformationActivity.class);
        assertEquals("agent1", text(mine, R.id.tv_username));
        assertEquals("小孙", text(mine, R.id.tv_nickname));
        assertEquals("孙客服", text(mine, R.id.tv_realname));
    }

    @Test
    public void agentChangesOwnPasswordAndSignsInWithIt() {
        // A separate account is used for the password change, and the server restores every
        // password before the next test.
        MainActivity main = TestUtil.loginToMain("agent2", "agent223");
        settings(main);
        Activity mine = open(main, R.id.rl_corporate_information, PersonnalInformationActivity.class);
        ChangePasswordActivity change = open(mine, R.id.btn_change_password, ChangePasswordActivity.class);
        assertEquals(View.VISIBLE, change.findViewById(R.id.ll_mine).getVisibility());
        String rule = "密码应为字母、数字、非特殊符号中至少2种组成的6-18位字符";
        // A 5-character old password fails the 6 to 18 length rule before any request is sent.
        submit(change, "short", "abc12345", "abc12345");
        assertEquals(rule, String.valueOf(((EditText) change.findViewById(R.id.et_old_password)).getError()));
        // Eight letters are only one kind of character, so the new password fails the
        // at-least-two-kinds rule.
        submit(change, "agent223", "abcdefgh", "abcdefgh");
        assertEquals(rule, String.valueOf(((EditText) change.findViewById(R.id.et_password)).getError()));
        // The two new passwords differ, which is caught on the client with a toast.
        submit(change, "agent223", "abc12345", "abc12346");
        assertEquals("密码前后不一致", ShadowToast.getTextOfLatestToast());
        // A well-formed but wrong old password is refused by the server, the screen stays open and
        // its waiting dialog is dismissed.
        submit(change, "wrong123", "abc12345", "abc12345");
        assertTrue(TestUtil.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("原密码错误"), 10000));
        assertFalse(change.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // the key can't be fetched, or is no key: the waiting dialog goes and the user is told
        for (Object key : new Object[]{new java.io.IOException("unreachable"), "{\"code\":1,\"msg\":\"\",\"data\":\"no key\"}"}) {
            ShadowToast.reset();
            // Only the next public-key request gets the fake answer: first a failed connection,
            // then a reply whose data is not a key.
            TestUtil.answerOnce("user/public-key", key);
            submit(change, "agent223", "abc12345", "abc12345");
            assertTrue(TestUtil.waitFor(() -> "出错了".equals(ShadowToast.getTextOfLatestToast()), 10000));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
        // The key request reaches the real server again, so the change goes through and the screen
        // closes.
        submit(change, "agent223", "abc12345", "abc12345");
        assertTrue(TestUtil.waitFor(change::isFinishing, 10000));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

        // After the change the old password is refused and the new one signs in.
        assertFalse(TestUtil.loginAs("agent2", "agent223").isFinishing());
        assertTrue(TestUtil.loginAs("agent2", "abc12345").isFinishing());
    }

    @Test
    public void clearCacheContactUsAndAboutUs() throws Exception {
        // A 2048-byte file in the cache ensures the shown size is not 0KB before clearing.
        File junk = new File(app.getCacheDir(), "junk.bin");
        try (FileOutputStream out = new FileOutputStream(junk)) {
            out.write(new byte[2048]);
        }
        MainActivity main = TestUtil.loginToMain("agent1", "agent123");
        View settings = settings(main);
        TextView size = settings.findViewById(R.id.tv_cache);
        assertNotEquals0KB(size.getText().toString());
        settings.findViewById(R.id.rl_cache).performClick();
        // Confirming the dialog clears the cache: the size text becomes 0KB and the file is gone.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        assertEquals("0KB", size.getText().toString());
        assertFalse(junk.exists());

        settings.findViewById(R.id.rl_contact_us).performClick();
        Dialog contact = ShadowDialog.getLatestDialog();
        assertEquals("010-55501234", ((TextView) contact.findViewById(R.id.tv_desc)).getText().toString());
        contact.findViewById(R.id.btn_confirm).performClick();
        // The contact dialog's confirm starts a direct call to the number it shows, as a tel: URI.
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:010-55501234", call.getDataString());

        Activity about = open(main, R.id.rl_about_us, WebviewActivity.class);
        // About us opens a WebView screen that loads the company's mobile page.
        assertEquals("https://m.company.example/", shadowOf((WebView) about.findViewById(R.id.wv_content)).getLastLoadedUrl());
    }

    @Test
    public void logOutForgetsTheTokenAndKeepsNameAndDomain() throws Exception {
        MainActivity main = TestUtil.loginToMain("agent1", "agent123");
        // Kept before log-out to check afterwards that the server no longer accepts it.
        String token = ZYCSApplication.getToken();
        View settings = settings(main);
        settings.findViewById(R.id.btn_exit).performClick();
        // Confirming log-out finishes the main screen and stops the push service.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        assertTrue(TestUtil.waitFor(main::isFinishing, 10000));
        assertEquals(MessagePushService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The server answers 20010 for the old token, so log-out also ended the session on the
        // server.
        assertEquals(20010, json(TestServer.get("user/info", token)).get("code").getAsInt());
        // The stored token and user id are removed; reading them returns the defaults passed in.
        assertEquals("", SpUtils.get(app, ApiConstants.accessTokenKey(), ""));
        assertEquals(-1L, SpUtils.get(app, ApiConstants.userIdKey(), -1L));
        // Log-out leads to the login screen, still prefilled with the saved name and domain.
        LoginActivity login = next(main, LoginActivity.class);
        assertEquals("agent1", text(login, R.id.et_username_input));
        assertEquals(TestUtil.DOMAIN, text(login, R.id.et_ip));
    }

    /** Waits for a shown dialog (other than besides) whose title holds title. */
    private static Dialog dialog(String title, Dialog besides) {
        // The waitFor result is not used; the assertion below gives the failure message that names
        // the missing dialog.
        TestUtil.waitFor(() -> find(title, besides) != null, 5000);
        assertNotNull("no dialog " + title, find(title, besides));
        return find(title, besides);
    }

    /**
     * Searches the shown dialogs newest first, so a later dialog with the same text wins over an
     * older one.
     */
    private static Dialog find(String title, Dialog besides) {
        java.util.List<Dialog> all = ShadowDialog.getShownDialogs();
        for (int i = all.size() - 1; i >= 0; i--) {
            CharSequence t = shadowOf(all.get(i)).getTitle();
            // A dialog matches by its shadow's title or by any TextView in its window, which
            // covers dialogs that draw their title in their own layout.
            boolean titled = String.valueOf(t).contains(title) || holds(all.get(i).getWindow().getDecorView(), title);
            if (all.get(i) != besides && titled) return all.get(i);
        }
        return null;
    }

    /**
     * Depth-first search of a view tree for a TextView whose text contains the given text.
     */
    private static boolean holds(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            if (holds(((android.view.ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    private static void assertNotEquals0KB(String size) {
        // Fails on an empty text as well as on "0KB", printing the size read.
        assertFalse(size, size.isEmpty() || size.equals("0KB"));
    }

    /**
     * Fills the old, new and confirmation fields and taps confirm without waiting; callers wait
     * for the toast or result they expect.
     */
    private static void submit(Activity change, String old, String password, String confirm) {
        type(change, R.id.et_old_password, old);
        type(change, R.id.et_password, password);
        type(change, R.id.et_password_confirm, confirm);
        change.findViewById(R.id.btn_confirm).performClick();
    }

    /** Taps the settings tab and returns the settings screen's view. */
    private static View settings(MainActivity main) {
        // The view of the SettingFragment found after the tap, whose rows the tests click and
        // read.
        return tab(main, R.id.tv_setting, SettingFragment.class).getView();
    }
}
