/*
 * Shows one work fetched by its wid. A background POST returns JSON that is parsed twice: once by
 * Gson into a BeitieDetail, and once into a net.sf.json object holding dat.detailed_info. setData
 * then fills, on the UI thread, the title, the cover, a shortened description, a row of category
 * buttons and a grid of edition thumbnails. The stored beitieDetail is shared with the collect,
 * dictionary and edition handlers, so those work from the loaded data. Collect taps post to the
 * server and pass a confirmed result to mHandler, which updates is_coll and the icon on the main
 * thread.
 */
package com.alvevex.lcx.beitieku;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.alvevex.lcx.Http.Net;
import com.alvevex.lcx.Http.WZHHttp;
import com.alvevex.lcx.Model.BeitieDetail;
import com.alvevex.lcx.Model.CircleBeitieModel;
import com.alvevex.lcx.Model.HandleFlags;
import com.alvevex.lcx.Public.PublicData;
import com.alvevex.lcx.R;
import com.alvevex.lcx.Tools.Clickable;
import com.alvevex.lcx.shuqian.KanpicsActivity;
import com.alvevex.lcx.shuyouquan.ShuYouListActivity;
import com.alvevex.lcx.shuyouquan.SyqFabiaoActivity;
import com.alvevex.lcx.zidian.danzijiActivity;
import com.squareup.picasso.Picasso;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONObject;

import okhttp3.Call;
import okhttp3.Response;

public class BeitieDetailActivity extends AppCompatActivity implements View.OnClickListener{

