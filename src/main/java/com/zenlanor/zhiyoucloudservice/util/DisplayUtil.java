/*
 * Finds the status bar height in pixels. It reflects on the platform's internal dimension resource
 * class to read the status_bar_height resource id, then resolves that id through the context's
 * resources.
 */
package com.zenlanor.zhiyoucloudservice.util;

import android.content.Context;

import java.lang.reflect.Field;

public class DisplayUtil {

    /**
     * 得到状态栏的高度
     * @param context
     * @return 状态栏高度，获取失败时返回-1
     */
    public static int getStatusBarHeight(Context context) {
        Class<?> dimenClass = null;
        Object dimen = null;
        Field field = null;
        int resourceId = 0, statusBarHeight = 0;
        try {
            dimenClass = Class.forName("com.android.internal.R$dimen");
            dimen = dimenClass.newInstance();
            field = dimenClass.getField("status_bar_height");
            resourceId = Integer.parseInt(field.get(dimen).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as a missing internal class or field, yields -1, so callers must
            // treat a negative result as unknown.
            statusBarHeight = -1;
        }
        return statusBarHeight;
    }

}
