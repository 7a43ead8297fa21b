/*
 * Collects a remark for a work task and posts it to the suspend endpoint for that task, returning
 * RESULT_OK with no data on success. The task id comes in the "TASKID" extra, and the user id is
 * read from stored preferences. The commit button is enabled only while the trimmed text is not
 * empty, and a click also rejects text over 1500 characters. Server errors of type
 * IllegalStateException are mapped to specific toasts by code fragments in their message.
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

import com.zenlanor.zhiyoucloudservice.R;
import com.zenlanor.zhiyoucloudservice.ZYCSApplication;
import com.zenlanor.zhiyoucloudservice.bean.LoginInfo;
import com.zenlanor.zhiyoucloudservice.util.ToastUtils;
import com.zenlanor.zhiyoucloudservice.util.SpUtils;
import com.zenlanor.zhiyoucloudservice.callback.LzyResponse;
import com.zenlanor.zhiyoucloudservice.callback.DialogCallback;
import com.zenlanor.zhiyoucloudservice.other.ApiConstants;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.PostRequest;

import java.util.HashMap;

import org.json.JSONObject;

public class HangUpNotesActivity extends BaseActivity {

    private ImageButton backButton;
    private Button commitButton;
    private EditText remarksEdit;

    /**
     * Appended to the suspend URL to address the task; it is also kept across recreation.
     */
    private String taskId;

    /**
     * Read from SpUtils under the user-id key, with -1 when nothing is stored.
     */
    private long userId;

    /**
     * The caller gets RESULT_OK back under its requestCode only after a successful submit.
     */
    public static void launch(Activity activity, String taskId, int requestCode) {
        Intent intent = new Intent(activity, HangUpNotesActivity.class);
        intent.putExtra("TASKID", taskId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hang_up_notes);
        taskId = getIntent().getStringExtra("TASKID");
        userId = (Long) SpUtils.get(this, ApiConstants.userIdKey(),
                -1L);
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

        commitButton = (Button) findViewById(R.id.btn_commit);
        // remarksEdit is looked up further down, but this listener reads it only when clicked,
        // after initViews has finished.
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String remarks = remarksEdit.getText().toString().trim();
                // Text that is empty after trimming does nothing; trimming also means the 1500
                // limit counts characters without leading or trailing spaces. For example, 1501
                // characters shows a toast and sends nothing.
                if (!TextUtils.isEmpty(remarks)) {
                    if (remarks.length() > 1500) {
                        ToastUtils.show(HangUpNotesActivity.this, "备注不能超过1500字");
                        return;
                    }
                    submitNotes(remarks, userId);
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        remarksEdit = (EditText) findViewById(R.id.et_remarks);
        remarksEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only text keeps the button disabled, matching the emptiness check in
                // the click handler.
                if (!TextUtils.isEmpty(s.toString().trim())) {
                    commitButton.setEnabled(true);
                } else {
                    commitButton.setEnabled(false);
                }
            }
        });
    }

    private void submitNotes(String remarks, long userId) {
        try {
            HashMap<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("message", remarks);
            // The body is a JSON object with "message" and "userId"; the token goes in the header.
            paramsMap.put("userId", userId);
            JSONObject params = new JSONObject(paramsMap);
            PostRequest<LzyResponse<LoginInfo>> request = OkGo.<LzyResponse<LoginInfo>>post(ApiConstants.myOrderSuspendUrl() + taskId)
                    .upJson(params)
                    .headers("access_token", ZYCSApplication.getToken());
            request.execute(new DialogCallback<LzyResponse<LoginInfo>>(this, true) {
                @Override
                public void onSuccess(com.lzy.okgo.model.Response<LzyResponse<LoginInfo>> response) {
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onError(com.lzy.okgo.model.Response<LzyResponse<LoginInfo>> response) {
                    // Shared DialogCallback handling runs first. The code checks are tried in
                    // order, "1114", then "1121", then "5133", so a message containing more than
                    // one gets the first match's toast, and any other IllegalStateException shows
                    // the generic server-error toast.
                    super.onError(response);
                    Throwable throwable = response.getException();
                    if (throwable instanceof IllegalStateException) {
                        String errorMsg = throwable.getMessage();
                        if (errorMsg.contains("1114")) {
                            ToastUtils.show(HangUpNotesActivity.this, "工单不存在");
                        } else if (errorMsg.contains("1121")) {
                            ToastUtils.show(HangUpNotesActivity.this, "不能结束挂起状态工单，请先激活");
                        } else if (errorMsg.contains("5133")) {
                            ToastUtils.show(HangUpNotesActivity.this, "工作流引擎不可用");
                        } else {
                            ToastUtils.show(HangUpNotesActivity.this, "服务器出错了");
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only taskId is saved; userId is read again in onCreate and the typed text is left to the
        // EditText.
        outState.putString("taskId", taskId);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            taskId = savedInstanceState.getString("taskId");
        }
    }
}
