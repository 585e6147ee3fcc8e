/*
 * Base for RecyclerView adapters whose subclasses say which positions hold a pinned header.
 */
package com.alvevex.lcx.adapter;

import android.support.v7.widget.RecyclerView;

public abstract class PinnedHeaderAdapter<VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {

    /**
     * 判断position位置是否是pinnedView
     */
    public abstract boolean isPinnedPosition(int position);
}
