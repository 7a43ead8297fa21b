/*
 * Hosts four bottom tabs and swaps their fragments inside one FrameLayout. onCreate starts
 * MessagePushService and wires the tab views. It then either restores the selected tab and the
 * fragments the system re-attached, or shows tab 0, and afterwards requests missing runtime
 * permissions and runs an update check. Tab clicks go through onClick, which restyles every tab
 * and calls showFragment. showFragment hides all created fragments and adds or shows the chosen
 * one, tagged with its class name so a recreated activity can find it again. setBadgeCount and
 * getBadgeCount drive the unread badge on the chat tab.
 */
package com.zenlanor.zhiyoucloudservice.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlanor.zhiyoucloudservice.R;
import com.zenlanor.zhiyoucloudservice.chat.ChatFragment;
import com.zenlanor.zhiyoucloudservice.chat.MonitorFragment;
import com.zenlanor.zhiyoucloudservice.chat.SettingFragment;
import com.zenlanor.zhiyoucloudservice.chat.WorkListFragment;
import com.zenlanor.zhiyoucloudservice.other.ApiConstants;
import com.zenlanor.zhiyoucloudservice.other.PermissionRationale;
import com.zenlanor.zhiyoucloudservice.service.MessagePushService;
import com.zenlanor.zhiyoucloudservice.util.AppUtils;
import com.zenlanor.zhiyoucloudservice.util.Logger;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.Setting;

import ezy.boost.update.UpdateManager;

import java.util.List;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

/**
 * 主界面
 */

