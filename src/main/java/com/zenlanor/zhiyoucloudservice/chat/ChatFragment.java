/*
 * Shows the chat tab: a ViewPager of ChattingFragment pages, where page 0 holds online chats and
 * page 1 all chats, plus a status menu and a queue badge. onResume reads the user and role ids
 * from SpUtils and adds or removes the second page. It then calls refreshStatus, whose onFinish
 * chains into fetchQueueNum to update the badge. The status menu items send HTTP GETs that switch
 * the agent status and update the toolbar icon. EventBus delivers MyPushInfo events between the
 * register call in onCreate and the unregister call in onDestroy, and queueNum, userId and roleId
 * survive recreation through the saved instance state.
 */
package com.zenlanor.zhiyoucloudservice.chat;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlanor.zhiyoucloudservice.R;
import com.zenlanor.zhiyoucloudservice.ZYCSApplication;
import com.zenlanor.zhiyoucloudservice.adapter.TabPagerAdapter;
import com.zenlanor.zhiyoucloudservice.bean.CallNumber;
import com.zenlanor.zhiyoucloudservice.bean.MyPushInfo;
import com.zenlanor.zhiyoucloudservice.bean.UserInfo;
import com.zenlanor.zhiyoucloudservice.callback.DialogCallback;
import com.zenlanor.zhiyoucloudservice.other.ApiConstants;
import com.zenlanor.zhiyoucloudservice.util.DisplayUtil;
import com.zenlanor.zhiyoucloudservice.util.Logger;
import com.zenlanor.zhiyoucloudservice.util.SpUtils;
import com.zenlanor.zhiyoucloudservice.callback.LzyResponse;
import com.jaeger.library.StatusBarUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

/**
 * Page changes, clicks and radio checks all come back to this one object, which keeps the radio
 * group and the pager pointing at the same page.
 */
