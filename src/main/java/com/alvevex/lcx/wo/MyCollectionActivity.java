/*
 * Shows the signed-in user's collected items in a pull-to-refresh list that fetches more entries
 * as the user scrolls, and lets them open or remove an item. getData fetches the first page with
 * old=0 and coid=0 and replaces both myDatas and the adapter's list. getMoreData sends the last
 * row's coid and passes the returned entries to the adapter's addAll. A tap opens one of two
 * detail screens chosen by the item's type, and a long press asks for confirmation before
 * removeShuqian posts a cancel request. Every network callback makes its list and view changes
 * inside runOnUiThread.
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
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;
import com.alvevex.lcx.Http.Net;
import com.alvevex.lcx.Model.MyCollectionModel;
import com.alvevex.lcx.Model.NomalModel;
import com.alvevex.lcx.Public.PublicData;
import com.alvevex.lcx.R;
import com.alvevex.lcx.adapter.MyCollectAdapter;
import com.alvevex.lcx.adapter.RecyclerviewMore.EndlessRecyclerOnScrollListener;
import com.alvevex.lcx.beitieku.BeitieDetailActivity;
import com.alvevex.lcx.beitieku.ZuozheDetailActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class MyCollectionActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    MyCollectAdapter recycleAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Starts empty and goes to the adapter at construction; getData later swaps it for the
     * server's list, and clicks and paging index into whichever list it holds.
     */
    private List<MyCollectionModel.DatBean> myDatas = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collection);
        ImageView img = (ImageView) findViewById(R.id.MC_fa_fanhui);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            finish();
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.MyColl_recyle);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.Mycoll_swiper);
        swipeRefreshLayout.setColorSchemeResources(R.color.dodgerblue, R.color.blueviolet, R.color.darkolivegreen, R.color.cadetblue);
        // The adapter is built around the still-empty list, so the screen shows no rows until the
        // first getData reply with status 1.
        recycleAdapter = new MyCollectAdapter(getBaseContext(), myDatas);
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setAdapter(recycleAdapter);
        // Pull-to-refresh reloads the first page; the spinner is cleared only in getData's failure
        // path or in its status-1 path.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Assigned before the first getData call at the end of onCreate, because getData calls
        // inintorgin on this field.
        endlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int currentPage) {
                // Clears the pull-down spinner before requesting the entries that follow the
                // current last row.
                swipeRefreshLayout.setRefreshing(false);
                getMoreData();
            }
        };
        recyclerView.setOnScrollListener(endlessRecyclerOnScrollListener);
        recycleAdapter.setOnItemClickListener(new MyCollectAdapter.MyItemClickListener() {
            @Override
            public void onItemClick(View view, int postion) {
                Intent intent = new Intent();
                Bundle b = new Bundle();
                // Type 1 opens BeitieDetailActivity with the id under "wid"; any other type, for
                // example 2, opens ZuozheDetailActivity with the id under "aid".
                if (myDatas.get(postion).getType() == 1) {
                    b.putString("wid", myDatas.get(postion).getId());
                    intent.setClass(MyCollectionActivity.this, BeitieDetailActivity.class);
                } else {
                    b.putString("aid", myDatas.get(postion).getId());
                    intent.setClass(MyCollectionActivity.this, ZuozheDetailActivity.class);
                }
                intent.putExtras(b);
                startActivity(intent);
            }

            @Override
            public void onItemLongClick(View view, final int postion) {
                // Taken at long-press time, so the confirm button acts on the pressed row. The
                // removal finds the row again by this item.
                final MyCollectionModel.DatBean datBean = myDatas.get(postion);
                // Only the confirm button starts a removal; the dialog is built on each long
                // press, and its title and message include the item's name.
                new SweetAlertDialog(MyCollectionActivity.this)
                        .setTitleText("提示")
                        .setContentText("确认删除" + datBean.getName())
                        .setConfirmText("确认")
                        .setCancelText("取消")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                // The request is sent first and the dialog is then dismissed,
                                // without waiting for the reply, which arrives later on OkHttp's
                                // callback thread.
                                removeShuqian(datBean);
                                sDialog.dismiss();

                            }
                        }).showCancelButton(true).show();
            }
        });
        getData();
    }

    /**
     * Posts cancel=1 with the item's id and type. Only status 1 removes the item's row, wherever
     * it is by then, and any other status shows the server's msg. A network failure only shows a
     * toast and leaves the list as it is.
     */
    private void removeShuqian(final MyCollectionModel.DatBean datBean) {
        String url = PublicData.getServerUrl()+"/api/coll/handle";
        Map<String, String> map = new HashMap<>();
        map.put("id", datBean.getId());
        map.put("cancel", "1");
        map.put("type", String.valueOf(datBean.getType()));
        // The same uid and token_id pair from PublicData goes with the list requests too.
        map.put("uid", PublicData.uid);
        map.put("token_id", PublicData.token_id);
        Net.doPost(url, map, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getBaseContext(), "网络异常", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Reads the whole body as a string on the callback thread; parsing happens there
                // too, and only the UI changes are posted back.
                final String reuslt = response.body().string();
                Gson gson = new Gson();
                final NomalModel flags = gson.fromJson(reuslt, NomalModel.class);
                if (flags.getStatus() == 1) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The list may have been refreshed or extended since the long press,
                            // so the row is looked up again with indexOf, which compares using
                            // equals. If getData has replaced the list and the item is no longer
                            // in it, indexOf returns -1 and no row is removed.
                            int postion = myDatas.indexOf(datBean);
                            if (postion >= 0) {
                                recycleAdapter.removeItem(postion);
                            }
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getBaseContext(), flags.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    //加载更多
    private void getMoreData() {
        // Needs at least one row in myDatas, because the cursor comes from the last one. For
        // example, if the last row has coid 57, the request carries old=1 and coid=57.
        String url = PublicData.getServerUrl()+"/api/coll/list";
        Map<String, String> map = new HashMap<>();
        map.put("uid", PublicData.uid);
        map.put("token_id", PublicData.token_id);
        map.put("old","1");
        map.put("coid",myDatas.get(myDatas.size()-1).getCoid());
        Net.doPost(url,map, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                Log.i("我的收藏",result);
                Gson gson = new Gson();
                final MyCollectionModel d =gson.fromJson(result,MyCollectionModel.class);
                // Only status 1 changes anything: the spinner is cleared and the new entries are
                // appended. Any other status leaves the list as it is.
                if (d.getStatus() == 1) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefreshLayout.setRefreshing(false);
                            recycleAdapter.addAll(d.getDat());
                        }
                    });
                }
            }
        });

    }

    //加载列表数据
    private void getData() {
        // Requests the first page: old=0 and coid=0, where the next page sends old=1 and a real
        // coid.
        String url = PublicData.getServerUrl() + "/api/coll/list";
        Map<String, String> map = new HashMap<>();
        map.put("uid", PublicData.uid);
        map.put("token_id", PublicData.token_id);
        map.put("old", "0");
        map.put("coid", "0");
        Net.doPost(url, map, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                        Toast.makeText(getBaseContext(), "网络异常", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                Log.i("我的收藏", result);
                Gson gson = new Gson();
                final MyCollectionModel d = gson.fromJson(result, MyCollectionModel.class);
                // With any status other than 1 the list and the spinner are left untouched.
                if (d.getStatus() == 1) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Replaces the list that clicks and paging read together with the
                            // adapter's, both on the UI thread.
                            myDatas=d.getDat();
                            recycleAdapter.setdatas(d.getDat());
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    });
                }
            }
        });
        // Runs as soon as the request is queued, not in a callback, so it happens whether or not
        // the request succeeds.
        endlessRecyclerOnScrollListener.inintorgin();
    }

    /**
     * Set in onCreate before any call to getData, which depends on it being non-null.
     */
    private EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;

}
