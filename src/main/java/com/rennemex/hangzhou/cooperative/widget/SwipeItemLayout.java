/*
 * A list row that slides left to reveal a menu child laid out past its right edge. The layout only
 * scrolls its own content: open and close animate scrollX between 0 and the menu width with a
 * Scroller, which computeScroll advances each frame. The nested touch listener is added to the
 * RecyclerView. For each gesture it decides whether a horizontal drag belongs to a row, moves that
 * row's scrollX while dragging, and on release settles the row open or closed, remembering at most
 * one open row.
 */
package com.rennemex.hangzhou.cooperative.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * 可左滑的列表条目: 第一个子 view 是内容 (占满宽度), 第二个子 view (如删除按钮) 排在内容右边,
 * 左滑时露出来. 配合 RecyclerView.addOnItemTouchListener(new OnSwipeItemTouchListener(context)) 使用
 */
public class SwipeItemLayout extends FrameLayout {
    /**
     * Drives open and close; computeScroll reads its position each frame.
     */
    private Scroller scroller;

    public SwipeItemLayout(Context context) {
        this(context, null);
    }

    public SwipeItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        View content = getChildAt(0);
        // Needs a first child: the content fills the whole row.
        content.layout(0, 0, width, height);
        View menu = getChildAt(1);
        if (menu != null) {
            // The menu sits just past the right edge, so it is off-screen at scrollX 0 and fully
            // visible when scrollX equals its width.
            menu.layout(width, 0, width + menu.getMeasuredWidth(), height);
        }
    }

    /**
     * 右边按钮的宽度, 也就是最多能左滑的距离
     */
    int getMenuWidth() {
        View menu = getChildAt(1);
        // Uses the laid-out width, so the value is 0 before the first layout.
        return menu == null ? 0 : menu.getWidth();
    }

    boolean isOpen() {
        return getScrollX() > 0;
    }

    void open() {
        smoothScrollTo(getMenuWidth());
    }

    void close() {
        smoothScrollTo(0);
    }

    private void smoothScrollTo(int x) {
        scroller.abortAnimation();
        // Starts from the current position, so a reversal mid-animation continues smoothly; from
        // 30 toward a 120 px menu it scrolls +90 over 200 ms.
        scroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, 200);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            // Keeps requesting frames until the Scroller finishes.
            postInvalidate();
        }
    }

    /**
     * 列表的触摸处理: 横向滑动条目时拖动它露出右边按钮, 松手后超过一半就展开, 否则收回;
     * 有条目展开时, 点在它的按钮上照常响应 (随后收回), 点在别处只收回它
     */
    public static class OnSwipeItemTouchListener implements RecyclerView.OnItemTouchListener {
        /**
         * Distance in pixels a finger must move before a gesture counts as a drag.
         */
        private int touchSlop;
        /**
         * Row under the current gesture, or null when the touch is not on a SwipeItemLayout.
         */
        private SwipeItemLayout touchedItem;
        /**
         * At most one open row; while it is set, each new touch either hits its menu or closes it.
         */
        private SwipeItemLayout openItem;
        private float downX;
        private float downY;
        /**
         * Row's scrollX at finger down, so the drag adds to where the row already was.
         */
        private int downScrollX;
        private boolean dragging;
        /**
         * Set once the gesture is judged vertical; the rest of it is left to list scrolling.
         */
        private boolean vertical;

        public OnSwipeItemTouchListener(Context context) {
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = e.getX();
                    downY = e.getY();
                    dragging = false;
                    vertical = false;
                    View child = rv.findChildViewUnder(downX, downY);
                    touchedItem = child instanceof SwipeItemLayout ? (SwipeItemLayout) child : null;
                    if (openItem != null) {
                        boolean onMenu = touchedItem == openItem
                                && downX - openItem.getLeft() > openItem.getWidth() - openItem.getScrollX();
                        if (!onMenu) {
                            // 只收回展开的条目, 这次触摸不再往下传
                            openItem.close();
                            openItem = null;
                            touchedItem = null;
                            // Returning true sends the rest of this gesture to onTouchEvent, which
                            // ignores it because dragging is false.
                            return true;
                        }
                    }
                    if (touchedItem != null) {
                        downScrollX = touchedItem.getScrollX();
                    }
                    return false;
                case MotionEvent.ACTION_MOVE:
                    // While a row is open, moves never start a drag; only a touch on its menu gets
                    // this far.
                    if (touchedItem == null || vertical || openItem != null) {
                        return false;
                    }
                    float dx = Math.abs(e.getX() - downX);
                    float dy = Math.abs(e.getY() - downY);
                    // A drag starts once the horizontal distance passes the slop and exceeds the
                    // vertical one: dx 20, dy 5 with slop 8 starts a drag.
                    if (dx > touchSlop && dx > dy) {
                        dragging = true;
                        // Stops parents above the list from taking over the horizontal drag.
                        rv.getParent().requestDisallowInterceptTouchEvent(true);
                        return true;
                    }
                    if (dy > touchSlop) {
                        // The gesture is judged vertical only after a vertical move past the slop,
                        // so small wobbles before then don't decide it.
                        vertical = true;
                    }
                    return false;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // 点了展开条目的按钮: 按钮照常收到点击, 条目收回
                    if (openItem != null) {
                        openItem.close();
                        openItem = null;
                    }
                    return false;
                default:
                    return false;
            }
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            if (!dragging || touchedItem == null) {
                return;
            }
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    // Moving the finger left raises scrollX: down at 500 with scrollX 0, now at
                    // 420, gives x = 80.
                    int x = (int) (downScrollX + downX - e.getX());
                    // Clamped to 0 through the menu width, so the row never scrolls right or past
                    // its menu.
                    touchedItem.scrollTo(Math.max(0, Math.min(x, touchedItem.getMenuWidth())), 0);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Opens when scrolled past half the menu: with a 200 px menu, 101 opens and
                    // 100 closes.
                    if (touchedItem.getScrollX() > touchedItem.getMenuWidth() / 2) {
                        touchedItem.open();
                        // Remembered so the next down either closes it or lets its menu be
                        // pressed.
                        openItem = touchedItem;
                    } else {
                        touchedItem.close();
                    }
                    dragging = false;
                    touchedItem = null;
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }
}
