/*
 * Shows one circle post with its comments. On creation it requests the post details (author,
 * title, text, images, likers) and the first comment page at the same time, and fills the header
 * and list from their answers. Swipe-to-refresh and sending a comment reload the first page, and
 * scrolling to the end appends older pages keyed on the last comment's com_id. Liking re-requests
 * the post details, and long-pressing one's own comment deletes it. The report icon opens a menu
 * to report, delete, or mute the author and then delete the post; network callbacks reach the
 * views through runOnUiThread or mhandler.
 */
package com.alvevex.lcx.shuyouquan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bartoszlipinski.recyclerviewheader2.RecyclerViewHeader;
import com.alvevex.lcx.Http.Net;
import com.alvevex.lcx.Http.WZHHttp;
import com.alvevex.lcx.Model.CircleinfoModel;
import com.alvevex.lcx.Model.NomalModel;
import com.alvevex.lcx.Model.ShuyouPinModel;
import com.alvevex.lcx.Public.PublicData;
import com.alvevex.lcx.Public.ScreenTools;
import com.alvevex.lcx.R;
import com.alvevex.lcx.Tools.Dialog.DialogUtil;
import com.alvevex.lcx.Tools.Dialog.OnItemSelectedListener;
import com.alvevex.lcx.adapter.NineGridView.NineGridlayout;
import com.alvevex.lcx.adapter.RecyclerviewMore.EndlessRecyclerOnScrollListener;
import com.alvevex.lcx.adapter.ShuyouXqAdapter;
import com.alvevex.lcx.beitieku.BeitieDetailActivity;
import com.alvevex.lcx.wo.GenRenShouShouActivity;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to layout changes of the root view so onLayoutChange can tell from its height when the
 * soft keyboard closes.
 */
public class ShuyouxqActivity extends AppCompatActivity implements View.OnLayoutChangeListener {
    /**
     * Comment input bar: the comment button makes it visible, and onLayoutChange sets it INVISIBLE
     * when the keyboard closes.
     */
    LinearLayout jianpanlayout;
    String cid;
    String slientUid;

    LinearLayoutManager linearLayoutManager;
    /**
     * Comment rows handed to the adapter. getData replaces this reference with each first page,
     * and getMoreData reads its last entry's com_id as the paging cursor.
     */
    List<ShuyouPinModel.DatBean> mDatas = new ArrayList<>();

    TextView nameText;
    TextView titleText;
    TextView infoText;
    TextView timeText;
    NineGridlayout imageGrid;
    ImageView avatarView;
    /**
     * Author avatar file id from the post details; null until getZanren's answer is applied, and
     * passed on when the avatar opens the profile screen.
     */
    String authorPic;
    TextView likeButton;
    TextView commentButton;
    ImageView reportButton;
    EditText pinlunEdit;

    /**
     * Row of liker avatars that getZanren rebuilds; tapping anywhere on it opens the liker list
     * for cid.
     */
    LinearLayout layout2;

