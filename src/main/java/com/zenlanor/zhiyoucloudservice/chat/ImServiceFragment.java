/*
 * Lists the IM agents from the home user stats URL and shows how many of them have status 2.
 * loadServices runs on every resume and on pull-to-refresh. Its success callback puts the count of
 * matching entries into serviceNum and passes the whole list to the adapter, and onFinish closes
 * the refresh spinner.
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
import android.widget.TextView;

import com.zenlanor.zhiyoucloudservice.R;
import com.zenlanor.zhiyoucloudservice.ZYCSApplication;
import com.zenlanor.zhiyoucloudservice.adapter.IMServiceAdapter;
import com.zenlanor.zhiyoucloudservice.bean.IMServiceInfo;
import com.zenlanor.zhiyoucloudservice.callback.DialogCallback;
import com.zenlanor.zhiyoucloudservice.callback.LzyResponse;
import com.zenlanor.zhiyoucloudservice.other.ApiConstants;
import com.zenlanor.zhiyoucloudservice.other.DividerItemDecoration;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.List;

public class ImServiceFragment extends Fragment {

    private RefreshLayout refreshLayout;
    private TextView serviceNum;
    private RecyclerView serviceList;
    private IMServiceAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Adds nothing to the base class; all setup happens in initViews, called from
        // onCreateView.
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_im_service, container, false);
        initViews(view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        loadServices();
    }

    private void initViews(View view) {
        serviceNum = (TextView) view.findViewById(R.id.tv_service_num);
        refreshLayout = (RefreshLayout) view.findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()));
        // Load-more is off because the whole agent list arrives in one reply.
        refreshLayout.setEnableLoadMore(false);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                loadServices();
            }
        });

        serviceList = (RecyclerView) view.findViewById(R.id.rv_list);
        serviceList.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new IMServiceAdapter(getActivity());
        serviceList.setAdapter(adapter);
        serviceList.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL,
                R.drawable.divider_color_gray, 0));
    }

    private void loadServices() {
        try {
            GetRequest<LzyResponse<List<IMServiceInfo>>> request = OkGo.<LzyResponse<List<IMServiceInfo>>>get(ApiConstants.dataImHomeUserStatsUrl())
                    .headers("access_token", ZYCSApplication.getToken());

            request.execute(new DialogCallback<LzyResponse<List<IMServiceInfo>>>(getActivity(), false) {
                @Override
                public void onSuccess(Response<LzyResponse<List<IMServiceInfo>>> response) {
                    final List<IMServiceInfo> services = response.body().data;
                    // Count the agents whose status is 2
                    int count = 0;
                    // For example, statuses 2, 1, 2 give a count of 2, while all three rows still
                    // go to the adapter.
                    for (IMServiceInfo serviceInfo : services) {
                        if (serviceInfo.getStatus() == 2) {
                            count++;
                        }
                    }

                    // The count and the list come from the same reply, so they stay in step after
                    // each refresh.
                    serviceNum.setText(count + "");
                    adapter.setServices(services);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Guarded so loads started from onResume do not call finishRefresh.
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.finishRefresh();
                    }
                }
            });
        } catch (Exception e) {
            // Only errors while building or starting the request are caught here; the callback
            // runs later, outside this try.
            e.printStackTrace();
        }
    }
}
