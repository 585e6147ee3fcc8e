/*
 * Shows one author's details for the "aid" extra the activity is started with. onCreate binds the
 * views and posts a request to /api/author/info. On the network thread the response is parsed
 * twice: once with Gson into ZuozheModel, and once with json-lib to get the detailed_info object.
 * setData then fills the name, the clipped bio, the collect button, the avatar and a pager of
 * works on the UI thread. zuozheModel and authJson stay null until a response succeeds, so the
 * collect and profile actions do nothing before then. Collecting is toggled by a second request,
 * and mHandler applies its result on the main thread.
 */
package com.alvevex.lcx.beitieku;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.alvevex.lcx.Http.Net;
import com.alvevex.lcx.Http.WZHHttp;
import com.alvevex.lcx.Model.HandleFlags;
import com.alvevex.lcx.Model.ZuozheModel;
import com.alvevex.lcx.Public.PublicData;
import com.alvevex.lcx.R;
import com.alvevex.lcx.Tools.Clickable;
import com.squareup.picasso.Picasso;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import okhttp3.Call;
import okhttp3.Response;

//作者详情界面
public class ZuozheDetailActivity extends AppCompatActivity implements View.OnClickListener{
    /**
     * Author id taken from the launching intent; it is reused for the share link and for the
     * collect request.
     */
    private String aidStr="";//识别码
    private ImageView touimg,moreimg;//头像,更多
    private TextView name,info;//姓名,个人信息
    /**
     * The detailed_info object from the last successful response; showPersonInfo passes it as text
     * to ShowPersonInfoActivity.
     */
    private JSONObject authJson;
    private ImageButton bt_back,bt_share,bt_coll;//返回,分享,收藏
    private ViewPager mViewPager;//活动们
    /**
     * Message code that the collect request's callback sends and mHandler's switch matches.
     */
    final  int REQUESCOLL = 1;
    private String Serurl = PublicData.getServerUrl();
    private ZuozheModel zuozheModel;
    /**
     * Null until setData runs, so the share button uses whatever value is set at the moment it is
     * tapped.
     */
    String picurll;//用来分享的图片路径
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zuozhe_detail);
        touimg = (ImageView)findViewById(R.id.Zuozhe_touxiang);
        name = (TextView)findViewById(R.id.Zuozhe_name);
        info = (TextView)findViewById(R.id.Zuozhe_info);
        info.setMovementMethod(LinkMovementMethod.getInstance());
        moreimg = (ImageView)findViewById(R.id.zuozhe_img_more);
        bt_coll = (ImageButton)findViewById(R.id.zuozhe_bt_shoucang);
        bt_share = (ImageButton)findViewById(R.id.zuozhe_bt_share);
        mViewPager = (ViewPager) findViewById(R.id.zuozhe_viewpager);
        // initUI must run after bt_coll, bt_share and touimg are found, because it attaches
        // listeners to them and would hit null otherwise.
        initUI();
        // The intent must carry extras with an "aid" string; the same value is forwarded to
        // ZuozheMoreActivity when the more image is tapped.
        final String aid = getIntent().getExtras().getString("aid");
        aidStr = aid;
        getData(aid);
        moreimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getBaseContext(), ZuozheMoreActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("aid", aid);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });


    }
    private void initUI()
    {
        bt_back = (ImageButton)findViewById(R.id.zuozhe_bt_back);
        bt_back.setOnClickListener(this);
        bt_coll.setOnClickListener(this);
        bt_share.setOnClickListener(this);
        touimg.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.zuozhe_bt_back:
                finish();
                break;
            case R.id.zuozhe_bt_share:
                UMImage image = new UMImage(getBaseContext(), picurll);
                // The shared page gets the author id as its aid query parameter.
                UMWeb web = new UMWeb(PublicData.getShareUrl() + "/share/rewu.html?aid="+aidStr);
                web.setTitle(name.getText().toString());//标题
                web.setThumb(image);  //缩略图
                // The description is the info text as shown, so it is the clipped bio with the
                // 【展开】 suffix from getClickableSpan, not the full title.
                web.setDescription(info.getText().toString());//描述

                new ShareAction(this).withMedia(web)
                        .setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                        .setCallback(shareListener).open();
                break;
            case R.id.zuozhe_bt_shoucang:
                //如果已收藏就取消收藏,如果没收藏就添加收藏
               collBtOnClick();
                break;
            case R.id.Zuozhe_touxiang:
                showPersonInfo();
                break;
            default:
                break;
        }
    }

    //显示个人信息
    private void showPersonInfo()
    {
        // Both fields come from a successful /api/author/info response, so a tap on the avatar or
        // the bio suffix before then is ignored.
        if(zuozheModel==null||authJson==null)
        {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(getBaseContext(),ShowPersonInfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("info",zuozheModel.dat.title);
        bundle.putString("json",authJson.toString());
        bundle.putString("title",name.getText().toString());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Each finished share outcome only shows a long toast; onStart does nothing.
     */
    private UMShareListener shareListener = new UMShareListener()
    {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            Toast.makeText(ZuozheDetailActivity.this,"成功了",Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            Toast.makeText(ZuozheDetailActivity.this,"失败"+throwable.getMessage(),Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            Toast.makeText(ZuozheDetailActivity.this,"取消了",Toast.LENGTH_LONG).show();
        }
    };
    private void getData(final String aid)
    {
        //请求头像，名字，简介，活动
        String url = Serurl+"/api/author/info";
        Map<String,String> map = new HashMap<>();
        map.put("aid",aid);
        // An empty PublicData.uid leaves the uid key out of the request entirely.
        if(PublicData.uid.length()>0)
        {
            map.put("uid",PublicData.uid);
        }

        Net.doPost(url,map,new okhttp3.Callback()
        {

            // A failed request leaves the screen unfilled and zuozheModel and authJson null.
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                // Runs on OkHttp's background thread, which is why the views are only touched
                // inside runOnUiThread below.
                String result = response.body().string();
                Log.i("碑贴库作者详细",result);
                Gson gson = new Gson();
                final ZuozheModel d = gson.fromJson(result,ZuozheModel.class);
                // A status other than 1 is dropped with no change to the screen.
                if(d.status==1) {
                    //请求成功了
                    zuozheModel = d;
                    // Parsed here, off the UI thread, and handed to setData together with the Gson
                    // model.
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
    private JSONObject zhizhangJiexi(String result)
    {
        // Reads the raw response again, this time with json-lib, so that the dat.detailed_info
        // object can later be forwarded as JSON text.
        return JSONObject.fromObject(result).getJSONObject("dat").getJSONObject("detailed_info");
    }
    //设置数据，个人信息和活动们
    private void setData(final ZuozheModel d , JSONObject m)
    {
        authJson = m;
        name.setText(d.dat.name);
        info.setText(getClickableSpan(d.dat.title));
        // An is_coll of 1 shows the collected drawable; any other value shows the uncollected one.
        if(d.dat.is_coll==1)
        {
            bt_coll.setBackgroundResource(R.drawable.colled);
        }else{
            bt_coll.setBackgroundResource(R.drawable.lin_icons_8);
        }
        // The avatar is resized to 200x200 pixels before Picasso puts it into touimg.
        Picasso.with(getBaseContext())
                .load(Serurl+"/api/file/get?thum=0&fid="+d.dat.pic)
                .resize(200,200)
                .into(touimg);
        //用来活动分享的图片
        picurll = Serurl+"/api/file/get?thum=2&fid="+d.dat.pic;


        //开始添加活动
        final List<View> mImageViews = new ArrayList<View>();
        // Makes one page per zp_info entry, inflated up front and kept in mImageViews, so the
        // pager reuses these views instead of inflating new ones.
        for(int i=0;i<d.dat.zp_info.size();i++)
        {



            View baseView = LayoutInflater.from(this).inflate(R.layout.layout_zuozhe_scroll,null);

            FrameLayout layout = (FrameLayout)baseView.findViewById(R.id.Zuozhe_ZP);
            TextView t = (TextView) baseView.findViewById(R.id.Zuozhe_zuopinname);
            ImageView img = (ImageView)baseView.findViewById(R.id.Zuozhe_zuopinimg);
            TextView numT = (TextView) baseView.findViewById(R.id.Zuozhe_zuopinnum);
            t.setText(d.dat.zp_info.get(i).title);
            // The counter is the 1-based position over the server's zp_num; for example, the
            // second work of 12 reads "2/12".
            numT.setText((i+1)+"/"+d.dat.zp_num);
            Picasso.with(getBaseContext())
               .load(Serurl+"/api/file/get?thum=0&fid="+d.dat.zp_info.get(i).cover_pic)

              .into(img);
            mImageViews.add(baseView);

        }


        // Each call to setData installs a new adapter over the freshly built list of pages.
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
               // Same size as mImageViews, because both come from the same loop over zp_info.
               return d.dat.zp_info.size();

            }



            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The pre-inflated view is itself the page key, which is what isViewFromObject's
                // identity check relies on.
                container.addView(mImageViews.get(position));
                return mImageViews.get(position);

            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {

                // The view is removed from the container but stays in the list, so paging back
                // adds the same instance again.
                container.removeView(mImageViews.get(position));
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });


    }
    //个人简介
    private SpannableString getClickableSpan(String str)
    {
        // Tapping the suffix opens the same profile screen as tapping the avatar.
        View.OnClickListener l = new View.OnClickListener()
        {

            @Override
            public void onClick(View v) {
                showPersonInfo();
            }
        };
        String s;
        String sub;
        int len;
        // Trace: a 150-character title gives len 100, so s is its first 100 characters and the
        // span covers 100 to 104, which is the four-character 【展开】. A 40-character title gives a
        // span from 40 to 44.
        if(str.length()>100)
        {
            len = 100;
            sub = str.substring(0,100)+"...";
        }else {
            len = str.length();
            sub = str.substring(0,str.length())+"...";
        }

        int start,end;

        // s is the first len characters of sub, which are the same as the first len characters of
        // str.
        s = sub.substring(0,len);

        SpannableString spanableInfo = new SpannableString(s+"【展开】");
       start = s.length();
        end = spanableInfo.length();

        // Only the suffix is clickable, and EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge
        // outside the span; taps reach it because onCreate set LinkMovementMethod on info.
        spanableInfo.setSpan(new Clickable(l), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return  spanableInfo;
    }
    private void collBtOnClick()
    {
        // Ignored until the author data has loaded.
        if(zuozheModel!=null)
        {
            String cc;
            // cancel is "0" to add the author when is_coll is 0, and "1" to remove it otherwise.
            // The handler sets is_coll from the cancel value sent.
            if(zuozheModel.dat.is_coll==0)
            {
                //收藏
                cc = "0"; //收藏
            }else
            {
                //取消收藏
                cc = "1";
            }
        // type is fixed at "0" on this screen, and the author id is sent as id.
        HashMap<String,String > hashMap = new HashMap<>();
        hashMap.put("uid",PublicData.uid);
        hashMap.put("token_id",PublicData.token_id);
        hashMap.put("id",aidStr);
        hashMap.put("type","0");
        hashMap.put("cancel",cc);

        // A failed request or a status other than 1 leaves is_coll and the button as they were.
        WZHHttp.getData().collHandle(hashMap, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String reuslt = response.body().string();
                Gson gson = new Gson();
                HandleFlags handleFlags = gson.fromJson(reuslt, HandleFlags.class);
                if (handleFlags.status == 1) {
                    // cc travels as the message object so the handler knows which direction
                    // succeeded.
                    mHandler.sendMessage(mHandler.obtainMessage(REQUESCOLL, cc));
            }
            }

        });
        }
    }
    /**
     * Created on the main thread while the activity is constructed, so handleMessage runs there
     * and may change bt_coll.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what)
            {
                case REQUESCOLL:
                    // is_coll is set locally rather than fetched again, from the cancel value of
                    // the request that succeeded, so two quick taps both sending "0" leave the
                    // author collected.
                    if("0".equals(msg.obj))
                    {
                        //如果本来是没收藏的
                        zuozheModel.dat.is_coll =1;
                        bt_coll.setBackgroundResource(R.drawable.colled);
                    }else{
                        //如果本来是有收藏的
                        zuozheModel.dat.is_coll =0;
                        bt_coll.setBackgroundResource(R.drawable.lin_icons_8);
                    }
                    break;
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });

}
