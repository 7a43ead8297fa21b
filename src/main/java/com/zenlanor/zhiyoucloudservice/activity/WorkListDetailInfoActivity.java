/*
 * Shows one work order and routes the actions taken on it. start passes the process instance id
 * and the task id as extras, and onCreate reads them before loadOrder runs. loadOrder sends three
 * independent GET requests keyed by that id, and each answer fills its own TextView. The
 * attributes answer may also replace taskId, which every action button hands on. onActivityResult
 * decides whether to reload the order or close the screen, based on the request code.
 */
package com.zenlanor.zhiyoucloudservice.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zenlanor.zhiyoucloudservice.R;
import com.zenlanor.zhiyoucloudservice.ZYCSApplication;
import com.zenlanor.zhiyoucloudservice.bean.OrderAttributes;
import com.zenlanor.zhiyoucloudservice.bean.OrderDetail;
import com.zenlanor.zhiyoucloudservice.bean.OrderProcess;
import com.zenlanor.zhiyoucloudservice.callback.DialogCallback;
import com.zenlanor.zhiyoucloudservice.callback.LzyResponse;
import com.zenlanor.zhiyoucloudservice.other.ApiConstants;
import com.zenlanor.zhiyoucloudservice.util.TimeUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.List;

/**
 * 工单详情: the order's attributes, form fields and flow records. Reply / next step, hang up and
 * assign are opened from here; a reply reloads the order, a hang-up or an assignment closes it.
 */
public class WorkListDetailInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * onActivityResult compares only REQUEST_PROCESS, so REQUEST_HANG_UP and REQUEST_ASSIGN both
     * lead to finish.
     */
    private static final int REQUEST_PROCESS = 1;
    private static final int REQUEST_HANG_UP = 2;
    private static final int REQUEST_ASSIGN = 3;

    private TextView titleText;
    private TextView infoText;
    private TextView fieldsText;
    private TextView recordsText;
    /**
     * This id is appended to all three request URLs, so it must be set before loadOrder runs.
     */
    private String processInstanceId;
    /**
     * Starts as the extra, but showAttributes overwrites it once the server reports a current
     * task.
     */
    private String taskId;

    public static void start(Context context, String processInstanceId, String taskId) {
        Intent starter = new Intent(context, WorkListDetailInfoActivity.class);
        starter.putExtra("PROCESSINSTANCEID", processInstanceId);
        starter.putExtra("TASKID", taskId);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_list_detail_info);
        processInstanceId = getIntent().getStringExtra("PROCESSINSTANCEID");
        taskId = getIntent().getStringExtra("TASKID");
        titleText = (TextView) findViewById(R.id.tv_title);
        infoText = (TextView) findViewById(R.id.tv_info);
        fieldsText = (TextView) findViewById(R.id.tv_fields);
        recordsText = (TextView) findViewById(R.id.tv_records);
        findViewById(R.id.ib_back).setOnClickListener(this);
        findViewById(R.id.btn_process).setOnClickListener(this);
        findViewById(R.id.btn_hang_up).setOnClickListener(this);
        findViewById(R.id.btn_assign).setOnClickListener(this);
        loadOrder();
    }

    /**
     * The three requests run at the same time and may answer in any order. They touch separate
     * views, so order does not matter. Calling this again overwrites all three texts.
     */
    private void loadOrder() {
        OkGo.<LzyResponse<OrderAttributes>>get(ApiConstants.myOrderBaseUrl() + processInstanceId)
                .headers("access_token", ZYCSApplication.getToken())
                .execute(new DialogCallback<LzyResponse<OrderAttributes>>(this, true) {
                    @Override
                    public void onSuccess(Response<LzyResponse<OrderAttributes>> response) {
                        showAttributes(response.body().data);
                    }
                });
        OkGo.<LzyResponse<List<OrderDetail>>>get(ApiConstants.myOrderFindUrl() + processInstanceId)
                .headers("access_token", ZYCSApplication.getToken())
                .execute(new DialogCallback<LzyResponse<List<OrderDetail>>>(this, false) {
                    @Override
                    public void onSuccess(Response<LzyResponse<List<OrderDetail>>> response) {
                        StringBuilder text = new StringBuilder();
                        for (OrderDetail field : response.body().data) {
                            // A field with no string value shows its number value as text instead.
                            String value = field.getStringValue() != null ? field.getStringValue() : "" + field.getNumberValue();
                            // Each field becomes "name：value" on its own line; the trim below
                            // drops the last newline.
                            text.append(field.getName()).append("：").append(value).append('\n');
                        }
                        fieldsText.setText(text.toString().trim());
                    }
                });
        OkGo.<LzyResponse<List<OrderProcess>>>get(ApiConstants.myOrderProcessInstancesUrl() + processInstanceId)
                .headers("access_token", ZYCSApplication.getToken())
                .execute(new DialogCallback<LzyResponse<List<OrderProcess>>>(this, false) {
                    @Override
                    public void onSuccess(Response<LzyResponse<List<OrderProcess>>> response) {
                        StringBuilder text = new StringBuilder();
                        for (OrderProcess record : response.body().data) {
                            // A record line reads "time name assignee"; its comment, when it has
                            // one, goes on the next line.
                            text.append(TimeUtils.formatDateTime(record.getCreatedTime())).append(' ')
                                    .append(record.getName()).append(' ').append(record.getAssinee()).append('\n');
                            if (!TextUtils.isEmpty(record.getComments())) {
                                text.append(record.getComments()).append('\n');
                            }
                        }
                        recordsText.setText(text.toString().trim());
                    }
                });
    }

    /**
     * Runs on each load, including the reload that follows a reply, so taskId follows the order's
     * current task.
     */
    private void showAttributes(OrderAttributes order) {
        // The actions below work on the order's current task, which a next step replaces.
        if (!TextUtils.isEmpty(order.getCurrentTaskId())) {
            taskId = order.getCurrentTaskId();
        }
        String[] statuses = getResources().getStringArray(R.array.order_status);
        // The status is used as an index into order_status. Any value outside the array gives an
        // empty status instead of an exception; for example, 5 with a four-entry array gives "".
        String status = order.getStatus() >= 0 && order.getStatus() < statuses.length ? statuses[order.getStatus()] : "";
        // The visitor is shown by account when one exists, otherwise by user number.
        String visitor = TextUtils.isEmpty(order.getUserAccount()) ? order.getUserNo() : order.getUserAccount();
        titleText.setText(order.getOrderName());
        infoText.setText("工单号：" + order.getProcessInstanceId()
                + "\n状态：" + status
                + "\n当前环节：" + order.getProcessName()
                + "\n产品：" + order.getAppName()
                + "\n访客ID/账号：" + visitor
                + "\nVIP：" + order.getUserVip()
                + "\n开始时间：" + order.getStartTime());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.btn_process:
                // Hands on whatever taskId holds at the moment of the click; before the attributes
                // arrive, that is still the extra.
                ProcessWorkOrderActivity.start(this, taskId, REQUEST_PROCESS);
                break;
            case R.id.btn_hang_up:
                HangUpNotesActivity.launch(this, taskId, REQUEST_HANG_UP);
                break;
            case R.id.btn_assign:
                AssignWorkOrderActivity.start(this, taskId, false, REQUEST_ASSIGN);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled child screen leaves the order as it is.
        if (resultCode != RESULT_OK) {
            return;
        }
        // After a reply or next step, the order is reloaded so its new task and records appear.
        // After a hang-up or assignment, this screen closes.
        if (requestCode == REQUEST_PROCESS) {
            loadOrder();
        } else {
            finish();
        }
    }
}