    private ImageView img;
    private TextView name;
    private TextView info;
    private LinearLayout layouthv;
    private LinearLayout layoutScro;
    private ImageButton bt_back;
    private ImageButton bt_collection;
    private ImageButton bt_linmo;
    private ImageButton bt_share;
    private ImageButton bt_zidian;
    String wid;
    /**
     * Message code sent by the collect callback and matched in mHandler.
     */
    final int REQUESCOLL = 1;
    /**
     * Assigned on the network thread only when the detail response has status 1, and read later
     * from click handlers on the main thread; it is null until then.
     */
    private BeitieDetail beitieDetail;
    /**
     * Thumbnail-sized cover URL (thum=1) built in setData and used as the share thumbnail, so it
     * is null until the detail has been shown.
     */
    String picurl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beitie_detail);

        img = (ImageView) findViewById(R.id.beitie_img);
        name = (TextView) findViewById(R.id.beitie_name);
        info = (TextView) findViewById(R.id.beitie_detail);
        info.setMovementMethod(LinkMovementMethod.getInstance());
        layouthv = new LinearLayout(getBaseContext());
        layouthv = (LinearLayout) findViewById(R.id.beitie_buttons);

        layoutScro = new LinearLayout(getBaseContext());
        layoutScro = (LinearLayout) findViewById(R.id.beitie_srcoll);
        initUI();
        // getExtras() returns null when the Intent carries no extras, so the launching Intent must
        // supply a Bundle with a "wid" string, which drives every request here.
        wid = getIntent().getExtras().getString("wid");
        getData(wid);
    }

    private void initUI() {
        bt_back = (ImageButton) findViewById(R.id.beitie_bt_back);
        bt_collection = (ImageButton) findViewById(R.id.beitie_bt_shoucang);
        bt_linmo = (ImageButton) findViewById(R.id.beitie_bt_lm);
        bt_share = (ImageButton) findViewById(R.id.beitie_bt_share);
        bt_zidian = (ImageButton) findViewById(R.id.beitie_bt_zidian);
        bt_back.setOnClickListener(this);
        bt_linmo.setOnClickListener(this);
        bt_collection.setOnClickListener(this);
        bt_zidian.setOnClickListener(this);
        bt_share.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.beitie_bt_back:
                finish();
                break;
            case R.id.beitie_bt_zidian:
                zidian();
                break;
            case R.id.beitie_bt_share:
                // The shared link is the server's share page for this wid, while the title and
                // description come from whatever the views currently display.
                UMImage thumb =  new UMImage(getBaseContext(), picurl);
                UMWeb web = new UMWeb(PublicData.getShareUrl()+"/share/beitie.html?wid="+wid);
                web.setTitle(name.getText().toString());//标题
                web.setThumb(thumb);  //缩略图
                web.setDescription(info.getText().toString());//描述
                new ShareAction(this).withMedia(web)
                        .setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                        .setCallback(shareListener)
                        .open();

                break;
            case R.id.beitie_bt_shoucang:
                btCollectionOnClick();
                break;
            case R.id.beitie_bt_lm:
                // Built up front but shown only if the circle request below reports an empty list.
                // Its positive button opens the posting screen with the current title and this
                // wid.
                final AlertDialog.Builder normalDialog =
                        new AlertDialog.Builder(this);
                normalDialog.setMessage("此碑帖还没有书友上传临摹的作品，要不要成为第一个临摹人？");
                normalDialog.setPositiveButton("上传作品",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(new Intent(BeitieDetailActivity.this, SyqFabiaoActivity.class).putExtra("title",name.getText()).putExtra("wid",wid));
                            }
                        });
                normalDialog.setNegativeButton("考虑一下",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });

                String url = Serurl + "/api/circle/list";
                Map<String,String> map = new HashMap<>();
                map.put("wid",wid);
                // The result is handled on OkHttp's callback thread. With status 1, an empty dat
                // shows the dialog through runOnUiThread, and a non-empty dat starts
                // ShuYouListActivity directly with wid and title. Any other status, or a failed
                // call, leaves the screen unchanged.
                Net.doPost(url, map, new okhttp3.Callback(){

                    @Override
                    public void onFailure(Call call, IOException e) {

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String result = response.body().string();
                        Log.i("书友圈", result);
                        Gson gson = new Gson();
                        CircleBeitieModel d = gson.fromJson(result, CircleBeitieModel.class);
                        if (d.getStatus() == 1){
                            if (d.getDat().size() == 0){
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        normalDialog.show();
                                    }
                                });
                            }else {
                                Intent intent = new Intent();
                                intent.setClass(BeitieDetailActivity.this, ShuYouListActivity.class);
                                Bundle b = new Bundle();
                                b.putString("wid", wid);
                                b.putString("title", String.valueOf(name.getText()));
                                intent.putExtras(b);
                                startActivity(intent);
                            }
                        }
                    }
                });


                break;
        }
    }

    private void zidian() {
        // Only the first entry of editionArr is consulted, and its wvid opens the single-character
        // collection.
        if (!beitieDetail.dat.editionArr.get(0).wvid.equals("")) {
            Intent intent = new Intent();
            intent.setClass(this, danzijiActivity.class);
            Bundle b = new Bundle();
            b.putString("wvid", beitieDetail.dat.editionArr.get(0).wvid);
            intent.putExtras(b);
            startActivity(intent);
        }
    }

    private void btCollectionOnClick() {

        // Taps do nothing until the detail has loaded, because the current is_coll is needed.
        if (beitieDetail == null) {
            return;
        }
        // cancel is "0" while the work is not collected, asking the server to collect it, and "1"
        // otherwise, asking it to remove it. For example, is_coll 1 sends cancel=1. The id comes
        // from the loaded detail rather than from the Intent.
        String s = beitieDetail.dat.is_coll == 0 ? "0" : "1";
        HashMap hashMap = new HashMap<>();
        hashMap.put("uid", PublicData.uid);
        hashMap.put("token_id", PublicData.token_id);
        hashMap.put("id", beitieDetail.dat.wid);
        hashMap.put("type", "1");
        hashMap.put("cancel", s);
        WZHHttp.getData().collHandle(hashMap, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                String reuslt = response.body().string();
                Gson gson = new Gson();
                HandleFlags handleFlags = gson.fromJson(reuslt, HandleFlags.class);
                if (handleFlags.status == 1)
                {
                    // The sent cancel value travels as the message obj, so the handler knows which
                    // change the server confirmed.
                    mHandler.sendMessage(mHandler.obtainMessage(REQUESCOLL, s));
                }

            }
        });
    }

    /**
     * Created while the activity is constructed on the main thread, so the handler runs on the
     * main looper and can touch views for the network callback.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case REQUESCOLL:
                    // The local flag and the icon change only after the server reports status 1,
                    // and follow the cancel value sent, so two quick taps both sending "0" leave
                    // the work collected.
                    if ("0".equals(message.obj)) {
                        beitieDetail.dat.is_coll = 1;
                        bt_collection.setBackgroundResource(R.drawable.colled);

                    }
                    else
                    {
                        beitieDetail.dat.is_coll = 0;
                        bt_collection.setBackgroundResource(R.drawable.lin_icons_8);
                    }
                    break;
            }
            return false;
        }
    });


    /**
     * Keeps the full text in inofs for the detail screen. It shows at most 80 chars, always
     * followed by "..." and the 【展开】 link, and only the link is clickable. Example: a 100-char
     * text shows 80 chars plus "...", so the span covers 83 to 87. A 20-char text gives a span
     * from 23 to 27.
     */
    private SpannableString  getClickableSpan(String str) {
        final String inofs = new String(str);
        View.OnClickListener l = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getBaseContext(), BeitieDetailItemActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("info",inofs);
                if (beitieDetail != null){
                    bundle.putString("title",beitieDetail.dat.title);
                }

                intent.putExtras(bundle);
                startActivity(intent);
            }
        };

        String s = str.substring(0,str.length()<=80? str.length():80)+"...";
        SpannableString  spanableInfo = new SpannableString(s+"【展开】");
        int start = s.length();
        int end = spanableInfo.length();
        spanableInfo.setSpan(new Clickable(l), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spanableInfo;
    }


    /**
     * Base URL for every request, read from PublicData when the activity object is created.
     */
    private String Serurl = PublicData.getServerUrl();

    private JSONObject zhizhangJiexi(String result){
        // setData looks up each sort_rule name as a key in this detailed_info object.
        return JSONObject.fromObject(result).getJSONObject("dat").getJSONObject("detailed_info");
    }

    private void getData(String wid){
        String url = Serurl + "/api/works/info";
        Map<String,String> map = new HashMap<>();
        map.put("wid", wid);
        // length() is called on PublicData.uid, so it must be non-null here. An empty uid simply
        // omits the parameter.
        if(PublicData.uid.length() > 0)
            map.put("uid", PublicData.uid);
        Net.doPost(url, map, new okhttp3.Callback(){

            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                Log.i("碑贴库碑贴详细", result);
                Gson gson = new Gson();
                final BeitieDetail d = gson.fromJson(result, BeitieDetail.class);
                // beitieDetail is published before the UI runnable is queued, so handlers created
                // in setData can rely on it being set.
                if (d.status == 1){
                    beitieDetail = d;
                    final JSONObject m = zhizhangJiexi(result);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setData(d,m);
                        }
                    });

                }
            }
        });
    }

    private void setData(final BeitieDetail d, final JSONObject m) {
        String infos = d.dat.info;


        info.setText(getClickableSpan(infos));

        // The dictionary button is made visible only when has_words is 1; any other value leaves
        // the layout's own visibility.
        if(d.dat.has_words == 1)
            bt_zidian.setVisibility(View.VISIBLE);

        // Only 1 counts as collected. A collect tap treats any non-zero value the same way.
        if (d.dat.is_coll == 1)
        {
            bt_collection.setBackgroundResource(R.drawable.colled);
        }
        else
        {
            bt_collection.setBackgroundResource(R.drawable.lin_icons_8);
        }
        name.setText(d.dat.title);
        Picasso.with(getBaseContext()).load(Serurl + "/api/file/get?thum=0&fid="+ d.dat.cover_pic).into(img);
        picurl = Serurl + "/api/file/get?thum=1&fid="+ d.dat.cover_pic;
        //创建layouthv识字
        int w = layouthv.getHeight();
        for (int i = 0; i < d.dat.sort_rule.size(); i++) {
            Button bt = new Button(getBaseContext());
            // the five button background drawables, cycled
            bt.setBackgroundResource(new int[]{R.drawable.beitie_bt_bg1, R.drawable.beitie_bt_bg2,
                    R.drawable.beitie_bt_bg3, R.drawable.beitie_bt_bg4, R.drawable.beitie_bt_bg5}[i%5]);
            LinearLayout.LayoutParams btParams = new LinearLayout.LayoutParams(w, w);
            btParams.setMargins(w/10, 0, w/10, 0);
            bt.setPadding(0, 0, 0, 5);
            bt.setTextColor(Color.WHITE);
            bt.setTextSize(15f);
            bt.setGravity(Gravity.CENTER);
            // Each sort_rule entry is both the button label and the key into detailed_info that
            // supplies the text or id to open.
            final String info = d.dat.sort_rule.get(i);
            bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setClass(getBaseContext(), BeitieDetailItemActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("info", m.getString(info));
                    bundle.putString("title",info);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
            // For the 作者 entry the listener set above is replaced, so the value under that key is
            // passed as an aid to the author screen instead of being shown as text.
            if ("作者".equals(info)){
                bt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setClass(getBaseContext(), ZuozheDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("aid", m.getString(info));
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
            }
            // Labels are split onto two lines: after the second char when longer than 2, otherwise
            // after the first. For example, 书法风格 becomes 书法/风格, 作者 becomes 作/者, and a single char
            // is followed by a bare newline.
            String tmpStr = "";
            if(info.length() > 2) {
                tmpStr = info.substring(0, 2);
                tmpStr += "\n";
                tmpStr += info.substring(2, info.length());
            }else {
                tmpStr = info.substring(0, 1);
                tmpStr += "\n";
                tmpStr += info.substring(1, info.length());
            }

            bt.setText(tmpStr);
            layouthv.addView(bt,btParams);

        }
        //创建临摹版本
        for (int i = 0; i < d.dat.editionArr.size(); i+=2) {
            LayoutInflater inflater = LayoutInflater.from(this);
            View baseView = inflater.inflate(R.layout.layout_beitiedetail_item,null);
            LinearLayout layout = (LinearLayout)baseView.findViewById(R.id.beitie_detail_item);

            TextView t1 = (TextView)baseView.findViewById(R.id.beitie_detail_item_textView1);
            TextView t2 = (TextView)baseView.findViewById(R.id.beitie_detail_item_textView2);
            ImageView img1 = (ImageView)baseView.findViewById(R.id.beitie_detail_item_imageView1);
            final int finalI = i;
            // Uses the same routing as ztSelect, but reads the list from d rather than from
            // beitieDetail.
            img1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BeitieDetail.DatBean.EditionArrBean editionArrBean = d.dat.editionArr.get(finalI);
                    if(editionArrBean != null ) {
                        if(editionArrBean.version_type == 1) {
                            Intent intent = new Intent();
                            intent.setClass(BeitieDetailActivity.this.getBaseContext(), BeitieDetailActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("wid", editionArrBean.wid);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                        else
                        {
                            Intent intent = new Intent();
                            intent.setClass(BeitieDetailActivity.this.getBaseContext(), KanpicsActivity.class);
                            Bundle b = new Bundle();
                            b.putString("wid", d.dat.editionArr.get(finalI).wid);
                            b.putString("wvid", d.dat.editionArr.get(finalI).wvid);
                            intent.putExtras(b);
                            startActivity(intent);
                        }
                    }
                }
            });
            ImageView img2 = (ImageView)baseView.findViewById(R.id.beitie_detail_item_imageView2);

            t1.setText(d.dat.editionArr.get(i).name);
            Picasso.with(getBaseContext()).load(Serurl + "/api/file/get?thum=0&fid="+ d.dat.editionArr.get(i).cover_pic).into(img1);
            // The right-hand half is made visible and clickable only when a partner edition
            // exists, and its listener is on the containing layout rather than the image.
            if ( i+1 < d.dat.editionArr.size()) {
                t2.setText(d.dat.editionArr.get(i+1).name);
                Picasso.with(getBaseContext()).load(Serurl + "/api/file/get?thum=0&fid=" + d.dat.editionArr.get(i+1).cover_pic).into(img2);
                LinearLayout layou2 = (LinearLayout)baseView.findViewById(R.id.beitie_detail_item2);
                layou2.setVisibility(View.VISIBLE);
                layou2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ztSelect(finalI+1);
                    }
                });
            }

            layoutScro.addView(layout);

        }
    }

    /**
     * Routes an edition by version_type. A value of 1 opens another instance of this activity for
     * the edition's wid, stacking a new detail screen. Any other value opens KanpicsActivity with
     * the edition's wid and wvid.
     */
    private void ztSelect(int finalI) {
        BeitieDetail.DatBean.EditionArrBean editionArrBean = beitieDetail.dat.editionArr.get(finalI);
        if(editionArrBean != null ) {
            if(editionArrBean.version_type == 1) {
                Intent intent = new Intent();
                intent.setClass(BeitieDetailActivity.this.getBaseContext(), BeitieDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("wid", editionArrBean.wid);
                intent.putExtras(bundle);
                startActivity(intent);
            }
            else
            {
                Intent intent = new Intent();
                intent.setClass(BeitieDetailActivity.this.getBaseContext(), KanpicsActivity.class);
                Bundle b = new Bundle();
                b.putString("wid", beitieDetail.dat.editionArr.get(finalI).wid);
                b.putString("wvid", beitieDetail.dat.editionArr.get(finalI).wvid);
                intent.putExtras(b);
                startActivity(intent);
            }
        }
    }


    /**
     * Reports the share outcome with a toast; nothing happens at start, and on error the
     * throwable's message is appended.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {


        }

        @Override
        public void onResult(SHARE_MEDIA platform) {

            Toast.makeText(BeitieDetailActivity.this, "成功了", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(BeitieDetailActivity.this, "失败" + t.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(BeitieDetailActivity.this, "取消了", Toast.LENGTH_LONG).show();

        }
    };

}