    SwipeRefreshLayout swipeRefreshLayout;
    EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;
    ShuyouXqAdapter recycleAdapter;
    RecyclerView recyclerView;
    private View activityRootView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shuyouxq);
        activityRootView = findViewById(R.id.root_view);


        Bundle bunde = this.getIntent().getExtras();
        // cid names the post in every request. slientUid, the author that the avatar links to and
        // the mute call targets, starts as the extra uid and is taken from the post once it is loaded.
        cid = bunde.getString("cid");
        slientUid = bunde.getString("uid");

        ImageView img = (ImageView) findViewById(R.id.Circle_fa_fanhui);
        img.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                ShuyouxqActivity.this.finish();
            }
        });

        nameText = (TextView) findViewById(R.id.shuyouqx_name);
        titleText = (TextView) findViewById(R.id.zitiename);
        infoText = (TextView) findViewById(R.id.shuyouqx_info);
        timeText = (TextView) findViewById(R.id.shuyouqx_time);
        imageGrid = (NineGridlayout) findViewById(R.id.shuyouqx_ngrid_layout);
        avatarView = (ImageView) findViewById(R.id.shuyouqx_touimg);

        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.setClass(ShuyouxqActivity.this, GenRenShouShouActivity.class);
                Bundle bundle = new Bundle();
                // The author's uid, name and pic come from the post info that getZanren loaded
                // (nobody opens this screen with name and pic).
                bundle.putString("uid", slientUid);
                bundle.putString("name", nameText.getText().toString());
                bundle.putString("pic", authorPic);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        likeButton = (TextView) findViewById(R.id.shuyouqx_dianzan);
        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dianzan();

            }
        });

        commentButton = (TextView) findViewById(R.id.shuyouqx_pinglun);
        commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty PublicData.uid means nobody is logged in, so only a toast is shown and
                // the input bar keeps its state.
                if (PublicData.uid.length() <= 0) {
                    Toast.makeText(ShuyouxqActivity.this,"未登录！",Toast.LENGTH_SHORT).show();
                } else {
                    // The bar is shown first, then pinglun focuses the field and brings up the
                    // keyboard.
                    jianpanlayout.setVisibility(View.VISIBLE);
                    pinglun();
                }

            }
        });
        reportButton = (ImageView) findViewById(R.id.shuyouqx_jb);
        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PublicData.uid.length() <= 0) {
                    Toast.makeText(ShuyouxqActivity.this,"未登录！",Toast.LENGTH_SHORT).show();
                } else {
                    jubao();
                }
            }
        });
        jianpanlayout = (LinearLayout) findViewById(R.id.jianpan_shuyouqx);
        pinlunEdit = (EditText) findViewById(R.id.shuyouqx_pinlunfa);
        //强制多行显示
        pinlunEdit.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        pinlunEdit.setSingleLine(false);
        pinlunEdit.setHorizontallyScrolling(false);
        pinlunEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter on key-down hides the keyboard and sends the field's text. Returning false
                // leaves the event unconsumed, so the EditText still receives it.
                // getCurrentFocus() must be non-null here, which holds while this field has focus.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(ShuyouxqActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    SendPinlun();
                }
                return false;
            }
        });
        RecyclerViewHeader header = (RecyclerViewHeader) findViewById(R.id.shuyouqx_heard);
        recyclerView = (RecyclerView) findViewById(R.id.shuyouqx_recyclerView);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.shuyouqx_swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.dodgerblue, R.color.blueviolet, R.color.darkolivegreen, R.color.cadetblue);
        recycleAdapter = new ShuyouXqAdapter(this, mDatas);
        recyclerView.setAdapter(recycleAdapter);
        //线性管理器

        linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        // attachTo places the header view, which holds the post details, above the RecyclerView's
        // rows so it scrolls with them.
        header.attachTo(recyclerView);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                getData();

            }

        });


        // Fires when scrolling nears the end of the list; getData calls its inintorgin on every
        // reload.
        endlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int currentPage) {

                getMoreData();

            }
        };
        recyclerView.setOnScrollListener(endlessRecyclerOnScrollListener);

        recycleAdapter.setOnItemClickListener(new ShuyouXqAdapter.MyShuyouXqItemClickListener() {
            @Override
            public void onItemClick(View view, int postion) {

            }

            @Override
            public void onItemLongClick(final View view, final int postion) {
                // Only the viewer's own comments get the delete dialog. The item and its position
                // are captured now and used when the user confirms.
                if (mDatas.get(postion).uid.equals(PublicData.uid)) {
                    final ShuyouPinModel.DatBean datBean = mDatas.get(postion);
                    new SweetAlertDialog(ShuyouxqActivity.this)
                            .setTitleText("提示")
                            .setContentText("确认删除本条评论？")
                            .setConfirmText("确认")
                            .setCancelText("取消")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    removeShuqian(view, postion, datBean);
                                    sDialog.dismiss();
                                }
                            })
                            .showCancelButton(true).show();
                }
            }
        });

        layout2 = (LinearLayout) findViewById(R.id.LinearLayout_fenlist);
        layout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("cid", cid);
                intent.putExtras(bundle);
                intent.setClass(ShuyouxqActivity.this, DianzanListActivity.class);
                startActivity(intent);
            }
        });

        // Post details and comments are requested together and may answer in either order; each
        // answer fills separate views.
        getZanren();
        getData();

    }

    /**
     * Deletes one comment through /api/circle/del with type 0, while reportPost and deletePost
     * send type 1 for the post. On status 1 the adapter drops the row at the long-pressed
     * position; any other status shows the server's msg.
     */
    private void removeShuqian(final View view, final int postion, ShuyouPinModel.DatBean datBean) {
        final String Url = PublicData.getServerUrl() + "/api/circle/del";
        final Map<String, String> map = new HashMap<>();

        map.put("id", datBean.com_id);
        map.put("type", "0");
        map.put("uid", PublicData.uid);
        map.put("token_id", PublicData.token_id);

        Net.doPost(Url, map, new okhttp3.Callback() {


            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ShuyouxqActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {


                String result = response.body().string();
                Log.i("返回结果", result);

                final NomalModel model = Net.parse(result, NomalModel.class);
                if (model == null) {
                    // An answer that does not parse is handled like a network failure, so the user
                    // sees 网络异常.
                    onFailure(call, new IOException("empty answer"));
                    return;
                }
                if (model.getStatus() == 1) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            recycleAdapter.removeItem(postion);
                        }
                    });


                } else {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ShuyouxqActivity.this, model.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    });

                }

            }
        });
    }

    /**
     * Posts the field's current text as a new comment on cid. Status 1 clears the field and
     * reloads from the first page with getData so the new comment appears. Any other status shows
     * the server's msg.
     */
    private void SendPinlun() {

        final String Url = PublicData.getServerUrl() + "/api/circle/com_add";
        final Map<String, String> map = new HashMap<>();

        map.put("cid", cid);
        map.put("text", String.valueOf(pinlunEdit.getText()));
        map.put("uid", PublicData.uid);
        map.put("token_id", PublicData.token_id);

        Net.doPost(Url, map, new okhttp3.Callback() {


            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ShuyouxqActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {


                String result = response.body().string();
                Log.i("返回结果", result);

                final NomalModel model = Net.parse(result, NomalModel.class);
                if (model == null) {
                    onFailure(call, new IOException("empty answer"));
                    return;
                }
                if (model.getStatus() == 1) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pinlunEdit.setText("");
                            getData();
                            Toast.makeText(ShuyouxqActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
                        }
                    });


                } else {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ShuyouxqActivity.this, model.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    });

                }

            }
        });
    }

    private void delay(int ms) {
        try {
            Thread.currentThread();
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the details of post cid, sending the viewer's uid alongside, and applies them to the
     * header on the UI thread. It also records the author's pic and uid for the avatar click and
     * the mute call. A failed request or an unparsed answer leaves the header as it was, and
     * statuses other than 1 are ignored.
     */
    private void getZanren() {
        final String Url = PublicData.getServerUrl() + "/api/circle/info";
        final Map<String, String> map = new HashMap<>();

        map.put("cid", cid);
        map.put("uid", PublicData.uid);

        Net.doPost(Url, map, new okhttp3.Callback() {


            @Override
            public void onFailure(okhttp3.Call call, IOException e) {


            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {

                String result = response.body().string();
                Log.i("sbx", result);

                final CircleinfoModel model = Net.parse(result, CircleinfoModel.class);
                if (model == null) {
                    onFailure(call, new IOException("empty answer"));
                    return;
                }

                if (model.getStatus() == 1) {

                    final List<String> likePics = model.getDat().getLike_pic_list();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {


                            nameText.setText(model.getDat().getNickname());
                            authorPic = model.getDat().getPic();
                            slientUid = model.getDat().getUid();
                            // An empty title hides the title view; otherwise the title is shown in
                            // book brackets, so a title X appears as 《X》.
                            if (model.getDat().getTitle().length() > 0) {
                                titleText.setText("《" + model.getDat().getTitle() + "》");
                                titleText.setVisibility(View.VISIBLE);
                            } else {
                                titleText.setVisibility(View.GONE);
                            }
                            // The listener reads wid from this answer's model when tapped, and
                            // each later answer installs a new listener with its own model.
                            titleText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent();
                                    intent.setClass(ShuyouxqActivity.this, BeitieDetailActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("wid", model.getDat().getWid());
                                    intent.putExtras(bundle);

                                    startActivity(intent);
                                }
                            });

                            // This is the only place infoText's visibility changes, and only to
                            // VISIBLE, so the layout's default visibility decides the empty-text
                            // case.
                            if (model.getDat().getText().length() > 0) {
                                infoText.setVisibility(View.VISIBLE);
                            }
                            infoText.setText(model.getDat().getText());
                            timeText.setText(PublicData.mofatoDate(model.getDat().getAdd_time()));
                            imageGrid.setImagesData(model.getDat().getPic_list());
                            // The author avatar loads with thum=0, while the liker avatars below
                            // load with thum=1. Both are resized to 200x200, with white as
                            // placeholder and l_click on error.
                            Picasso.with(ShuyouxqActivity.this)
                                    .load(PublicData.getServerUrl() + "/api/file/get?thum=0&isUser=1&fid=" + model.getDat().getPic()).placeholder(R.color.white)
                                    .error(R.drawable.l_click)
                                    .resize(200, 200).into(avatarView);

                            // Cleared first because dianzan calls getZanren again after a like;
                            // without this the liker avatars would be added a second time.
                            layout2.removeAllViews();

                            for (String likePic : likePics) {
                                ImageView img = new ImageView(getBaseContext());
                                img.setPadding(0, 0, 0, 0);

                                // Each liker avatar is 80x80 with a left margin of 20 and a top
                                // margin of 28, all in raw pixels rather than dp.
                                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(80, 80);
                                lp.setMargins(20, 28, 0, 0);

                                img.setLayoutParams(lp);
                                Picasso.with(getBaseContext())
                                        .load(PublicData.getServerUrl() + "/api/file/get?thum=1&isUser=1&fid=" + likePic).placeholder(R.color.white)
                                        .error(R.drawable.l_click)
                                        .resize(200, 200).into(img);

                                layout2.addView(img);
                            }

                            // A like value of 1 marks the viewer's own like by turning the like
                            // text colorMain.
                            if (model.getDat().getLike() == 1) {
                                likeButton.setTextColor(getResources().getColor(R.color.colorMain));
                            }
                        }
                    });

                }
            }
        });
    }

    /**
     * Focuses the comment field and toggles the soft keyboard, which brings it up when hidden; the
     * manager is kept in inputMethodManager.
     */
    private void pinglun() {
        pinlunEdit.setFocusable(true);
        pinlunEdit.requestFocus(); //获取焦点

        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);


    }

    /**
     * Sends a like for cid with cancel set to 0. On status 1 it calls getZanren, which only starts
     * another request, so the liker row and like colour refresh when that answer lands. A failed
     * request shows nothing, and other statuses show the server's msg.
     */
    private void dianzan() {
        String Url = PublicData.getServerUrl() + "/api/circle/like_add";
        Map<String, String> map = new HashMap<>();

        map.put("cid", cid);
        map.put("uid", PublicData.uid);
        map.put("token_id", PublicData.token_id);
        map.put("cancel", "0");

        Net.doPost(Url, map, new okhttp3.Callback() {


            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                String result = response.body().string();
                final NomalModel model = Net.parse(result, NomalModel.class);
                if (model == null) {
                    onFailure(call, new IOException("empty answer"));
                    return;
                }
                if (model.getStatus() == 1) {
                    getZanren();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getBaseContext(), "点赞成功", Toast.LENGTH_SHORT).show();
                        }
                    });


                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getBaseContext(), model.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    });

                }
            }
        });

    }
    /**
     * Opens the action menu at full screen width. When PublicData.hasQuanxian is 1 the menu has
     * three entries: report, delete post, and delete and mute. Otherwise it offers report only.
     */
    private void jubao(){
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        if(PublicData.hasQuanxian==1){
            DialogUtil.showItemSelectDialog(ShuyouxqActivity.this, dm.widthPixels, onIllegalListener, "举报", "删除本帖", "删除本帖并拉黑该用户");
        }else{
            DialogUtil.showItemSelectDialog(ShuyouxqActivity.this, dm.widthPixels, onIllegalListener, "举报");
        }
    }
    /**
     * Routes choices by their text: 举报 reports and 删除本帖 deletes. Anything else, which from jubao
     * can only be 删除本帖并拉黑该用户, opens the mute-length menu.
     */
    private OnItemSelectedListener onIllegalListener = new OnItemSelectedListener() {
        @Override
        public void getSelectedItem(String content) {
            if ("举报".equals(content)) {
                reportPost();
            } else if ("删除本帖".equals(content)) {
                deletePost();
            } else {
                muteUser();
            }
        }
    };
    /**
     * Maps the mute length to a type code: 永久 gives 0, 1天 gives 1, 一周 gives 2 and 1月 gives 3. Any
     * other choice, including 解除禁言, keeps -1. Every choice goes on to deletePostAndMute.
     */
    private OnItemSelectedListener onIllegalListener1 = new OnItemSelectedListener() {
        @Override
        public void getSelectedItem(String content) {
            String typeStr = "-1";
            if ("永久".equals(content)) {
                typeStr = "0";
            } else if ("1天".equals(content)) {
                typeStr = "1";
            } else if ("一周".equals(content)) {
                typeStr = "2";
            } else if ("1月".equals(content)) {
                typeStr = "3";
            }
            deletePostAndMute(typeStr);
        }
    };

    /**
     * 举报
     */
    private void reportPost() {
        // Reports post cid with type 1. Only status 1 gives feedback, a long toast through
        // mhandler; a failed request or an unparsed answer shows nothing.
        HashMap hashMap = new HashMap<>();

        hashMap.put("uid",PublicData.uid);

        hashMap.put("token_id",PublicData.token_id);
        hashMap.put("id",cid);
        hashMap.put("type","1");

        WZHHttp.getData().jubao(hashMap, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String reuslt = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(reuslt);
                    // has() is checked first because getInt throws when the key is absent.
                    if (jsonObject.has("status") && jsonObject.getInt("status") == 1) {
                            mhandler.sendMessage(mhandler.obtainMessage(0, "举报成功,谢谢您的举报"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Created during field initialisation on the main thread with no explicit Looper, so it
     * handles messages there. The network callbacks use it to reach the UI, and message what 0
     * shows obj as a long toast.
     */
    Handler mhandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    Toast.makeText(ShuyouxqActivity.this, message.obj.toString(), Toast.LENGTH_LONG).show();
                    break;
            }
            return false;
        }
    });




    /**
     * 删除本帖
     */
    private void deletePost() {
        // Deletes post cid with type 1, the same post-level code reportPost uses. Status 1 closes
        // this screen; a failed call or an answer that does not parse says 网络异常, and any other
        // status leaves it open without a message.
        HashMap hashMap = new HashMap<>();
        hashMap.put("uid",PublicData.uid);
        hashMap.put("token_id",PublicData.token_id);
        hashMap.put("id",cid);
        hashMap.put("type","1");

        WZHHttp.getData().delTiezi(hashMap, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mhandler.sendMessage(mhandler.obtainMessage(0, "网络异常"));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String reuslt = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(reuslt);
                    if (jsonObject.has("status") && jsonObject.getInt("status") == 1) {
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mhandler.sendMessage(mhandler.obtainMessage(0, "网络异常"));
                }
            }
        });

    }

    /**
     * 禁言
     */
    private void muteUser() {
        // Shows the mute-length menu at full screen width; the choice goes to onIllegalListener1.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        DialogUtil.showItemSelectDialog(ShuyouxqActivity.this, dm.widthPixels, onIllegalListener1, "永久", "1天", "一周", "1月", "解除禁言");
    }


    /**
     * Mutes the author held in slientUid, sending the type code that onIllegalListener1 built.
     * Only on status 1 does it go on to deletePost, so the post is deleted and the screen closed
     * only after the mute succeeds. A failure or an unparsed answer shows 网络异常 and leaves the post
     * in place.
     */
    private void deletePostAndMute(String typeStr) {
        HashMap hashMap = new HashMap<>();
        hashMap.put("uid",PublicData.uid);

        hashMap.put("token_id",PublicData.token_id);
        hashMap.put("slientUid",slientUid);
        hashMap.put("type",typeStr);

        WZHHttp.getData().delTieziAndUser(hashMap, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mhandler.sendMessage(mhandler.obtainMessage(0, "网络异常"));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String reuslt = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(reuslt);
                    if (jsonObject.has("status") && jsonObject.getInt("status") == 1) {
                        deletePost();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mhandler.sendMessage(mhandler.obtainMessage(0, "网络异常"));
                }
            }
        });
    }

    /**
     * Set by pinglun; the Enter handler in onCreate looks up the service itself instead.
     */
    private InputMethodManager inputMethodManager;

    /**
     * Requests older comments (old set to 1) after the last loaded comment's com_id and appends
     * them through the adapter. It reads mDatas' last entry, so at least one comment must already
     * be loaded. Failures and statuses other than 1 are ignored, since there is no spinner to
     * reset.
     */
    private void getMoreData() {


        final String Url = PublicData.getServerUrl() + "/api/circle/com_list";
        final Map<String, String> map = new HashMap<>();

        map.put("cid", cid);
        map.put("com_id", mDatas.get(mDatas.size() - 1).com_id);
        map.put("old", "1");

        Net.doPost(Url, map, new okhttp3.Callback() {


            @Override
            public void onFailure(okhttp3.Call call, IOException e) {

            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {

                String result = response.body().string();
                Log.i("书友评论", result);

                final ShuyouPinModel model = Net.parse(result, ShuyouPinModel.class);
                if (model == null) {
                    onFailure(call, new IOException("empty answer"));
                    return;
                }
                if (model.status == 1) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            recycleAdapter.addAll(model.dat);
                        }
                    });
                }
            }
        });

    }

    /**
     * Requests the first comment page for cid, with no com_id cursor. The refresh spinner stops on
     * failure, on an unparsed answer (through onFailure) and on every status.
     */
    private void getData() {
        String Url = PublicData.getServerUrl() + "/api/circle/com_list";
        Map<String, String> map = new HashMap<>();

        map.put("cid", cid);

        Net.doPost(Url, map, new okhttp3.Callback() {

            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {

                String result = response.body().string();
                Log.i("书友评论", result);

                final ShuyouPinModel model = Net.parse(result, ShuyouPinModel.class);
                if (model == null) {
                    onFailure(call, new IOException("empty answer"));
                    return;
                }
                if (model.status == 1) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The list is replaced, not merged, so pages added by earlier
                            // load-more calls are dropped. It is swapped here, with the adapter's.
                            mDatas = model.dat;
                            recycleAdapter.setdatas(mDatas);

                            swipeRefreshLayout.setRefreshing(false);
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            swipeRefreshLayout.setRefreshing(false);
                        }
                    });
                }
            }
        });
        // Runs as soon as the request is queued, not when it answers, so the scroll listener's
        // paging state is reset before the new first page arrives.
        endlessRecyclerOnScrollListener.inintorgin();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //添加layout大小发生改变监听器
        activityRootView.addOnLayoutChangeListener(this);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // The threshold is a third of the screen height; with a 1920 px screen it is 640. The
        // root's bottom dropping by more than that counts as the keyboard opening, and rising by
        // more counts as it closing.
        final int SOFT_KEY_BOARD_MIN_HEIGHT = ScreenTools.instance(getBaseContext()).getScreenHeight() / 3;
        // A zero bottom on either side means there is no previous or current layout to compare, so
        // such changes are ignored.
        if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > SOFT_KEY_BOARD_MIN_HEIGHT)) {
            //软键盘弹出时不做处理
        } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > SOFT_KEY_BOARD_MIN_HEIGHT)) {
            //监听到软件盘关闭
            jianpanlayout.setVisibility(View.INVISIBLE);
        }
    }


}
