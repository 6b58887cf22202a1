/*
 * Holds one home tab's fragment class, title and icon string resource id, set once in the
 * constructor and only read after that.
 */
package com.rennemex.hangzhou.cooperative.widget;

import android.support.annotation.StringRes;

/**
 * 首页底部的一个标签: 对应的 fragment, 标题 (也是 tab 的 tag) 和图标字符
 */
public class Tab {
    private Class<?> fragment;
    private String title;
    private int icon;

    public Tab(Class<?> fragment, String title, @StringRes int icon) {
        this.fragment = fragment;
        this.title = title;
        this.icon = icon;
    }

    public Class<?> getFragment() {
        return fragment;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }
}
