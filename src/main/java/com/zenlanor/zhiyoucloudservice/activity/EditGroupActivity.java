/*
 * Lets the user create a new agent group or edit an existing one, choosing its name, its type
 * ("im", "wo" or "callcenter") and its members. An AgentGroupInfo passed as the "AGENTGROUPINFO"
 * extra switches the screen to edit mode; without it, an empty AgentGroupInfo collects the new
 * group's data. Members are picked in GroupMemberActivity, and the returned list is stored in
 * groupInfo and shown as comma-joined login names. Confirm sends a POST for a new group or a PUT
 * for an existing one. On success, the group is returned to the caller under "group" with
 * RESULT_OK. Changing the type drops the chosen members, and the type, position, group and mode
 * survive recreation through the saved instance state.
 */
package com.zenlanor.zhiyoucloudservice.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenlanor.zhiyoucloudservice.R;
import com.zenlanor.zhiyoucloudservice.ZYCSApplication;
import com.zenlanor.zhiyoucloudservice.bean.AgentGroupInfo;
import com.zenlanor.zhiyoucloudservice.bean.AgentInfo;
import com.zenlanor.zhiyoucloudservice.bean.CallStatus;
import com.zenlanor.zhiyoucloudservice.bean.ConversationInfo;
import com.zenlanor.zhiyoucloudservice.util.Logger;
import com.zenlanor.zhiyoucloudservice.util.ToastUtils;
import com.zenlanor.zhiyoucloudservice.callback.LzyResponse;
import com.zenlanor.zhiyoucloudservice.callback.DialogCallback;
import com.zenlanor.zhiyoucloudservice.other.ApiConstants;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.PutRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class EditGroupActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton backButton;
    private RelativeLayout groupMemberLayout;
    private EditText groupNameEdit;
    private TextView groupMemberText;
    private Spinner groupTypeSpinner;
    private Button confirmButton;
    /**
     * Starts as "im" to match position 0, which is lastSelectedPosition's default, so a new group
     * begins consistent with the spinner's first entry.
     */
    private String groupType = "im";

    private TextView titleText;

    /**
     * Backs typeAdapter directly, so loadGroupTypes refills this same list and then only notifies
     * the adapter.
     */
    private ArrayList<String> typeNames = new ArrayList<>();
    private ArrayAdapter<String> typeAdapter;
    /**
     * Spinner position of the current groupType; the selection listener compares against it to
     * tell a real user change from a programmatic setSelection.
     */
    private int lastSelectedPosition;

    private AgentGroupInfo groupInfo;
    /**
     * Matched in onActivityResult to recognise the member list coming back from
     * GroupMemberActivity.
     */
    private int memberRequestCode = 1121;

    /**
     * True only when a group arrived through the intent (or after restore); it picks between
     * updateGroup and createGroup on confirm.
     */
    private boolean isEdit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_group);
        groupInfo = getIntent().getParcelableExtra("AGENTGROUPINFO");
        // initViews must run first, because it creates typeAdapter and sets groupType from the
        // edited group, and loadGroupTypes uses both when deciding which entries to show.
        initViews();
        loadGroupTypes();
    }

    /**
     * Fills the type spinner from the seat status endpoint. Positions are fixed: 0 is "im", 1 is
     * "wo" and 2 is "callcenter". The third entry is added only when the account has callcenter
     * authority or groupType is already "callcenter". In edit mode it sets lastSelectedPosition
     * from groupType (the group's, or the one restored); in create mode it selects the recorded
     * position.
     */
    private void loadGroupTypes() {
        try {
            GetRequest<LzyResponse<CallStatus>> request = OkGo.<LzyResponse<CallStatus>>get(ApiConstants.callcenterSeatUrl())
                    .headers("access_token", ZYCSApplication.getToken());
            request.execute(new DialogCallback<LzyResponse<CallStatus>>(this, true) {
                @Override
                public void onSuccess(com.lzy.okgo.model.Response<LzyResponse<CallStatus>> response) {
                    CallStatus status = response.body().data;
                    typeNames.clear();

                    // Keeping the third entry for a group that is already "callcenter" lets such a
                    // group still show its own type when the account lacks the authority.
                    if (status.isCallcenterAuthority() || "callcenter".equals(groupType)) {
                        typeNames.add("IM");
                        typeNames.add("工单");
                        typeNames.add("呼叫");
                    } else {
                        typeNames.add("IM");
                        typeNames.add("工单");
                    }

                    typeAdapter.notifyDataSetChanged();

                    if (isEdit) {
                        switch (groupType) {
                            case "im":
                                groupTypeSpinner.setSelection(0);
                                // Setting lastSelectedPosition to the same position makes the
                                // selection listener see no change, so the loaded group's members
                                // are not wiped. For example, a "wo" group gets position 1 on both
                                // sides.
                                lastSelectedPosition = 0;
                                break;
                            case "wo":
                                groupTypeSpinner.setSelection(1);
                                lastSelectedPosition = 1;
                                break;
                            case "callcenter":
                                groupTypeSpinner.setSelection(2);
                                lastSelectedPosition = 2;
                                break;
                        }
                    } else {
                        // "im" and 0 at first; after recreation the restored type and position.
                        groupTypeSpinner.setSelection(lastSelectedPosition);
                    }
                }
            });
        } catch (Exception e) {
            // A failure while building the request is only printed; the spinner then keeps its
            // empty list.
            e.printStackTrace();
        }
    }

    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.ib_back);
        backButton.setOnClickListener(this);


        groupMemberLayout = (RelativeLayout) findViewById(R.id.rl_group_member);
        groupMemberLayout.setOnClickListener(this);


        groupNameEdit = (EditText) findViewById(R.id.et_group_name);
        groupMemberText = (TextView) findViewById(R.id.tv_group_member);
        // The member names are kept across recreation, like the members themselves.
        groupMemberText.setFreezesText(true);

        titleText = (TextView) findViewById(R.id.tv_title);

        groupTypeSpinner = (Spinner) findViewById(R.id.spn_group_type);
        typeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, typeNames);
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        groupTypeSpinner.setAdapter(typeAdapter);

        // A group from the intent means edit mode; on recreation, onRestoreInstanceState later
        // overwrites groupInfo, isEdit and groupType with the saved values.
        if (groupInfo != null) {
            titleText.setText("编辑分组");
            isEdit = true;
            // The group's own type, unless a type chosen before a recreation is restored over it.
            groupType = groupInfo.getType();
            groupNameEdit.setText(groupInfo.getName());
            // Puts the cursor after the existing name so the user can append to it.
            groupNameEdit.setSelection(groupInfo.getName().length());
            List<AgentInfo> users = groupInfo.getUsers();
            int size = users.size();
            StringBuilder names = new StringBuilder();
            // Joins login names with commas and no trailing separator. For example, users "a", "b"
            // and "c" become "a,b,c", and an empty list gives "".
            for (int i = 0; i < size; i++) {
                if (i != size - 1) {
                    names.append(users.get(i).getLoginName() + ",");
                } else {
                    names.append(users.get(i).getLoginName());
                }
            }
            groupMemberText.setText(names.toString());
        } else {
            titleText.setText("新增分组");
            groupInfo = new AgentGroupInfo();
        }

        groupTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Logger.info("spinner selected");
                // A selection that matches lastSelectedPosition, such as the programmatic one from
                // loadGroupTypes, is ignored here.
                if (position != lastSelectedPosition) {
                    switch (position) {
                        case 0:
                            groupType = "im";
                            lastSelectedPosition = 0;
                            break;
                        case 1:
                            groupType = "wo";
                            lastSelectedPosition = 1;
                            break;
                        case 2:
                            groupType = "callcenter";
                            lastSelectedPosition = 2;
                            break;
                    }
                    // Members chosen under the old type are dropped, because the member picker is
                    // launched differently for "callcenter" groups; the user must choose the
                    // members again.
                    groupInfo.setUsers(new ArrayList<AgentInfo>());
                    groupMemberText.setText("");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        confirmButton = (Button) findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.btn_confirm:
                if (isEdit) {
                    updateGroup();
                } else {
                    createGroup();
                }
                break;
            case R.id.rl_group_member:
                if ("callcenter".equals(groupType)) {
                    // The last argument tells GroupMemberActivity whether it is picking members
                    // for a call-center group.
                    GroupMemberActivity.launch(this, groupInfo, memberRequestCode, true);
                } else {
                    GroupMemberActivity.launch(this, groupInfo, memberRequestCode, false);
                }
                break;
        }
    }

    private void createGroup() {
        groupNameEdit.setError(null);
        // The name is trimmed before the check, so "  sales  " is sent as "sales" (5 chars), and a
        // name of only spaces counts as empty.
        final String name = groupNameEdit.getText().toString().trim();

        // The accepted length is 1 to 16 characters after trimming; a 17-character name sets an
        // error on the field, focuses it and sends nothing.
        if (TextUtils.isEmpty(name) || name.length() > 16) {
            groupNameEdit.setError("长度需介于1~16 个字符");
            groupNameEdit.requestFocus();
            return;
        }

        final ArrayList<AgentInfo> groupUsers = groupInfo.getUsers();

        // Creating a group requires at least one member; otherwise a toast asks the user to add
        // members and no request is made.
        if (groupUsers == null || groupUsers.size() <= 0) {
            ToastUtils.show(this, "请先添加客服成员");
            return;
        }

        // Only member ids go to the server, in the order of the chosen list.
        ArrayList<Long> userIds = new ArrayList<>();
        for (AgentInfo info : groupUsers) {
            userIds.add(info.get_id());
        }

        try {
            HashMap<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("name", name);
            paramsMap.put("type", groupType);
            paramsMap.put("userIds", userIds.toArray());
            JSONObject params = new JSONObject(paramsMap);

            // POST to the team list URL with the token header and a JSON body of name, type and
            // userIds.
            PostRequest<LzyResponse<List<ConversationInfo>>> request = OkGo.<LzyResponse<List<ConversationInfo>>>post(ApiConstants.authTeamListUrl())
                    .headers("access_token", ZYCSApplication.getToken())
                    .upJson(params);
            request.execute(new DialogCallback<LzyResponse<List<ConversationInfo>>>(this, true) {
                @Override
                public void onSuccess(com.lzy.okgo.model.Response<LzyResponse<List<ConversationInfo>>> response) {
                    ToastUtils.show(ZYCSApplication.getInstance(), "添加分组成功");
                    // The response body is not read; the name and type just sent are copied into
                    // groupInfo so the caller gets the group as submitted.
                    groupInfo.setName(name);
                    groupInfo.setType(groupType);
                    Intent intent = new Intent();
                    intent.putExtra("group", groupInfo);
                    setResult(RESULT_OK, intent);
                    finish();
                }

                @Override
                public void onError(com.lzy.okgo.model.Response<LzyResponse<List<ConversationInfo>>> response) {
                    // The shared DialogCallback error handling runs first. An
                    // IllegalStateException whose message contains "10109" then also shows a toast
                    // that the group name already exists.
                    super.onError(response);
                    Throwable throwable = response.getException();
                    if (throwable instanceof IllegalStateException &&
                            throwable.getMessage().contains("10109")) {
                        ToastUtils.show(EditGroupActivity.this, "分组名称已存在，创建失败");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same validation, body and result handling as createGroup, without the member-count check. It
     * sends a PUT to the team member base URL with the group's id appended.
     */
    private void updateGroup() {
        groupNameEdit.setError(null);
        final String name = groupNameEdit.getText().toString().trim();

        if (TextUtils.isEmpty(name) || name.length() > 16) {
            groupNameEdit.setError("长度需介于1~16 个字符");
            groupNameEdit.requestFocus();
            return;
        }

        final ArrayList<AgentInfo> groupUsers = groupInfo.getUsers();

        ArrayList<Long> userIds = new ArrayList<>();
        for (AgentInfo info : groupUsers) {
            userIds.add(info.get_id());
        }

        try {
            HashMap<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("name", name);
            paramsMap.put("type", groupType);
            paramsMap.put("userIds", userIds.toArray());
            JSONObject params = new JSONObject(paramsMap);

            // The group's id is appended to the base URL to address the group being edited.
            PutRequest<LzyResponse<List<ConversationInfo>>> request = OkGo.<LzyResponse<List<ConversationInfo>>>put(ApiConstants.authTeamMemberBaseUrl() + groupInfo.get_id())
                    .headers("access_token", ZYCSApplication.getToken())
                    .upJson(params);
            request.execute(new DialogCallback<LzyResponse<List<ConversationInfo>>>(this, true) {
                @Override
                public void onSuccess(com.lzy.okgo.model.Response<LzyResponse<List<ConversationInfo>>> response) {
                    ToastUtils.show(ZYCSApplication.getInstance(), "坐席编辑成功");
                    Intent intent = new Intent();
                    groupInfo.setName(name);
                    groupInfo.setType(groupType);
                    intent.putExtra("group", groupInfo);
                    setResult(RESULT_OK, intent);
                    finish();
                }

                @Override
                public void onError(com.lzy.okgo.model.Response<LzyResponse<List<ConversationInfo>>> response) {
                    super.onError(response);
                    Throwable throwable = response.getException();
                    if (throwable instanceof IllegalStateException &&
                            throwable.getMessage().contains("10109")) {
                        ToastUtils.show(EditGroupActivity.this, "分组名称已存在，创建失败");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or other results leave the members untouched.
        if (resultCode == RESULT_OK) {
            if (requestCode == memberRequestCode) {
                final ArrayList<AgentInfo> users
                        = data.getParcelableArrayListExtra("group");
                // The returned list replaces the group's members as a whole; it is not merged with
                // the old one.
                groupInfo.setUsers(users);
                int size = users.size();
                StringBuilder names = new StringBuilder();
                for (int i = 0; i < size; i++) {
                    if (i != size - 1) {
                        names.append(users.get(i).getLoginName() + ",");
                    } else {
                        names.append(users.get(i).getLoginName());
                    }
                }
                groupMemberText.setText(names.toString());
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These four values let a recreated screen keep the chosen type, the chosen members, edit
        // mode and the spinner position that the selection listener compares against.
        outState.putString("currentGroupType", groupType);
        outState.putParcelable("agentGroupInfo", groupInfo);
        outState.putBoolean("isEdit", isEdit);
        outState.putInt("lastSelectedPosition", lastSelectedPosition);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // Runs after onCreate, so these values replace what initViews derived from the intent,
            // including groupType taken from the group.
            groupType = savedInstanceState.getString("currentGroupType");
            isEdit = savedInstanceState.getBoolean("isEdit");
            groupInfo = savedInstanceState.getParcelable("agentGroupInfo");
            lastSelectedPosition = savedInstanceState.getInt("lastSelectedPosition");
        }
    }
}
