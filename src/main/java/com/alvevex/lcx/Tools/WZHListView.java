/*
 * Pulling down at the top drives a small state machine (IDLE, PULL, RELEASE, REFRESHING): the
 * state picks the header text and the pull distance sets the header's top padding, so the header
 * slides in from its hidden position at -headerHeight. Lifting the finger in RELEASE calls
 * refresh(), and the header stays shown until onRefreshComplete(). Both scroll callbacks call
 * loadMore(), whose loading flag lets onLoad run at most once until onLoadComplete().
 */
package com.alvevex.lcx.Tools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with a pull-down header that calls OnRefreshListener.onRefresh and a footer that calls
 * OnLoadListener.onLoad when the list is scrolled to its end. The header and footer are list rows
 * with id -1. setResultSize(0) says there is nothing more to load; any other size allows loading.
 */
public class WZHListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadListener {
        void onLoad();
    }

    private static final int IDLE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;

    private final LinearLayout header;
    private final TextView headerText;
    private final TextView footer;
    /**
     * 50dp in pixels: the height of both the header and the footer, and the pull distance needed
     * to arm a refresh.
     */
    private final int headerHeight;
    private OnRefreshListener onRefreshListener;
    private OnLoadListener onLoadListener;
    private int pullState = IDLE;
    /**
     * Y where the current pull is measured from; -1 means no gesture is being tracked.
     */
    private float startY = -1;
    private int scrollState = SCROLL_STATE_IDLE;
    /**
     * Set by loadMore just before onLoad and cleared only by onLoadComplete.
     */
    private boolean loading;
    private boolean hasMore = true;

    public WZHListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        headerHeight = (int) (50 * density);
        headerText = row(context);
        header = new LinearLayout(context);
        header.addView(headerText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));
        // A top padding of minus its height hides the header above the list until it is pulled.
        setHeaderPadding(-headerHeight);
        addHeaderView(header, null, false);
        footer = row(context);
        footer.setHeight(headerHeight);
        footer.setText("上拉加载更多");
        addFooterView(footer, null, false);
        // Registers the list itself for the scroll callbacks that drive loadMore.
        super.setOnScrollListener(this);
    }

    private static TextView row(Context context) {
        TextView t = new TextView(context);
        t.setGravity(Gravity.CENTER);
        t.setTextColor(0xFF888888);
        t.setTextSize(14);
        return t;
    }

    public void setOnRefreshListener(OnRefreshListener l) {
        onRefreshListener = l;
    }

    public void setOnLoadListener(OnLoadListener l) {
        onLoadListener = l;
    }

    /** The refresh has finished: hide the header. */
    public void onRefreshComplete() {
        pullState = IDLE;
        setHeaderPadding(-headerHeight);
    }

    /** The page asked for by onLoad has arrived (or failed): loading may start again. */
    public void onLoadComplete() {
        loading = false;
        footer.setText(hasMore ? "上拉加载更多" : "没有更多了");
    }

    /** 0: nothing more to load; otherwise loading at the end stays on. */
    public void setResultSize(int size) {
        hasMore = size > 0;
        // While a load runs the footer keeps its loading text; onLoadComplete applies hasMore
        // then.
        if (!loading) {
            footer.setText(hasMore ? "上拉加载更多" : "没有更多了");
        }
    }

    private void setHeaderPadding(int top) {
        header.setPadding(0, top, 0, 0);
        // The text follows pullState, so callers set the state before calling this.
        switch (pullState) {
            case RELEASE:
                headerText.setText("松开刷新");
                break;
            case REFRESHING:
                headerText.setText("正在刷新…");
                break;
            default:
                headerText.setText("下拉刷新");
                break;
        }
    }

    private void refresh() {
        pullState = REFRESHING;
        setHeaderPadding(0);
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh();
        }
    }

    private void loadMore() {
        // Counts data rows only: the header and footer are adapter rows too, so an empty list has
        // count 2 and items 0.
        int items = getCount() - getHeaderViewsCount() - getFooterViewsCount();
        if (loading || !hasMore || items <= 0 || onLoadListener == null
                || getLastVisiblePosition() < getCount() - 1) {
            return;
        }
        loading = true;
        footer.setText("正在加载…");
        onLoadListener.onLoad();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A running refresh ignores new pulls; the list still scrolls through super.
                if (pullState == REFRESHING) {
                    break;
                }
                boolean atTop = getFirstVisiblePosition() == 0
                        && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
                if (startY < 0 || !atTop) {
                    // the pull starts where the list reaches its top
                    startY = ev.getY();
                    break;
                }
                // Halved, so the finger moves twice the header's travel: with a 150 px header a
                // 100 px drag gives dy 50 and padding -100, and RELEASE is reached at a 300 px
                // drag.
                float dy = (ev.getY() - startY) / 2;
                if (dy > 0) {
                    pullState = dy >= headerHeight ? RELEASE : PULL;
                    setHeaderPadding((int) dy - headerHeight);
                } else if (pullState != IDLE) {
                    pullState = IDLE;
                    setHeaderPadding(-headerHeight);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                startY = -1;
                // ACTION_CANCEL is handled like a release, so an armed header still refreshes.
                if (pullState == RELEASE) {
                    refresh();
                } else if (pullState == PULL) {
                    pullState = IDLE;
                    setHeaderPadding(-headerHeight);
                }
                break;
            default:
                break;
        }
        // The list's own scrolling runs for every event as well.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int state) {
        scrollState = state;
        // Checks when a drag or fling ends; onScroll covers the list reaching its end while still
        // moving.
        if (state == SCROLL_STATE_IDLE) {
            loadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollState != SCROLL_STATE_IDLE) {
            loadMore();
        }
    }
}
