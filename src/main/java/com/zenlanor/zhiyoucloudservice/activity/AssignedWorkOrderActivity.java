/*
 * Lists the active work orders assigned to the signed-in user, with pull-to-refresh and
 * page-by-page load more. The user id stored in SpUtils is the assignee filter. Each resume or
 * refresh requests page 1 with 20 rows, replaces the adapter's list and switches between the list
 * and the empty view. Load more requests currentPage + 1 and appends the rows. currentPage and
 * totalPages come from server responses and are shared between the request callback and the
 * load-more listener. onFinish stops whichever refresh or load indicator is running.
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
import com.zenlanor.zhiyoucloudservice.adapter.WorkOrderAdapter;
import com.zenlanor.zhiyoucloudservice.bean.WorkOrderAttributes;
import com.zenlanor.zhiyoucloudservice.bean.WorkOrderListInfo;
import com.zenlanor.zhiyoucloudservice.callback.DialogCallback;
import com.zenlanor.zhiyoucloudservice.callback.LzyResponse;
import com.zenlanor.zhiyoucloudservice.other.ApiConstants;
import com.zenlanor.zhiyoucloudservice.other.DividerItemDecoration;
import com.zenlanor.zhiyoucloudservice.util.Logger;
import com.zenlanor.zhiyoucloudservice.util.SpUtils;
import com.zenlanor.zhiyoucloudservice.util.ToastUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import java.util.List;

public class AssignedWorkOrderActivity extends BaseActivity {

    private ImageButton backButton;
    private RecyclerView recyclerView;
    private WorkOrderAdapter workOrderAdapter;
    private RefreshLayout refreshLayout;
    private TextView emptyView;
    /**
     * The page number the server reported in the last response. totalPages is only updated when
     * page 1 arrives.
     */
    private int currentPage;
    private int totalPages;
    private long assigneeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assigned_work_order);
        // The default -1L is boxed to Long to match the cast, and it becomes the assignee filter
        // when no user id has been stored.
        assigneeId = (Long) SpUtils.get(this, ApiConstants.userIdKey(), -1L);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads page 1 on every resume, so the list is fresh after returning from another
        // screen, but any extra pages loaded earlier are dropped.
        loadWorkOrders(20, 1);
    }

    private void loadWorkOrders(int size, final int page) {
        try {
            // start carries the page number counted from 1. For example, size 20 and page 2 give
            // ?size=20&start=2&assignee=<id>&active=true.
            GetRequest<LzyResponse<WorkOrderListInfo>> request = OkGo.<LzyResponse<WorkOrderListInfo>>get
                    (ApiConstants.myOrderListUrl() + "?size=" + size +
                            "&start=" + page + "&assignee=" + assigneeId  + "&active=true")
                    .headers("access_token", ZYCSApplication.getToken());
            request.execute(new DialogCallback<LzyResponse<WorkOrderListInfo>>(this, true) {
                @Override
                public void onSuccess(Response<LzyResponse<WorkOrderListInfo>> response) {
                    WorkOrderListInfo workOrderListInfo = response.body().data;
                    Logger.info(response.body().toString());
                    List<WorkOrderAttributes> attributes = workOrderListInfo.getData();
                    // The page number in the response, not the one requested, decides whether rows
                    // replace the list or are appended.
                    currentPage = workOrderListInfo.getCurrentPage();
                    if (currentPage == 1) {
                        totalPages = workOrderListInfo.getTotalPages();
                        workOrderAdapter.setOrders(attributes);
                        // The empty view depends on the server's total count, not on the size of
                        // this page.
                        if (workOrderListInfo.getTotal() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        workOrderAdapter.appendOrders(attributes);
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Runs after the request ends, so the pull or load indicator stops even when
                    // no rows arrive.
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.finishRefresh();
                    }
                    if (refreshLayout.isLoading()) {
                        refreshLayout.finishLoadMore();
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.ib_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.rv_list);
        workOrderAdapter = new WorkOrderAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(workOrderAdapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(this,
                LinearLayoutManager.VERTICAL,
                R.drawable.divider_color_gray,0));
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
                // With currentPage 2 and totalPages 3 this loads page 3. Once on page 3 it just
                // closes the footer and shows the all-loaded toast.
                if (currentPage < totalPages) {
                    loadWorkOrders(20, currentPage + 1);
                } else {
                    refreshLayout.finishLoadMore();
                    ToastUtils.show(AssignedWorkOrderActivity.this, "已加载全部");
                }
            }
        });
        emptyView = (TextView) findViewById(R.id.tv_empty);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key "totalPage" must match the one read in onRestoreInstanceState.
        outState.putInt("currentPage",currentPage);
        outState.putInt("totalPage",totalPages);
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
