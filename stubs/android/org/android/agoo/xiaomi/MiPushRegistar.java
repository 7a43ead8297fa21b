// Stand-in for Umeng push (org.android.agoo.xiaomi.MiPushRegistar): the Xiaomi push channel; no service here.
package org.android.agoo.xiaomi;

import android.content.Context;

public class MiPushRegistar {
    public static void register(Context context, String appId, String appKey) {
    }
}
