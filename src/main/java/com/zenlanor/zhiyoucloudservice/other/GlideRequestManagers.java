/*
 * Casts Glide's per-activity request manager to GlideRequests. The cast only succeeds when Glide
 * is set up to create GlideRequests; otherwise it throws ClassCastException.
 */
package com.zenlanor.zhiyoucloudservice.other;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.bumptech.glide.Glide;

/**
 * 替换掉 Glide 原来的静态方法
 */
public final class GlideRequestManagers {

    public static GlideRequests with(Activity activity) {
        return (GlideRequests) Glide.with(activity);
    }

    public static GlideRequests with(FragmentActivity activity) {
        return (GlideRequests) Glide.with(activity);
    }
}
