/*
 * Shows one agent's instant-messaging statistics on a read-only screen. Callers open it through
 * start, which puts an IMServiceInfo into the launch intent. onCreate reads that object back under
 * the same key, and initViews binds each of its values to a TextView once, with no later refresh.
 * The back button only finishes the activity.
 */
package com.zenlanor.zhiyoucloudservice.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenlanor.zhiyoucloudservice.R;
import com.zenlanor.zhiyoucloudservice.bean.IMServiceInfo;
import com.zenlanor.zhiyoucloudservice.util.TimeUtils;

public class IMServiceActivity extends BaseActivity {

    /**
     * Holds the statistics passed in by start and is used for the life of the activity.
     */
    private IMServiceInfo serviceInfo;

    private ImageButton backButton;
    private TextView titleView;
    private TextView loginTimeView;
    private TextView onlineTimeView;
    private TextView restTimeView;
    private TextView suspendTimeView;
    private TextView currentTimeView;
    private TextView firstTimeView;
    private TextView receptionView;
    private TextView totalReceptionView;
    private TextView satisfactionView;
    private TextView utilizationRateView;

    public static void start(Context context, IMServiceInfo imServiceInfo) {
        Intent starter = new Intent(context, IMServiceActivity.class);
        // The extra key must match the one read in onCreate; both sides use "IMSERVICEINFO".
        starter.putExtra("IMSERVICEINFO", imServiceInfo);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_im_service);
        Intent intent = getIntent();
        // Read before initViews because initViews fills every view from this object.
        serviceInfo = intent.getParcelableExtra("IMSERVICEINFO");

        initViews();

    }

    private void initViews(){
        backButton = (ImageButton) findViewById(R.id.ib_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView = (TextView) findViewById(R.id.tv_title);
        loginTimeView = (TextView) findViewById(R.id.tv_login_time);
        onlineTimeView = (TextView) findViewById(R.id.tv_online_time);
        restTimeView = (TextView) findViewById(R.id.tv_rest_time);
        suspendTimeView = (TextView) findViewById(R.id.tv_suspend_time);
        currentTimeView = (TextView) findViewById(R.id.tv_current_time);
        firstTimeView = (TextView) findViewById(R.id.tv_first_time);
        receptionView = (TextView) findViewById(R.id.tv_reception);
        totalReceptionView = (TextView) findViewById(R.id.tv_total_reception);
        satisfactionView = (TextView) findViewById(R.id.tv_satisfaction);
        utilizationRateView = (TextView) findViewById(R.id.tv_utilization_rate);
        // Status codes 1 to 4 append offline, online, suspended or short-rest text to the login
        // name. Any other value matches no case, so the title keeps whatever text the layout gives
        // it. For example, status 2 with login name agent01 shows "agent01 在线".
        switch (serviceInfo.getStatus()){
            case 1:
                titleView.setText(serviceInfo.getLoginName() + " 离线");
                break;
            case 2:
                titleView.setText(serviceInfo.getLoginName() + " 在线");
                break;
            case 3:
                titleView.setText(serviceInfo.getLoginName() + " 挂起");
                break;
            case 4:
                titleView.setText(serviceInfo.getLoginName() + " 小憩");
                break;
        }
        // Every duration goes through TimeUtils.formatDuration; only the first-online value goes
        // through formatHourMinute instead.
        loginTimeView.setText(TimeUtils.formatDuration(serviceInfo.getLoginTime()));
        onlineTimeView.setText(TimeUtils.formatDuration(serviceInfo.getOnlineTime()));
        restTimeView.setText(TimeUtils.formatDuration(serviceInfo.getLittleRestTime()));
        suspendTimeView.setText(TimeUtils.formatDuration(serviceInfo.getSuspendTime()));
        currentTimeView.setText(TimeUtils.formatDuration(serviceInfo.getStatusTime()));
        firstTimeView.setText(TimeUtils.formatHourMinute(serviceInfo.getFirstOnlineTime()));
        // Prefixing "" turns the number into text; passing a bare int to setText would pick the
        // overload that treats it as a string resource id.
        receptionView.setText("" + serviceInfo.getChatting());
        totalReceptionView.setText("" + serviceInfo.getTotal());
        // Rates are shown as the raw value followed by a percent sign, with no scaling or rounding
        // here, so a rate of 95 shows "95%".
        satisfactionView.setText(""+serviceInfo.getEvaluateRate()+"%");
        utilizationRateView.setText("" + serviceInfo.getUtilizationRate()+"%");
    }
}
