/*
 * Lists the user's conversations from /api/group/list and opens ChatActivity on the one that is
 * tapped. The list is fetched in onResume, so it reloads each time the screen returns to the
 * front, and again on each pull-to-refresh. Every reply, success or failure, stops the refresh
 * spinner. Opening the screen clears the unread dot on the main screen before any data arrives.
 */
package com.alvevex.lcx.wo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alvevex.lcx.Http.Net;
import com.alvevex.lcx.IM.ChatActivity;
import com.alvevex.lcx.MainActivity;
import com.alvevex.lcx.Model.GroupMsgModel;
import com.alvevex.lcx.Public.PublicData;
import com.alvevex.lcx.R;
import com.alvevex.lcx.adapter.GroupListAdapter;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 我的聊天: the user's conversations, reloaded each time the screen shows. A tap opens the chat.
 */
public class XiaoxiListActivity extends AppCompatActivity {

    private SwipeRefreshLayout swipeRefreshLayout;
    private GroupListAdapter recycleAdapter;
    /**
     * The click handler indexes into this list, so each successful reply replaces it with the same
     * list it hands to the adapter.
     */
    private List<GroupMsgModel.DatBean> myDatas = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xiaoxi_list);
        findViewById(R.id.xiaoxi_fanhui).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        PublicData.isSHowHongDian = false;
        MainActivity.hidehong();
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.xiaoxi_recy);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recycleAdapter = new GroupListAdapter(this, myDatas);
        recyclerView.setAdapter(recycleAdapter);
        recycleAdapter.setOnItemClickListener(new GroupListAdapter.MyGroupLinsener() {
            @Override
            public void onItemClick(View view, int position) {
                GroupMsgModel.DatBean group = myDatas.get(position);
                // the other participant, as the adapter shows him
                List<GroupMsgModel.DatBean.WhoInfoBean> who = group.getWhoInfo();
                // A conversation holds two participants, and the other one is picked by comparing
                // the first with the user. For example, [me, b] gives index 1 (b) and [b, me]
                // gives index 0 (b). When the first participant is the user, the list must have a
                // second entry.
                GroupMsgModel.DatBean.WhoInfoBean other = who.get(who.get(0).getUid().equals(PublicData.uid) ? 1 : 0);
                Intent intent = new Intent(XiaoxiListActivity.this, ChatActivity.class);
                Bundle b = new Bundle();
                b.putString("uid2", other.getUid());
                // ChatActivity receives the conversation's id as gid, the other participant's id
                // as uid2, and his nickname.
                b.putString("gid", group.get_id());
                b.putString("nickname", other.getNickname());
                intent.putExtras(b);
                startActivity(intent);
            }
        });
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.xiaoxi_swipe);
        swipeRefreshLayout.setColorSchemeResources(R.color.dodgerblue, R.color.blueviolet, R.color.darkolivegreen, R.color.cadetblue);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume is what picks up new conversations and read state after
        // returning from a chat opened here.
        getData();
    }

    private void getData() {
        Map<String, String> map = new HashMap<>();
        map.put("uid", PublicData.uid);
        map.put("token_id", PublicData.token_id);
        Net.doPost(PublicData.getServerUrl() + "/api/group/list", map, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                stopRefreshing();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The reply is parsed on the HTTP callback thread; only the adapter update and the
                // spinner stop are posted to the UI thread.
                final GroupMsgModel d = new Gson().fromJson(response.body().string(), GroupMsgModel.class);
                if (d.getStatus() == 1) {
                    myDatas = d.getDat();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            recycleAdapter.setdatas(d.getDat());
                        }
                    });
                }
                // Runs after any parsed reply, so a status other than 1 also stops the spinner and
                // keeps the rows already shown.
                stopRefreshing();
            }
        });
    }

    private void stopRefreshing() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }
}
