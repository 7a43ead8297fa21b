/*
 * Shows work-order statistics: counts by state, current users, satisfaction and evaluation rates,
 * and three average durations. loadData sends one GET request carrying the access token header and
 * writes the returned fields into the TextViews bound in initViews. It runs on each onResume and
 * on pull-to-refresh, and the refresh header is closed once the request finishes, whether it
 * succeeded or failed.
 */
package com.zenlanor.zhiyoucloudservice.chat;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenlanor.zhiyoucloudservice.R;
import com.zenlanor.zhiyoucloudservice.ZYCSApplication;
import com.zenlanor.zhiyoucloudservice.bean.OrderConversationInfo;
import com.zenlanor.zhiyoucloudservice.callback.DialogCallback;
import com.zenlanor.zhiyoucloudservice.callback.LzyResponse;
import com.zenlanor.zhiyoucloudservice.other.ApiConstants;
import com.zenlanor.zhiyoucloudservice.util.TimeUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class OrderConversationFragment extends Fragment {

    /**
     * Each view field is bound once in initViews and written only from onSuccess.
     */
    private RefreshLayout refreshLayout;
    private TextView totalSessionView;
    private TextView currentUsersView;
    private TextView finishedView;
    private TextView handlingView;
    private TextView suspendedView;
    private TextView untreatedView;
    private TextView satisfactionView;
    private TextView evaluateRateView;
    private TextView avgWaitView;
    private TextView avgDealView;
    private TextView avgCompleteView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_conversation, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on each resume. The hide and show transactions in MonitorFragment do not call
        // onResume, so switching tabs alone does not fetch again.
        loadData();
    }

    private void loadData() {
        // The try only covers building and enqueueing the request. OkGo's execute is asynchronous,
        // so exceptions thrown later inside the callback methods are not caught here.
        try {
            // The token is read from ZYCSApplication each time a request is built and sent as the
            // access_token header.
            OkGo.<LzyResponse<OrderConversationInfo>>get(ApiConstants.dataWorkorderHomeStatsUrl()).headers("access_token", ZYCSApplication.getToken())
                    .execute(new DialogCallback<LzyResponse<OrderConversationInfo>>(getActivity(), false) {
                        @Override
                        public void onSuccess(Response<LzyResponse<OrderConversationInfo>> response) {
                            OrderConversationInfo info = response.body().data;
                            // Each count is turned into text by concatenating it with a string
                            // before it is set.
                            totalSessionView.setText("" + info.getTotalSession());
                            currentUsersView.setText("" + info.getCurrentUsers());
                            finishedView.setText("" + info.getTotalFinished());
                            handlingView.setText("" + info.getTotalHandling());
                            suspendedView.setText("" + info.getTotalSuspending());
                            untreatedView.setText("" + info.getTotalUntreated());
                            // The two rates get a percent sign appended; for example, a rate of 95
                            // is shown as 95%.
                            satisfactionView.setText(info.getSatisfactionRate() + "%");
                            evaluateRateView.setText(info.getEvaluateRate() + "%");
                            // The three averages are shown in the form that
                            // TimeUtils.formatDuration returns.
                            avgWaitView.setText(TimeUtils.formatDuration(info.getAvgWaitingTime()));
                            avgDealView.setText(TimeUtils.formatDuration(info.getAvgHandlingTime()));
                            avgCompleteView.setText(TimeUtils.formatDuration(info.getAvgFinishedTime()));
                        }

                        @Override
                        public void onFinish() {
                            // onFinish runs after both success and failure, so the refresh layout
                            // is updated here rather than in onSuccess.
                            super.onFinish();
                            // Only a pull-to-refresh leaves the layout refreshing, so loads
                            // started from onResume skip finishRefresh.
                            if (refreshLayout.isRefreshing()) {
                                refreshLayout.finishRefresh();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews(View view) {
        refreshLayout = (RefreshLayout) view.findViewById(R.id.refreshLayout);
        // Load-more is switched off, so only the pull-down header is active. Pulling calls
        // loadData, the same path that onResume uses.
        refreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()));
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                loadData();
            }
        });

        totalSessionView = (TextView) view.findViewById(R.id.tv_total_order);
        currentUsersView = (TextView) view.findViewById(R.id.tv_online);
        finishedView = (TextView) view.findViewById(R.id.tv_finish_order);
        handlingView = (TextView) view.findViewById(R.id.tv_processing_order);
        suspendedView = (TextView) view.findViewById(R.id.tv_suspend_order);
        untreatedView = (TextView) view.findViewById(R.id.tv_not_processed_order);
        satisfactionView = (TextView) view.findViewById(R.id.tv_satisfaction);
        evaluateRateView = (TextView) view.findViewById(R.id.tv_evaluation_rate);
        avgWaitView = (TextView) view.findViewById(R.id.tv_avg_wait);
        avgDealView = (TextView) view.findViewById(R.id.tv_avg_deal);
        avgCompleteView = (TextView) view.findViewById(R.id.tv_avg_complete);
    }
}
