/*
 * Hosts a monitoring screen with two independent choices: a popup opened from the toolbar title
 * picks IM or work order (monitorType), and a radio group picks the chat or service tab. switchTab
 * combines both choices into one of four child fragments. It adds that child to fl_container the
 * first time and later only shows it while hiding the rest, all through the activity's fragment
 * manager. While the full-window popup is open on Lollipop and later, the status bar is tinted,
 * and each dismiss path restores colorPrimary. monitorType is saved in onSaveInstanceState and
 * read back in onCreate, so initViews, which runs after onCreate, sees the restored value when it
 * sets the title and picks the first child.
 */
package com.zenlanor.zhiyoucloudservice.chat;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlanor.zhiyoucloudservice.R;
import com.zenlanor.zhiyoucloudservice.ZYCSApplication;
import com.zenlanor.zhiyoucloudservice.activity.SearchServiceActivity;
import com.zenlanor.zhiyoucloudservice.util.DisplayUtil;
import com.zenlanor.zhiyoucloudservice.util.Logger;
import com.jaeger.library.StatusBarUtil;

/**
 * One instance handles every input from its own views and from the popup: clicks are told apart by
 * view id in onClick, and tab changes arrive through onCheckedChanged.
 */
public class MonitorFragment extends Fragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Kept so onClick can pass it to showAtLocation, which needs a view attached to the window to
     * place the popup.
     */
    private View rootView;
    private Toolbar toolbar;
    private FrameLayout flContainer;
    private TextView titleView;
    private RadioGroup typeGroup;
    private RadioButton chatRadio;
    private RadioButton serviceRadio;

    /**
     * There is one child for each pair of monitorType and tab. Each stays null until switchTab
     * first creates it or initViews finds a restored copy, and hideAllFragments skips the null
     * ones.
     */
    private ImConversationFragment imChatFragment;
    private OrderConversationFragment orderConversationFragment;
    private ImServiceFragment imServiceFragment;
    private OrderServiceFragment orderServiceFragment;
    /**
     * Besides choosing the pair of children, this value sets the title text and the type passed to
     * the search screen; switchTab treats any value other than 0 as work order.
     */
    private int monitorType;//0为im，1为工单

    /**
     * Built anew in each initViews call; its content view holds rl_outside, ll_pop and the two
     * option rows.
     */
    private PopupWindow typePopup;
    private TextView imOption;
    private TextView orderOption;
    private RelativeLayout popOutside;
    private LinearLayout popContent;

    private ImageButton searchButton;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info("MonitorFragment", "onCreate");
        if (savedInstanceState != null) {
            // Without saved state the field keeps its default 0, so a fresh screen starts on IM.
            monitorType = savedInstanceState.getInt("monitorType");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Logger.info("MonitorFragment", "onCreateView");
        rootView = inflater.inflate(R.layout.fragment_monitor, container, false);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View view) {
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        titleView = (TextView) view.findViewById(R.id.toolbar_title);
        titleView.setOnClickListener(this);

        flContainer = (FrameLayout) view.findViewById(R.id.fl_container);

        typeGroup = (RadioGroup) view.findViewById(R.id.rg_monitor);
        chatRadio = (RadioButton) view.findViewById(R.id.rb_chat);
        serviceRadio = (RadioButton) view.findViewById(R.id.rb_service);
        typeGroup.setOnCheckedChangeListener(this);

        searchButton = (ImageButton) view.findViewById(R.id.ib_search);
        searchButton.setOnClickListener(this);

        // Children restored with the activity are reused, so switchTab does not add second copies;
        // the title follows the restored monitorType.
        for (Fragment child : getActivity().getSupportFragmentManager().getFragments()) {
            if (child instanceof ImConversationFragment) imChatFragment = (ImConversationFragment) child;
            else if (child instanceof OrderConversationFragment) orderConversationFragment = (OrderConversationFragment) child;
            else if (child instanceof ImServiceFragment) imServiceFragment = (ImServiceFragment) child;
            else if (child instanceof OrderServiceFragment) orderServiceFragment = (OrderServiceFragment) child;
        }
        titleView.setText(monitorType == 0 ? "IM" : "工单");

        // Starts on the chat tab for the current monitorType; for example, a restored monitorType
        // of 1 makes this show OrderConversationFragment.
        switchTab(0);

        //TOOL BAR上的弹层
        View popView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_change_monitor_type, null);
        typePopup = new PopupWindow(getActivity());
        typePopup.setContentView(popView);
        // MATCH_PARENT for both sizes makes the popup fill the window. Taps outside the menu
        // land on rl_outside, which onClick uses to dismiss.
        typePopup.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        typePopup.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        typePopup.setBackgroundDrawable(null);

        popOutside = (RelativeLayout) popView.findViewById(R.id.rl_outside);
        popContent = (LinearLayout) popView.findViewById(R.id.ll_pop);
        // Below Lollipop the menu is pushed down by the toolbar height plus the status bar height
        // so that it sits under the toolbar; on Lollipop and later the margin from the layout is
        // kept.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) popContent.getLayoutParams();
            layoutParams.topMargin = toolbar.getLayoutParams().height + DisplayUtil.getStatusBarHeight(getActivity());
            popContent.setLayoutParams(layoutParams);
        }

        imOption = (TextView) popView.findViewById(R.id.tv_im);
        orderOption = (TextView) popView.findViewById(R.id.tv_order);

        // All three popup views report to this fragment's onClick, which tells them apart by id.
        popOutside.setOnClickListener(this);
        imOption.setOnClickListener(this);
        orderOption.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.info("MonitorFragment", "onResume");
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        // Selecting chat hides the search button and selecting service shows it, so search is only
        // offered on the service tab. Any other id, such as -1 when the group is cleared, is
        // ignored.
        switch (checkedId) {
            case R.id.rb_chat:
                searchButton.setVisibility(View.GONE);
                switchTab(0);
                break;
            case R.id.rb_service:
                searchButton.setVisibility(View.VISIBLE);
                switchTab(1);
                break;
            default:
                break;
        }
    }

    /**
     * type可以取：0聊天监控界面，1客服监控界面
     */
    private void switchTab(int type) {
        // Everything runs in one transaction. Every existing child is hidden first, then the child
        // for this type and monitorType is added on first use or shown again. For types 0 and 1,
        // only that child is left visible. Children stay attached while hidden, so their views
        // survive switching. Example: monitorType 1 with type 1 selects OrderServiceFragment. Any
        // other type only hides.
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        hideAllFragments(fragmentTransaction);
        switch (type) {
            case 0:
                if (monitorType == 0) {
                    if (imChatFragment == null) {
                        imChatFragment = new ImConversationFragment();
                        fragmentTransaction.add(R.id.fl_container, imChatFragment);
                    } else {
                        fragmentTransaction.show(imChatFragment);
                    }
                } else {
                    if (orderConversationFragment == null) {
                        orderConversationFragment = new OrderConversationFragment();
                        fragmentTransaction.add(R.id.fl_container, orderConversationFragment);
                    } else {
                        fragmentTransaction.show(orderConversationFragment);
                    }
                }
                break;
            case 1:
                if (monitorType == 0) {
                    if (imServiceFragment == null) {
                        imServiceFragment = new ImServiceFragment();
                        fragmentTransaction.add(R.id.fl_container, imServiceFragment);
                    } else {
                        fragmentTransaction.show(imServiceFragment);
                    }
                } else {
                    if (orderServiceFragment == null) {
                        orderServiceFragment = new OrderServiceFragment();
                        fragmentTransaction.add(R.id.fl_container, orderServiceFragment);
                    } else {
                        fragmentTransaction.show(orderServiceFragment);
                    }
                }
                break;
            default:
                break;
        }
        // commit is asynchronous: the hide, show and add operations take effect when the manager
        // next runs its pending transactions, not before this method returns.
        fragmentTransaction.commit();
    }

    /**
     * Only queues hide operations on the caller's transaction, and the caller commits it. Null
     * fields are skipped because those fragments were never added.
     */
    private void hideAllFragments(FragmentTransaction transaction) {
        if (imChatFragment != null) {
            transaction.hide(imChatFragment);
        }
        if (imServiceFragment != null) {
            transaction.hide(imServiceFragment);
        }
        if (orderConversationFragment != null) {
            transaction.hide(orderConversationFragment);
        }
        if (orderServiceFragment != null) {
            transaction.hide(orderServiceFragment);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.toolbar_title:
                // The title toggles the popup. Showing it tints the status bar with statusbarPop,
                // and dismissing it restores colorPrimary. Tinting happens only on Lollipop and
                // later.
                if (!typePopup.isShowing()) {
                    // Placed with no gravity at x 0, y 17 in the window that rootView belongs to.
                    typePopup.showAtLocation(rootView, Gravity.NO_GRAVITY, 0, 17);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        StatusBarUtil.setColor(getActivity()
                                , ContextCompat.getColor(ZYCSApplication.getInstance(), R.color.statusbarPop)
                                , 0);
                    }
                } else {
                    typePopup.dismiss();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        StatusBarUtil.setColor(getActivity()
                                , ContextCompat.getColor(ZYCSApplication.getInstance(), R.color.colorPrimary)
                                , 0);
                    }
                }
                break;
            case R.id.rl_outside:
                // A tap on the area around the menu only closes the popup; monitorType and the
                // current tab stay as they are.
                if (typePopup.isShowing()) {
                    typePopup.dismiss();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        StatusBarUtil.setColor(getActivity()
                                , ContextCompat.getColor(ZYCSApplication.getInstance(), R.color.colorPrimary)
                                , 0);
                    }
                }
                break;
            case R.id.tv_im:
                // Choosing the type that is already active just closes the popup. Otherwise the
                // title, the radio buttons and monitorType are updated and switchTab(0) runs, so a
                // type change always lands on the chat tab of the new type.
                if (monitorType != 0) {
                    titleView.setText("IM");
                    // If the service tab was checked, this call fires onCheckedChanged with
                    // rb_chat, which hides search and calls switchTab(0) while monitorType still
                    // holds the old type; the switchTab(0) call below then shows the child for the
                    // new type.
                    chatRadio.setChecked(true);
                    serviceRadio.setChecked(false);
                    monitorType = 0;
                    if (typePopup.isShowing()) {
                        typePopup.dismiss();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            StatusBarUtil.setColor(getActivity()
                                    , ContextCompat.getColor(ZYCSApplication.getInstance(), R.color.colorPrimary)
                                    , 0);
                        }
                    }
                    switchTab(0);
                } else {
                    if (typePopup.isShowing()) {
                        typePopup.dismiss();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            StatusBarUtil.setColor(getActivity()
                                    , ContextCompat.getColor(ZYCSApplication.getInstance(), R.color.colorPrimary)
                                    , 0);
                        }
                    }
                }
                break;
            case R.id.tv_order:
                // Same steps as the IM branch, for monitorType 1, again returning to the chat tab.
                if (monitorType != 1) {
                    titleView.setText("工单");
                    chatRadio.setChecked(true);
                    serviceRadio.setChecked(false);
                    monitorType = 1;
                    if (typePopup.isShowing()) {
                        typePopup.dismiss();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            StatusBarUtil.setColor(getActivity()
                                    , ContextCompat.getColor(ZYCSApplication.getInstance(), R.color.colorPrimary)
                                    , 0);
                        }
                    }
                    switchTab(0);
                } else {
                    if (typePopup.isShowing()) {
                        typePopup.dismiss();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            StatusBarUtil.setColor(getActivity()
                                    , ContextCompat.getColor(ZYCSApplication.getInstance(), R.color.colorPrimary)
                                    , 0);
                        }
                    }
                }
                break;
            case R.id.ib_search:
                // The search screen is opened with a type string that follows monitorType.
                if (monitorType == 0)//im
                {
                    SearchServiceActivity.start(getActivity(), "TYPE_IM");
                } else {
                    SearchServiceActivity.start(getActivity(), "TYPE_ORDER");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate. The child fragments are not stored in this bundle; they were
        // added to the activity's fragment manager, and initViews picks them up from there.
        outState.putInt("monitorType", monitorType);
    }
}
