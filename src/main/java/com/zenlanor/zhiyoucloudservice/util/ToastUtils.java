/*
 * Shows a short toast with the given text unless the static enabled flag has been turned off; the
 * flag is on by default.
 */
package com.zenlanor.zhiyoucloudservice.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static boolean enabled = true;

    public static void show(Context context, CharSequence msg) {
        if (enabled) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

}
