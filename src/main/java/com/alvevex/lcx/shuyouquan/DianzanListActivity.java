/*
 * Lists the entries that the server's circle like_list endpoint returns for the cid passed in the
 * launching intent. onCreate wires the back button, views, adapter and listeners and then calls
 * getData. Pull-to-refresh reloads from the start, and scrolling to the end appends more entries
 * using the last entry's clid. Responses are parsed with Net.parse, and a null result is sent to
 * the callback's own onFailure. Tapping an entry opens GenRenShouShouActivity for that user.
 */
package com.alvevex.lcx.shuyouquan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.alvevex.lcx.Http.Net;
import com.alvevex.lcx.Model.DianzanListModel;
import com.alvevex.lcx.Public.PublicData;
import com.alvevex.lcx.R;
import com.alvevex.lcx.adapter.DianzanListAdapter;
import com.alvevex.lcx.adapter.RecyclerviewMore.EndlessRecyclerOnScrollListener;
import com.alvevex.lcx.wo.GenRenShouShouActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class DianzanListActivity extends AppCompatActivity {
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;
    private DianzanListAdapter recycleAdapter;
    /**
     * Read once in onCreate from the "cid" extra, and sent with every request.
     */
    private String cid = "";
    /**
     * The list the click handler indexes; it is replaced on each successful full load, and
     * getMoreData reads its last entry's clid.
     */
    private List<DianzanListModel.DatBean> myDatas = new ArrayList<>();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dianzan_list);

        // getExtras must not return null, so the launching intent has to carry extras.
        cid = getIntent().getExtras().getString("cid");

        ImageView fanhui = (ImageView) findViewById(R.id.Dz_fa_fanhui);
        fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.Dz_recyclerView);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.Dz_swiperefreshlayout);
        swipeRefreshLayout.setColorSchemeResources(
                R.color.dodgerblue, R.color.blueviolet, R.color.darkolivegreen, R.color.cadetblue);
        // The adapter is built with the base context and the initial empty list.
        recycleAdapter = new DianzanListAdapter(getBaseContext(), myDatas);
        linearLayoutManager = new LinearLayoutManager(this);

        recyclerView.setAdapter(recycleAdapter);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        endlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int currentPage) {
                // The refresh spinner is stopped before paging, so a pull still in progress does
                // not stay on while more entries load.
                swipeRefreshLayout.setRefreshing(false);
                getMoreData();
            }
        };
        recyclerView.setOnScrollListener(endlessRecyclerOnScrollListener);

        recycleAdapter.setOnItemClickListener(new DianzanListAdapter.MyGuanfenItemClickListener() {
            @Override
            public void onItemClick(View view, int postion) {

                Intent intent = new Intent();
                intent.setClass(DianzanListActivity.this, GenRenShouShouActivity.class);
                Bundle b = new Bundle();
                // Passes the tapped entry's uid, its nickname under the key "name", and its pic.
                b.putString("uid", myDatas.get(postion).uid);
                b.putString("name", myDatas.get(postion).nickname);
                b.putString("pic", myDatas.get(postion).pic);
                intent.putExtras(b);
                startActivity(intent);
            }

        });

        getData();
    }

    private void getMoreData() {

        String url = PublicData.getServerUrl() + "/api/circle/like_list";
        Map<String, String> map = new HashMap<>();
        map.put("cid", cid);
        map.put("old", "1");
        // Needs at least one loaded entry; old "1" with the last entry's clid asks for entries
        // beyond that cursor.
        map.put("clid", myDatas.get(myDatas.size() - 1).clid);
        Net.doPost(url, map, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                Log.i("点赞列表", result);

                final DianzanListModel d = Net.parse(result, DianzanListModel.class);
                // In this method onFailure is empty, so a null parse ends the call with no visible
                // change.
                if (d == null) {
                    onFailure(call, new IOException("empty answer"));
                    return;
                }
                // Status 1 appends the entries; any other status is dropped.
                if (d.status == 1) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            recycleAdapter.addAll(d.dat);
                        }
                    });
                }
            }
        });
    }

    private void getData() {

        String url = PublicData.getServerUrl() + "/api/circle/like_list";
        Map<String, String> map = new HashMap<>();
        // The first load sends only cid, with no old or clid cursor.
        map.put("cid", cid);
        Net.doPost(url, map, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                Log.i("点赞列表", result);

                final DianzanListModel d = Net.parse(result, DianzanListModel.class);
                // Here onFailure stops the spinner, so an unparseable answer ends the refresh like
                // a network error.
                if (d == null) {
                    onFailure(call, new IOException("empty answer"));
                    return;
                }
                if (d.status == 1) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // myDatas is replaced here, with the adapter's list, so that item
                            // clicks look up entries in the new list.
                            myDatas = d.dat;
                            // The reload has arrived, so the pull-to-refresh spinner stops.
                            swipeRefreshLayout.setRefreshing(false);
                            recycleAdapter.setdatas(d.dat);
                        }
                    });
                } else {
                    // Another status only stops the spinner, as a failed call does.
                    onFailure(call, new IOException(result));
                }

            }
        });
        // Called right after the request is handed to Net.doPost; getMoreData does not call it.
        endlessRecyclerOnScrollListener.inintorgin();
    }
}
