/*
 * A base class for the app's activities. It reports app start to the Umeng push agent in onCreate
 * and applies the primary status bar color after every setContentView(int). It also saves the
 * static access token in instance state and puts it back on restore.
 */
package com.zenlanor.zhiyoucloudservice.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.zenlanor.zhiyoucloudservice.R;
import com.zenlanor.zhiyoucloudservice.ZYCSApplication;
import com.jaeger.library.StatusBarUtil;
import com.umeng.message.PushAgent;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushAgent.getInstance(this).onAppStart();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Applied after the layout is set, so every subclass calling setContentView(int) gets the
        // status bar color without further code.
        applyStatusBarColor();
    }

    protected void applyStatusBarColor() {
        int colorResId = R.color.colorPrimary;//状态栏颜色
        int colorAlpha = 0;//透明度
        //设置沉浸式状态栏
        StatusBarUtil.setColor(this, ContextCompat.getColor(
                ZYCSApplication.getInstance(), colorResId), colorAlpha);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The token lives in a static on the application, so it is saved here and put back in
        // onRestoreInstanceState when the activity is recreated.
        outState.putString("token",ZYCSApplication.getToken());
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if(savedInstanceState != null){
            // onRestoreInstanceState runs after onCreate and before onResume, so a request made in
            // onResume sees the restored token while one made in onCreate does not. A missing key
            // sets the token to null.
            ZYCSApplication.setToken( savedInstanceState.getString("token") );
        }
    }
}
