/*
 * Keeps the GlideRequests obtained for one activity at construction, so every later
 * getRequestManager call returns that same instance.
 */
package com.zenlanor.zhiyoucloudservice.other;

import android.app.Activity;

public class GlideRequestHolder {
    //有一个GlideRequests属性
    private GlideRequests requestManager;
    private Activity activity;


    public GlideRequestHolder(Activity activity) {
        this.activity = activity;
        this.requestManager = GlideRequestManagers.with(activity);
    }

    public GlideRequests getRequestManager() {
        return requestManager;
    }
}
