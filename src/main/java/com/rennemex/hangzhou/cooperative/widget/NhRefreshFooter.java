/*
 * A plain centred text view used as the load-more footer of a SmartRefreshLayout, padded 12dp
 * above and below. getView returns the view itself, since it is its own footer.
 */
package com.rennemex.hangzhou.cooperative.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.util.DensityUtil;

public class NhRefreshFooter extends TextView implements RefreshFooter {

    public NhRefreshFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setPadding(0, DensityUtil.dp2px(12f), 0, DensityUtil.dp2px(12f));
        setText("正在加载...");
    }

    @Override
    public View getView() {
        return this;
    }
}