public class ChatFragment extends Fragment implements ViewPager.OnPageChangeListener, View.OnClickListener,
        RadioGroup.OnCheckedChangeListener {

    private View rootView;
    private Toolbar toolbar;
    private ImageButton changeStatusButton;
    private ImageButton inlineButton;
    private PopupWindow statusPopup;
    private RelativeLayout outsideLayout;
    private LinearLayout popLayout;
    private TextView onlineText;
    private TextView restText;
    private TextView suspendText;
    /**
     * Bound to inlineButton and shows queueNum; fetchQueueNum and onDataSynEvent change it.
     */
    private Badge badgeView;

    /**
     * Read from SpUtils on every resume with -1 as the default; fetchQueueNum sends userId as a
     * query parameter, and roleId decides whether the second page exists.
     */
    private long userId;
    private long roleId;
    /**
     * Last known queue count. callNumber runs only while it is above zero, and onDataSynEvent
     * moves it up or down.
     */
    private int queueNum;

    private RadioGroup chatRadioGroup;
    private RadioButton onlineRadio;
    private RadioButton totalChatRadio;

    private ViewPager viewPager;
    /**
     * Backs TabPagerAdapter. Index 0 must stay the online page and index 1 the total page, because
     * the radio and pager code map positions to those buttons by number.
     */
    private List<Fragment> fragments;
    private ChattingFragment onlineChatFragment;
    private ChattingFragment totalChatFragment;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info("ChatFragment", "onCreate");
        // The keys must match those written in onSaveInstanceState. userId and roleId are read
        // again in onResume, so queueNum is the value this restore mainly carries across.
        if (savedInstanceState != null) {
            userId = savedInstanceState.getLong("longUserId");
            roleId = savedInstanceState.getLong("longRoleId");
            queueNum = savedInstanceState.getInt("intQueenNum");
        }
        EventBus.getDefault().register(this);
        fragments = new ArrayList<>();
        // Both pages are built once per fragment instance and reused, so the same page objects
        // come back when onResume re-adds the total page.
        onlineChatFragment = new ChattingFragment();
        onlineChatFragment.setTotal(false);
        totalChatFragment = new ChattingFragment();
        totalChatFragment.setTotal(true);
        fragments.add(onlineChatFragment);
        fragments.add(totalChatFragment);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Logger.info("ChatFragment", "onCreateView");
        rootView = inflater.inflate(R.layout.fragment_chat, container, false);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View root) {
        toolbar = (Toolbar) root.findViewById(R.id.toolbar);
        changeStatusButton = (ImageButton) root.findViewById(R.id.ib_change_status);
        inlineButton = (ImageButton) root.findViewById(R.id.ib_inline);
        changeStatusButton.setOnClickListener(this);
        inlineButton.setOnClickListener(this);

        chatRadioGroup = (RadioGroup) root.findViewById(R.id.rg_chat);
        onlineRadio = (RadioButton) root.findViewById(R.id.rb_online);
        totalChatRadio = (RadioButton) root.findViewById(R.id.rb_total_chat);
        chatRadioGroup.setOnCheckedChangeListener(this);

        badgeView = new QBadgeView(getActivity()).bindTarget(inlineButton);
        badgeView.setBadgeGravity(Gravity.BOTTOM | Gravity.END);
        badgeView.setBadgeTextSize(12, true);
        badgeView.setBadgePadding(4, true);

        viewPager = (ViewPager) root.findViewById(R.id.fra_container);
        // With two pages, a limit of 1 keeps the page that is not shown alive as well.
        viewPager.setOffscreenPageLimit(1);
        // The adapter uses the activity's fragment manager, not a child manager.
        viewPager.setAdapter(new TabPagerAdapter(getActivity().getSupportFragmentManager(), fragments));
        viewPager.addOnPageChangeListener(this);
        viewPager.setCurrentItem(0);

        //初始化popWindow
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // The popup is inflated once and reused. MATCH_PARENT in both directions fills the window,
        // so rl_outside can catch taps around the menu.
        View popView = inflater.inflate(R.layout.pop_change_status, null);
        statusPopup = new PopupWindow(getActivity());
        statusPopup.setContentView(popView);
        statusPopup.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        statusPopup.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        statusPopup.setBackgroundDrawable(null);

        outsideLayout = (RelativeLayout) popView.findViewById(R.id.rl_outside);
        popLayout = (LinearLayout) popView.findViewById(R.id.ll_pop);
        // Below Lollipop the menu is pushed under the status bar and toolbar by hand. For example,
        // a 50 px status bar and a 112 px toolbar height give a topMargin of 162 px. This needs
        // the toolbar's layout height to be a fixed size, not a wrap or match constant.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) popLayout.getLayoutParams();
            params.topMargin = DisplayUtil.getStatusBarHeight(getActivity()) + toolbar.getLayoutParams().height;
            popLayout.setLayoutParams(params);
        }

        onlineText = (TextView) popView.findViewById(R.id.tv_online);
        restText = (TextView) popView.findViewById(R.id.tv_rest);
        suspendText = (TextView) popView.findViewById(R.id.tv_suspend);
        outsideLayout.setOnClickListener(this);
        onlineText.setOnClickListener(this);
        restText.setOnClickListener(this);
        suspendText.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        Logger.info("ChatFragment", "onResume");
        // The ids are read on each resume, so a change in the stored role takes effect when the
        // user comes back. With the -1 default the radio group stays invisible.
        userId = (long) SpUtils.get(getActivity(), ApiConstants.userIdKey(), -1L);
        roleId = (long) SpUtils.get(getActivity(), ApiConstants.rolesIdKey(), -1L);
        if (roleId == 1L) {
            chatRadioGroup.setVisibility(View.VISIBLE);
        } else {
            chatRadioGroup.setVisibility(View.INVISIBLE);
        }
        if (roleId == 1L) {
            // The adapter is rebuilt only when the list really changes. For example, if roleId
            // goes from 1 to 2 the list has two pages, so the total page is removed and one page
            // remains; if it goes back to 1 the size is 1, so the page is added again.
            if (fragments.size() <= 1) {
                fragments.add(totalChatFragment);

                viewPager.setAdapter(new TabPagerAdapter(getActivity().getSupportFragmentManager(), fragments));
            }
        } else {
            if (fragments.size() > 1) {
                fragments.remove(totalChatFragment);
                viewPager.setAdapter(new TabPagerAdapter(getActivity().getSupportFragmentManager(), fragments));
            }
        }

        // Also updates the badge, because refreshStatus calls fetchQueueNum when it finishes.
        refreshStatus();
    }

    /**
     * Fetches the user's info with the access token header. The status is stored under
     * statusInfoKey and picks the icon: 2 online, 3 suspend, 4 rest. Any other value leaves the
     * icon as it was.
     */
    private void refreshStatus() {
        try {
            OkGo.<LzyResponse<UserInfo>>get(ApiConstants.userInfoUrl())
                    .headers("access_token", ZYCSApplication.getToken())
                    .execute(new DialogCallback<LzyResponse<UserInfo>>(getActivity(), false) {
                        @Override
                        public void onSuccess(Response<LzyResponse<UserInfo>> response) {
                            UserInfo userInfo = response.body().data;
                            Logger.info(userInfo.toString());
                            int status = userInfo.getStatus();
                            SpUtils.put(ZYCSApplication.getInstance(), ApiConstants.statusInfoKey(), status);
                            if (status == 2) {
                                changeStatusButton.setImageResource(R.drawable.ic_online);
                            } else if (status == 3) {
                                changeStatusButton.setImageResource(R.drawable.ic_suspend);
                            } else if (status == 4) {
                                changeStatusButton.setImageResource(R.drawable.ic_rest);
                            }
                        }

                        // onFinish runs whether or not the request succeeded, so the queue count
                        // is fetched in both cases.
                        @Override
                        public void onFinish() {
                            super.onFinish();

                            fetchQueueNum();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the raw JSON body by hand instead of through LzyResponse, taking the count from "data"
     * and the result from "code".
     */
    private void fetchQueueNum() {
        try {
            OkGo.<String>get(ApiConstants.imSessionQueueUrl() + "?userId=" + userId)
                    .headers("access_token", ZYCSApplication.getToken())
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            String body = response.body();
                            // Both start at 0. "data" is parsed before "code", so if either key is
                            // missing or malformed, code stays 0 and the badge is not changed.
                            int count = 0,
                                    code = 0;
                            try {
                                JSONObject jsonObject = new JSONObject(body);
                                count = jsonObject.getInt("data");
                                code = jsonObject.getInt("code");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // A count of zero clears the badge.
                            if (code == 1) {
                                queueNum = count;
                                badgeView.setBadgeNumber(queueNum);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Mirrors the pager into the radios. Choosing page 1 also posts an event of type
     * REFRESH_TOTAL_CHATTING. This fragment's own subscriber has no case for that type, so it
     * ignores the event.
     */
    @Override
    public void onPageSelected(int position) {
        Logger.info("" + position);
        if (position == 0) {
            // Checking a radio fires onCheckedChanged. There the current-item check stops it from
            // setting the same page again, which would loop back here.
            onlineRadio.setChecked(true);
            totalChatRadio.setChecked(false);
        } else {
            totalChatRadio.setChecked(true);
            onlineRadio.setChecked(false);

            MyPushInfo pushInfo = new MyPushInfo();
            pushInfo.setPushType("REFRESH_TOTAL_CHATTING");
            EventBus.getDefault().post(pushInfo);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Handles clicks on the toolbar buttons and on the popup's own views, since one listener
     * serves them all.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_change_status:
                if (!statusPopup.isShowing()) {
                    // The popup is placed 17 px down from the top of rootView. On Lollipop and
                    // later the status bar takes the statusbarPop color while the popup shows.
                    // Every path that dismisses the popup sets it back to colorPrimary.
                    statusPopup.showAtLocation(rootView, Gravity.NO_GRAVITY, 0, 17);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        StatusBarUtil.setColor(getActivity(), ContextCompat.getColor(ZYCSApplication.getInstance(), R
                                .color.statusbarPop), 0);
                    }
                } else {
                    statusPopup.dismiss();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        StatusBarUtil.setColor(getActivity(), ContextCompat.getColor(ZYCSApplication.getInstance(), R
                                .color.colorPrimary), 0);
                    }
                }
                break;
            case R.id.ib_inline:
                // A call is made only when someone is waiting in the queue, going by the last
                // known count.
                if (queueNum > 0) {
                    callNumber();
                }
                break;
            case R.id.rl_outside:
                if (statusPopup.isShowing()) {
                    statusPopup.dismiss();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        StatusBarUtil.setColor(getActivity(), ContextCompat.getColor(ZYCSApplication.getInstance(), R
                                .color.colorPrimary), 0);
                    }
                }
                break;
            case R.id.tv_online:
                setOnline();
                break;
            case R.id.tv_rest:
                setRest();
                break;
            case R.id.tv_suspend:
                setSuspend();
                break;
        }
    }

    /**
     * Sends a GET to the call endpoint with a progress dialog. The response body is not used here.
     */
    private void callNumber() {
        try {
            OkGo.<LzyResponse<CallNumber>>get(ApiConstants.imSessionCallUrl())
                    .headers("access_token", ZYCSApplication.getToken())
                    .execute(new DialogCallback<LzyResponse<CallNumber>>(getActivity(), true) {
                        @Override
                        public void onSuccess(Response<LzyResponse<CallNumber>> response) {
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the agent to rest: on success it stores status 4 and shows the rest icon. onFinish
     * closes the popup whether or not the request succeeded.
     */
    private void setRest() {
        try {
            OkGo.<LzyResponse<UserInfo>>get(ApiConstants.userLittleRestUrl())
                    .headers("access_token", ZYCSApplication.getToken())
                    .execute(new DialogCallback<LzyResponse<UserInfo>>(getActivity(), true) {
                        @Override
                        public void onSuccess(Response<LzyResponse<UserInfo>> response) {
                            SpUtils.put(ZYCSApplication.getInstance(), ApiConstants.statusInfoKey(), 4);
                            changeStatusButton.setImageResource(R.drawable.ic_rest);
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            if (statusPopup.isShowing()) {
                                statusPopup.dismiss();
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    StatusBarUtil.setColor(getActivity(), ContextCompat.getColor(ZYCSApplication.getInstance(), R
                                            .color.colorPrimary), 0);
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as setRest but for suspend, storing status 3 and the suspend icon.
     */
    private void setSuspend() {
        try {
            OkGo.<LzyResponse<UserInfo>>get(ApiConstants.userSuspendUrl())
                    .headers("access_token", ZYCSApplication.getToken())
                    .execute(new DialogCallback<LzyResponse<UserInfo>>(getActivity(), true) {
                        @Override
                        public void onSuccess(Response<LzyResponse<UserInfo>> response) {
                            SpUtils.put(ZYCSApplication.getInstance(), ApiConstants.statusInfoKey(), 3);
                            changeStatusButton.setImageResource(R.drawable.ic_suspend);
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            if (statusPopup.isShowing()) {
                                statusPopup.dismiss();
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    StatusBarUtil.setColor(getActivity(), ContextCompat.getColor(ZYCSApplication.getInstance(), R
                                            .color.colorPrimary), 0);
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as setRest but for online, storing status 2 and the online icon.
     */
    private void setOnline() {
        try {
            OkGo.<LzyResponse<UserInfo>>get(ApiConstants.userOnlineUrl())
                    .headers("access_token", ZYCSApplication.getToken())
                    .execute(new DialogCallback<LzyResponse<UserInfo>>(getActivity(), true) {
                        @Override
                        public void onSuccess(Response<LzyResponse<UserInfo>> response) {
                            SpUtils.put(ZYCSApplication.getInstance(), ApiConstants.statusInfoKey(), 2);
                            changeStatusButton.setImageResource(R.drawable.ic_online);
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            if (statusPopup.isShowing()) {
                                statusPopup.dismiss();
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    StatusBarUtil.setColor(getActivity(), ContextCompat.getColor(ZYCSApplication.getInstance(), R
                                            .color.colorPrimary), 0);
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves the pager to the page for the checked radio. The current-item check avoids setting the
     * same page again and stops a loop with onPageSelected.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        switch (checkedId) {
            case R.id.rb_online:
                if (viewPager.getCurrentItem() != 0) {
                    viewPager.setCurrentItem(0);
                }
                break;
            case R.id.rb_total_chat:
                if (viewPager.getCurrentItem() != 1) {
                    viewPager.setCurrentItem(1);
                }
                break;
        }
    }

    /**
     * Runs on the main thread because each case touches views or starts a request.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataSynEvent(MyPushInfo pushInfo) {
        switch (pushInfo.getPushType()) {
            case "Refresh":
                refreshStatus();
                break;
            // Each notice lowers the count by one. For example, 3 becomes 2 and the badge shows 2,
            // while 1 becomes 0 and the badge is hidden. A count already at 0 goes to -1 and stays
            // hidden.
            case "QUEUE_NOTIFY":
                queueNum--;
                if (queueNum > 0) {
                    badgeView.setBadgeNumber(queueNum);
                } else {
                    badgeView.hide(false);
                }
                break;
            // Replaces the count with the pushed total, cast to int.
            case "QUEUE_COUNT_NOTIFY":
                queueNum = (int) pushInfo.getCount();
                badgeView.setBadgeNumber(queueNum);
                break;
        }
    }

    /**
     * These keys are the ones onCreate reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("longUserId", userId);
        outState.putLong("longRoleId", roleId);
        outState.putInt("intQueenNum", queueNum);
    }

    /**
     * Ends the EventBus registration made in onCreate, so events stop after the fragment is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
