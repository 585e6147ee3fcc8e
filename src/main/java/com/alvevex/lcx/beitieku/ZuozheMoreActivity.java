/*
 * Lists an author's works in a two-column grid, with pull-to-refresh and load-more on scroll. Both
 * paths post to /api/author/wo_list. getData fetches the first page only while dat is empty, and
 * getMoreData pages on from the wid of the last loaded item. Responses are parsed on the network
 * thread and sent to mhandler, which replaces dat (what 1) or appends to it (what 0), then pushes
 * it into the adapter on the main thread. Tapping an item opens BeitieDetailActivity with that
 * item's wid.
 */
package com.alvevex.lcx.beitieku;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.google.gson.Gson;
import com.alvevex.lcx.Http.Net;
import com.alvevex.lcx.Model.ZuozheMoreModel;
import com.alvevex.lcx.Public.PublicData;
import com.alvevex.lcx.R;
import com.alvevex.lcx.adapter.RecyclerviewMore.EndlessRecyclerOnScrollListener;
import com.alvevex.lcx.adapter.ZuozheMoreItemAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class ZuozheMoreActivity extends AppCompatActivity{

    private RecyclerView recyclerView;
    private Button bt_back;
    private LinearLayoutManager linearLayoutManager;
    EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;
    private ZuozheMoreItemAdapter recycleAdapter;
    private String Serurl = PublicData.getServerUrl();
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The list behind the adapter: the handler appends to it or replaces it, and the item click
     * indexes into it.
     */
    private List<ZuozheMoreModel.DatBean> dat = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zuozhe_more);
        // The intent must carry extras with an "aid" string; every request on this screen uses it.
        final String aid = getIntent().getExtras().getString("aid");
        recyclerView = (RecyclerView)findViewById(R.id.rcv_article_origin);
        bt_back = (Button)findViewById(R.id.zuozheinfo_bt_back);
        bt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        swipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.swiperefreshlayout);


        getData(aid);
        // A pull only fetches when nothing has loaded yet; otherwise getData just stops the
        // spinner.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData(aid);
            }
        });
        // GridLayoutManager extends LinearLayoutManager, so it fits this field and the scroll
        // listener while laying items out in two columns.
        linearLayoutManager= new GridLayoutManager(getBaseContext(),2);

        recyclerView.setHasFixedSize(true);

        recyclerView.setLayoutManager(linearLayoutManager);
        //初始化滚动监听器
        endlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int currentPage) {
                //设置上拉加载更多
                getMoreData(aid);
            }
        };
        //添加滚动监听
        recyclerView.setOnScrollListener(endlessRecyclerOnScrollListener);
        //设置adapter
        recycleAdapter = new ZuozheMoreItemAdapter(this,dat);
        recyclerView.setAdapter(recycleAdapter);
        //点击事件
        recycleAdapter.setOnItemClickListener(new ZuozheMoreItemAdapter.MyItemClickListener() {
            @Override
            public void onItemClick(View view, int postion) {
                Intent intent = new Intent();
                intent.setClass(getBaseContext(),BeitieDetailActivity.class);
                Bundle bundle = new Bundle();
                // The position indexes dat, which matches the adapter because the handler passes
                // dat to setNewData after each change.
                bundle.putString("wid",dat.get(postion).getWid());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }
    /**
     * Created on the main thread during construction, so messages sent from OkHttp callbacks are
     * handled there, where the views may be touched.
     */
    Handler mhandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what)
            {
                // Load-more result: each item is appended, so for example 10 loaded items plus a
                // page of 10 gives 20.
                case 0:
                    final List<ZuozheMoreModel.DatBean> list = (List<ZuozheMoreModel.DatBean>) msg.obj;
                    for(ZuozheMoreModel.DatBean moreModel:list)
                    {
                        dat.add(moreModel);
                    }
                    swipeRefreshLayout.setRefreshing(false);
                    recycleAdapter.setNewData(dat);  //设置数据
                    break;
                // First-page result: dat is replaced by the received list.
                case 1:
                    dat =(List<ZuozheMoreModel.DatBean>) msg.obj;
                    swipeRefreshLayout.setRefreshing(false);
                    recycleAdapter.setNewData(dat);  //设置数据
                    break;

            }
            return false;
        }
    });
    private void getMoreData(String aid)
    {

        // With nothing loaded there is no last wid to page from, so the spinner is simply stopped.
        if(dat.size()<=0)
        {
            swipeRefreshLayout.setRefreshing(false);
        }else {
            String url = Serurl+"/api/author/wo_list";
            Map<String,String> map = new HashMap<>();
            map.put("aid",aid);
            map.put("uid",PublicData.uid);
            map.put("token_id",PublicData.token_id);
            map.put("old","0");
            // The wid of the last loaded item is the paging cursor, sent with old set to "0".
            map.put("wid",dat.get(dat.size()-1).getWid());
            Net.doPost(url, map, new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // The spinner is stopped through runOnUiThread because this callback runs on
                    // OkHttp's thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    final String reuslt= response.body().string();
                    Log.i("此人的作品" , reuslt);
                    Gson gson = new Gson();
                    final ZuozheMoreModel d = gson.fromJson(reuslt, ZuozheMoreModel.class);
                    // Any other status sends no message, so the list stays as it was.
                    if ((d.getStatus() == 1)) {
                        //请求成功了
                        mhandler.sendMessage(mhandler.obtainMessage(0,d.getDat()));
                    }
                }

            });
        }

    }
    private void getData(String aid) {

        // Once anything has loaded, a refresh does not fetch again.
        if(dat.size()>0)
        {
            swipeRefreshLayout.setRefreshing(false);
        }else{
            String url = Serurl+"/api/author/wo_list";
            Map<String,String> map = new HashMap<>();
            map.put("aid",aid);
            map.put("uid",PublicData.uid);
            map.put("token_id",PublicData.token_id);
            // The first page is requested with old "1" and wid "0".
            map.put("old","1");
            map.put("wid","0");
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
                    final String reuslt= response.body().string();
                    Log.i("此人的作品" , reuslt);
                    Gson gson = new Gson();
                    final ZuozheMoreModel d = gson.fromJson(reuslt, ZuozheMoreModel.class);
                    if ((d.getStatus() == 1)) {
                        //请求成功了
                        dat = d.getDat();
                        if ((d.getStatus() == 1)) {
                            //请求成功了
                            mhandler.sendMessage(mhandler.obtainMessage(1,d.getDat()));
                        }
                    }
                }

            });
        }

    }


}
