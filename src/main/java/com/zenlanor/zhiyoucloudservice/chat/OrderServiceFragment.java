/*
 * Shows a list of OrderServiceInfo entries. loadData fetches the list with the access token header
 * and hands it to OrderServiceAdapter, which fills a vertical RecyclerView with gray dividers.
 * Loading runs on every onResume and on pull-to-refresh, and the refresh header is closed in
 * onFinish.
 */
package com.zenlanor.zhiyoucloudservice.chat;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenlanor.zhiyoucloudservice.R;
import com.zenlanor.zhiyoucloudservice.ZYCSApplication;
import com.zenlanor.zhiyoucloudservice.adapter.OrderServiceAdapter;
import com.zenlanor.zhiyoucloudservice.bean.OrderServiceInfo;
import com.zenlanor.zhiyoucloudservice.callback.DialogCallback;
import com.zenlanor.zhiyoucloudservice.callback.LzyResponse;
import com.zenlanor.zhiyoucloudservice.other.ApiConstants;
import com.zenlanor.zhiyoucloudservice.other.DividerItemDecoration;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.List;

public class OrderServiceFragment extends Fragment {

    private RefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * Created anew with each view in initViews; loadData writes each fetched list into it.
     */
    private OrderServiceAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_service, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // As with the conversation statistics, this fetches again only when the fragment resumes
        // or on pull-to-refresh, not when MonitorFragment shows it again after hiding it.
        loadData();
    }

    private void initViews(View view) {
        refreshLayout = (RefreshLayout) view.findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()));
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                loadData();
            }
        });

        recyclerView = (RecyclerView) view.findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter is attached before any data arrives, and every later response reaches it
        // through setData.
        adapter = new OrderServiceAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL, R.drawable.divider_color_gray, 0));
    }

    private void loadData() {
        // Only synchronous errors raised while building or enqueueing the request are caught here;
        // the callback methods run later.
        try {
            OkGo.<LzyResponse<List<OrderServiceInfo>>>get(ApiConstants.dataWorkorderHomeUserStatsUrl()).headers("access_token", ZYCSApplication.getToken())
                    .execute(new DialogCallback<LzyResponse<List<OrderServiceInfo>>>(getActivity(), false) {
                        @Override
                        public void onSuccess(Response<LzyResponse<List<OrderServiceInfo>>> response) {
                            // Each response's list is passed to the adapter in one setData call.
                            adapter.setData(response.body().data);
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            // The refresh header is closed only when a pull started this load;
                            // loads from onResume leave the layout alone.
                            if (refreshLayout.isRefreshing()) {
                                refreshLayout.finishRefresh();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
