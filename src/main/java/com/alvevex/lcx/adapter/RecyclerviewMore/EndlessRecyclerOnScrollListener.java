package com.alvevex.lcx.adapter.RecyclerviewMore;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Calls onLoadMore once when the list is scrolled to its end, and again only after the list has grown.
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    private final LinearLayoutManager layoutManager;
    private int previousTotal = 0;
    private int currentPage = 1;

    public EndlessRecyclerOnScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        int total = layoutManager.getItemCount();
        if (total == 0 || total <= previousTotal) {
            return;
        }
        if (layoutManager.findLastVisibleItemPosition() >= total - 1) {
            previousTotal = total;
            onLoadMore(++currentPage);
        }
    }

    public abstract void onLoadMore(int currentPage);

    /** 初始化: back to the first page. */
    public void inintorgin() {
        previousTotal = 0;
        currentPage = 1;
    }
}
