/*
 * Shows the account's work order counts as badges and lets the user open each order list or claim
 * a new order. loadStatus fetches the four counts on every resume and on pull-to-refresh, and its
 * onFinish ends the refresh animation. The badges are created once in initViews and bound to the
 * count text views. Each load hides them first, so a zero suspended, active or pending count
 * leaves its badge hidden. Tapping the orders text calls the claim endpoint and, on success, opens
 * the detail screen for the returned process instance and task. Errors from both requests become
 * toasts by matching code substrings in the exception message.
 */
package com.zenlanor.zhiyoucloudservice.chat;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlanor.zhiyoucloudservice.R;
import com.zenlanor.zhiyoucloudservice.ZYCSApplication;
import com.zenlanor.zhiyoucloudservice.activity.AssignedWorkOrderActivity;
import com.zenlanor.zhiyoucloudservice.activity.DocumentPoolActivity;
import com.zenlanor.zhiyoucloudservice.activity.SuspendWorkOrderActivity;
import com.zenlanor.zhiyoucloudservice.activity.WorkListDetailInfoActivity;
import com.zenlanor.zhiyoucloudservice.bean.StartWorkOrder;
import com.zenlanor.zhiyoucloudservice.bean.WorkOrderStatusInfo;
import com.zenlanor.zhiyoucloudservice.callback.DialogCallback;
import com.zenlanor.zhiyoucloudservice.callback.LzyResponse;
import com.zenlanor.zhiyoucloudservice.other.ApiConstants;
import com.zenlanor.zhiyoucloudservice.util.Logger;
import com.zenlanor.zhiyoucloudservice.util.ToastUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

