/*
 * Shows a dashboard of IM statistics. One GET to the home stats URL fills ten TextViews, and the
 * same load runs on every resume and on each pull-to-refresh. initViews, called from onCreateView,
 * binds the views and the refresh listener before onResume starts the first request. The
 * callback's onFinish closes the refresh spinner when the request ends.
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
import com.zenlanor.zhiyoucloudservice.bean.IMConversationInfo;
import com.zenlanor.zhiyoucloudservice.callback.DialogCallback;
import com.zenlanor.zhiyoucloudservice.callback.LzyResponse;
import com.zenlanor.zhiyoucloudservice.other.ApiConstants;
import com.zenlanor.zhiyoucloudservice.util.TimeUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class ImConversationFragment extends Fragment {

    private RefreshLayout refreshLayout;
    /**
     * Filled only by the success callback of loadStatistics; until a reply arrives they show the
     * layout's own text.
     */
    private TextView visitorNum, onlineNum, currentQueueNum, queueAverageDuration, completeConversationNum,
            averageConversationDuration, deleteConversationNum, accessRateNum, satisfactionNum, evaluationRateNum;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_im_conversation, container, false);
        initViews(view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        loadStatistics();
    }

    private void loadStatistics() {
        try {
            GetRequest<LzyResponse<IMConversationInfo>> request = OkGo.<LzyResponse<IMConversationInfo>>get(ApiConstants.dataImHomeStatsUrl())
                    .headers("access_token", ZYCSApplication.getToken());

            request.execute(new DialogCallback<LzyResponse<IMConversationInfo>>(getActivity(), false) {
                @Override
                public void onSuccess(Response<LzyResponse<IMConversationInfo>> response) {
                    final IMConversationInfo imConversationInfo = response.body().data;

                    // Concatenation turns each count into text, because setText with a bare int
                    // argument would be read as a string resource id.
                    visitorNum.setText(imConversationInfo.getTotalChatting() + "");
                    onlineNum.setText(imConversationInfo.getCurrentUsers() + "");
                    currentQueueNum.setText(imConversationInfo.getTotalWaiting() + "");
                    // Zero durations are skipped, so the view keeps its previous or layout text
                    // instead of showing a formatted zero.
                    if (imConversationInfo.getAvgWaitingTime() != 0) {
                        queueAverageDuration.setText(TimeUtils.formatDuration(imConversationInfo.getAvgWaitingTime()));
                    }
                    completeConversationNum.setText(imConversationInfo.getTotalReply() + "");
                    if (imConversationInfo.getAvgSessionTime() != 0) {
                        averageConversationDuration.setText(TimeUtils.formatDuration(imConversationInfo.getAvgSessionTime()));
                    }
                    deleteConversationNum.setText(imConversationInfo.getTotalNoReply() + "");
                    // Rates are shown as returned with a percent sign added, so a value of 80
                    // shows as 80%.
                    accessRateNum.setText(imConversationInfo.getReplyRate() + "%");
                    satisfactionNum.setText(imConversationInfo.getSatisfactionRate() + "%");
                    evaluationRateNum.setText(imConversationInfo.getEvaluateRate() + "%");
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Stops the spinner only when a pull started this load; loads from onResume
                    // leave it alone.
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.finishRefresh();
                    }
                }
            });
        } catch (Exception e) {
            // Only errors while building or starting the request are caught; the callback runs
            // later.
            e.printStackTrace();
        }
    }

    private void initViews(View view) {
        refreshLayout = (RefreshLayout) view.findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()));
        // Only pull-to-refresh is offered, since the statistics come back as one unpaged reply.
        refreshLayout.setEnableLoadMore(false);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                loadStatistics();
            }
        });

        visitorNum = (TextView) view.findViewById(R.id.tv_visitor_num);
        onlineNum = (TextView) view.findViewById(R.id.tv_online_num);
        currentQueueNum = (TextView) view.findViewById(R.id.tv_current_queen_num);
        queueAverageDuration = (TextView) view.findViewById(R.id.tv_queen_average_duration_num);
        completeConversationNum = (TextView) view.findViewById(R.id.tv_complete_conversation_num);
        averageConversationDuration = (TextView) view.findViewById(R.id.tv_average_conversation_duration_num);
        deleteConversationNum = (TextView) view.findViewById(R.id.tv_delete_conversation_num);
        accessRateNum = (TextView) view.findViewById(R.id.tv_access_rate_num);
        satisfactionNum = (TextView) view.findViewById(R.id.tv_satisfaction_num);
        evaluationRateNum = (TextView) view.findViewById(R.id.tv_evaluation_rate_num);
    }
}
