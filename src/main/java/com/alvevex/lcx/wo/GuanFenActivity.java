/*
 * Lists either the accounts a user follows or that user's fans, with pull-to-refresh, paging on
 * scroll, and row clicks that open the tapped account's profile page. onCreate fixes type, uid and
 * the endpoint url once from the extras, then getData fills myDatas with the first page.
 * getMoreData appends older rows, using the last row's add_time as the cursor. Row clicks read
 * myDatas, so it has to match what the adapter shows.
 */
package com.alvevex.lcx.wo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.alvevex.lcx.Http.Net;
import com.alvevex.lcx.Model.GuanFenDetailModel;
import com.alvevex.lcx.Public.PublicData;
import com.alvevex.lcx.R;
import com.alvevex.lcx.adapter.GuanFenAdapter;
import com.alvevex.lcx.adapter.RecyclerviewMore.EndlessRecyclerOnScrollListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class GuanFenActivity extends AppCompatActivity {
    String uid;
    /**
     * 0 for the follow list, any other value for the fan list; it picks the title, the endpoint
     * and which id a row click passes on.
     */
    int type;
    String url;
    private RecyclerView recyclerView;

    private LinearLayoutManager linearLayoutManager;
    private EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;//加载更多
    private SwipeRefreshLayout swipeRefreshLayout;
    private GuanFenAdapter recycleAdapter;
    private List<GuanFenDetailModel.DatBean> myDatas = new ArrayList<GuanFenDetailModel.DatBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guan_fen);
        ImageView fan = (ImageView) findViewById(R.id.GF_fa_fanhui);
        fan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Bundle bunde = this.getIntent().getExtras();
        // getInt returns 0 when isF is missing, which selects the follow list.
        type = bunde.getInt("isF");
        uid = bunde.getString("uid");
        TextView nameText = (TextView) findViewById(R.id.Gf_name);
        nameText.setText(type == 0 ? "关注" : "粉丝");
        // url stays fixed for the activity's life: type 0 uses follow_list and any other value
        // fans_list.
        url =PublicData.getServerUrl()+ (type == 0 ? "/api/follow/follow_list" : "/api/follow/fans_list");
        recyclerView = (RecyclerView) findViewById(R.id.Gf_recyclerView);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.Gf_swiperefreshlayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.dodgerblue, R.color.blueviolet, R.color.darkolivegreen, R.color.cadetblue);
        recycleAdapter = new GuanFenAdapter(getBaseContext(), myDatas);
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
                // The refresh spinner is turned off before the next page is requested.
                swipeRefreshLayout.setRefreshing(false);
                getMoreData();
            }
        };
        recyclerView.setOnScrollListener(endlessRecyclerOnScrollListener);
        recycleAdapter.setOnItemClickListener(new GuanFenAdapter.MyGuanfenItemClickListener() {
            @Override
            public void onItemClick(View view, int postion) {
                Intent intent = new Intent();
                intent.setClass(GuanFenActivity.this, GenRenShouShouActivity.class);
                Bundle b = new Bundle();
                /**
                 * 如果是关注的，则要取关注那个id，即follow_id
                 * 如果是粉丝，则取uid。
                 */
                b.putString("uid", type == 0 ? myDatas.get(postion).getFollow_id() : myDatas.get(postion).getUid() );
                // Name and pic are passed so the profile page can fill its header from the extras
                // before its own requests return.
                b.putString("name", myDatas.get(postion).getNickname());
                b.putString("pic", myDatas.get(postion).getPic());
                intent.putExtras(b);
                startActivity(intent);
            }
        });
        getData();
    }

    /**
     * Requests rows older than the last one shown, sending its add_time as min_time with old set
     * to 1; a last add_time of 1500, for example, gives min_time "1500". It needs a non-empty
     * myDatas, and it appends through addAll without reassigning myDatas. It shows nothing on
     * failure or when status is not 1.
     */
    private void getMoreData() {
        Map<String, String> map = new HashMap<>();
        map.put("id", uid);
        map.put("min_time", String.valueOf(myDatas.get(myDatas.size() - 1).getAdd_time()));
        map.put("old", "1");
        Net.doPost(url, map, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                Log.i("关注或粉丝", result);
                Gson gson = new Gson();
                final GuanFenDetailModel d = gson.fromJson(result, GuanFenDetailModel.class);
                if (d.getStatus() == 1) {
                    GuanFenActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            recycleAdapter.addAll(d.getDat());
                        }
                    });

                }
            }
        });
    }

    /**
     * Loads the first page and replaces myDatas, so row clicks index into the new list. The
     * spinner stops when status is 1 or the request fails.
     */
    private void getData() {
        Map<String, String> map = new HashMap<>();
        map.put("id", uid);
        Net.doPost(url, map, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                GuanFenActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                Log.i("关注或粉丝", result);
                Gson gson = new Gson();
                final GuanFenDetailModel d = gson.fromJson(result, GuanFenDetailModel.class);
                if (d.getStatus() == 1) {
                    GuanFenActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // myDatas and the adapter are set in the same runnable on the UI
                            // thread, so a click never sees one updated without the other.
                            myDatas = d.getDat();
                            recycleAdapter.setdatas(d.getDat());
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    });

                }
            }
        });
        // inintorgin runs as soon as the request is handed to Net.doPost, before any response
        // arrives.
        endlessRecyclerOnScrollListener.inintorgin();
    }
}
