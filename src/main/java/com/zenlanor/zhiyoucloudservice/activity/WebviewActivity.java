/*
 * Opens a web page inside the app. start puts the address under the extra "URL", and onCreate
 * reads it back and loads it into the WebView. Giving the WebView a plain WebViewClient makes it
 * follow links itself instead of handing them to an outside browser. The back button finishes the
 * activity.
 */
package com.zenlanor.zhiyoucloudservice.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.zenlanor.zhiyoucloudservice.R;

/**
 * 网页界面: shows the page at the extra "URL" in a WebView.
 */
public class WebviewActivity extends BaseActivity {

    /**
     * The key "URL" must match the one onCreate reads.
     */
    public static void start(Context context, String url) {
        Intent in = new Intent(context, WebviewActivity.class);
        in.putExtra("URL", url);
        context.startActivity(in);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        ImageButton backButton = (ImageButton) findViewById(R.id.ib_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        WebView webView = (WebView) findViewById(R.id.wv_content);
        // Without a client, a link tapped in the page would leave the app for a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("URL"));
    }
}
