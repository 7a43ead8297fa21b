/*
 * Keeps static polling state that other code shares (a Timer, two intervals and a running flag)
 * inside a sticky started service whose only work is resetting that state when it is destroyed.
 */
package com.zenlanor.zhiyoucloudservice.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.zenlanor.zhiyoucloudservice.util.Logger;

import java.util.Timer;

public class LoopService extends Service {
    private static Context appContext;
    public static boolean inServiceRunning;
    public static Timer timer;
    public static int pollInterval;
    public static int retryInterval;

    public LoopService() {
        // Every new instance clears the shared flag, and nothing in this class sets it to true.
        LoopService.inServiceRunning = false;
    }

    public IBinder onBind(final Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        return START_STICKY;
    }

    public void onCreate() {
        super.onCreate();
        LoopService.appContext = this.getApplicationContext();
    }

    public void onDestroy() {
        super.onDestroy();
        Logger.info("\u8f6e\u8be2\u670d\u52a1\u9000\u51fa\uff0c\u6267\u884conDestory()\u65b9\u6cd5\uff0cinServiceRuning\u8d4b\u503cfalse");
        LoopService.inServiceRunning = false;
        // A cancelled Timer accepts no new tasks, so a fresh one replaces it for whoever uses the
        // shared field next.
        LoopService.timer.cancel();
        LoopService.timer = new Timer();
    }

    static {
        LoopService.pollInterval = 30;
        LoopService.retryInterval = 30;
        LoopService.timer = new Timer();
    }
}
