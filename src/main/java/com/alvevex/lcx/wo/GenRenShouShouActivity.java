/*
 * Shows one user's profile page, with the avatar, name, follow and fan counts and a paged list of
 * that user's posts. It offers actions to follow, send a message, open the follow or fan lists,
 * open a post, and delete one's own post. onCreate reads uid, name and pic from the launching
 * Intent, wires the views and listeners, then starts getData for the first page of posts and
 * getGfData for the counts and follow state. Each request posts a form map through Net.doPost and
 * parses the JSON body with Gson in the Callback. It changes views only inside runOnUiThread, and
 * only when status is 1. The fields mDatas and isfollowed are shared by these callbacks and the
 * click handlers, so a row click or a follow tap uses whatever the last response stored.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bartoszlipinski.recyclerviewheader2.RecyclerViewHeader;
import com.google.gson.Gson;
import com.alvevex.lcx.Http.Net;
import com.alvevex.lcx.IM.ChatActivity;
import com.alvevex.lcx.Model.GerenModel;
import com.alvevex.lcx.Model.GuanFenNumModel;
import com.alvevex.lcx.Model.NomalModel;
import com.alvevex.lcx.Public.PicChakanActivity;
import com.alvevex.lcx.Public.PublicData;
import com.alvevex.lcx.R;
import com.alvevex.lcx.adapter.GenRenSSAdapter;
import com.alvevex.lcx.adapter.RecyclerviewMore.EndlessRecyclerOnScrollListener;
import com.alvevex.lcx.shuyouquan.QuanMsglistActivity;
import com.alvevex.lcx.shuyouquan.ShuyouxqActivity;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class GenRenShouShouActivity extends AppCompatActivity {

    private LinearLayoutManager linearLayoutManager;
    String uid;
    GenRenSSAdapter recycleAdapter;
    /**
     * Follow state of the viewed user as last reported by the server; 0 picks the "关注TA" label and
     * any other value "取消关注", and Guanzhu sends a flag derived from it.
     */
    int isfollowed = 0;//是否关注
    EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Posts currently listed; row clicks, long clicks and getMoreData index into it, and getData
     * swaps in a new list reference for each fresh first page.
     */
    List<GerenModel.DatBean> mDatas = new ArrayList<GerenModel.DatBean>();
    ImageView img;
    TextView followingText;//关注
    TextView fansText;//粉丝
    TextView nameText;//姓名
    TextView followButton;//关注Button
    TextView messageButton;//私信Button

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gen_ren_shou_shou);
        ImageView fanhui = (ImageView) findViewById(R.id.GRSS_fa_fanhui);
        fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        img = (ImageView) findViewById(R.id.gr_heard_img);
        followingText = (TextView) findViewById(R.id.geren_header_guan);
        fansText = (TextView) findViewById(R.id.geren_header_fen);
        nameText = (TextView) findViewById(R.id.geren_header_name);
        followButton = (TextView) findViewById(R.id.gr_head_guan);
        messageButton = (TextView) findViewById(R.id.gr_head_sixin);
        // The Intent must carry extras with uid, name and pic, since uid drives every request and
        // pic builds the avatar URL.
        Bundle bunde = this.getIntent().getExtras();
        uid = bunde.getString("uid");
        //如果自己是登陆的账号，则不显示为他人的属性
        if (PublicData.uid.equals(uid)) {
            // INVISIBLE hides the follow and message row but keeps its space in the layout, and
            // the message-list icon is shown instead.
            LinearLayout buttonRow = (LinearLayout) findViewById(R.id.zijibujian);
            buttonRow.setVisibility(View.INVISIBLE);
            ImageView msgimg = (ImageView) findViewById(R.id.GRSS_xiaoxi);
            msgimg.setVisibility(View.VISIBLE);
            msgimg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(GenRenShouShouActivity.this,
                            QuanMsglistActivity.class));
                }
            });
        }
        nameText.setText(bunde.getString("name"));
        // The pic extra is used as the fid of the avatar URL; the image is resized to 200 by 200,
        // center-cropped and clipped to a circle, with a white placeholder and the launcher icon
        // on error.
        Picasso.with(getBaseContext())
                .load(PublicData.getServerUrl()+"/api/file/get?thum=0&isUser=1&fid=" + bunde.getString("pic"))
                .placeholder(R.color.white)
                .error(R.mipmap.ic_launcher)
                .resize(200, 200)
                .centerCrop()
                .transform(new CropCircleTransformation())
                .into(img);
        // A one-element list, so the image viewer opens at index 0 showing just this avatar.
        final List<String> arr = new ArrayList<>();
        arr.add(0, bunde.getString("pic"));//选择第一张显示
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PicChakanActivity.startImagePagerActivity(GenRenShouShouActivity.this, arr, 0);
            }
        });
        // GuanFen(0) opens the follow list and GuanFen(1) the fan list, both for the viewed uid.
        followingText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GuanFen(0);
            }
        });
        fansText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GuanFen(1);
            }
        });
        RecyclerViewHeader header = (RecyclerViewHeader) findViewById(R.id.header);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.geren_shuoshuo_recyclerView);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.geren_shuoshuo_swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.dodgerblue, R.color.blueviolet, R.color.darkolivegreen, R.color.cadetblue);

        // The adapter starts over the empty initial list; later pages reach it through setdatas
        // and addAll.
        recycleAdapter = new GenRenSSAdapter(getBaseContext(), mDatas);
        recyclerView.setAdapter(recycleAdapter);
        recycleAdapter.setOnItemClickListener(new GenRenSSAdapter.MyGenRenSSLinsener() {
            @Override
            public void onItemClick(View view, int postion) {
                Intent intent = new Intent();
                intent.setClass(GenRenShouShouActivity.this, ShuyouxqActivity.class);
                Bundle b = new Bundle();
                b.putString("cid", mDatas.get(postion).getCid());
                b.putString("uid", mDatas.get(postion).getUid());
                intent.putExtras(b);
                startActivity(intent);
            }

            @Override
            public void onItemLongClick(final View view, final int postion) {
                // Only the author's own posts can be deleted: the confirmation dialog appears only
                // when the post's uid equals the logged-in uid, and otherwise the long click does
                // nothing.
                final GerenModel.DatBean datBean = mDatas.get(postion);
                if (datBean.getUid().equals(PublicData.uid)) {
                    new SweetAlertDialog(GenRenShouShouActivity.this)
                            .setTitleText("提示")
                            .setContentText("确认删除本条动态?")
                            .setConfirmText("确认")
                            .setCancelText("取消")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    // The row is removed only in removeShuqian's response handler,
                                    // and only when the server returns status 1.
                                    removeShuqian(view, postion, datBean);
                                    sDialog.dismiss();
                                }
                            })
                            .showCancelButton(true)
                            .show();
                }
            }
        });
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        header.attachTo(recyclerView);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();

            }
        });
        // The page number passed in is ignored; getMoreData pages by the last post's cid instead.
        endlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int currentPage) {
                getMoreData();
            }
        };
        recyclerView.setOnScrollListener(endlessRecyclerOnScrollListener);
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty PublicData.uid means no one is logged in, so the action stops with the
                // "未登录！" toast and sends no request.
                if (PublicData.uid.length() <= 0) {
                    Toast.makeText(getBaseContext(), "未登录！", Toast.LENGTH_SHORT).show();
                } else
                    Guanzhu();
            }
        });
        messageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PublicData.uid.length() <= 0) {
                    Toast.makeText(getBaseContext(), "未登录！", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(GenRenShouShouActivity.this, ChatActivity.class);
                    Bundle b = new Bundle();
                    // The chat opens with the viewed uid as uid2, an empty gid, and the nickname
                    // taken from the header text.
                    b.putString("uid2", uid);
                    b.putString("gid", "");
                    b.putString("nickname", String.valueOf(nameText.getText()));
                    intent.putExtras(b);
                    startActivity(intent);
                }
            }
        });
        // Both requests start at once, so the post list and the counts can arrive in either order;
        // each updates its own views.
        getData();
        //获得关注。粉丝的数据
        getGfData();
    }

    /**
     * Asks the server to delete the post with this cid, sending the session uid and token_id with
     * type 1. On status 1 the adapter drops the row at postion on the UI thread. A failed request
     * or any other status leaves the list unchanged.
     */
    private void removeShuqian(final View view, final int postion, GerenModel.DatBean datBean) {
        String url = PublicData.getServerUrl()+"/api/circle/del";
        Map<String, String> map = new HashMap<>();
        map.put("uid", PublicData.uid);
        map.put("token_id", PublicData.token_id);
        map.put("id", datBean.getCid());
        map.put("type", "1");
        Net.doPost(url, map, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                Log.i("粉丝列表", result);
                Gson gson = new Gson();
                NomalModel d = gson.fromJson(result, NomalModel.class);
                if (d.getStatus() == 1) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            recycleAdapter.removeItem(postion);
                        }
                    });

                }
            }
        });
    }

    /**
     * Sends isfollowed as the flag (0 becomes "0", any other value "1") and stores the returned
     * followed value as the new state. After a tap, the label and both counts show what the server
     * reports. Nothing changes if the request fails or status is not 1.
     */
    private void Guanzhu() {
        String url = PublicData.getServerUrl()+"/api/follow/follow";
        Map<String, String> map = new HashMap<>();
        map.put("uid", PublicData.uid);
        map.put("token_id", PublicData.token_id);
        map.put("follow_id", uid);
        map.put("flag", isfollowed == 0 ? "0" : "1");
        Net.doPost(url, map, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                Log.i("粉丝列表", result);
                Gson gson = new Gson();
                final GuanFenNumModel d = gson.fromJson(result, GuanFenNumModel.class);
                if (d.getStatus() == 1) {
                    // The new state is stored before the runnable is posted; the runnable reads it
                    // to pick the label, and the next tap's flag comes from it.
                    isfollowed = d.getDat().getFollowed();
                    GenRenShouShouActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            followButton.setText(isfollowed == 0 ? "关注TA" : "取消关注");
                            followingText.setText("关注"+d.getDat().getFollows_num());
                            fansText.setText("粉丝"+d.getDat().getFans_num());
                        }
                    });



                }
            }
        });
    }

    /**
     * type reaches GuanFenActivity as isF, where 0 selects the follow list and any other value the
     * fan list, for the viewed uid rather than the logged-in one.
     */
    private void GuanFen(int type) {
        Intent intent = new Intent();
        intent.setClass(GenRenShouShouActivity.this, GuanFenActivity.class);
        Bundle b = new Bundle();
        b.putInt("isF", type);
        b.putString("uid", uid);
        intent.putExtras(b);
        startActivity(intent);
    }

    /**
     * Requests counts for the viewed user, sending the logged-in uid as uid and the viewed uid as
     * id; the response also carries the followed flag.
     */
    private void getGfData() {
        String url = PublicData.getServerUrl()+"/api/follow/num";
        Map<String, String> map = new HashMap<>();
        map.put("uid", PublicData.uid);
        map.put("id", uid);
        Net.doPost(url, map, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                Log.i("粉丝列表", result);
                Gson gson = new Gson();
                final GuanFenNumModel d = gson.fromJson(result, GuanFenNumModel.class);
                if (d.getStatus() == 1) {
                    // The state is kept as well as shown, so the first tap on the follow button
                    // sends the flag that matches it.
                    isfollowed = d.getDat().getFollowed();
                    GenRenShouShouActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            followButton.setText(d.getDat().getFollowed() == 0 ? "关注TA" : "取消关注");
                            followingText.setText("关注"+d.getDat().getFollows_num());
                            fansText.setText("粉丝"+d.getDat().getFans_num());
                        }
                    });



                }
            }
        });
    }

    /**
     * Loads posts older than the last one shown, sending old as 1 and the last item's cid; with
     * ten posts listed, for example, mDatas.get(9).getCid() is sent. It needs at least one loaded
     * post, and it appends through addAll without reassigning mDatas.
     */
    private void getMoreData() {
        String urls = PublicData.getServerUrl()+"/api/circle/user_list";
        Map<String, String> map = new HashMap<>();
        map.put("uid", uid);
        map.put("old", "1");
        map.put("cid", mDatas.get(mDatas.size() - 1).getCid());
        Net.doPost(urls, map, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                Log.i("个人列表", result);
                Gson gson = new Gson();
                final GerenModel d = gson.fromJson(result, GerenModel.class);
                if (d.getStatus() == 1) {
                    GenRenShouShouActivity.this.runOnUiThread(new Runnable() {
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
     * Loads the first page with no cursor, swaps mDatas for the returned list, hands it to the
     * adapter and stops the spinner. The spinner keeps turning if the request fails or status is
     * not 1.
     */
    private void getData() {
        String urls = PublicData.getServerUrl()+"/api/circle/user_list";
        Map<String, String> map = new HashMap<>();
        map.put("uid", uid);
        Net.doPost(urls, map, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                Log.i("个人列表", result);
                Gson gson = new Gson();
                final GerenModel d = gson.fromJson(result, GerenModel.class);
                if (d.getStatus() == 1) {
                    // mDatas is reassigned before the UI runnable runs, so later clicks index into
                    // this new list.
                    mDatas = d.getDat();
                    GenRenShouShouActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            recycleAdapter.setdatas(mDatas);
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    });

                }
            }
        });
        // inintorgin runs as soon as the request is handed to Net.doPost, before any response, for
        // both the first load and every pull-to-refresh.
        endlessRecyclerOnScrollListener.inintorgin();
    }
}
