/*
 * Shows a paged list of agent accounts with swipe actions to edit, change a password or delete,
 * backed by an HTTP GET, an HTTP DELETE and two child activities. loadAgents fetches 20 rows per
 * page: a page-1 response replaces the adapter's list and records the page count, and later pages
 * are appended, with pull-to-refresh and load-more choosing which page is asked for. The inner
 * adapter shares the fragment's state. It writes editPosition before starting the editor so
 * onActivityResult can patch that row, and it reads userId to hide delete on the signed-in user's
 * own row. currentPage, totalPage, editPosition and userId are saved and restored across
 * recreation.
 */
package com.zenlanor.zhiyoucloudservice.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zenlanor.zhiyoucloudservice.R;
import com.zenlanor.zhiyoucloudservice.ZYCSApplication;
import com.zenlanor.zhiyoucloudservice.activity.AddUserActivity;
import com.zenlanor.zhiyoucloudservice.activity.AdminEditorActivity;
import com.zenlanor.zhiyoucloudservice.activity.ChangePasswordActivity;
import com.zenlanor.zhiyoucloudservice.bean.AgentInfo;
import com.zenlanor.zhiyoucloudservice.bean.AgentInformation;
import com.zenlanor.zhiyoucloudservice.bean.ConversationInfo;
import com.zenlanor.zhiyoucloudservice.callback.DialogCallback;
import com.zenlanor.zhiyoucloudservice.callback.LzyResponse;
import com.zenlanor.zhiyoucloudservice.other.ApiConstants;
import com.zenlanor.zhiyoucloudservice.other.DividerItemDecoration;
import com.zenlanor.zhiyoucloudservice.util.Logger;
import com.zenlanor.zhiyoucloudservice.util.SpUtils;
import com.zenlanor.zhiyoucloudservice.util.ToastUtils;
import com.daimajia.swipe.SwipeLayout;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.DeleteRequest;
import com.lzy.okgo.request.GetRequest;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class AgentManagementFragment extends Fragment {
    private RecyclerView recyclerView;
    private AgentAdapter adapter;
    /**
     * Page number last reported by the server, starting at 1; load-more asks for the next one.
     */
    private int currentPage;
    /**
     * Page count from the last page-1 response; it stays 0 until one arrives, so load-more reports
     * everything loaded until then.
     */
    private int totalPage;
    private RefreshLayout refreshLayout;
    private Button addButton;
    /**
     * Adapter row whose editor was opened last; set in bindHolder's edit listener and read when
     * the edit result returns.
     */
    private int editPosition;
    /**
     * Id of the signed-in user, or -1 when none is stored; the row with this id gets no delete
     * action.
     */
    private long userId;

    /**
     * Request codes told apart in onActivityResult: the editor returns the updated agent, while
     * the add screen only triggers a reload.
     */
    private final int editRequestCode = 1124;
    private final int addRequestCode = 1121;

@Override
public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the saved paging, edit row and user id are restored instead of reread; the
        // keys match those written in onSaveInstanceState.
        if (savedInstanceState != null) {
            currentPage = savedInstanceState.getInt("currentPage");
            totalPage = savedInstanceState.getInt("totalPage");
            editPosition = savedInstanceState.getInt("editPosition");
            userId = savedInstanceState.getLong("longUserId");
        } else {
            currentPage = 1;
            // Falls back to -1 when no user id is stored.
            userId = (Long) SpUtils.get(getActivity(), ApiConstants.userIdKey(), -1L);
            Logger.info("userId", userId + "");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_agent_management, container, false);
        initViews(view);
        // Every view creation reloads page 1 with 20 rows, even after a restore.
        loadAgents(20, 1);
        return view;
    }

    private void initViews(View view) {
        recyclerView = ((RecyclerView) view.findViewById(R.id.rv_list));
        adapter = new AgentAdapter(getActivity());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(),
                LinearLayoutManager.VERTICAL, R.drawable.divider_color_gray, 0));
        refreshLayout = ((RefreshLayout) view.findViewById(R.id.refreshLayout));
        refreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()));
        refreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()));
        // Pull-to-refresh always restarts from page 1, whose response replaces the whole list.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                loadAgents(20, 1);
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Example: after page 2 of 3 has loaded, currentPage is 2 and page 3 is requested.
                // At page 3 of 3 the footer is closed here at once, since no request would end it.
                if (currentPage < totalPage) {
                    loadAgents(20, currentPage+1);
                }
                else {
                    refreshlayout.finishLoadMore();
                    ToastUtils.show(getActivity(), "已加载全部");
                }
            }
        });

        addButton = ((Button) view.findViewById(R.id.btn_add_user));
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getActivity(), AddUserActivity.class), addRequestCode);
            }
        });
    }

    /**
     * The parameter shadows the currentPage field, so the callback writes the field through
     * AgentManagementFragment.this. The request sends the app's access token as a header.
     */
    private void loadAgents(int pageSize, final int currentPage) {
        try {
            GetRequest request = OkGo.<LzyResponse<AgentInformation>>get(ApiConstants.userUrl() +
                    "?pageSize=" + pageSize + "&currentPage=" + currentPage)
                    .headers("access_token", ZYCSApplication.getToken());
            request.execute(new DialogCallback<LzyResponse<AgentInformation>>(getActivity(), true) {
                @Override
                public void onSuccess(com.lzy.okgo.model.Response<LzyResponse<AgentInformation>> response) {
                    AgentInformation data = response.body().data;
                    List<AgentInfo> agents = data.getList();
                    // The field follows the page number the server reports, not the one requested.
                    // A page-1 response replaces the list and refreshes totalPage; any other page
                    // is appended, so totalPage keeps the value from the last page-1 load.
                    AgentManagementFragment.this.currentPage = data.getPageNum();
                    if (AgentManagementFragment.this.currentPage == 1) {
                        AgentManagementFragment.this.totalPage = data.getPages();
                        adapter.setAgents(agents);
                    } else {
                        adapter.appendAgents(agents);
                    }
                }

                @Override
                public void onFinish() {
                    // Closes whichever spinner started this load once the request ends, so neither
                    // the header nor the footer is left running.
                    super.onFinish();
                    if (refreshLayout.isRefreshing())
                        refreshLayout.finishRefresh();
                    if (refreshLayout.isLoading())
                        refreshLayout.finishLoadMore();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as a back press, leave the list unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == editRequestCode) {
                Logger.info("edit success");
                // The editor hands the updated agent back under the "user" extra, and it is merged
                // into the row that editPosition recorded.
                AgentInfo agent = data.getParcelableExtra("user");
                adapter.updateAgent(editPosition, agent);
            } else if (requestCode == addRequestCode) {
                loadAgents(20, 1);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("currentPage", currentPage);
        outState.putInt("totalPage", totalPage);
        outState.putInt("editPosition", editPosition);
        outState.putLong("longUserId", userId);
    }

/**
 * Inner, non-static adapter, so it reaches the fragment's editPosition, userId, adapter field,
 * getActivity and startActivityForResult directly. It owns its list of agents: setAgents and
 * appendAgents fill it from loadAgents, while updateAgent and deleteAgent change single rows.
 */
class AgentAdapter extends com.daimajia.swipe.adapters.RecyclerSwipeAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<AgentInfo> agents;

    /**
     * These two overrides forward the base adapter's untyped holder calls to the typed
     * createHolder and bindHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((AgentViewHolder) holder, position);
    }

    public AgentAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        agents = new ArrayList<>();
    }

    public AgentViewHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_agent_management, parent, false);
        return new AgentViewHolder(itemView);
    }

    /**
     * The listeners below capture position as a final value, so a click acts on the row index from
     * bind time; the full rebind after a deletion keeps those indexes current.
     */
    public void bindHolder(AgentViewHolder holder, final int position) {
        final AgentInfo agent = agents.get(position);
        holder.nickNameView.setText(agent.getNickName());
        holder.loginNameView.setText(agent.getLoginName());
        holder.maxVisitorsView.setText(agent.getMaxVisitors() + "");
        holder.realNameView.setText(agent.getRealName());

        holder.roleView.setText(agent.getRoleName());
        // Role id picks the badge background; for id 3 the server's role name is replaced by a
        // fixed label.
        switch (agent.getRoleId()) {
            case 1:
                holder.roleView.setBackgroundResource(R.drawable.bg_btn_primary);
                break;
            case 2:
                holder.roleView.setBackgroundResource(R.drawable.bg_notice_blue);
                break;
            case 3:
                holder.roleView.setBackgroundResource(R.drawable.bg_notice_orange);
                holder.roleView.setText("质检人员");
                break;
            case 4:
                holder.roleView.setBackgroundResource(R.drawable.bg_notice_green);
                break;
        }

        // Maps status codes 1 to 4 to fixed labels.
        int status = agent.getStatus();
        if (status == 1)
            holder.statusView.setText("离线");
        else if (status == 2)
            holder.statusView.setText("在线");
        else if (status == 3)
            holder.statusView.setText("挂起");
        else if (status == 4)
            holder.statusView.setText("小憩");

        // Delete is hidden for the signed-in user's own row and for rows whose role name equals
        // the literal compared here. For example, with userId 7 the row whose id is 7 shows no
        // delete action.
        if (agent.get_id() != userId && !agent.getRoleName().equals("超级管理员"))
            holder.deleteView.setVisibility(View.VISIBLE);
        else
            holder.deleteView.setVisibility(View.GONE);

        holder.editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Remembered so onActivityResult knows which row the returned agent belongs to.
                editPosition = position;
                Intent intent = new Intent(context, AdminEditorActivity.class);
                intent.putExtra("AGENTINFO", agent);
                startActivityForResult(intent, editRequestCode);
            }
        });

        holder.changePasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangePasswordActivity.start(context, agent);
            }
        });

        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reuses the generic confirm-dialog layout with delete-specific title and text;
                // the transparent window background lets the layout's own shape show.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                View contentView = View.inflate(getActivity(), R.layout.dia_clear_cache, null);
                builder.setView(contentView);
                builder.setCancelable(true);
                final AlertDialog dialog = builder.create();
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                TextView titleTextView = (TextView) contentView.findViewById(R.id.tv_title);
                TextView descTextView = (TextView) contentView.findViewById(R.id.tv_desc);
                titleTextView.setText("删除坐席");
                descTextView.setText("确定删除该坐席吗？");

                Button cancelButton = (Button) contentView.findViewById(R.id.btn_cancel);
                Button confirmButton = (Button) contentView.findViewById(R.id.btn_confirm);
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Deletion starts only after confirmation and uses this row's own id for
                        // the DELETE call.
                        deleteAgent(agent.get_id(), position);
                    }
                });
                dialog.show();
            }
        });

        // Lets the swipe library track this row's open or closed state; adapter is the fragment's
        // field, which holds this adapter.
        adapter.bindView(holder.itemView, position);
    }

    /**
     * The parameter shadows the fragment's userId field and names the agent to delete. context
     * came from getActivity in initViews, so the Activity cast holds. On success the row at
     * position is removed and every row is rebound, so the captured positions of later rows shift
     * down with it.
     */
    private void deleteAgent(long userId, final int position) {
        try {
            DeleteRequest deleteRequest =
                            OkGo.<LzyResponse<List<ConversationInfo>>>delete(ApiConstants.userPrefixUrl() + userId)
                                    .headers("access_token", ZYCSApplication.getToken());
            deleteRequest.execute(new DialogCallback<LzyResponse<List<ConversationInfo>>>((Activity) context, true) {
                @Override
                public void onSuccess(com.lzy.okgo.model.Response<LzyResponse<List<ConversationInfo>>> response) {
                    agents.remove(position);
                    notifyDataSetChanged();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return agents.size();
    }

    /**
     * Caches each item's views once at creation so bindHolder does no lookups.
     */
    public class AgentViewHolder extends RecyclerView.ViewHolder {
        private View rootView;
        private TextView nickNameView;
        private TextView loginNameView;
        private TextView maxVisitorsView;
        private TextView realNameView;
        private TextView roleView;
        private TextView statusView;
        private SwipeLayout swipeLayout;
        private TextView editView;
        private TextView changePasswordView;
        private TextView deleteView;

        public AgentViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            nickNameView = (TextView) itemView.findViewById(R.id.tv_value_name);
            loginNameView = (TextView) itemView.findViewById(R.id.tv_value_account);
            maxVisitorsView = (TextView) itemView.findViewById(R.id.tv_value_max);
            realNameView = (TextView) itemView.findViewById(R.id.tv_value_realname);
            roleView = (TextView) itemView.findViewById(R.id.tv_identity);
            statusView = (TextView) itemView.findViewById(R.id.tv_status);

            swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe);
            editView = (TextView) itemView.findViewById(R.id.tv_edit);
            changePasswordView = (TextView) itemView.findViewById(R.id.tv_change_password);
            deleteView = (TextView) itemView.findViewById(R.id.tv_change_delete);
        }
    }

    /**
     * Copies into the adapter's own list rather than keeping the caller's list, then redraws every
     * row.
     */
    public void setAgents(List<AgentInfo> agents) {
        this.agents.clear();
        this.agents.addAll(agents);
        notifyDataSetChanged();
    }

    /**
     * Finds the agent by id, not by position, and copies only nickname, real name, max visitors
     * and role (id and name). The notification still uses the given position.
     */
    public void updateAgent(int position, AgentInfo agent) {
        for (AgentInfo a : agents) {
            if (a.get_id() == agent.get_id()) {
                a.setNickName(agent.getNickName());
                a.setRealName(agent.getRealName());
                a.setMaxVisitors(agent.getMaxVisitors());
                a.setRoleId(agent.getRoleId());
                a.setRoleName(agent.getRoleName());
            }
        }
        // closeItem folds the edited row's swipe layout back after the change.
        notifyItemChanged(position);
        adapter.closeItem(position);
    }

    /**
     * Adds a further page after the existing rows; any rows repeated across pages are kept as they
     * come.
     */
    public void appendAgents(List<AgentInfo> agents) {
        this.agents.addAll(agents);
        notifyDataSetChanged();
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }
}
}
