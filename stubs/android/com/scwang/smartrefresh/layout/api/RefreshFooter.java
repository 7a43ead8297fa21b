// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout.api.RefreshFooter): a footer shown while loading more.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

public interface RefreshFooter {
    View getView();
}
