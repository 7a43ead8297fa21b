/*
 * Lists the agent teams fetched from the server and lets the user hand a chat session over to one
 * agent. The caller starts it through start with a session id, and a result is expected back;
 * onCreate reads that id, builds the views and then fetches the teams with status "2,".
 * Pull-to-refresh repeats the same fetch. TeamAdapter shows one foldable row per team, and each
 * row holds a nested CustomerServiceAdapter with that team's users. Tapping a user calls
 * transferSession, which on success posts a ConversationInfo event, sets RESULT_OK and closes the
 * screen.
 */
package com.zenlanor.zhiyoucloudservice.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenlanor.zhiyoucloudservice.R;
import com.zenlanor.zhiyoucloudservice.ZYCSApplication;
import com.zenlanor.zhiyoucloudservice.bean.ConversationInfo;
import com.zenlanor.zhiyoucloudservice.bean.CustomerService;
import com.zenlanor.zhiyoucloudservice.bean.CustomerServiceInfo;
import com.zenlanor.zhiyoucloudservice.callback.DialogCallback;
import com.zenlanor.zhiyoucloudservice.callback.LzyResponse;
import com.zenlanor.zhiyoucloudservice.other.ApiConstants;
import com.zenlanor.zhiyoucloudservice.other.DividerItemDecoration;
import com.zenlanor.zhiyoucloudservice.util.ToastUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

public class SearchCustomerServiceActivity extends BaseActivity {
    private ImageButton backButton;
    private RefreshLayout refreshLayout;
    private RecyclerView serviceList;
    private TeamAdapter teamAdapter;

    private ArrayList<CustomerServiceInfo> selectedServices = new ArrayList<>();
    /**
     * Session to hand over, read from the "SESSIONID" extra in onCreate; every transfer tap sends
     * this value.
     */
    private String sessionId;

    /**
     * Uses startActivityForResult, so the calling activity gets RESULT_OK with this requestCode
     * once a transfer succeeds.
     */
    public static void start(Activity activity, String sessionId, int requestCode) {
        Intent intent = new Intent(activity, SearchCustomerServiceActivity.class);
        intent.putExtra("SESSIONID", sessionId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_customer_service);

        // The key must match the one written in start.
        sessionId = getIntent().getStringExtra("SESSIONID");

        // Views and teamAdapter must exist before loadServices runs, because its callbacks call
        // teamAdapter and refreshLayout.
        initViews();
        loadServices("2,");
    }

