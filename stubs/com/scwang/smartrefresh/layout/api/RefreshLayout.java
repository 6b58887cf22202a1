// Stand-in for SmartRefreshLayout 1.x's RefreshLayout: the layout as the listeners see it.
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.constant.RefreshState;

public interface RefreshLayout {
    RefreshState getState();

    void finishRefresh();

    void finishLoadMore();
}
