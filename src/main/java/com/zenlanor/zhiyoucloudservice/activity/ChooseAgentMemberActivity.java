/*
 * Lets the user pick agents for a group and returns the picks to the calling activity. onCreate
 * loads either the call-group member list or all company users into allAgents, which a
 * three-column grid shows and filters by login name as the keyword changes. Tapping an agent
 * appends it to selectedAgents, shown in a second grid whose close buttons remove entries. The
 * selection starts from the group's existing users, and the add button returns it under "group"
 * with RESULT_OK. The keyword and both lists are saved and restored when the activity is
 * recreated.
 */
package com.zenlanor.zhiyoucloudservice.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlanor.zhiyoucloudservice.R;
import com.zenlanor.zhiyoucloudservice.ZYCSApplication;
import com.zenlanor.zhiyoucloudservice.bean.AgentGroupInfo;
import com.zenlanor.zhiyoucloudservice.bean.AgentInfo;
import com.zenlanor.zhiyoucloudservice.callback.DialogCallback;
import com.zenlanor.zhiyoucloudservice.callback.LzyResponse;
import com.zenlanor.zhiyoucloudservice.other.ApiConstants;
import com.zenlanor.zhiyoucloudservice.util.ToastUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

public class ChooseAgentMemberActivity extends BaseActivity {

    /**
     * Extra key shared by start and onCreate for the group whose users seed the selection.
     */
    private static String EXTRA_GROUP_INFO = "AGENTGROUPINFO";

    private EditText keywordEdit;
    private TextView cancelView;
    private RecyclerView agentList;
    private RecyclerView selectedList;
    private AgentAdapter agentAdapter;
    private SelectedAgentAdapter selectedAdapter;
    private LinearLayout selectedLayout;
    private Button addGroupButton;
    private AgentGroupInfo groupInfo;
    /**
     * Chooses the data source: true loads the call-group member list, false loads every user in
     * the company.
     */
    private boolean addToCallGroup;

    /**
     * Current selection and the list returned to the caller; SelectedAgentAdapter keeps its own
     * copy, so both must change together.
     */
    private ArrayList<AgentInfo> selectedAgents = new ArrayList<>();
    /**
     * Unfiltered source for the keyword filter; the adapter copies it through setItems, so
     * filtering never changes this list.
     */
    private ArrayList<AgentInfo> allAgents = new ArrayList<>();


    /**
     * Starts the screen for a result, which reaches the caller's onActivityResult with this
     * requestCode; groupInfo must be non-null because initViews reads its users.
     */
    public static void start(Activity activity, AgentGroupInfo groupInfo, int requestCode, boolean addToCallGroup){
        Intent in = new Intent(activity, ChooseAgentMemberActivity.class);
        in.putExtra(EXTRA_GROUP_INFO, groupInfo);
        in.putExtra("ADDCALLGROUP", addToCallGroup);
        activity.startActivityForResult(in, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_agent_member);
        groupInfo = getIntent().getParcelableExtra(EXTRA_GROUP_INFO);
        addToCallGroup = getIntent().getBooleanExtra("ADDCALLGROUP", false);
        // initViews runs before loading so that agentAdapter exists when the response callback
        // calls setItems.
        initViews();
        if(addToCallGroup){
            loadCallGroupMembers();
        }else{
            loadAllMembers();
        }
    }

