// Stand-in for Umeng push (com.umeng.message.meizu.UmengMeizuPushReceiver): the Meizu push channel's receiver; no
// push service is here, so it ignores what it receives.
package com.umeng.message.meizu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class UmengMeizuPushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
