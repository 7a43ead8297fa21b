/*
 * Lets the user assign a work order task to a chosen service person, with a note. The caller
 * starts it for a result with a task id and a pool flag. Tapping the assign row opens
 * ChooseServiceActivity under this screen's own request code, and its result fills assigneeId and
 * shows the chosen name. The commit button is enabled only while the note is non-blank and a
 * target is shown. Commit posts to the assign endpoint and reports RESULT_OK back to the caller on
 * success. The assignee, task id and pool flag are saved and restored across recreation.
 */
package com.zenlanor.zhiyoucloudservice.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlanor.zhiyoucloudservice.R;
import com.zenlanor.zhiyoucloudservice.ZYCSApplication;
import com.zenlanor.zhiyoucloudservice.bean.LoginInfo;
import com.zenlanor.zhiyoucloudservice.callback.DialogCallback;
import com.zenlanor.zhiyoucloudservice.callback.LzyResponse;
import com.zenlanor.zhiyoucloudservice.other.ApiConstants;
import com.zenlanor.zhiyoucloudservice.util.ToastUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AssignWorkOrderActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton backButton;
    private RelativeLayout assignLayout;
    private TextView targetTextView;
    private EditText contentEdit;
    private Button commitButton;
    /**
     * Stays 0 until a choice comes back from ChooseServiceActivity, and becomes -1 if that result
     * lacks the assignee extra.
     */
    private long assigneeId;
    private String taskId;
    private boolean isPool;
    /**
     * This is the code for this screen's own request to ChooseServiceActivity, and it is separate
     * from the code the caller passes to start.
     */
    private final int requestCode = 1124;

    /**
     * The caller receives the outcome in its onActivityResult under the requestCode it passed
     * here.
     */
    public static void start(Activity activity, String taskId,boolean isPool, int requestCode) {
        Intent intent = new Intent(activity, AssignWorkOrderActivity.class);
        intent.putExtra("TASKID", taskId);
        intent.putExtra("ISPOOL",isPool);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assign_work_order);
        Intent intent = getIntent();
        taskId = intent.getStringExtra("TASKID");
        isPool = intent.getBooleanExtra("ISPOOL",false);
        initViews();
    }

    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.ib_back);
        backButton.setOnClickListener(this);
        commitButton = (Button) findViewById(R.id.btn_commit);
        commitButton.setOnClickListener(this);
        targetTextView = (TextView) findViewById(R.id.tv_target);
        contentEdit = (EditText) findViewById(R.id.et_content);
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Both conditions must hold, so a note of only spaces trims to empty and keeps the
                // button off even after an assignee is picked.
                if (TextUtils.isEmpty(editable.toString().trim()) ||
                        targetTextView.getVisibility() != View.VISIBLE) {
                    commitButton.setEnabled(false);
                } else {
                    commitButton.setEnabled(true);
                }
            }
        });
        assignLayout = (RelativeLayout) findViewById(R.id.rl_assign);
        assignLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.btn_commit:
                // The limit applies to the trimmed note: 1501 characters shows the toast and sends
                // nothing. taskId must be a numeric string for parseLong.
                if (contentEdit.getText().toString().trim().length() > 1500) {
                    ToastUtils.show(this, "备注不能超过1500字");
                } else {
                    commitWorkOrder(contentEdit.getText().toString().trim(), Long.parseLong(taskId), isPool);
                }
                break;
            case R.id.rl_assign:
                ChooseServiceActivity.start(this, taskId, requestCode);
                break;
            default:
                break;
        }
    }

    /**
     * The taskId parameter shadows the String field of the same name, so this method uses the
     * parsed long value.
     */
    private void commitWorkOrder(String content, long taskId,boolean isPool) {
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("message", content);
            map.put("taskId", taskId);
            map.put("isPool",isPool);
            JSONObject jsonObject = new JSONObject(map);
            // Task and assignee go into the path and the pool flag into the query. For example,
            // task 42, assignee 7 and isPool false give base + "42/7?isPool=false". The JSON body
            // repeats the note, taskId and isPool.
            PostRequest<LzyResponse<LoginInfo>> request = OkGo.<LzyResponse<LoginInfo>>post
                    (ApiConstants.myOrderAssignUrl() + taskId + "/" + assigneeId+"?isPool="+isPool)
                    .upJson(jsonObject)
                    .headers("access_token", ZYCSApplication.getToken());
            request.execute(new DialogCallback<LzyResponse<LoginInfo>>(this, true) {
                @Override
                public void onSuccess(Response<LzyResponse<LoginInfo>> response) {
                    // RESULT_OK tells the caller that the assignment went through, so it can react
                    // to it.
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onError(Response<LzyResponse<LoginInfo>> response) {
                    super.onError(response);
                    Throwable exception = response.getException();
                    // Only IllegalStateException messages are mapped to specific toasts. The codes
                    // are checked in order and the first substring match wins. Other exception
                    // types get only the base callback's error handling.
                    if (exception instanceof IllegalStateException) {
                        String msg = exception.getMessage();
                        if (msg.contains("5133")) {
                            ToastUtils.show(AssignWorkOrderActivity.this, "工作流引擎不可用");
                        } else if (msg.contains("1117")) {
                            ToastUtils.show(AssignWorkOrderActivity.this, "指派评论为空");
                        } else if (msg.contains("1114")) {
                            ToastUtils.show(AssignWorkOrderActivity.this, "工单任务不存在");
                        } else if (msg.contains("1116")) {
                            ToastUtils.show(AssignWorkOrderActivity.this, "指派人不存在");
                        } else if (msg.contains("1121")) {
                            ToastUtils.show(AssignWorkOrderActivity.this, "不能指派被挂起的工单");
                        } else if (msg.contains("5142")) {
                            ToastUtils.show(AssignWorkOrderActivity.this, "工单已经被指派，请不要重复指派");
                        } else {
                            ToastUtils.show(AssignWorkOrderActivity.this, "服务器出错了");
                        }
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The requestCode parameter shadows the field, so this.requestCode is needed to compare
        // against 1124.
        if (requestCode == this.requestCode && resultCode == RESULT_OK) {
            // A result without the assignee extra yields -1.
            assigneeId = data.getLongExtra("assignee", -1);
            targetTextView.setVisibility(View.VISIBLE);
            targetTextView.setText(data.getStringExtra("name"));
            // The TextWatcher only runs when the text changes, so the button state is worked out
            // again here now that a target is visible.
            commitButton.setEnabled(!TextUtils.isEmpty(contentEdit.getText().toString().trim()));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This keeps the chosen assignee and task context, so a recreated screen can still commit.
        outState.putLong("assignee",assigneeId);
        outState.putString("taskId",taskId);
        outState.putBoolean("isPool",isPool);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if(savedInstanceState != null){
            // If the key is missing, getLong returns 0.
            assigneeId = savedInstanceState.getLong("assignee");
            taskId = savedInstanceState.getString("taskId");
            isPool = savedInstanceState.getBoolean("isPool");
        }
    }
}
