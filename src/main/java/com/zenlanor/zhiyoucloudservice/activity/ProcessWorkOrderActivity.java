/*
 * Lets the user write a remark on one work order and send it to the server through either the
 * reply action or the next action, then returns RESULT_OK to the caller once the server accepts
 * it. start() passes the task id in the TASKID extra and opens the screen for a result. onCreate
 * reads that id and the stored user id, binds the views, and asks the server whether a next step
 * exists so it can show or hide the next button. Both send paths validate the same remark and post
 * the same JSON body (stop flag, message, user id) to a URL ending in the task id. Both then map
 * server error codes to toasts.
 */
package com.zenlanor.zhiyoucloudservice.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.zenlanor.zhiyoucloudservice.R;
import com.zenlanor.zhiyoucloudservice.ZYCSApplication;
import com.zenlanor.zhiyoucloudservice.bean.LoginInfo;
import com.zenlanor.zhiyoucloudservice.callback.DialogCallback;
import com.zenlanor.zhiyoucloudservice.callback.LzyResponse;
import com.zenlanor.zhiyoucloudservice.other.ApiConstants;
import com.zenlanor.zhiyoucloudservice.util.SpUtils;
import com.zenlanor.zhiyoucloudservice.util.ToastUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ProcessWorkOrderActivity extends BaseActivity implements View.OnClickListener {
    private ImageButton backButton;
    private SwitchCompat stopSwitch;
    private EditText contentInput;
    private Button replyButton;
    /**
     * Appended to every request URL. It is set from the intent and kept across instance-state
     * restore.
     */
    private String taskId;
    /**
     * Holds -1 when no user id is stored, and that value is then posted as userId in both request
     * bodies.
     */
    private long userId;
    private Button nextButton;

    /**
     * The caller gets RESULT_OK in onActivityResult for this requestCode only after a successful
     * submit. Backing out leaves the default canceled result.
     */
    public static void start(Activity context, String taskId, int requestCode) {
        Intent starter = new Intent(context, ProcessWorkOrderActivity.class);
        starter.putExtra("TASKID", taskId);
        context.startActivityForResult(starter, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_process_work_order);
        taskId = getIntent().getStringExtra("TASKID");
        // SpUtils.get returns the stored value or the -1L default, which is cast to Long and
        // unboxed into the primitive field.
        userId = (Long) SpUtils.get(this, ApiConstants.userIdKey(), -1L);
        bindViews();
        // Runs after bindViews because the response callback writes to nextButton.
        loadNextVisibility();
    }

    /**
     * Expects a body like {"code":1,"data":true}. resultCode starts at 0, so an unparseable body
     * changes nothing and the button keeps its layout visibility. If "code" parses as 1 but "data"
     * is missing, getBoolean throws after resultCode is set, hasNext stays false, and the button
     * is hidden.
     */
    private void loadNextVisibility() {
        try {
            // The task id is appended directly to the URL, and the token travels in the
            // access_token header, as in both post requests.
            GetRequest<String> hasNextRequest = OkGo.<String>get(ApiConstants.myOrderHasNextUrl() + taskId)
                    .headers("access_token", ZYCSApplication.getToken());
            hasNextRequest.execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    String result = response.body();
                    int resultCode = 0;
                    boolean hasNext = false;
                    try {
                        JSONObject object = new JSONObject(result);
                        resultCode = object.getInt("code");
                        hasNext = object.getBoolean("data");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Any code other than 1 leaves the button as it was.
                    if (resultCode == 1) {
                        if (hasNext) {
                            nextButton.setVisibility(View.VISIBLE);
                        } else {
                            nextButton.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindViews() {
        backButton = (ImageButton) findViewById(R.id.ib_back);
        backButton.setOnClickListener(this);
        contentInput = (EditText) findViewById(R.id.et_content);
        replyButton = (Button) findViewById(R.id.btn_reply);
        replyButton.setOnClickListener(this);
        nextButton = (Button) findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);
        stopSwitch = (SwitchCompat) findViewById(R.id.switch_compat);
    }

    /**
     * Reply and next share the same validation: the remark is trimmed, must be non-empty, and may
     * be at most 1500 characters. For example, a 1501-character remark shows the length toast and
     * sends nothing. The switch state is read at click time.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.btn_reply: {
                String content = contentInput.getText().toString().trim();
                if (!TextUtils.isEmpty(content)) {
                    if (content.length() <= 1500) {
                        submitReply(stopSwitch.isChecked(), content, userId, taskId);
                    } else {
                        ToastUtils.show(this, "备注不能超过1500字");
                    }
                } else {
                    ToastUtils.show(this, "请添加备注");
                }
                break;
            }
            case R.id.btn_next:
                String content = contentInput.getText().toString().trim();
                if (!TextUtils.isEmpty(content)) {
                    if (content.length() <= 1500) {
                        submitNext(stopSwitch.isChecked(), content, userId, taskId);
                    } else {
                        ToastUtils.show(this, "备注不能超过1500字");
                    }
                } else {
                    ToastUtils.show(this, "请添加备注");
                }
                break;
        }
    }

    /**
     * Posts to the next URL for this task and, on success, closes with RESULT_OK. Key order in the
     * HashMap does not matter because the keys end up as JSON object fields.
     */
    private void submitNext(boolean stoped, String content, long userId, String taskId) {
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("stoped", stoped);
            params.put("message", content);
            params.put("userId", userId);
            JSONObject jsonObject = new JSONObject(params);
            PostRequest<LzyResponse<LoginInfo>> nextRequest = OkGo.<LzyResponse<LoginInfo>>post(ApiConstants.myOrderNextUrl() + taskId)
                    .headers("access_token", ZYCSApplication.getToken())
                    .upJson(jsonObject);
            nextRequest.execute(new DialogCallback<LzyResponse<LoginInfo>>(this, true) {
                @Override
                public void onSuccess(Response<LzyResponse<LoginInfo>> response) {
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onError(Response<LzyResponse<LoginInfo>> response) {
                    // Only failures whose exception is an IllegalStateException get a specific
                    // toast. Its message is searched, in this order, for 1114 (work order does not
                    // exist), 1121 (a suspended order cannot be ended until activated) and 5133
                    // (workflow engine unavailable). Any other message shows a generic
                    // server-error toast. Other exception types get nothing here beyond what
                    // super.onError does.
                    super.onError(response);
                    Throwable throwable = response.getException();
                    if (throwable instanceof IllegalStateException) {
                        String message = throwable.getMessage();
                        if (message.contains("1114")) {
                            ToastUtils.show(ProcessWorkOrderActivity.this, "工单不存在");
                        } else if (message.contains("1121")) {
                            ToastUtils.show(ProcessWorkOrderActivity.this, "不能结束挂起状态工单，请先激活");
                        } else if (message.contains("5133")) {
                            ToastUtils.show(ProcessWorkOrderActivity.this, "工作流引擎不可用");
                        } else {
                            ToastUtils.show(ProcessWorkOrderActivity.this, "服务器出错了");
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the same body and uses the same callbacks and error mapping as submitNext. The only
     * difference is that it posts to the stop URL.
     */
    private void submitReply(boolean stoped, String content, long userId, String taskId) {
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("stoped", stoped);
            params.put("message", content);
            params.put("userId", userId);
            JSONObject jsonObject = new JSONObject(params);
            PostRequest<LzyResponse<LoginInfo>> stopRequest = OkGo.<LzyResponse<LoginInfo>>post(ApiConstants.myOrderStopUrl() + taskId)
                    .headers("access_token", ZYCSApplication.getToken())
                    .upJson(jsonObject);
            stopRequest.execute(new DialogCallback<LzyResponse<LoginInfo>>(this, true) {
                @Override
                public void onSuccess(Response<LzyResponse<LoginInfo>> response) {
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onError(Response<LzyResponse<LoginInfo>> response) {
                    super.onError(response);
                    Throwable throwable = response.getException();
                    if (throwable instanceof IllegalStateException) {
                        String message = throwable.getMessage();
                        if (message.contains("1114")) {
                            ToastUtils.show(ProcessWorkOrderActivity.this, "工单不存在");
                        } else if (message.contains("1121")) {
                            ToastUtils.show(ProcessWorkOrderActivity.this, "不能结束挂起状态工单，请先激活");
                        } else if (message.contains("5133")) {
                            ToastUtils.show(ProcessWorkOrderActivity.this, "工作流引擎不可用");
                        } else {
                            ToastUtils.show(ProcessWorkOrderActivity.this, "服务器出错了");
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * onRestoreInstanceState runs after onCreate, so the id saved here replaces the one read again
     * from the intent.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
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
