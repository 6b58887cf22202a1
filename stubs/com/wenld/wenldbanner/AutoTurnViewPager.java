// Stand-in for wenld's wenldbanner AutoTurnViewPager: a ViewPager whose pages are built by a
// Holder from a data list, turning to the next page every autoTurnTime ms while canTurn is set.
package com.wenld.wenldbanner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.wenld.wenldbanner.helper.Holder;
import com.wenld.wenldbanner.helper.ViewHolder;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class AutoTurnViewPager<T> extends ViewPager {

    private final BannerAdapter<T> adapter = new BannerAdapter<>();
    private boolean canTurn;
    private int autoTurnTime = 3000;
    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            int next = getCurrentItem() + 1;
            if (next >= adapter.getCount()) {
                if (!adapter.loop) return;
                next = 0;
            }
            setCurrentItem(next, true);
            startTurning();
        }
    };

    public AutoTurnViewPager(Context context) {
        super(context);
        super.setAdapter(adapter);
    }

    public AutoTurnViewPager<T> setPageTransformer(PageTransformer transformer) {
        setPageTransformer(true, transformer);
        return this;
    }

    public AutoTurnViewPager<T> setPages(Holder<T> holder) {
        adapter.holder = holder;
        return this;
    }

    /** The pages change on the next adapter.notifyDataSetChanged(Boolean). */
    public AutoTurnViewPager<T> setmDatas(List<T> datas) {
        adapter.datas = datas;
        return this;
    }

    public AutoTurnViewPager<T> setCanTurn(boolean canTurn) {
        this.canTurn = canTurn;
        startTurning();
        return this;
    }

    public AutoTurnViewPager<T> setAutoTurnTime(int autoTurnTime) {
        this.autoTurnTime = autoTurnTime;
        startTurning();
        return this;
    }

    /** Every page scroll, by code or by a fling, takes duration ms. */
    public AutoTurnViewPager<T> setScrollDuration(final int duration) {
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(this, new Scroller(getContext()) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int ignored) {
                    super.startScroll(startX, startY, dx, dy, duration);
                }
            });
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return this;
    }

    @Override
    public BannerAdapter<T> getAdapter() {
        return adapter;
    }

    private void startTurning() {
        removeCallbacks(turn);
        if (canTurn && isAttachedToWindow()) postDelayed(turn, autoTurnTime);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startTurning();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(turn);
        super.onDetachedFromWindow();
    }

    public static class BannerAdapter<T> extends PagerAdapter {
        private Holder<T> holder;
        private List<T> datas;
        private final List<T> shown = new ArrayList<>();
        private boolean loop;

        /** Takes a copy of the data list; with loop the auto turn wraps from the last page to the first. */
        public void notifyDataSetChanged(boolean loop) {
            this.loop = loop;
            shown.clear();
            if (datas != null) shown.addAll(datas);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return shown.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Context context = container.getContext();
            ViewHolder viewHolder = holder.createView(context, container, position, holder.getViewType(position));
            holder.UpdateUI(context, viewHolder, position, shown.get(position));
            container.addView(viewHolder.getConvertView());
            return viewHolder.getConvertView();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
