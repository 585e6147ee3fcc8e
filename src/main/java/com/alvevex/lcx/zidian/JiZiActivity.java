/*
 * Shows a list of terms for one category under a horizontal strip of tag tabs loaded from the
 * server, and hands a tapped term's text back to the caller as the activity result. The "type"
 * extra picks the title and the layout mode. A first request fetches the tags, and building the
 * tabs selects the first one, which starts the first page fetch. Network callbacks only parse the
 * body and post a message to mHandler, so all list and view changes happen there; each term
 * request carries the tagid it was made for, and replies for another tag are ignored. Pages load
 * by cursor: pull-to-refresh or a tab click fetches from the start, while scrolling to the end or
 * an underfilled screen appends the page after the last term held.
 */
package com.alvevex.lcx.zidian;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvevex.lcx.Http.Net;
import com.alvevex.lcx.Http.WZHHttp;
import com.alvevex.lcx.Model.CYZModel;
import com.alvevex.lcx.Model.TermModel;
import com.alvevex.lcx.R;
import com.alvevex.lcx.Tools.EndlessOnScrollListener;
import com.alvevex.lcx.adapter.YLAdapter;
import com.truizlop.sectionedrecyclerview.SectionedSpanSizeLookup;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class JiZiActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Message codes for mHandler: tag list, first page, next page, and the end of any term request
     * (which stops the refresh spinner).
     */
    final int TITLEDATA = 1;
    final int GETNEWDATA = 2;
    final int GETMOREDATA = 3;
    final int REQUSTFINISH = 4;

    private ImageView bt_back;//返回
    TextView title;
    private LinearLayout layoutScro;
    private RecyclerView recyclerView;
    private YLAdapter ylAdapter;
    GridLayoutManager layoutManager;
    /**
     * Terms currently shown, in server order. A first page replaces its contents and later pages
     * append to it; its last element is the cursor for the next page, and the item click indexes
     * into it.
     */
    List<TermModel.DatBean> list;
    private SwipeRefreshLayout swipeRefreshLayout;
    EndlessOnScrollListener endlessRecyclerOnScrollListener;
    /**
     * Tag whose terms are shown. It is empty until the tag list arrives and the first tab is
     * selected, and it is compared against the tag stored in each reply so that stale pages are
     * dropped.
     */
    private String tagid = "";
    /**
     * 0 for type "1", where each tab sets its own grid span count; 1 otherwise, where the grid
     * keeps the single column set in initData.
     */
    int showType = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ji_zi);
        layoutScro = (LinearLayout) findViewById(R.id.zidian_scroll);
        recyclerView = (RecyclerView) findViewById(R.id.jz_recycle);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefreshlayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.dodgerblue,
                R.color.blueviolet, R.color.darkolivegreen,
                R.color.cadetblue);
        // Pull-to-refresh reloads the first page of the current tag; the spinner is cleared by the
        // REQUSTFINISH message sent when that request ends, whether it succeeds or fails.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getnewData();
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int topRowVerticalPosition =
                        (recyclerView == null || recyclerView.getChildCount() == 0) ? 1 : 0;
                recyclerView.setEnabled(topRowVerticalPosition >= 0);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        bt_back = (ImageView) findViewById(R.id.jz_fanhui);
        bt_back.setOnClickListener(this);
        initData();
    }


    private void initData() {
        list = new ArrayList<>();
        ylAdapter = new YLAdapter(this);
        ylAdapter.setOnItemClickListener(myItemClickListener);
        title = (TextView) findViewById(R.id.title);
        // Starts with one column; in showType 0 the span count is changed per tab while handling
        // TITLEDATA. The lookup is installed so the sectioned adapter's rows get their span sizes
        // from it.
        layoutManager = new GridLayoutManager(JiZiActivity.this, 1);
        final SectionedSpanSizeLookup lookup =
                new SectionedSpanSizeLookup(ylAdapter, layoutManager);
        layoutManager.setSpanSizeLookup(lookup);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(ylAdapter);
        recyclerView.setVisibility(View.VISIBLE);
        // Calls getMoreData when scrolling reaches the end of the grid; its inintorgin is called
        // on every tab click before the new tag loads.
        endlessRecyclerOnScrollListener = new EndlessOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int currentPage) {
                getMoreData();
            }
        };
        recyclerView.setOnScrollListener(endlessRecyclerOnScrollListener);
        Intent intent = getIntent();
        HashMap<String, String> hashMap = new HashMap<>();
        // Type "1" selects showType 0; any other value, including a missing extra, selects
        // showType 1.
        String typestr = intent.getStringExtra("type");
        if ("1".equals(typestr)) {
            title.setText("常用词");
            showType = 0;
        } else {
            showType = 1;
            title.setText("楹联");
        }
        // The raw extra is sent as given, so a missing extra goes into the map as null.
        hashMap.put("type", intent.getStringExtra("type"));
        WZHHttp.getData().getTermType(hashMap, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String reuslt = response.body().string();
                // Not JSON (an error page): the handler skips a null model, as for a failure.
                CYZModel cyzModel = Net.parse(reuslt, CYZModel.class);
                // Parsing stays on the callback thread, and only the posted message touches views,
                // on the thread that owns mHandler.
                mHandler.sendMessage(mHandler.obtainMessage(TITLEDATA, cyzModel));
            }
        });
    }

    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Rebuilds the tab strip from scratch: one inflated tab per tag, each with its
                // selection marker hidden and a click listener bound to its index.
                case TITLEDATA://初始化title
                    if (msg.obj instanceof CYZModel) {
                        final CYZModel cyzModel = (CYZModel) msg.obj;
                        if (cyzModel.status == 1) {
                            layoutScro.removeAllViews();
                            for (int i = 0; i < cyzModel.dat.size(); i++) {
                                LinearLayout layout = (LinearLayout) View.inflate(JiZiActivity.this,
                                        R.layout.chaodaibiaoshi, null);
                                TextView bt = (TextView) layout.findViewById(R.id.textView3);
                                View v1 = layout.findViewById(R.id.isSelect);
                                v1.setVisibility(View.INVISIBLE);
                                bt.setText(cyzModel.dat.get(i).tag);
                                final int finalI = i;
                                layout.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View view) {
                                        // Span count by tab index in showType 0: tabs 0 and 1 get
                                        // 4 columns, tab 2 gets 3, and any later tab gets 1. For
                                        // example, tapping the fourth tab (index 3) gives a single
                                        // column.
                                        if (showType == 0) {
                                            int num;
                                            switch (finalI) {
                                                case 0:
                                                case 1:
                                                    num = 4;
                                                    break;
                                                case 2:
                                                    num = 3;
                                                    break;
                                                default:
                                                    num = 1;
                                                    break;
                                            }
                                            layoutManager.setSpanCount(num);
                                        }
                                        // Order matters: paging is reset and every tab is
                                        // un-highlighted before this tab is marked, tagid is
                                        // switched and the first page of the new tag is requested.
                                        // Replies still in flight for the old tag then fail the
                                        // tagid check.
                                        endlessRecyclerOnScrollListener.inintorgin();
                                        shuaxinlayoutScro();//首先刷新一下
                                        view.findViewById(R.id.isSelect).setVisibility(View.VISIBLE);
                                        TextView textView = (TextView) view.findViewById(R.id.textView3);
                                        textView.setTextColor(getResources().getColor(R.color.colorMain));
                                        tagid = cyzModel.dat.get(finalI).tagid;
                                        getnewData();
                                    }
                                });
                                // The first tab is selected during the build, before it is added
                                // to the strip, so shuaxinlayoutScro finds the strip empty after
                                // removeAllViews. This starts the first page load without a tap.
                                if (i == 0) {
                                    if (showType == 0) {
                                        layoutManager.setSpanCount(4);
                                    }
                                    shuaxinlayoutScro();
                                    v1.setVisibility(View.VISIBLE);
                                    bt.setTextColor(getResources().getColor(R.color.colorMain));
                                    tagid = cyzModel.dat.get(i).tagid;
                                    getnewData();
                                }
                                layoutScro.addView(layout);
                            }
                        }

                    }
                    break;
                case GETNEWDATA://获得新数据
                    // A page asked for another tag, before the user switched, is dropped.
                    if (msg.obj instanceof TermModel && tagid.equals(msg.getData().getString("tagid"))) {
                        TermModel termModel = (TermModel) msg.obj;
                        if (termModel.status == 1) {
                            // A first page replaces everything held, so a refresh or a tag switch
                            // never mixes old terms with new ones.
                            list.clear();
                            list.addAll(termModel.dat);
                            ylAdapter.setData(list);
                            if (termModel.dat.size() > 0) {
                                // Fill check: if more child views are attached than there are rows
                                // of data, another page is fetched at once. For example, with 4
                                // spans and 20 terms, 20 / 4 = 5 rows, so 6 or more attached
                                // children trigger getMoreData. Integer division rounds the row
                                // count down.
                                int count = recyclerView.getChildCount();
                                if (count > list.size() / layoutManager.getSpanCount()) {
                                    getMoreData();
                                }
                            }
                        }
                    }
                    break;
                case GETMOREDATA://获得更多数据
                    if (msg.obj instanceof TermModel && tagid.equals(msg.getData().getString("tagid"))) {
                        TermModel termModel = (TermModel) msg.obj;
                        if (termModel.status == 1) {
                            if (termModel.dat.size() > 0) {
                                // Duplicate guard: if the page's last termid is already in the
                                // list, the whole page is treated as already appended and dropped.
                                // Only that one termid is checked.
                                TermModel.DatBean datBean = termModel.dat.get(termModel.dat.size() - 1);
                                boolean isbreak = false;
                                for (int i = 0; i < list.size(); i++) {
                                    if (list.get(i).termid.equals(datBean.termid)) {
                                        isbreak = true;
                                        break;
                                    }
                                }
                                // Appends in order and reruns the fill check, so pages keep
                                // chaining until the check fails or a page repeats.
                                if (!isbreak) {
                                    for (int i = 0; i < termModel.dat.size(); i++) {
                                        list.add(termModel.dat.get(i));
                                        Log.e("11111111111111111", termModel.dat.get(i).text_trad + "\t" + i);
                                    }
                                    ylAdapter.setData(list);
                                    if (termModel.dat.size() > 0) {
                                        int count = recyclerView.getChildCount();
                                        if (count > list.size() / layoutManager.getSpanCount()) {
                                            getMoreData();//获取新的数据
                                        }
                                    }
                                }
                            }

                        }
                    }
                    break;
                // Sent when any term request ends, whether first page or later page, success or
                // failure.
                case REQUSTFINISH:
                    if (swipeRefreshLayout != null) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    break;
            }

            return false;
        }
    });

    /**
     * Requests the first page for the current tag, with termid "0" and old "0". The tag is copied
     * now so the reply is labelled with the tag it asked for, even if tagid changes before it
     * returns.
     */
    private void getnewData() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("tagid", tagid);
        hashMap.put("termid", "0");
        hashMap.put("old", "0");
        final String tag = tagid;
        WZHHttp.getData().getTermList(hashMap, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mHandler.sendEmptyMessage(REQUSTFINISH);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Posted before the body is read, so the refresh spinner stops even if reading the
                // body throws.
                mHandler.sendEmptyMessage(REQUSTFINISH);
                String reuslt = response.body().string();
                // Not JSON (an error page): the handler skips a null model.
                TermModel termModel = Net.parse(reuslt, TermModel.class);
                Message m = mHandler.obtainMessage(GETNEWDATA, termModel);
                m.getData().putString("tagid", tag);
                mHandler.sendMessage(m);
            }
        });
    }

    /**
     * 获取更多的数据
     */
    private void getMoreData() {
        // Needs at least one term, because the last term's termid is the cursor and old "1" asks
        // for the page after it. With an empty list, for example before a first page arrives,
        // nothing is sent.
        if (list.size() > 0) {
            TermModel.DatBean datBean = list.get(list.size() - 1);
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("tagid", tagid);
            hashMap.put("termid", datBean.termid);
            hashMap.put("old", "1");
            final String tag = tagid;
            Log.e("11111111111111111", "\t");
            Log.e("11111111111111111", datBean.termid + "\t");
            Log.e("11111111111111111", "\t");
            WZHHttp.getData().getTermList(hashMap, new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    mHandler.sendEmptyMessage(REQUSTFINISH);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    mHandler.sendEmptyMessage(REQUSTFINISH);
                    String reuslt = response.body().string();
                    // Not JSON (an error page): the handler skips a null model.
                    TermModel termModel = Net.parse(reuslt, TermModel.class);
                    Message m = mHandler.obtainMessage(GETMOREDATA, termModel);
                    m.getData().putString("tagid", tag);
                    mHandler.sendMessage(m);
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.jz_fanhui://返回
                finish();
                break;
        }
    }

    /**
     * Un-highlights every tab by hiding its marker and turning its text black; callers then mark
     * the one tab that is selected.
     */
    private void shuaxinlayoutScro() {
        for (int i = 0; i < layoutScro.getChildCount(); i++) {
            layoutScro.getChildAt(i).findViewById(R.id.isSelect).setVisibility(View.INVISIBLE);
            TextView textView = (TextView) layoutScro.getChildAt(i).findViewById(R.id.textView3);
            textView.setTextColor(getResources().getColor(R.color.black));
        }
    }

    YLAdapter.MyItemClickListener myItemClickListener = new YLAdapter.MyItemClickListener() {
        @Override
        public void onItemClick(View view, int[] position) {
            // position[1] is the index into list. The chosen term's text is returned with result
            // code 1 under "result", which JiziFragment's onActivityResult reads to run a search.
            TermModel.DatBean termModel = list.get(position[1]);
            Intent intent = new Intent();
            intent.putExtra("result", termModel.text);
            setResult(1, intent);
            finish();
        }
    };
}
