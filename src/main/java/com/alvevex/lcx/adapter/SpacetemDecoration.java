/*
 * Gives each item the same offset on all four sides.
 */
package com.alvevex.lcx.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Leaves space px around every item.
 */
public class SpacetemDecoration extends RecyclerView.ItemDecoration {

    private final int space;

    public SpacetemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Half on every side, so two neighbours add up to space: 10 gives 5 each, while an odd 9
        // gives 4.
        int half = space / 2;
        outRect.set(half, half, half, half);
    }
}