    /**
     * 获取通话组内成员
     */
    private void loadCallGroupMembers(){
        try {
            // On success the list is replaced rather than appended and shown unfiltered, even if a
            // keyword has already been typed.
            OkGo.<LzyResponse<ArrayList<AgentInfo>>>get(ApiConstants.userCallcenterListUrl())
                    .headers("access_token", ZYCSApplication.getToken())
                    .execute(new DialogCallback<LzyResponse<ArrayList<AgentInfo>>>(this,true) {
                        @Override
                        public void onSuccess(Response<LzyResponse<ArrayList<AgentInfo>>> response) {
                            allAgents.clear();
                            allAgents.addAll(response.body().data);
                            agentAdapter.setItems(allAgents);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取企业下所有用户
     */
    private void loadAllMembers(){
        try {
            // Same handling as loadCallGroupMembers, but the data comes from the all-users
            // endpoint.
            OkGo.<LzyResponse<ArrayList<AgentInfo>>>get(ApiConstants.userAllListUrl())
                .headers("access_token", ZYCSApplication.getToken())
                .execute(new DialogCallback<LzyResponse<ArrayList<AgentInfo>>>(this,true) {
                    @Override
                    public void onSuccess(Response<LzyResponse<ArrayList<AgentInfo>>> response) {
                        allAgents.clear();
                        allAgents.addAll(response.body().data);
                        agentAdapter.setItems(allAgents);
                    }
                });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews(){
        keywordEdit = (EditText) findViewById(R.id.et_keyword);
        keywordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filters by case-sensitive substring on the login name; for example, "li" matches
                // "alice" and "li_wei" but not "Li". An empty or whitespace-only keyword shows the
                // full list again.
                String keyword = s.toString().trim();
                if(!TextUtils.isEmpty(keyword)){
                    ArrayList<AgentInfo> list = new ArrayList<>();
                    for(AgentInfo agent : allAgents){
                        if(agent.getLoginName().contains(keyword)){
                            list.add(agent);
                        }
                    }
                    agentAdapter.setItems(list);
                }else{
                    agentAdapter.setItems(allAgents);
                }
            }
        });
        cancelView = (TextView) findViewById(R.id.tv_cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        agentList = (RecyclerView) findViewById(R.id.rv_list);
        // Both grids use three columns.
        GridLayoutManager layoutManager = new GridLayoutManager(this,3);
        agentList.setLayoutManager(layoutManager);
        agentAdapter = new AgentAdapter(this);
        agentList.setAdapter(agentAdapter);

        selectedList = (RecyclerView) findViewById(R.id.rv_selected_list);
        GridLayoutManager selectedLayoutManager = new GridLayoutManager(this,3);
        selectedList.setLayoutManager(selectedLayoutManager);
        selectedAdapter = new SelectedAgentAdapter(this);
        selectedList.setAdapter(selectedAdapter);

        selectedLayout = (LinearLayout) findViewById(R.id.ll_selecte_agent);

        addGroupButton = (Button) findViewById(R.id.btn_add_group);
        addGroupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns the whole selection, including the users the group already had; an empty
                // selection is returned as an empty list.
                Intent in = new Intent();
                in.putParcelableArrayListExtra("group",selectedAgents);
                setResult(RESULT_OK,in);
                finish();
            }
        });

        // Seeds the selection from the group's current users; getUsers must not return null, and
        // the panel is shown only when there is at least one user.
        List<AgentInfo> agentInfos = groupInfo.getUsers();
        if(agentInfos.size()>0){
            for(AgentInfo agent : agentInfos){
                selectedAgents.add(agent);
            }
            selectedAdapter.setItems(selectedAgents);
            selectedLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the trimmed keyword, the selection and the loaded list under keys that
        // onRestoreInstanceState reads back.
        outState.putString("keyword",keywordEdit.getText().toString().trim());
        outState.putParcelableArrayList("selectedUser",selectedAgents);
        outState.putParcelableArrayList("totalAgentInfos", allAgents);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if(savedInstanceState!=null){
            keywordEdit.setText(savedInstanceState.getString("keyword"));
            selectedAgents = savedInstanceState.getParcelableArrayList("selectedUser");
            allAgents = savedInstanceState.getParcelableArrayList("totalAgentInfos");
            selectedAdapter.setItems(selectedAgents);
            // The panel's visibility follows the restored selection, hidden when it is empty and
            // shown otherwise.
            selectedLayout.setVisibility(selectedAgents.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }


    /**
     * 已选择的
     */
    class SelectedAgentAdapter extends RecyclerView.Adapter {

        private Context context;
        private LayoutInflater inflater;
        /**
         * This adapter's own copy of the selection; rows index into it, and removals index the
         * activity's selectedAgents at the same position to keep the two aligned.
         */
        private ArrayList<AgentInfo> agents;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // onCreateViewHolder only ever creates SelectedViewHolder, so this cast holds.
            bindSelectedAgent((SelectedViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        public class SelectedViewHolder extends RecyclerView.ViewHolder {
            private TextView nameView;
            private ImageButton closeButton;

            public SelectedViewHolder(View itemView) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.tv_name);
                closeButton = (ImageButton) itemView.findViewById(R.id.ib_close);
            }
        }

        public SelectedAgentAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(this.context);
            agents = new ArrayList<>();
        }

        public SelectedViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.item_choosed_service, parent, false);
            return new SelectedViewHolder(view);
        }

        /**
         * The close button removes the entry at the position captured when the row was bound, from
         * both lists. notifyDataSetChanged then rebinds every row, so the listeners pick up fresh
         * positions. Example: [A, B, C] with B closed removes index 1 from both lists, leaving [A,
         * C]; removing the last entry hides the panel.
         */
        public void bindSelectedAgent(SelectedViewHolder holder, final int position) {
            final AgentInfo agent = agents.get(position);
            holder.nameView.setText(agent.getLoginName());

            holder.closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChooseAgentMemberActivity.this.selectedAgents.remove(position);
                    SelectedAgentAdapter.this.agents.remove(position);
                    SelectedAgentAdapter.this.notifyDataSetChanged();

                    if(ChooseAgentMemberActivity.this.selectedAgents.size() <=0){
                        ChooseAgentMemberActivity.this.selectedLayout.setVisibility(View.GONE);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return agents.size();
        }

        /**
         * Clears and refills this adapter's list, so passing the activity's selectedAgents yields
         * a separate copy.
         */
        public void setItems(List<AgentInfo> list) {
            this.agents.clear();
            this.agents.addAll(list);
            notifyDataSetChanged();
        }

    }

    /**
     * 全部客服
     */
    class AgentAdapter extends RecyclerView.Adapter {

        private Context context;
        private LayoutInflater inflater;
        /**
         * The list currently shown, which is either all agents or the keyword-filtered subset.
         */
        private ArrayList<AgentInfo> agents;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindAgent((AgentViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        public class AgentViewHolder extends RecyclerView.ViewHolder {
            private TextView nameView;

            public AgentViewHolder(View itemView) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.tv_name);
            }
        }

        public AgentAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(this.context);
            agents = new ArrayList<>();
        }

        public AgentViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.item_service, parent, false);
            return new AgentViewHolder(view);
        }

        /**
         * A tap adds the agent unless one with the same login name is already selected, so
         * duplicates are found by name, not by object identity. The selected grid is then
         * refreshed from the whole selection, and the panel is shown if it was hidden.
         */
        public void bindAgent(AgentViewHolder holder, final int position) {
            final AgentInfo agent = agents.get(position);
            holder.nameView.setText(agent.getLoginName());
            holder.nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!containsAgent(selectedAgents, agent)) {
                        selectedAgents.add(agent);

                        selectedAdapter.setItems(selectedAgents);

                        if (selectedLayout.getVisibility() == View.GONE)
                            selectedLayout.setVisibility(View.VISIBLE);
                    } else {
                        ToastUtils.show(ZYCSApplication.getInstance(),"该用户已选择");
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return agents.size();
        }

        /**
         * Copies the given list, so filtering by keyword never changes allAgents itself.
         */
        public void setItems(List<AgentInfo> list) {
            this.agents.clear();
            this.agents.addAll(list);
            notifyDataSetChanged();
        }

    }

    /**
     * 判断成员中是否已选择
     */
    private boolean containsAgent(List<AgentInfo> members, AgentInfo member) {
        boolean flag = false;
        for (AgentInfo info : members) {
            if (info.getLoginName().equals(member.getLoginName()))
                flag = true;
        }
        return flag;
    }


}
