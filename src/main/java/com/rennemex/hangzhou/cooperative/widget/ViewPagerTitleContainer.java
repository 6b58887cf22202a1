/*
 * A horizontally scrolling strip of title TextViews built from TitleMode items. setTitles copies
 * the list, makes one TextView per item and selects the last item whose select flag is set, or the
 * first if none is. Selecting writes the flag back into every item, restyles each TextView and,
 * after layout, scrolls to centre the selected title. A click selects its title, then reports its
 * position, name and id to the listener.
 */
package com.rennemex.hangzhou.cooperative.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennemex.hangzhou.cooperative.mode.TitleMode;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager 上方的横向标题栏: 标题少时平分宽度, 多时可横向滑动; 选中的标题为蓝色粗体
 */
public class ViewPagerTitleContainer extends HorizontalScrollView {
    private static final int COLOR_SELECTED = Color.parseColor("#0D94E0");
    private static final int COLOR_NORMAL = Color.parseColor("#333333");
    private LinearLayout container;
    private List<TitleMode> titles = new ArrayList<>();
    private OnTitleClickListener listener;
    private int currentItem;

    public ViewPagerTitleContainer(Context context) {
        this(context, null);
    }

    public ViewPagerTitleContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Fill viewport stretches the row to the full width when the titles are few, and weight 1
        // shares out the spare width among them.
        setFillViewport(true);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setTitles(List<TitleMode> list) {
        // The list itself is copied, but the TitleMode objects are shared, so setSelect writes
        // reach the caller's items.
        titles = new ArrayList<>(list);
        container.removeAllViews();
        currentItem = 0;
        for (int i = 0; i < titles.size(); i++) {
            final int position = i;
            TextView tv = new TextView(getContext());
            tv.setText(titles.get(i).getName());
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tv.setGravity(Gravity.CENTER);
            int padding = (int) (15 * getResources().getDisplayMetrics().density);
            tv.setPadding(padding, 0, padding, 0);
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selection changes before the listener runs, so the listener sees the new
                    // current item.
                    setCurrentItem(position);
                    if (listener != null) {
                        TitleMode title = titles.get(position);
                        listener.onTitleClick(position, title.getName(), title.getId());
                    }
                }
            });
            container.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1));
            if (titles.get(i).getSelect()) {
                // The last item with its flag set wins; with none set, the first title is
                // selected.
                currentItem = i;
            }
        }
        setCurrentItem(currentItem);
    }

    public void setListener(OnTitleClickListener listener) {
        this.listener = listener;
    }

    /**
     * 只改变选中的标题, 不回调 listener
     */
    public void setCurrentItem(int position) {
        currentItem = position;
        // Every item's flag is rewritten, so only the one at position stays true.
        for (int i = 0; i < titles.size(); i++) {
            boolean selected = i == position;
            titles.get(i).setSelect(selected);
            TextView tv = (TextView) container.getChildAt(i);
            tv.setTextColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
            tv.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        }
        final View selectedView = container.getChildAt(position);
        // Posted so it runs after layout, when the title's left and width are known: a 200 px
        // title at left 500 in a 1080 px strip scrolls to 500 - 440 = 60.
        post(new Runnable() {
            @Override
            public void run() {
                smoothScrollTo(selectedView.getLeft() - (getWidth() - selectedView.getWidth()) / 2, 0);
            }
        });
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public interface OnTitleClickListener {
        void onTitleClick(int position, String title, String id);
    }
}
