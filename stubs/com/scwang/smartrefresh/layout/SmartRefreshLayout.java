// Stand-in for SmartRefreshLayout 1.x's SmartRefreshLayout: a vertical LinearLayout around its one
// content child from XML. A downward drag with the content at its top starts a refresh; reaching the
// content's end by a scroll, or an upward drag there, starts a load more. The header from the default
// creator shows above the content while refreshing, the footer below it while loading.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.support.v4.view.ScrollingView;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

public class SmartRefreshLayout extends LinearLayout implements RefreshLayout {
    private static DefaultRefreshHeaderCreator sHeaderCreator;
    private static DefaultRefreshFooterCreator sFooterCreator;

    private final List<View> mScrollables = new ArrayList<>();
    private final int mTouchSlop;
    private View mContent;
    private View mHeader;
    private View mFooter;
    private RefreshState mState = RefreshState.None;
    private boolean mEnableRefresh = true;
    private boolean mEnableLoadMore = true;
    private boolean mEnableLoadMoreWhenContentNotFull = true;
    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    private float mDownY;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public static void setDefaultRefreshHeaderCreator(DefaultRefreshHeaderCreator creator) {
        sHeaderCreator = creator;
    }

    public static void setDefaultRefreshFooterCreator(DefaultRefreshFooterCreator creator) {
        sFooterCreator = creator;
    }

    /**
     * Only the first XML child becomes the content here; the library also takes a header or footer
     * declared as XML children.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() == 0) return;
        mContent = getChildAt(0);
        mContent.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        findScrollables(mContent);
        if (sHeaderCreator != null) {
            mHeader = sHeaderCreator.createRefreshHeader(getContext(), this).getView();
            mHeader.setVisibility(GONE);
            addView(mHeader, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        if (sFooterCreator != null) {
            mFooter = sFooterCreator.createRefreshFooter(getContext(), this).getView();
            mFooter.setVisibility(GONE);
            addView(mFooter, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    private void findScrollables(View view) {
        if (view instanceof RecyclerView) {
            mScrollables.add(view);
            ((RecyclerView) view).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (dy > 0 && !recyclerView.canScrollVertically(1)) startLoadMore();
                }
            });
        } else if (view instanceof ScrollingView || view instanceof AbsListView || view instanceof ScrollView) {
            mScrollables.add(view);
            view.setOnScrollChangeListener(new OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    if (scrollY > oldScrollY && !v.canScrollVertically(1)) startLoadMore();
                }
            });
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) findScrollables(group.getChildAt(i));
        }
    }

    private boolean canContentScroll(int direction) {
        if (mScrollables.isEmpty()) return mContent.canScrollVertically(direction);
        for (View view : mScrollables) {
            if (view.isShown() && view.canScrollVertically(direction)) return true;
        }
        return false;
    }

    /**
     * A refresh or load more starts at the first move past the touch slop, and the event is
     * neither consumed nor the content moved; the library drags the header or footer with the
     * content and triggers only on release past their height.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && mContent != null) {
            float dy = event.getY() - mDownY;
            if (dy > mTouchSlop && !canContentScroll(-1)) {
                startRefresh();
            } else if (dy < -mTouchSlop && !canContentScroll(1)
                    && (mEnableLoadMoreWhenContentNotFull || canContentScroll(-1))) {
                startLoadMore();
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * The header just becomes visible at once, where the library animates it into place.
     */
    private void startRefresh() {
        if (!mEnableRefresh || mState != RefreshState.None) return;
        mState = RefreshState.Refreshing;
        if (mHeader != null) mHeader.setVisibility(VISIBLE);
        if (mRefreshListener != null) mRefreshListener.onRefresh(this);
    }

    private void startLoadMore() {
        if (!mEnableLoadMore || mState != RefreshState.None) return;
        mState = RefreshState.Loading;
        if (mFooter != null) mFooter.setVisibility(VISIBLE);
        if (mLoadMoreListener != null) mLoadMoreListener.onLoadMore(this);
    }

    @Override
    public void finishRefresh() {
        if (mState != RefreshState.Refreshing) return;
        mState = RefreshState.None;
        if (mHeader != null) mHeader.setVisibility(GONE);
    }

    @Override
    public void finishLoadMore() {
        if (mState != RefreshState.Loading) return;
        mState = RefreshState.None;
        if (mFooter != null) mFooter.setVisibility(GONE);
    }

    @Override
    public RefreshState getState() {
        return mState;
    }

    public void setEnableRefresh(boolean enabled) {
        mEnableRefresh = enabled;
    }

    public void setEnableLoadMore(boolean enabled) {
        mEnableLoadMore = enabled;
    }

    public void setEnableLoadMoreWhenContentNotFull(boolean enabled) {
        mEnableLoadMoreWhenContentNotFull = enabled;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    public void setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        mRefreshListener = listener;
        mLoadMoreListener = listener;
    }
}
