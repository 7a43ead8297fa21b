/*
 * Shows the company's profile and plan in read-only text fields, filled from a single request made
 * when the screen is created. onCreate binds all the views first, then loadCompanyInfo fetches the
 * data with the stored token and copies each value into its field. The back button only finishes
 * the screen.
 */
package com.zenlanor.zhiyoucloudservice.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenlanor.zhiyoucloudservice.R;
import com.zenlanor.zhiyoucloudservice.ZYCSApplication;
import com.zenlanor.zhiyoucloudservice.bean.CompanyInfo;
import com.zenlanor.zhiyoucloudservice.callback.DialogCallback;
import com.zenlanor.zhiyoucloudservice.callback.LzyResponse;
import com.zenlanor.zhiyoucloudservice.other.ApiConstants;
import com.zenlanor.zhiyoucloudservice.util.TimeUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.text.SimpleDateFormat;

/**
 * 企业资料
 */

public class CorporateInformationActivity extends BaseActivity {

    private ImageButton backButton;
    private TextView companyText, contactText, phoneText, qqText, wxText; //企业信息
    private TextView packageText, seatingText, endTimeText; //客户套餐


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_corporate_information);

        // initViews must run first, because the response handler writes straight into the TextView
        // fields.
        initViews();
        loadCompanyInfo();
    }

    private void loadCompanyInfo() {
        try {
            // There is no onError override, so a failed request is handled only by DialogCallback
            // and the fields stay as the layout defines them.
            OkGo.<LzyResponse<CompanyInfo>>get(ApiConstants.authCompanyInfoUrl())
                    .headers("access_token",ZYCSApplication.getToken())
                    .execute(new DialogCallback<LzyResponse<CompanyInfo>>(this,true) {

                        @Override
                        public void onSuccess(Response<LzyResponse<CompanyInfo>> response) {
                            CompanyInfo companyInfo = response.body().data;

                            companyText.setText(companyInfo.getName());
                            contactText.setText(companyInfo.getContacts());
                            phoneText.setText(companyInfo.getTelephone());
                            qqText.setText(companyInfo.getQq());
                            wxText.setText(companyInfo.getWeixin());

                            int packageType = companyInfo.getPackageType();
                            packageText.setText(companyInfo.getPackageName());
                            // Plan type 3 shows fixed text in place of the seat count, and plan
                            // type 1 shows fixed text in place of the end date. Any other type
                            // shows the raw seat count and the formatted end time.
                            if(packageType == 3){
                                seatingText.setText("不限");
                            }else{
                                // Appending "" hands setText a String, so the number is shown as
                                // text.
                                seatingText.setText(companyInfo.getSeat() + "");
                            }

                            if (packageType == 1) {
                                endTimeText.setText("永久开通");
                            } else {
                                // The end time is rendered through TimeUtils as year-month-day
                                // joined by dashes.
                                endTimeText.setText(TimeUtils.formatWithFormat(
                                        companyInfo.getPackageEndTime(), new SimpleDateFormat("yyyy-MM-dd")));
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.ib_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        companyText = (TextView) findViewById(R.id.tv_company);
        contactText = (TextView) findViewById(R.id.tv_contact);
        phoneText = (TextView) findViewById(R.id.tv_phone);
        qqText = (TextView) findViewById(R.id.tv_qq);
        wxText = (TextView) findViewById(R.id.tv_wx);

        packageText = (TextView) findViewById(R.id.tv_package);
        seatingText = (TextView) findViewById(R.id.tv_seating);
        endTimeText = (TextView) findViewById(R.id.tv_endtime);
    }
}
