/*
 * Gives every RecyclerView item the same four insets, fixed at construction.
 */
package com.rennemex.hangzhou.cooperative.util;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView 每个条目四周的间距 (px)
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    private int left;
    private int top;
    private int right;
    private int bottom;

    public SpacesItemDecoration(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The insets are set rather than added. Neighbouring items are therefore separated by the
        // sum of the facing insets, for example bottom 8 plus top 8 gives 16.
        outRect.set(left, top, right, bottom);
    }
}