public class WorkListFragment extends Fragment implements View.OnClickListener {
    private TextView ordersText;
    private TextView suspendNumText;
    private TextView mineNumText;
    private TextView completeNumText;
    private RelativeLayout suspendWorklistLayout;
    private RelativeLayout mineWorklistLayout;
    private RelativeLayout poolWorklistLayout;
    private TextView poolNumText;
    /**
     * Pull-to-refresh container; its refresh state is ended in loadStatus's onFinish.
     */
    private RefreshLayout refreshLayout;
    /**
     * Badges created in initViews and bound to the matching count text views; loadStatus hides and
     * refills them on every load.
     */
    private Badge suspendBadge;
    private Badge mineBadge;
    private Badge completeBadge;
    private Badge poolBadge;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info("WorkListFragment", "onCreate");
    }

    /**
     * Builds the views, badges and refresh listener before onResume triggers the first load, since
     * loadStatus writes to all of them.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Logger.info("WorkListFragment", "onCreateView");
        View view = inflater.inflate(R.layout.fragment_work_list, container, false);
        initViews(view);
        return view;
    }

    /**
     * Loads the suspended, active, finished and pending counts into their badges. Every badge gets
     * hide(false) before any count is applied.
     */
    private void loadStatus() {
        try {
            GetRequest<LzyResponse<WorkOrderStatusInfo>> request = OkGo.<LzyResponse<WorkOrderStatusInfo>>get(ApiConstants.myOrderCountUrl())
                    .headers("access_token", ZYCSApplication.getToken());
            request.execute(new DialogCallback<LzyResponse<WorkOrderStatusInfo>>(getActivity(), false) {
                @Override
                public void onSuccess(Response<LzyResponse<WorkOrderStatusInfo>> response) {
                    WorkOrderStatusInfo workOrderStatusInfo = response.body().data;
                    int suspendedCount = workOrderStatusInfo.getSuspendedCount();
                    int activeCount = workOrderStatusInfo.getActiveCount();
                    int finishedCount = workOrderStatusInfo.getFinishedCount();
                    int pendingCount = workOrderStatusInfo.getPendingCount();
                    // Hiding first clears numbers left from the previous load. For example, if
                    // suspended went from 3 to 0, the badge would otherwise still show 3, because
                    // the update below is skipped for 0.
                    suspendBadge.hide(false);
                    mineBadge.hide(false);
                    completeBadge.hide(false);
                    poolBadge.hide(false);
                    if (suspendedCount > 0) {
                        suspendBadge.setBadgeNumber(suspendedCount);
                    }
                    if (activeCount > 0) {
                        mineBadge.setBadgeNumber(activeCount);
                    }

                    // The finished row is styled in two ways. With 0 finished, the text view
                    // itself shows "0" on a pink oval, with no padding and a 22dp right margin.
                    // With any other count, the text is cleared, the background is made
                    // transparent, 16dp padding and a 16dp right margin are applied, and the badge
                    // set below carries the number. Both branches reset padding and margins, so
                    // switching between zero and nonzero across loads leaves no earlier styling
                    // behind.
                    if (finishedCount == 0) {
                        completeNumText.setText("0");
                        completeNumText.setBackgroundResource(R.drawable.badge_oval_pink);
                        completeNumText.setPadding(0, 0, 0, 0);
                        RelativeLayout.LayoutParams msgParams = (RelativeLayout.LayoutParams) completeNumText.getLayoutParams();
                        msgParams.setMargins(0, 0, DensityUtil.dp2px(22), 0);
                        completeNumText.setLayoutParams(msgParams);
                    } else {
                        completeNumText.setText("");
                        completeNumText.setBackgroundResource(R.color.transparent);

                        completeNumText.setPadding(DensityUtil.dp2px(16), DensityUtil.dp2px(16), DensityUtil.dp2px(16), DensityUtil.dp2px(16));
                        RelativeLayout.LayoutParams msgParams = (RelativeLayout.LayoutParams) completeNumText.getLayoutParams();
                        msgParams.setMargins(0, 0, DensityUtil.dp2px(16), 0);
                        completeNumText.setLayoutParams(msgParams);
                    }

                    // Unlike the other three badges, this one is set for every count, including 0.
                    completeBadge.setBadgeNumber(finishedCount);

                    if (pendingCount > 0) {
                        poolBadge.setBadgeNumber(pendingCount);
                    }


                }

                // Only IllegalStateException messages are inspected. Codes are matched as
                // substrings in the order listed, the first match wins, and unlisted codes add no
                // toast beyond super.onError.
                @Override
                public void onError(Response<LzyResponse<WorkOrderStatusInfo>> response) {
                    super.onError(response);
                    Throwable throwable = response.getException();
                    if (throwable instanceof IllegalStateException) {
                        String errorMsg = throwable.getMessage();
                        if (errorMsg.contains("5134")) {
                            ToastUtils.show(getActivity(), "工单分组不存在");
                        } else if (errorMsg.contains("10001")) {
                            ToastUtils.show(getActivity(), "账号不存在");
                        } else if (errorMsg.contains("10107")) {
                            ToastUtils.show(getActivity(), "用户分组不存在，请添加配置分组");
                        }
                    }
                }

                // Runs when the request ends, after success or error. The isRefreshing check
                // covers loads started from onResume, which have no refresh in progress to finish.
                @Override
                public void onFinish() {
                    super.onFinish();
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.finishRefresh();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * All four badges get the same look: centred on their text view, text size 12, padding 4 and
     * no shadow. Only the orders text and the three list rows take clicks; the finished count row
     * does not.
     */
    private void initViews(View view) {
        ordersText = (TextView) view.findViewById(R.id.tv_orders);
        ordersText.setOnClickListener(this);
        suspendNumText = (TextView) view.findViewById(R.id.tv_suspend_num);
        mineNumText = (TextView) view.findViewById(R.id.tv_mine_num);
        completeNumText = (TextView) view.findViewById(R.id.tv_complete_num);
        poolNumText = (TextView) view.findViewById(R.id.tv_pool_num);

        suspendBadge = new QBadgeView(getActivity()).bindTarget(suspendNumText);
        suspendBadge.setBadgeGravity(Gravity.CENTER);
        suspendBadge.setBadgeTextSize(12.0F, true);
        suspendBadge.setBadgePadding(4.0F, true);
        suspendBadge.setShowShadow(false);
        mineBadge = new QBadgeView(getActivity()).bindTarget(mineNumText);
        mineBadge.setBadgeGravity(Gravity.CENTER);
        mineBadge.setBadgeTextSize(12.0F, true);
        mineBadge.setBadgePadding(4.0F, true);
        mineBadge.setShowShadow(false);
        completeBadge = new QBadgeView(getActivity()).bindTarget(completeNumText);
        completeBadge.setBadgeGravity(Gravity.CENTER);
        completeBadge.setBadgeTextSize(12.0F, true);
        completeBadge.setBadgePadding(4.0F, true);
        completeBadge.setShowShadow(false);
        poolBadge = new QBadgeView(getActivity()).bindTarget(poolNumText);
        poolBadge.setBadgeGravity(Gravity.CENTER);
        poolBadge.setBadgeTextSize(12.0F, true);
        poolBadge.setBadgePadding(4.0F, true);
        poolBadge.setShowShadow(false);
        suspendWorklistLayout = (RelativeLayout) view.findViewById(R.id.rl_suspend_worklist);
        mineWorklistLayout = (RelativeLayout) view.findViewById(R.id.rl_mine_worklist);
        poolWorklistLayout = (RelativeLayout) view.findViewById(R.id.rl_pool_worklist);
        suspendWorklistLayout.setOnClickListener(this);
        poolWorklistLayout.setOnClickListener(this);
        mineWorklistLayout.setOnClickListener(this);
        // Load-more is disabled so only the pull-down refresh applies, and each pull reruns
        // loadStatus.
        refreshLayout = (RefreshLayout) view.findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()));
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                loadStatus();
            }
        });
    }


    /**
     * Reloads the counts every time the screen resumes, so they are refetched whenever the user
     * returns from the screens opened below.
     */
    @Override
    public void onResume() {
        super.onResume();
        Logger.info("WorkListFragment", "onResume");
        loadStatus();


    }

    /**
     * The row ids open the suspended, assigned and pool lists; the orders text claims a new order
     * instead of opening a list.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_suspend_worklist:
                startActivity(new Intent(getActivity(), SuspendWorkOrderActivity.class));
                break;
            case R.id.rl_mine_worklist:
                startActivity(new Intent(getActivity(), AssignedWorkOrderActivity.class));
                break;
            case R.id.rl_pool_worklist:

                startActivity(new Intent(getActivity(), DocumentPoolActivity.class));
                break;
            case R.id.tv_orders:
                startWorkOrder();
                break;
            default:
                break;
        }
    }

    //开始工单
    private void startWorkOrder() {
        // Claims the next work order with the access token and opens its detail screen with the
        // returned process instance id and task id; nothing is opened on error.
        try {
            GetRequest<LzyResponse<StartWorkOrder>> request = OkGo.<LzyResponse<StartWorkOrder>>get(ApiConstants.myOrderClaimUrl())
                    .headers("access_token", ZYCSApplication.getToken());
            request.execute(new DialogCallback<LzyResponse<StartWorkOrder>>(getActivity(), false) {
                @Override
                public void onSuccess(Response<LzyResponse<StartWorkOrder>> response) {
                    StartWorkOrder startWorkOrder = response.body().data;
                    String processId = startWorkOrder.getProcessInstanceId();
                    String taskId = startWorkOrder.getTaskId();
                    WorkListDetailInfoActivity.start(getActivity(), processId, taskId);

                }

                @Override
                public void onError(Response<LzyResponse<StartWorkOrder>> response) {
                    super.onError(response);
                    Throwable throwable = response.getException();
                    // Unlike loadStatus, the message is tested for every failure type, not only
                    // IllegalStateException; a failure without a message matches no code.
                    String errorMsg = String.valueOf(throwable.getMessage());
                    // Codes are tested as substrings in this order and the first hit wins, so a
                    // message holding "11020" shows the "1102" text. Codes 1102 and 1113 give the
                    // same toast, and a message matching none adds nothing beyond super.onError.
                    if (errorMsg.contains("1107")) {
                        ToastUtils.show(getActivity(), "请求参数错误");
                    } else if (errorMsg.contains("1102")) {
                        ToastUtils.show(getActivity(), "工单策略不存在");
                    } else if (errorMsg.contains("5133")) {
                        ToastUtils.show(getActivity(), "工作流引擎不可用");
                    } else if (errorMsg.contains("5134")) {
                        ToastUtils.show(getActivity(), "无可用工单分组");
                    } else if (errorMsg.contains("10001")) {
                        ToastUtils.show(getActivity(), "账号不存在");
                    } else if (errorMsg.contains("1113")) {
                        ToastUtils.show(getActivity(), "工单策略不存在");
                    } else if (errorMsg.contains("1115")) {
                        ToastUtils.show(getActivity(), "用户没有工单组，请配置");
                    } else if (errorMsg.contains("1119")) {
                        ToastUtils.show(getActivity(), "工作流配置不完整，请配置");
                    } else if (errorMsg.contains("1120")) {
                        ToastUtils.show(getActivity(), "数据库操作异常请重试");
                    } else if (errorMsg.contains("1114")) {
                        ToastUtils.show(getActivity(), "单据池中无单据");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
