/*
 * Displays one agent's work-order statistics on a read-only screen. start puts an OrderServiceInfo
 * into the launch intent, onCreate reads it back under the same key, and initViews fills each
 * TextView once from it. The back button only finishes the activity.
 */
package com.zenlanor.zhiyoucloudservice.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenlanor.zhiyoucloudservice.R;
import com.zenlanor.zhiyoucloudservice.bean.OrderServiceInfo;
import com.zenlanor.zhiyoucloudservice.util.TimeUtils;

public class OrderServiceActivity extends BaseActivity {

    private OrderServiceInfo serviceInfo;

    private ImageButton backButton;
    private TextView titleView;
    private TextView dealNumView;
    private TextView completeNumView;
    private TextView processingNumView;
    private TextView suspendNumView;
    private TextView turnOutNumView;
    private TextView avgProcessTimeView;
    private TextView userSubmitView;
    private TextView satisfactionView;

    public static void start(Context context, OrderServiceInfo orderServiceInfo) {
        Intent starter = new Intent(context, OrderServiceActivity.class);
        // The key must match the getParcelableExtra call in onCreate.
        starter.putExtra("ORDERSERVICEINFO", orderServiceInfo);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_service);

        Intent intent = getIntent();
        // Must be read before initViews, which takes every displayed value from this object.
        serviceInfo = intent.getParcelableExtra("ORDERSERVICEINFO");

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
        dealNumView = (TextView) findViewById(R.id.tv_deal_num);
        completeNumView = (TextView) findViewById(R.id.tv_complete_num);
        processingNumView = (TextView) findViewById(R.id.tv_processing_num);
        suspendNumView = (TextView) findViewById(R.id.tv_suspend_num);
        turnOutNumView = (TextView) findViewById(R.id.tv_turn_out_num);
        avgProcessTimeView = (TextView) findViewById(R.id.tv_avg_process_time);
        userSubmitView = (TextView) findViewById(R.id.tv_user_submit);
        satisfactionView = (TextView) findViewById(R.id.tv_satisfaction);

        // The title is the login name alone, with no status suffix.
        titleView.setText(serviceInfo.getLoginName());
        // Each count is prefixed with "" to make it text, so setText does not treat an int as a
        // string resource id.
        dealNumView.setText("" + serviceInfo.getTotal());
        completeNumView.setText("" + serviceInfo.getFinished());
        processingNumView.setText("" + serviceInfo.getHandling());
        suspendNumView.setText("" + serviceInfo.getSuspending());
        turnOutNumView.setText("" + serviceInfo.getOut());
        // Only the average handling time goes through TimeUtils.formatDuration; every other value
        // is shown raw.
        avgProcessTimeView.setText(TimeUtils.formatDuration(serviceInfo.getAvgHandlingTime()));
        userSubmitView.setText("" + serviceInfo.getTotalUserSubmit());
        // The percent sign is appended without scaling, so 88 shows as "88%".
        satisfactionView.setText("" + serviceInfo.getSatisfactionRate()+"%");
    }
}
