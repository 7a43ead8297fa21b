/*
 * Shows and edits a group's member list before it goes back to EditGroupActivity. The group
 * arrives in the "AGENTGROUPINFO" extra and is displayed through GroupMemberAdapter, which holds
 * the list as currently on screen. "More" opens ChooseAgentMemberActivity with that list and the
 * call-group flag, and its result replaces the list. Commit returns the members under "group" with
 * RESULT_OK, but only if at least one is left. Before each hand-off, groupInfo's users are first
 * taken from the adapter.
 */
package com.zenlanor.zhiyoucloudservice.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.zenlanor.zhiyoucloudservice.R;
import com.zenlanor.zhiyoucloudservice.adapter.GroupMemberAdapter;
import com.zenlanor.zhiyoucloudservice.bean.AgentGroupInfo;
import com.zenlanor.zhiyoucloudservice.bean.AgentInfo;
import com.zenlanor.zhiyoucloudservice.other.DividerItemDecoration;
import com.zenlanor.zhiyoucloudservice.util.ToastUtils;

import java.util.ArrayList;

public class GroupMemberActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton backButton;
    private RecyclerView memberList;
    private GroupMemberAdapter memberAdapter;
    private Button addMoreButton;
    private Button commitButton;

    private AgentGroupInfo groupInfo;
    /**
     * Matched in onActivityResult to recognise the list returned by ChooseAgentMemberActivity.
     */
    private int requestCode = 1124;
    /**
     * Passed through unchanged to ChooseAgentMemberActivity; it comes from the "ADDCALLGROUP"
     * extra and defaults to false.
     */
    private boolean addCallGroup;

    /**
     * The extra keys written here are the ones onCreate reads back.
     */
    public static void launch(Activity activity, AgentGroupInfo groupInfo, int requestCode, boolean addCallGroup) {
        Intent intent = new Intent(activity, GroupMemberActivity.class);
        intent.putExtra("AGENTGROUPINFO", groupInfo);
        intent.putExtra("ADDCALLGROUP", addCallGroup);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_member);
        groupInfo = getIntent().getParcelableExtra("AGENTGROUPINFO");
        addCallGroup = getIntent().getBooleanExtra("ADDCALLGROUP", false);
        initViews();
    }

    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.ib_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        memberList = (RecyclerView) findViewById(R.id.rv_list);
        memberList.setLayoutManager(new LinearLayoutManager(this));
        memberAdapter = new GroupMemberAdapter(this);
        memberList.setAdapter(memberAdapter);
        memberList.addItemDecoration(new DividerItemDecoration(this,
                LinearLayoutManager.VERTICAL, R.drawable.divider_color_gray, 0));

        addMoreButton = (Button) findViewById(R.id.btn_more);
        addMoreButton.setOnClickListener(this);

        commitButton = (Button) findViewById(R.id.btn_commit);
        commitButton.setOnClickListener(this);

        memberAdapter.setMembers(groupInfo.getUsers());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list on screen, removals included, is what a recreated screen shows again.
        groupInfo.setUsers(memberAdapter.getMembers());
        outState.putParcelable("agentGroupInfo", groupInfo);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            groupInfo = savedInstanceState.getParcelable("agentGroupInfo");
            // The restored list replaces the one set from the intent in initViews.
            memberAdapter.setMembers(groupInfo.getUsers());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_more:
                // The adapter's list may differ from groupInfo's after removals, so it is copied
                // first and the chooser starts from what is on screen.
                groupInfo.setUsers(memberAdapter.getMembers());
                ChooseAgentMemberActivity.start(this, groupInfo, requestCode, addCallGroup);
                break;
            case R.id.btn_commit:
                groupInfo.setUsers(memberAdapter.getMembers());
                // The check runs after syncing from the adapter, so removing every member on
                // screen blocks the commit with a toast.
                if (groupInfo.getUsers().size() <= 0) {
                    ToastUtils.show(this, "请添加组员");
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("group", groupInfo.getUsers());
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == this.requestCode) {
                final ArrayList<AgentInfo> users = data.getParcelableArrayListExtra("group");
                // Both the group and the adapter get the returned list, so the next save or commit
                // uses the new members.
                groupInfo.setUsers(users);
                memberAdapter.setMembers(users);
            }
        }
    }
}
