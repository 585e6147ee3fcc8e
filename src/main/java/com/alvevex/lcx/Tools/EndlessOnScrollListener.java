package com.alvevex.lcx.Tools;

import android.support.v7.widget.LinearLayoutManager;

import com.alvevex.lcx.adapter.RecyclerviewMore.EndlessRecyclerOnScrollListener;

/**
 * Calls onLoadMore once the last item shows, once per list size; inintorgin() starts over.
 */
public abstract class EndlessOnScrollListener extends EndlessRecyclerOnScrollListener {

    public EndlessOnScrollListener(LinearLayoutManager layoutManager) {
        super(layoutManager);
    }
}
