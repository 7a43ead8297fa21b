/*
 * Shows the pool of work orders as a paged list with pull-to-refresh; the list request carries
 * isPool=true. Page 1 is loaded each time the screen resumes and on every pull-down. A pull-up
 * asks for the page after currentPage while currentPage is below totalPages. A response for page 1
 * replaces the adapter's rows, records the page count and switches between the list and the empty
 * text, while any later page is appended. The callback's onFinish closes whichever refresh
 * animation is running, and the two page counters are saved and restored when the activity is
 * recreated.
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
import com.zenlanor.zhiyoucloudservice.adapter.WorkOrderAdapter2;
import com.zenlanor.zhiyoucloudservice.bean.WorkOrderAttributes;
import com.zenlanor.zhiyoucloudservice.bean.WorkOrderListInfo;
import com.zenlanor.zhiyoucloudservice.callback.DialogCallback;
import com.zenlanor.zhiyoucloudservice.callback.LzyResponse;
import com.zenlanor.zhiyoucloudservice.other.ApiConstants;
import com.zenlanor.zhiyoucloudservice.other.DividerItemDecoration;
import com.zenlanor.zhiyoucloudservice.util.ToastUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.List;

/**
 * 工单公海
 */

public class DocumentPoolActivity extends BaseActivity {

    private ImageButton backButton;
    private RecyclerView recyclerView;
    private RefreshLayout refreshLayout;
    private TextView emptyView;

    private WorkOrderAdapter2 adapter;
    /**
     * currentPage comes from every response, but totalPages comes only from page 1 responses. Both
     * start at 0, so a pull-up before the first answer finds 0 < 0 false and reports that
     * everything is loaded.
     */
    private int currentPage, totalPages;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document_pool);

        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so the list restarts from page 1 and both
        // counters are reset when the answer arrives.
        loadWorkOrders(20, 1);
    }

    private void loadWorkOrders(int pageSize, int startPage) {
        try {
            // The query string is built by hand. For example, size 20 and page 2 give
            // ?size=20&start=2&isPool=true, where start carries a 1-based page number.
            OkGo.<LzyResponse<WorkOrderListInfo>>get(ApiConstants.myOrderListUrl() + "?size=" + pageSize + "&start=" + startPage + "&isPool=true")
                    .headers("access_token",ZYCSApplication.getToken())
                    .execute(new DialogCallback<LzyResponse<WorkOrderListInfo>>(this, true) {

                        @Override
                        public void onSuccess(Response<LzyResponse<WorkOrderListInfo>> response) {
                            WorkOrderListInfo listInfo = response.body().data;
                            List<WorkOrderAttributes> list = listInfo.getData();
                            currentPage = listInfo.getCurrentPage();
                            // The page check uses the page number the server reports, not the one
                            // that was requested.
                            if (currentPage == 1) {
                                totalPages = listInfo.getTotalPages();
                                adapter.setOrders(list);

                                // The empty state follows the server's total count, not the size
                                // of this page's list.
                                if(listInfo.getTotal()==0){
                                    emptyView.setVisibility(View.VISIBLE);
                                    recyclerView.setVisibility(View.GONE);
                                }else{
                                    emptyView.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.VISIBLE);
                                }

                            } else {
                                adapter.addOrders(list);
                            }

                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            // onFinish runs after success or failure, so the header and footer
                            // animations stop in either case. The checks skip whichever animation
                            // is not running.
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

        recyclerView = (RecyclerView) findViewById(R.id.rv_list);
        adapter = new WorkOrderAdapter2(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(this,
                LinearLayoutManager.VERTICAL, R.drawable.divider_color_gray, 0));

        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        //刷新
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                loadWorkOrders(20, 1);
            }
        });
        //加载
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // For example, currentPage 2 with totalPages 5 requests page 3, while at 5 of 5 no
                // request is made.
                if (currentPage < totalPages) {
                    loadWorkOrders(20, currentPage + 1);
                } else {
                    // No request is sent, so onFinish will not run, and the footer is closed here
                    // instead.
                    refreshlayout.finishLoadMore();
                    ToastUtils.show(DocumentPoolActivity.this, "已加载全部");
                }
            }
        });

        emptyView = (TextView) findViewById(R.id.tv_empty);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in onRestoreInstanceState.
        outState.putInt("currentPage", currentPage);
        outState.putInt("totalPage", totalPages);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // Restore runs before onResume, whose page 1 reload overwrites both values once it
            // answers.
            currentPage = savedInstanceState.getInt("currentPage");
            totalPages = savedInstanceState.getInt("totalPage");
        }
    }
}
