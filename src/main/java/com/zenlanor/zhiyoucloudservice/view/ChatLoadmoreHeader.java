/*
 * A pull-to-refresh header for the chat list that is itself a centred 12sp TextView showing the
 * loading-more text.
 */
package com.zenlanor.zhiyoucloudservice.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.zenlanor.zhiyoucloudservice.R;
import com.scwang.smartrefresh.layout.api.RefreshHeader;

/**
 * Header of the chat list: shows while older messages are being loaded.
 */
public class ChatLoadmoreHeader extends TextView implements RefreshHeader {

    public ChatLoadmoreHeader(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextSize(12);
        setText(R.string.chat_loading_more);
    }

    @NonNull
    @Override
    public View getView() {
        // The view is the header itself, so the refresh layout adds and measures this TextView
        // directly.
        return this;
    }
}