public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The Chat layout
     */
    private TextView chatView;

    /**
     * The work list layout
     */
    private TextView workListView;

    /**
     * The monitor layout
     */
    private TextView monitorView;

    /**
     * The setting layout
     */
    private TextView settingView;

    /**
     * 未读消息气泡
     */
    private Badge badgeView;

    /**
     * The Frame layout of content.
     */
    private FrameLayout contentLayout;

    /**
     * The fragment of chat
     */
    private ChatFragment chatFragment;

    /**
     * The fragment of worklist
     */
    private WorkListFragment workListFragment;

    /**
     * The fragment of monitor
     */
    private MonitorFragment monitorFragment;

    /**
     * The fragment of setting
     */
    private SettingFragment settingFragment;

    /**
     * 权限请求码
     */
    private final int REQUEST_CODE = 1121;

    /*
    * 权限是否允许
    * */
    private Boolean enabled = true;

    /**
     * 上次按下返回键的时间
     */
    private long lastBackPressTime = 0;

    /**
     * 当前被选中的tab
     */
    private int currentTab = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        //开启服务
        Intent intent = new Intent(this, MessagePushService.class);
        // The push service is started on every creation; calling startService on a running service
        // only delivers another start command.
        startService(intent);
        //初始化控件
        initViews();
        // After recreation, the FragmentManager has already re-attached the earlier fragments.
        // They are looked up by the class-name tags that showFragment gave them instead of being
        // created again, which would stack duplicates in fl_content.
        if (savedInstanceState != null) {
            currentTab = savedInstanceState.getInt("currentView");
            chatFragment = (ChatFragment) getSupportFragmentManager().findFragmentByTag(ChatFragment.class.getName());
            workListFragment = (WorkListFragment) getSupportFragmentManager().findFragmentByTag(WorkListFragment.class.getName());
            monitorFragment = (MonitorFragment) getSupportFragmentManager().findFragmentByTag(MonitorFragment.class.getName());
            settingFragment = (SettingFragment) getSupportFragmentManager().findFragmentByTag(SettingFragment.class.getName());
            Logger.info("savedInstanceState", currentTab+"");
            // The array order matches showFragment's positions 0 to 3. For example, currentTab 2
            // clicks monitorView, which both restyles the tabs and shows the monitor fragment.
            onClick(new View[]{chatView, workListView, monitorView, settingView}[currentTab]);
        } else {
            Logger.info("normal", currentTab+"");
            // A fresh start only shows tab 0; onClick is not called on this path, so the tabs keep
            // the styling the layout defines.
            showFragment(currentTab);
        }

        //itembar请求
        String[] permissions = new String[]{Permission.READ_EXTERNAL_STORAGE, Permission.WRITE_EXTERNAL_STORAGE, Permission.READ_PHONE_STATE, Permission.ACCESS_FINE_LOCATION, Permission.CALL_PHONE};
        // Asks only when at least one of the five permissions is missing, and the full array is
        // passed to the request.
        if (!AndPermission.hasPermissions(this, permissions))
            requestPermissions(permissions);

        //启动版本更新
        UpdateManager.setWifiOnly(false);
        String versionCode = AppUtils.getVersionCode(this) + "";
        String versionName = AppUtils.getVersionName(this);
        // The check URL carries the installed version as query parameters, in the form
        // ?versionCode=<code>&versionName=<name>. setWifiOnly(false) above lets the check also run
        // over mobile data.
        String appVersionCheckUrl = ApiConstants.appVersionCheckUrl() + "?versionCode=" + versionCode + "&versionName=" + versionName;
        Logger.info(appVersionCheckUrl);
        UpdateManager.create(this)
                .setUrl(appVersionCheckUrl)//检测更新
                .check();
    }

    /**
     * 初始化Views
     */
    private void initViews() {
        //定位控件
        chatView = (TextView) findViewById(R.id.tv_chat);
        workListView = (TextView) findViewById(R.id.tv_work_list);
        monitorView = (TextView) findViewById(R.id.tv_monitor);
        settingView = (TextView) findViewById(R.id.tv_setting);
        // The badge is attached to the chat tab and anchored to its top-end corner; setBadgeCount
        // later changes only its number or visibility.
        badgeView = new QBadgeView(this).bindTarget(chatView);
        badgeView.setBadgeGravity(Gravity.END | Gravity.TOP);
        badgeView.setBadgeTextSize(12, true);
        badgeView.setBadgePadding(4, true);
        contentLayout = (FrameLayout) findViewById(R.id.fl_content);
        //设置监听
        chatView.setOnClickListener(this);
        workListView.setOnClickListener(this);
        monitorView.setOnClickListener(this);
        settingView.setOnClickListener(this);

    }

    /**
     * 请求权限
     *
     * @param permissions 所要处理的权限
     */
    private void requestPermissions(String... permissions) {
        // PermissionRationale supplies the explanation shown when a rationale is needed. A grant
        // is only logged. A denial shows the settings dialog only when some permission is
        // permanently denied; otherwise the next onCreate asks again.
        AndPermission.with(this)
                // 申请权限。
                .runtime()
                // 所需要申请的权限，可以写多个。
                .permission(permissions)
                // 设置用户拒绝授权后的提示。
                .rationale(new PermissionRationale())
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        Logger.info("requestPermission", "success");
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(@NonNull List<String> permissions) {
                        Logger.info("requestPermission", "failure");
                        // This is true when the user chose not to be asked again. The system
                        // prompt can then no longer appear, and only the app settings page can
                        // grant the permission.
                        if (AndPermission.hasAlwaysDeniedPermission(MainActivity.this, permissions)) {
                            showPermissionDeniedDialog(MainActivity.this, permissions);
                        }
                    }
                })
                // 开始申请。
                .start();
    }

    /**
     * 弹框提示未授权部门权限,并引导到app设置界面授权权限
     *
     * @param permissions 所要处理的权限
     */
    public void showPermissionDeniedDialog(Context context, List<String> permissions) {
        //获取不再要求的权限
        List<String> deniedPermissionList = Permission.transformText(context, permissions);
        // The readable names from Permission.transformText are joined one per line into the
        // message.
        String message = context.getString(R.string.message_permission_always_failed, TextUtils.join("\n", deniedPermissionList));
        // The storage text replaces the generic one whenever either storage permission is among
        // those denied. For example, denying CALL_PHONE and WRITE_EXTERNAL_STORAGE still uses the
        // storage message.
        if (permissions.contains(Permission.WRITE_EXTERNAL_STORAGE) || permissions.contains(Permission.READ_EXTERNAL_STORAGE)) {
            message = context.getString(R.string.message_permission_always_failed_storge, TextUtils.join("\n", deniedPermissionList));
        }
        // The dialog is not cancelable, so it closes only through Settings, which opens the app's
        // permission page, or through Cancel, which does nothing further.
        new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle(R.string.title_dialog)
                .setMessage(message)
                .setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 如果用户同意去设置：
                        MainActivity.this.openAppSettings();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 如果用户不同意去设置：
                    }
                })
                .show();
    }

    /**
     * 打开权限设置界面
     */
    private void openAppSettings() {
        // The comeback callback only logs and does not re-check permissions; that check next
        // happens in onCreate.
        AndPermission.with(this)
                .runtime()
                .setting()
                // 用户从设置界面返回时回调
                .onComeback(new Setting.Action() {
                    @Override
                    public void onAction() {
                        Logger.info("setPermission", "用户从设置界面返回了");
                    }
                })
                // 打开权限设置页
                .start();
    }

    @Override
    public void onClick(View view) {
        // Every branch resets all four tabs before highlighting the clicked one, so exactly one
        // tab shows the selected icon and colorPrimary text. The position passed to showFragment
        // must match the index order used when restoring in onCreate.
        switch (view.getId()) {
            case R.id.tv_chat:
                resetTabs();
                setTabSelected(chatView, R.drawable.ic_message_selected, ContextCompat.getColor(this, R.color.colorPrimary));
                showFragment(0);
                break;
            case R.id.tv_work_list:
                resetTabs();
                setTabSelected(workListView, R.drawable.ic_worklist_selected, ContextCompat.getColor(this, R.color.colorPrimary));
                showFragment(1);
                break;
            case R.id.tv_monitor:
                resetTabs();
                setTabSelected(monitorView, R.drawable.ic_monitor_selected, ContextCompat.getColor(this, R.color.colorPrimary));
                showFragment(2);
                break;
            case R.id.tv_setting:
                resetTabs();
                setTabSelected(settingView, R.drawable.ic_setting_selected, ContextCompat.getColor(this, R.color.colorPrimary));
                showFragment(3);
                break;
        }
    }

    /**
     * 显示相应的fragment
     *
     * @param position tab的位置(0~3)
     */
    private void showFragment(int position) {
        // Updated before the transaction, so onSaveInstanceState saves the tab last requested.
        currentTab = position;
        FragmentManager fragmentManager = getSupportFragmentManager();
        //开启一个事务
        FragmentTransaction transaction =
                fragmentManager.beginTransaction();
        //先把所有fragment隐藏
        hideAllFragments(transaction);
        // Fragments are created on their first visit and added with their class name as tag; later
        // visits only show the existing instance, which keeps its state while hidden. A position
        // outside 0 to 3 only hides everything.
        switch (position) {
            case 0:
                if (chatFragment == null) {
                    chatFragment = new ChatFragment();
                    transaction.add(R.id.fl_content, chatFragment, ChatFragment.class.getName());
                } else {
                    transaction.show(chatFragment);
                }
                break;
            case 1:
                if (workListFragment == null) {
                    workListFragment = new WorkListFragment();
                    transaction.add(R.id.fl_content, workListFragment, WorkListFragment.class.getName());
                } else {
                    transaction.show(workListFragment);
                }
                break;
            case 2:
                if (monitorFragment == null) {
                    monitorFragment = new MonitorFragment();
                    transaction.add(R.id.fl_content, monitorFragment, MonitorFragment.class.getName());
                } else {
                    transaction.show(monitorFragment);
                }
                break;
            case 3:
                if (settingFragment == null) {
                    settingFragment = new SettingFragment();
                    transaction.add(R.id.fl_content, settingFragment, SettingFragment.class.getName());
                } else {
                    transaction.show(settingFragment);
                }
                break;
        }
        // The hide steps and the add-or-show step are committed together as one change.
        transaction.commit();
    }

    /**
     * 隐藏所有fragment
     *
     * @param transaction fragment管理器开启的事务
     */
    private void hideAllFragments(FragmentTransaction transaction) {
        // The null checks skip tabs never opened. Every created fragment is hidden, including the
        // one about to be shown, which the caller shows again in the same transaction.
        if (chatFragment != null) {
            transaction.hide(chatFragment);
        }
        if (workListFragment != null) {
            transaction.hide(workListFragment);
        }
        if (monitorFragment != null) {
            transaction.hide(monitorFragment);
        }
        if (settingFragment != null) {
            transaction.hide(settingFragment);
        }
    }

    /**
     * 设置某个tab的图标和字体颜色
     *
     * @param textView        用于操作的TextView
     * @param drawableResId   要用到的图标资源id
     * @param textColor 字体所使用的颜色
     */
    private void setTabSelected(@NonNull TextView textView, @DrawableRes int drawableResId, @ColorInt int textColor) {
        // Sets only the top compound drawable, at the icon's intrinsic size; the relative variant
        // makes start and end follow the layout direction.
        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, drawableResId, 0, 0);
        textView.setTextColor(textColor);
    }

    /**
     * 恢复TextView到未选中时候的样子
     */
    private void resetTabs() {
        // Puts every tab back to its unselected icon and the bottomText color before onClick
        // highlights one.
        setTabSelected(chatView, R.drawable.ic_message_unselected, ContextCompat.getColor(this, R.color.bottomText));
        setTabSelected(workListView, R.drawable.ic_worklist_unselected, ContextCompat.getColor(this, R.color.bottomText));
        setTabSelected(monitorView, R.drawable.ic_monitor_unselected, ContextCompat.getColor(this, R.color.bottomText));
        setTabSelected(settingView, R.drawable.ic_setting_unselected, ContextCompat.getColor(this, R.color.bottomText));
    }

    @Override
    public void onBackPressed() {
        // Two presses within 2000 ms exit the app, and because lastBackPressTime starts at 0, the
        // first press always shows the toast. For example, a press at 10,000 ms records that time.
        // A second press at 11,500 ms (1,500 ms later) exits. A press at 12,500 ms (2,500 ms
        // later) would instead show the toast again and reset the time.
        long nowTime = System.currentTimeMillis();
        if ((nowTime - lastBackPressTime) > 2000) {
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            lastBackPressTime = nowTime;
        } else {//完全退出
            // Exiting stops MessagePushService first and then kills the process, so no further
            // activity lifecycle callbacks or back navigation run.
            Intent intent = new Intent(this, MessagePushService.class);
            stopService(intent);
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 设置(未读消息)气泡数
     *
     * @param count 未读消息数量
     */
    public void setBadgeCount(int count) {
        // A count of 0 hides the badge without animation; any other value is passed to
        // setBadgeNumber.
        if (count == 0) {
            badgeView.hide(false);
        } else {
            badgeView.setBadgeNumber(count);
        }
    }

    /**
     * 获取(未读消息)气泡数
     */
    public int getBadgeCount() {
        // Reads the number held by the badge view itself; there is no separate counter.
        return badgeView.getBadgeNumber();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        Logger.info("onSaveInstanceState","is runed");
        // Stored under "currentView", the key onCreate reads to reselect the tab after recreation.
        savedInstanceState.putInt("currentView", currentTab);
    }
}