    /**
     * Fetches the full team list with the given status query and hands the body's data to
     * teamAdapter, replacing what was shown. The request is authorised by the access_token header
     * taken from the application.
     */
    private void loadServices(String status) {
        try {
            GetRequest<LzyResponse<ArrayList<CustomerServiceInfo>>> getRequest =
                    OkGo.<LzyResponse<ArrayList<CustomerServiceInfo>>>get(ApiConstants.imTeamUsersUrl() + "?status=" + status)
                            .headers("access_token", ZYCSApplication.getToken());
            getRequest.execute(new DialogCallback<LzyResponse<ArrayList<CustomerServiceInfo>>>(this, true) {
                @Override
                public void onSuccess(Response<LzyResponse<ArrayList<CustomerServiceInfo>>> response) {
                    // setTeams clears its own list and copies this one in, so the adapter never
                    // shares the response list.
                    teamAdapter.setTeams(response.body().data);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // onFinish runs after both success and failure, so a pull-down refresh always
                    // stops. On the first load nothing is refreshing and this check is skipped.
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.finishRefresh();
                    }
                }
            });
        } catch (Exception e) {
            // A failure while building or sending the request is only printed; the list keeps
            // whatever it showed before.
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

        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        // The team list is fetched without paging, so only pull-down refresh is offered.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadServices("2,");
            }
        });

        serviceList = (RecyclerView) findViewById(R.id.rv_service);
        teamAdapter = new TeamAdapter(this);
        serviceList.setLayoutManager(new LinearLayoutManager(this));
        serviceList.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL, R.drawable.divider_color_gray, 10));
        serviceList.setAdapter(teamAdapter);
    }

    /**
     * Asks the server to move sessionId to the user targetUserId, both sent as query parameters;
     * the success body is not read. Success shows a toast, posts a new, empty ConversationInfo on
     * the default EventBus for any subscriber, sets RESULT_OK and finishes. Failures go to
     * onError.
     */
    private void transferSession(String sessionId, long targetUserId) {
        try {
            GetRequest<LzyResponse<ArrayList<CustomerServiceInfo>>> getRequest =
                    OkGo.<LzyResponse<ArrayList<CustomerServiceInfo>>>get(ApiConstants.imSessionTransferUrl() + "?sessionId=" + sessionId + "&targetUserId=" + targetUserId)
                            .headers("access_token", ZYCSApplication.getToken());
            getRequest.execute(new DialogCallback<LzyResponse<ArrayList<CustomerServiceInfo>>>(this, true) {
                @Override
                public void onSuccess(final Response<LzyResponse<ArrayList<CustomerServiceInfo>>> response) {
                    ToastUtils.show(ZYCSApplication.getInstance(), "转接请求已发送");
                    EventBus.getDefault().post(new ConversationInfo());
                    // The result must be set before finish so that it reaches the caller's
                    // onActivityResult.
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onError(Response<LzyResponse<ArrayList<CustomerServiceInfo>>> response) {
                    // The base callback's error handling runs first; only IllegalStateException
                    // messages are then mapped to specific toasts.
                    super.onError(response);
                    Throwable throwable = response.getException();
                    if (throwable instanceof IllegalStateException) {
                        String msg = throwable.getMessage();
                        // The checks run in order, so a message that matches more than one
                        // substring gets only the first toast. A message that matches none adds no
                        // toast here.
                        if (msg.contains("10001")) {
                            ToastUtils.show(SearchCustomerServiceActivity.this, "转接客服不存在");
                        } else if (msg.contains("会话已经关闭")) {
                            ToastUtils.show(SearchCustomerServiceActivity.this, "会话已经关闭");
                        } else if (msg.contains("2032")) {
                            ToastUtils.show(SearchCustomerServiceActivity.this, "不能将会话转接给自己");
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // Reads back the list that onSaveInstanceState stored under the same key.
            selectedServices = savedInstanceState.getParcelableArrayList("selectedServices");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("selectedServices", selectedServices);
    }

    /**
     * Lists the users of one team, one row per user showing the login name. Tapping a row
     * transfers the activity's session to that user's _id. Each TeamViewHolder owns one instance.
     */
    class CustomerServiceAdapter extends RecyclerView.Adapter<CustomerServiceAdapter.CustomerServiceViewHolder> {
        private Context context;
        private LayoutInflater inflater;
        private ArrayList<CustomerService> customerServices;

        public CustomerServiceAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(this.context);
            customerServices = new ArrayList<>();
        }

        @Override
        public CustomerServiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = inflater.inflate(R.layout.item_customer_service, parent, false);
            return new CustomerServiceViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final CustomerServiceViewHolder holder, final int position) {
            holder.nameText.setText(customerServices.get(position).getLoginName());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The bound user's _id becomes the targetUserId of the transfer request.
                    transferSession(sessionId, customerServices.get(position).get_id());
                }
            });
        }

        @Override
        public int getItemCount() {
            return customerServices.size();
        }

        /**
         * Clears the list before copying, so a recycled team row shows only the new team's users
         * and never keeps the previous team's users. Because the list is copied, later changes to
         * the caller's list do not show up.
         */
        public void setItems(ArrayList<CustomerService> customerServices) {
            this.customerServices.clear();
            this.customerServices.addAll(customerServices);
            notifyDataSetChanged();
        }

        public class CustomerServiceViewHolder extends RecyclerView.ViewHolder {
            private View itemView;
            private TextView nameText;

            public CustomerServiceViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                nameText = (TextView) itemView.findViewById(R.id.tv_customer_service);
            }
        }

    }

    /**
     * One row per team: a title, plus a nested list of that team's users that opens and closes
     * when the row is tapped.
     */
    class TeamAdapter extends RecyclerView.Adapter<TeamAdapter.TeamViewHolder> {
        private Context context;
        private LayoutInflater inflater;
        private ArrayList<CustomerServiceInfo> teams;

        public TeamAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(this.context);
            teams = new ArrayList<>();
        }

        @Override
        public TeamViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = inflater.inflate(R.layout.item_customer_service_team, parent, false);
            return new TeamViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final TeamViewHolder holder, final int position) {
            holder.titleText.setText(teams.get(position).getName());
            // Holders are recycled across teams, so the child adapter must get the users again on
            // every bind.
            holder.childAdapter.setItems(teams.get(position).getUsers());
            // Each row starts folded, so a recycled holder doesn't show another team's row opened.
            holder.childList.setVisibility(View.GONE);
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the row toggles the user list: GONE becomes VISIBLE and VISIBLE
                    // becomes GONE.
                    if (holder.childList.getVisibility() == View.GONE) {
                        holder.childList.setVisibility(View.VISIBLE);
                    } else {
                        holder.childList.setVisibility(View.GONE);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return teams.size();
        }

        public void setTeams(ArrayList<CustomerServiceInfo> teams) {
            this.teams.clear();
            this.teams.addAll(teams);
            notifyDataSetChanged();
        }

        public class TeamViewHolder extends RecyclerView.ViewHolder {
            private View rootView;
            private TextView titleText;
            private RecyclerView childList;
            private CustomerServiceAdapter childAdapter;

            /**
             * Each holder builds its nested list, layout manager, child adapter and divider once.
             * Binding only swaps the data, so dividers are not added again on each bind.
             */
            public TeamViewHolder(View itemView) {
                super(itemView);

                rootView = itemView;
                titleText = (TextView) itemView.findViewById(R.id.tv_customer_service_team);

                childList = (RecyclerView) itemView.findViewById(R.id.rv_child);
                childList.setLayoutManager(new LinearLayoutManager(context));
                childAdapter = new CustomerServiceAdapter(context);
                childList.setAdapter(childAdapter);
                childList.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL, R.drawable.divider_color_gray, 8));
            }
        }

    }

}
