/*
 * Shows the current user's work orders fetched with active=false in a pull-to-refresh list, paged
 * 20 at a time. Page 1 is requested on every onResume and on each pull-down refresh: it replaces
 * the adapter's data, records totalPages and toggles the empty view. Later pages come from pull-up
 * load-more and are appended. The success callback and the load-more listener share currentPage
 * and totalPages, which are also saved across instance state.
 */
package com.zenlanor.zhiyoucloudservice.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenlanor.zhiyoucloudservice.R;
import com.zenlanor.zhiyoucloudservice.ZYCSApplication;
import com.zenlanor.zhiyoucloudservice.adapter.WorkOrderAdapter3;
import com.zenlanor.zhiyoucloudservice.bean.WorkOrderAttributes;
import com.zenlanor.zhiyoucloudservice.bean.WorkOrderListInfo;
import com.zenlanor.zhiyoucloudservice.callback.DialogCallback;
import com.zenlanor.zhiyoucloudservice.callback.LzyResponse;
import com.zenlanor.zhiyoucloudservice.other.ApiConstants;
import com.zenlanor.zhiyoucloudservice.other.DividerItemDecoration;
import com.zenlanor.zhiyoucloudservice.util.ToastUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.List;

public class SuspendWorkOrderActivity extends BaseActivity {
    private ImageButton backButton;
    private RecyclerView listView;
    private WorkOrderAdapter3 adapter;

    private RefreshLayout refreshLayout;

    /**
     * The page number reported by the last response, not the page that was requested.
     */
    private int currentPage;
    private int totalPages;

    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suspend_work_order);

        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        loadWorkOrders(20, 1);
    }

    /**
     * size is the page size and start is the page number. Pages count from 1, as the first load
     * sends start=1.
     */
    private void loadWorkOrders(int size, int start) {
        try {
            GetRequest<LzyResponse<WorkOrderListInfo>> getRequest =
                    OkGo.<LzyResponse<WorkOrderListInfo>>get(ApiConstants.myOrderListUrl() + "?size=" + size + "&start=" + start + "&active=false")
                            .headers("access_token", ZYCSApplication.getToken());
            getRequest.execute(new DialogCallback<LzyResponse<WorkOrderListInfo>>(this, true) {

                @Override
                public void onSuccess(Response<LzyResponse<WorkOrderListInfo>> response) {
                    WorkOrderListInfo info = response.body().data;
                    List<WorkOrderAttributes> attributes = info.getData();

                    currentPage = info.getCurrentPage();
                    // Example with totalPages 3: page 1 replaces the data, and two load-more pulls
                    // append pages 2 and 3.
                    if (currentPage == 1) {
                        totalPages = info.getTotalPages();
                        adapter.setData(attributes);

                        // Emptiness comes from the total count in the response, not from the size
                        // of this page.
                        if (info.getTotal() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                        }

                    } else {
                        adapter.appendData(attributes);
                    }
                }

                @Override
                public void onError(Response<LzyResponse<WorkOrderListInfo>> response) {
                    super.onError(response);
                }

                @Override
                public void onFinish() {
                    super.onFinish();

                    // onFinish runs after both success and error, so whichever indicator is active
                    // always stops.
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.finishRefresh();
                    }
                    if (refreshLayout.isLoading()) {
                        refreshLayout.finishLoadMore();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.ib_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView = (RecyclerView) findViewById(R.id.rv_list);
        adapter = new WorkOrderAdapter3(this);
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setAdapter(adapter);
        listView.addItemDecoration(new DividerItemDecoration(SuspendWorkOrderActivity.this, LinearLayoutManager.VERTICAL, R.drawable.divider_color_gray, 0));

        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadWorkOrders(20, 1);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Before any response arrives, both counters are 0, so this test fails and the
                // toast shows. With currentPage 2 of 3, page 3 is requested; with 3 of 3, the
                // toast shows.
                if (currentPage < totalPages) {
                    loadWorkOrders(20, currentPage + 1);
                } else {
                    // No request is sent in this branch, so onFinish will not run, and the load
                    // animation has to be stopped here.
                    refreshLayout.finishLoadMore();
                    ToastUtils.show(SuspendWorkOrderActivity.this, "已加载全部");
                }
            }
        });

        emptyView = (TextView) findViewById(R.id.tv_empty);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("currentPage", currentPage);
        // The key "totalPage" must match the one read in onRestoreInstanceState.
        outState.putInt("totalPage", totalPages);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            currentPage = savedInstanceState.getInt("currentPage");

            totalPages = savedInstanceState.getInt("totalPage");
        }
    }
}
