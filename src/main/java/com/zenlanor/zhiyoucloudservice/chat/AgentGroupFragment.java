/*
 * Lists agent groups and sends edits back to the server list. onCreateView builds the RecyclerView
 * with GroupAdapter, wires the add button and calls loadGroups. loadGroups fetches the groups and
 * replaces the adapter's contents. Both the add button and a tapped row start EditGroupActivity
 * for a result. onActivityResult reloads the list whenever a result comes back OK with a "group"
 * extra, whichever request code it carries.
 */
package com.zenlanor.zhiyoucloudservice.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.zenlanor.zhiyoucloudservice.activity.EditGroupActivity;
import com.zenlanor.zhiyoucloudservice.bean.AgentGroupInfo;
import com.zenlanor.zhiyoucloudservice.bean.AgentInfo;
import com.zenlanor.zhiyoucloudservice.callback.DialogCallback;
import com.zenlanor.zhiyoucloudservice.callback.LzyResponse;
import com.zenlanor.zhiyoucloudservice.other.ApiConstants;
import com.zenlanor.zhiyoucloudservice.other.DividerItemDecoration;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * The agent group tab of AgentManagementActivity: lists the company's groups (auth/team) with
 * their type and members. Tapping a group opens EditGroupActivity to edit it, the add button
 * opens it to create one; the list reloads when it comes back with its "group" result.
 */
public class AgentGroupFragment extends Fragment {
    /**
     * Created in onCreateView before loadGroups runs, so the request callback always finds it set.
     */
    private GroupAdapter adapter;

    /**
     * onActivityResult never compares this code or addRequestCode, so results from editing and
     * adding are handled the same way.
     */
    private final int editRequestCode = 1124;
    private final int addRequestCode = 1121;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_agent_group, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rv_list);
        adapter = new GroupAdapter(getActivity());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        // Draws a gray divider between rows.
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(),
                LinearLayoutManager.VERTICAL, R.drawable.divider_color_gray, 0));
        view.findViewById(R.id.btn_add_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike a row tap, this start passes no AGENTGROUPINFO extra.
                startActivityForResult(new Intent(getActivity(), EditGroupActivity.class), addRequestCode);
            }
        });
        loadGroups();
        return view;
    }

    private void loadGroups() {
        // Sends the session token as the access_token header and shows the loading dialog while
        // waiting.
        OkGo.<LzyResponse<List<AgentGroupInfo>>>get(ApiConstants.authTeamUrl())
                .headers("access_token", ZYCSApplication.getToken())
                .execute(new DialogCallback<LzyResponse<List<AgentGroupInfo>>>(getActivity(), true) {
                    @Override
                    public void onSuccess(Response<LzyResponse<List<AgentGroupInfo>>> response) {
                        // Replaces the whole list, so a reload after an edit never leaves
                        // duplicate rows.
                        adapter.setGroups(response.body().data);
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All three checks must pass: RESULT_OK, a non-null Intent and a "group" extra. A result
        // without that extra, such as a cancel, leaves the list as it is.
        if (resultCode == Activity.RESULT_OK && data != null && data.getParcelableExtra("group") != null) {
            loadGroups();
        }
    }

    class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.GroupViewHolder> {
        private Context context;
        /**
         * Starts empty, so the list shows no rows until the first answer arrives.
         */
        private List<AgentGroupInfo> groups = new ArrayList<>();

        GroupAdapter(Context context) {
            this.context = context;
        }

        @Override
        public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new GroupViewHolder(LayoutInflater.from(context).inflate(R.layout.item_agent_group, parent, false));
        }

        @Override
        public void onBindViewHolder(GroupViewHolder holder, int position) {
            // Declared final so the click listener below can capture it.
            final AgentGroupInfo group = groups.get(position);
            // In the type label that follows, any type other than "wo" or "callcenter", null
            // included, shows "IM".
            holder.nameView.setText(group.getName());
            // Type codes as EditGroupActivity's spinner names them.
            if ("wo".equals(group.getType()))
                holder.typeView.setText("工单");
            else if ("callcenter".equals(group.getType()))
                holder.typeView.setText("呼叫");
            else
                holder.typeView.setText("IM");
            StringBuilder names = new StringBuilder();
            if (group.getUsers() != null) {
                for (AgentInfo user : group.getUsers()) {
                    // Joins the members' login names with commas; users a and b give "a,b". A null
                    // user list leaves the text empty.
                    names.append(names.length() > 0 ? "," : "").append(user.getLoginName());
                }
            }
            holder.membersView.setText(names.toString());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, EditGroupActivity.class);
                    intent.putExtra("AGENTGROUPINFO", group);
                    // This calls the fragment's own startActivityForResult, so the result comes
                    // back to the fragment's onActivityResult and not only to the host activity.
                    startActivityForResult(intent, editRequestCode);
                }
            });
        }

        @Override
        public int getItemCount() {
            return groups.size();
        }

        /**
         * The adapter keeps its own list. It clears and copies the given items, then redraws every
         * row.
         */
        void setGroups(List<AgentGroupInfo> list) {
            groups.clear();
            groups.addAll(list);
            notifyDataSetChanged();
        }

        /**
         * Looks up the three TextViews once per row view so that binding does not search for them
         * again.
         */
        class GroupViewHolder extends RecyclerView.ViewHolder {
            TextView nameView, typeView, membersView;

            GroupViewHolder(View itemView) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.tv_name);
                typeView = (TextView) itemView.findViewById(R.id.tv_type);
                membersView = (TextView) itemView.findViewById(R.id.tv_members);
            }
        }
    }
}
