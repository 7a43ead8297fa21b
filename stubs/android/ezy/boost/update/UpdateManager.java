// Stand-in for UpdateManager (ezy.boost.update.UpdateManager): GETs the check URL and, when the answer says a newer
// version exists, shows a dialog whose button opens the download URL.
// Answer read: {"code":1,"data":{"hasUpdate":true,"versionName":"..","updateContent":"..","url":"..","isForce":false}}
package ezy.boost.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class UpdateManager {
    private static boolean wifiOnly = true;

    public static void setWifiOnly(boolean onlyOnWifi) {
        wifiOnly = onlyOnWifi;
    }

    public static Builder create(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private String url;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setUrl(String checkUrl) {
            url = checkUrl;
            return this;
        }

        /** Checks in the background; a dialog shows on the main thread when an update exists. */
        public void check() {
            if (url == null || (wifiOnly && !onWifi())) {
                return;
            }
            Handler main = new Handler(Looper.getMainLooper());
            new Thread(() -> {
                try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
                    JSONObject answer = new JSONObject(response.body().string());
                    JSONObject data = answer.optJSONObject("data");
                    if (answer.optInt("code") == 1 && data != null && data.optBoolean("hasUpdate")) {
                        main.post(() -> show(data));
                    }
                } catch (Exception e) {
                    Log.w("UpdateManager", "update check failed: " + url, e);
                }
            }, "update-check").start();
        }

        private boolean onWifi() {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
        }

        private void show(JSONObject data) {
            if (context instanceof Activity && ((Activity) context).isFinishing()) {
                return;
            }
            String downloadUrl = data.optString("url");
            boolean force = data.optBoolean("isForce");
            AlertDialog.Builder dialog = new AlertDialog.Builder(context)
                    .setTitle("发现新版本 " + data.optString("versionName"))
                    .setMessage(data.optString("updateContent"))
                    .setCancelable(!force)
                    .setPositiveButton("立即更新", (d, which) -> {
                        try {
                            // The library downloads and installs the package itself; here the URL
                            // is only handed to whatever app can view it, such as a browser.
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
                        } catch (RuntimeException e) {
                            Log.w("UpdateManager", "cannot open " + downloadUrl, e);
                        }
                    });
            if (!force) {
                dialog.setNegativeButton("以后再说", null);
            }
            dialog.show();
        }
    }
}
