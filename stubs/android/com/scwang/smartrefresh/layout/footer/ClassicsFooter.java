// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout.footer.ClassicsFooter): a plain text footer.
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshFooter;

public class ClassicsFooter extends TextView implements RefreshFooter {
    public ClassicsFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        // Fixed text here; the library's footer text follows its state.
        setText("正在加载…");
    }

    @Override
    public View getView() {
        return this;
    }
}
