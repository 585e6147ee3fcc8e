/*
 * Shows the signed-in user's circle message list and opens a profile or a post when a message is
 * tapped. getData posts old=0 and mid=0 and swaps in the answer as the shown list. getMoreData
 * posts old=1 with the last shown item's mid and appends its answer below the shown rows. Both run
 * their answers on the HTTP callback thread and hand every list and view change to the UI thread.
 * A pull to refresh calls getData, as does creation, and the scroll listener's onLoadMore calls
 * getMoreData.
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
import com.alvevex.lcx.Model.QuanMsgListModel;
import com.alvevex.lcx.Public.PublicData;
import com.alvevex.lcx.R;
import com.alvevex.lcx.adapter.QuanMsgAdapter;
import com.alvevex.lcx.adapter.RecyclerviewMore.EndlessRecyclerOnScrollListener;
import com.alvevex.lcx.wo.GenRenShouShouActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class QuanMsglistActivity extends AppCompatActivity
{
    private LinearLayoutManager linearLayoutManager;
    private QuanMsgAdapter recycleAdapter;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Its onLoadMore, overridden in onCreate, asks for the next older page, and getData calls its
     * inintorgin after each first-page request.
     */
    private EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;
    /**
     * Item clicks index into this list. getData replaces it on the UI thread with the list it
     * gives the adapter, so positions match what the adapter was last given.
     */
    private List<QuanMsgListModel.DatBean> myDatas = new ArrayList<QuanMsgListModel.DatBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg);
        ImageView fanhui = (ImageView)findViewById(R.id.Quan_fa_fanhui);
        fanhui.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        recyclerView = (RecyclerView)findViewById(R.id.Qm_recyclerView);
        swipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.Qm_swiperefreshlayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.dodgerblue, R.color.blueviolet, R.color.darkolivegreen, R.color.cadetblue);

        // The adapter starts on the still empty myDatas, so rows only appear once getData's answer
        // arrives.
        recycleAdapter = new QuanMsgAdapter(getBaseContext(), myDatas);
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setAdapter(recycleAdapter);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                getData();
            }
        });
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        endlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(linearLayoutManager)
        {
            @Override
            public void onLoadMore(int currentPage)
            {
                // The pull spinner is switched off before the older page is asked for, because
                // getMoreData itself never touches it.
                swipeRefreshLayout.setRefreshing(false);
                getMoreData();
            }
        };
        recyclerView.setOnScrollListener(endlessRecyclerOnScrollListener);
        recycleAdapter.setOnItemClickListener(new QuanMsgAdapter.MyListItemClickListener()
        {
            @Override
            public void onItemClick(View view, int postion)
            {
                Log.i("S",String.valueOf(postion));
                QuanMsgListModel.DatBean msg = myDatas.get(postion);
                // A message whose picture list or text is null opens the sender's profile with
                // uid, name and picture. Otherwise the post opens only if it has a picture or
                // non-empty text, so an empty picture list with text "" opens nothing.
                if(msg.getPic_list()==null || msg.getCircle_text()==null)
                {
                    Intent intent = new Intent();
                    intent.setClass(QuanMsglistActivity.this, GenRenShouShouActivity.class);
                    Bundle b = new Bundle();
                    b.putString("uid",myDatas.get(postion).getUid());
                    b.putString("name",myDatas.get(postion).getNickname());
                    b.putString("pic",myDatas.get(postion).getPic());
                    intent.putExtras(b);
                    startActivity(intent);
                    return;
                }
                if(msg.getPic_list().size()>0 || !"".equals(msg.getCircle_text()))
                {
                    Intent intent = new Intent();
                    intent.setClass(QuanMsglistActivity.this, ShuyouxqActivity.class);
                    Bundle b = new Bundle();
                    b.putString("cid",myDatas.get(postion).getCid());
                    b.putString("uid",myDatas.get(postion).getUid());
                    intent.putExtras(b);
                    startActivity(intent);
                }
            }
        });
        getData();
    }

    private void getMoreData()
    {
        String url = PublicData.getServerUrl()+"/api/circle/mess_list";
        Map<String,String> map = new HashMap<String, String>();
        map.put("old","1");
        map.put("uid",PublicData.uid);
        map.put("token_id",PublicData.token_id);
        // The last shown item's mid is the point the older page continues from, so this assumes
        // the list holds at least one item.
        map.put("mid",myDatas.get(myDatas.size()-1).getMid());

        Net.doPost(url, map, new Callback()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                String result = response.body().string();
                Log.i("消息列表", result);
                final QuanMsgListModel d = Net.parse(result, QuanMsgListModel.class);
                // Only status 1 appends. Any other status, an answer that does not parse (null for
                // an empty body), or a failed call, leaves the list as it is.
                if(d!=null && d.getStatus()==1)
                {
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Appends the older page below the rows already shown; the shown rows
                            // are not replaced.
                            recycleAdapter.addAll(d.getDat());
                        }
                    });
                }
            }
        });
    }

    private void getData()
    {
        String url = PublicData.getServerUrl()+"/api/circle/mess_list";
        Map<String,String> map = new HashMap<String, String>();
        map.put("uid",PublicData.uid);
        map.put("token_id",PublicData.token_id);
        // old=0 and mid=0 here, against old=1 and the last mid in getMoreData, are the only
        // differences between the two requests.
        map.put("old","0");
        map.put("mid","0");

        Net.doPost(url, map, new Callback()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {
                // Only the spinner is stopped, so the list keeps showing what it showed before the
                // refresh.
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                String result = response.body().string();
                Log.i("消息列表", result);
                final QuanMsgListModel d = Net.parse(result, QuanMsgListModel.class);
                if(d!=null && d.getStatus()==1)
                {
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Swapped here, with the adapter's list, so that the item click and
                            // getMoreData read the same items that are shown.
                            myDatas = d.getDat();
                            swipeRefreshLayout.setRefreshing(false);
                            recycleAdapter.setdatas(d.getDat());
                        }
                    });
                }
                else
                {
                    // Another status, or an answer that does not parse (null), only stops the
                    // spinner, as a failed call does.
                    onFailure(call, new IOException(result));
                }
            }
        });
        // Runs as soon as Net.doPost returns, whatever the answer turns out to be, including a
        // failed call.
        endlessRecyclerOnScrollListener.inintorgin();
    }
}
