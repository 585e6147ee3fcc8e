/*
 * Shows the pages of one work as swipeable images, with buttons for page text, full text, details
 * and a bookmark. getZTDetail fetches the work by the Intent's wid and wvid. SHOWVIEW on mHandler
 * then reverses atlas_list into picList, picks the opening page and fills PicAdapter, and
 * onPageSelected loads each page image through DownPicUtil. When the Intent carries waid and fid,
 * the page with that waid is searched: its image shows under a progress dialog, the fid image is
 * fetched, OpencvFindObject.findzi combines the two, and SHOWDOWNIMG shows the result.
 */
package com.alvevex.lcx.shuqian;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.alvevex.lcx.CallBacks.TouchImgViewCallBack;
import com.alvevex.lcx.Http.WZHHttp;
import com.alvevex.lcx.Model.DetailModel;
import com.alvevex.lcx.Model.HandleFlags;
import com.alvevex.lcx.Public.PublicData;
import com.alvevex.lcx.R;
import com.alvevex.lcx.Tools.TouchImageView;
import com.alvevex.lcx.adapter.PicAdapter;
import com.alvevex.lcx.beitieku.BeitieDetailActivity;
import com.alvevex.lcx.utils.DownPicUtil;
import com.alvevex.lcx.zidian.OpencvFindObject;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.opencv.android.OpenCVLoader;

/**
 * Acts as its own page-change and click listener; initUI registers it for both.
 */
public class KanpicsActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private Button bt_back,bt_zw,bt_sw,bt_info,bt_bj,bt_closePopWindow;
    private PicAdapter picAdapter;
    private ViewPager viewPager;
    private TextView txt_info,txt_pro;
    private LinearLayout linear_pop,linear_bt;
    private LayoutInflater inflater;
    private DetailModel detailModel;
    /**
     * Message codes for mHandler. FLAGSSU carries the bookmarked position in obj, SHOWVIEW carries
     * nothing, and SHOWDWIMG and SHOWDOWNIMG carry the downloaded page Bitmap.
     */
    final int FLAGSSU = 0;//标记成功
    final int SHOWVIEW = 1;//显示控件
    final int SHOWDOWNIMG = 2;//定位完成
    final int SHOWDWIMG = 3;//加载定位图
    private LinearLayout container;
    /**
     * The 1-based counter shown as selectNum/N, equal to N minus the current position; zwBtOnClick
     * and bjBtOnClick turn it back into a position as N - selectNum. Example: N=4 at position 1
     * gives 3.
     */
    private int selectNum = 1;
    /**
     * Position of the bookmarked page in picList, -1 until SHOWVIEW matches dat.waid or a bookmark
     * request succeeds; onPageSelected compares it with the new position to pick the icon.
     */
    private int bookflag =-1;
    /**
     * Position in picList of the page whose waid equals zwaid, the page searched for a character;
     * SHOWVIEW starts it at N-1 and changes it only on a match.
     */
    int nselectNum =0;
    /**
     * Set once the search result has been shown, so showImgView loads that page normally on later
     * visits instead of searching again.
     */
    boolean isfirst = false;
    /**
     * 0 单页繁体 1 单页简体 2 全文繁体 3 全文简体 5 未选择
     */
    private int showType = 5;
    private ArrayList<DetailModel.DatBean.AtlasListBean> picList = new ArrayList<>();
    private HashMap<String,Picasso> picassoHashMap = new HashMap<>();
    /**
     * zwaid and zifid come from the Intent's waid and fid extras; while zifid is empty, every
     * zifid.length() test below fails and no character search runs.
     */
    private String zwaid = "";
    private String zifid = "";
    /**
     * Result of OpencvFindObject.findzi, read by SHOWDOWNIMG; it stays null unless both the page
     * and the character image were downloaded.
     */
    Bitmap hcBitmap = null;
    /**
     * Taps on a page image arrive here and toggle the controls through showView.
     */
    private TouchImgViewCallBack callBack = new TouchImgViewCallBack() {
        @Override
        public void touchImgViewClick() {
            showView();
        }
    };
    /**
     * Created on the first search and reused by later ones; SHOWDOWNIMG dismisses it.
     */
    ProgressDialog waitingDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kanpics);
        initUI();
        initData();
        // onCreate already runs on the UI thread, so this runs getZTDetail at once, after initUI
        // and initData have attached the adapter the response will fill.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getZTDetail();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // initDebug tries to load the OpenCV library packed with the app, which findzi uses; the
        // result is only logged.
        if (!OpenCVLoader.initDebug()) {
            Log.d("OpenCV", "Internal OpenCV library not found. Using OpenCV Manager for initialization");
        } else {
            Log.d("OpenCV", "OpenCV library found inside package. Using it!");
        }
        // Bookmarking sends PublicData.uid, so the button is hidden while it is empty.
        if(PublicData.uid.length()<=0){
            bt_bj.setVisibility(View.GONE);
        }
    }

    private void initUI() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        bt_back = (Button) findViewById(R.id.detail_back);
        bt_sw = (Button) findViewById(R.id.detail_bt_sw);
        bt_zw = (Button) findViewById(R.id.detail_bt_zw);
        bt_info = (Button) findViewById(R.id.detail_bt_info);
        bt_bj = (Button) findViewById(R.id.detail_bt_bj);
        bt_closePopWindow = (Button) findViewById(R.id.popwindow_close);
        txt_info = (TextView) findViewById(R.id.popwindow_txt);
        linear_pop = (LinearLayout) findViewById(R.id.detail_linear_pop);
        txt_pro = (TextView) findViewById(R.id.detail_item_jindu);
        linear_bt = (LinearLayout) findViewById(R.id.detail_linear_bt);
        bt_closePopWindow.setOnClickListener(this);
        bt_back.setOnClickListener(this);
        bt_sw.setOnClickListener(this);
        bt_zw.setOnClickListener(this);
        bt_info.setOnClickListener(this);
        bt_bj.setOnClickListener(this);
        // Back button, bottom bar, popup and pager start hidden; showView and SHOWVIEW make them
        // visible.
        bt_back.setVisibility(View.GONE);
        linear_bt.setVisibility(View.GONE);
        linear_pop.setVisibility(View.GONE);

        inflater = getLayoutInflater();
        container = (LinearLayout) findViewById(R.id.container);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // This limit is replaced in SHOWVIEW once the opening page is known.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setPageMargin(0);

        //将容器的触摸事件转交给ViewPager
        container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                return viewPager.dispatchTouchEvent(ev);
            }
        });

        viewPager.setOnPageChangeListener(KanpicsActivity.this);
        viewPager.setVisibility(View.GONE);
    }

    /**
     * Handles a tap on the image. An open text popup is closed first; otherwise the back button
     * and bottom bar toggle together, both keyed on the back button's visibility. showType is
     * kept, so the next text button press toggles from it.
     */
    private void showView(){
        if(linear_pop.getVisibility()!= View.GONE) {
            resetBt();
            linear_pop.setVisibility(View.GONE);
        }else {
            int isshow = bt_back.getVisibility();
            if(isshow!=View.GONE){
                bt_back.setVisibility(View.GONE);
                linear_bt.setVisibility(View.GONE);
            }else{
                bt_back.setVisibility(View.VISIBLE);
                linear_bt.setVisibility(View.VISIBLE);
            }
        }
    }

    private void initData() {
        // The adapter is given picList while it is still empty; SHOWVIEW fills the same list in
        // place before uploadData and notifyDataSetChanged.
        picAdapter = new PicAdapter(getBaseContext(),picList,callBack);
        viewPager.setAdapter(picAdapter);
        Intent intent = getIntent();
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.detail_back:
                finish();
                break;
            case R.id.detail_bt_zw://text_trad
                zwBtOnClick();
                break;
            case R.id.detail_bt_sw://text_simp
                swBtOnClick();
                break;
            case R.id.detail_bt_info://info
                infoBtOnClick();
                break;
            case R.id.detail_bt_bj://标记
                bjBtOnClick();
                break;
            case R.id.popwindow_close:
                resetBt();
                // Reset to 5, so the next press of either text button starts from its text_trad
                // text.
                showType = 5;
                linear_pop.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Shows the current page's text. n turns the counter back into a position, clamped to the last
     * index. Any state but 0 gives text_trad and type 0; type 0 gives text and type 1. Example:
     * N=5, selectNum=2 gives n=3.
     */
    private void zwBtOnClick(){
        int n = picList.size() - selectNum;
        if(n >= picList.size()){
            n = picList.size()-1;
        }
        if(showType ==0){
            showType = 1;
            txt_info.setText(picList.get(n).text);
        }else{
            showType = 0;
            txt_info.setText(picList.get(n).text_trad);
        }
        txt_info.setTextSize(20);
        showPopWindow();
    }

    /**
     * Same toggle for the whole work: types other than 2 show dat.text_trad as type 2, and type 2
     * shows dat.text_simp as type 3.
     */
    private void swBtOnClick(){
        if(showType ==2){
            showType = 3;
            txt_info.setText(detailModel.dat.text_simp);
        }else{
            showType = 2;
            txt_info.setText(detailModel.dat.text_trad);
        }
        txt_info.setTextSize(17);
        showPopWindow();
    }

    /**
     * Opens BeitieDetailActivity for this work, passing only wid.
     */
    private void infoBtOnClick(){
        Intent intent = new Intent();
        intent.setClass(getBaseContext(),BeitieDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("wid",detailModel.dat.wid);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Bookmarks the current page by posting its waid with wvid, uid, token_id and cancel=0. n is
     * captured at the press, so a swipe before the answer still records that page. Only status 1
     * changes bookflag, through FLAGSSU on mHandler; failures and other statuses leave it
     * unchanged.
     */
    private void bjBtOnClick(){
        if(selectNum<=picList.size()){
            final HashMap<String,String> hashMap = new HashMap<>();
            Intent intent = getIntent();
            hashMap.put("waid",picList.get(picList.size()- selectNum).waid);
            hashMap.put("wvid",intent.getStringExtra("wvid"));
            hashMap.put("uid", PublicData.uid);
            hashMap.put("token_id",PublicData.token_id);
            hashMap.put("cancel","0");
            final int n = picList.size() - selectNum;
            WZHHttp.getData().setFlags(hashMap, new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Parsed on the callback's thread; only the message reaches the UI.
                    String reuslt = response.body().string();
                    Gson gson = new Gson();
                    HandleFlags flags = gson.fromJson(reuslt, HandleFlags.class);
                    if(flags.status==1){
                        mHandler.sendMessage(mHandler.obtainMessage(FLAGSSU,n));
                    }
                }
            });
        }
    }

    /**
     * Restores both text buttons to their unpressed images; showPopWindow then highlights one by
     * showType.
     */
    private void resetBt(){
        bt_zw.setBackgroundResource(R.drawable.zwft);
        bt_sw.setBackgroundResource(R.drawable.swft);
    }

    /**
     * Highlights the text button for showType and opens the popup; type 5 leaves both buttons
     * plain.
     */
    private void showPopWindow(){
        resetBt();
        switch (showType){
            case 0:
                bt_zw.setBackgroundResource(R.drawable.zwft_click);
                break;
            case 1:
                bt_zw.setBackgroundResource(R.drawable.zwjt_click);
                break;
            case 2:
                bt_sw.setBackgroundResource(R.drawable.swft_click);
                break;
            case 3:
                bt_sw.setBackgroundResource(R.drawable.swjt_click);
                break;
        }
        linear_pop.setVisibility(View.VISIBLE);
    }
    /**
     * 获取字帖详情信息
     */
    private void getZTDetail(){
        // waid and fid are read only when waid is present; otherwise zwaid and zifid stay empty
        // and no search runs.
        final HashMap<String,String> hashMap = new HashMap<>();
        Intent intent = getIntent();
        if(intent.getStringExtra("waid")!=null){
            zwaid = intent.getStringExtra("waid");
            zifid = intent.getStringExtra("fid");
        }
        hashMap.put("wid",intent.getStringExtra("wid"));
        hashMap.put("wvid",intent.getStringExtra("wvid"));
        hashMap.put("uid",PublicData.uid);
        hashMap.put("token_id",PublicData.token_id);
        WZHHttp.getData().getZtDeatai(hashMap, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String reuslt = response.body().string();
                Gson gson = new Gson();
                // The parsed model stays in detailModel for SHOWVIEW and the text buttons;
                // onFailure does nothing and a status other than 1 sends nothing, so in both cases
                // the pager stays hidden.
                detailModel = gson.fromJson(reuslt,DetailModel.class);
                if(detailModel.status==1){
                    // SHOWVIEW takes page 0's view from getIMg, which sleeps the UI thread until
                    // the pager has made a page, and the pager makes none before it is attached.
                    // View.post, called on the UI thread, runs once the pager is attached, so
                    // SHOWVIEW is sent only then, even when the answer comes before the first
                    // layout.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            viewPager.post(new Runnable() {
                                @Override
                                public void run() {
                                    mHandler.sendMessage(mHandler.obtainMessage(SHOWVIEW));
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    /**
     * Built while the activity is constructed on the UI thread, so it uses that Looper and every
     * case below runs there; network and image callbacks send messages here to change views.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case FLAGSSU:
                    // obj is the position captured in bjBtOnClick.
                    bookflag = (int) msg.obj;
                    bt_bj.setBackgroundResource(R.drawable.bq_click);
                    break;
                case SHOWVIEW:
                    // Reverses atlas_list into picList, so position i holds entry N-1-i. The entry
                    // matching dat.waid becomes both the opening page and bookflag; without a
                    // match, the last position opens. Example: list A,B,C with dat.waid B gives
                    // picList C,B,A, tmpselect 1, counter 2/3.
                    int tmpselect = detailModel.dat.atlas_list.size() -1;
                    List<DetailModel.DatBean.AtlasListBean> tmpList = detailModel.dat.atlas_list;
                    //反转列表
                    nselectNum = detailModel.dat.atlas_list.size() -1;
                    for(int i = 0;i<tmpList.size();i++){
                        DetailModel.DatBean.AtlasListBean atlasListBean = tmpList.get(tmpList.size()-i-1);
                        picList.add(atlasListBean);
                        if(atlasListBean.waid.equals(detailModel.dat.waid)){
                            tmpselect = i;
                            bookflag = i;
                        }
                        if(atlasListBean.waid.equals(zwaid)){
                            //记录要查的字所在页
                            nselectNum = i;
                        }
                    }
                    //查字时显示字所在页
                    if(zifid.length()>0){
                        tmpselect = nselectNum;
                    }
                    // selectNum counts N - position, as in onPageSelected. When the pager opens on
                    // position 0 no onPageSelected follows, so the counter, 正文, 书签 and its icon
                    // are set for the opening page here.
                    selectNum = picList.size() - tmpselect;
                    txt_pro.setText(selectNum+"/"+picList.size());
                    if(tmpselect == bookflag){
                        bt_bj.setBackgroundResource(R.drawable.bq_click);
                    }
                    picAdapter.uploadData(picList);
                    // ViewPager keeps this many pages on each side of the current one, so pages
                    // from 0 up to the opening page stay created for getIMg.
                    viewPager.setOffscreenPageLimit(tmpselect+1);
                    picAdapter.notifyDataSetChanged();
                    viewPager.setVisibility(View.VISIBLE);
                    //如果是字帖则显示当前页
                        viewPager.setCurrentItem(tmpselect);

                    //如果没有文字则隐藏
                    if(detailModel.dat.text_trad.length()<=0){
                        bt_sw.setVisibility(View.GONE);
                        bt_zw.setVisibility(View.GONE);
                    }
                    // The single-page button is tested on the server list's first entry, which
                    // sits at the last position of picList.
                    if(detailModel.dat.atlas_list.size()>0){
                        if(detailModel.dat.atlas_list.get(0).text_trad.length()<=0){
                            bt_zw.setVisibility(View.GONE);
                        }
                    }

                    // Page 0 is already current, so onPageSelected won't run; the search starts
                    // here with the same steps as in showImgView.
                    if(nselectNum ==0&&zifid.length()>0){
                        TouchImageView img = picAdapter.getIMg(nselectNum);
                        final DetailModel.DatBean.AtlasListBean atlasListBean = picList.get(nselectNum);
                        DownPicUtil.intance(getBaseContext()).loadRmoteImage(PublicData.getServerUrl()+DownPicUtil.intance(getBaseContext()).getImgUrlStr()+atlasListBean.fid, img, new KanpicInterface() {
                            @Override
                            public void downLoadPicSu(final Bitmap pic) {
                                if(pic!=null){
                                    mHandler.sendMessage(mHandler.obtainMessage(SHOWDWIMG,pic));
                                    // One second after the page image is posted, the fid image is
                                    // fetched; its callback runs findzi when both bitmaps exist
                                    // and then sends SHOWDOWNIMG with the page image.
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            DownPicUtil.intance(getBaseContext()).loadRmoteImage(PublicData.getServerUrl()+DownPicUtil.intance(getBaseContext()).getImgUrlStr()+zifid, null, new KanpicInterface() {
                                                @Override
                                                public void downLoadPicSu(Bitmap src) {
                                                    OpencvFindObject opencvFindObject = new OpencvFindObject();
                                                    if(src!=null&&pic!=null){
                                                         hcBitmap = opencvFindObject.findzi(src,pic);
                                                    }
                                                    mHandler.sendMessage(mHandler.obtainMessage(SHOWDOWNIMG,pic));
                                                }
                                            });
                                        }
                                    },1000);
                                }
                            }
                        });
                    }else {
                        // This is the same case without a character search. Page 0 is already
                        // current, so onPageSelected never fires and its image has to be loaded by
                        // hand.
                        // The test is on tmpselect, the opening page, since nselectNum is N-1
                        // without a character search.
                        if(tmpselect ==0&& picList.size()>0){
                            final TouchImageView img = picAdapter.getIMg(0);
                            final DetailModel.DatBean.AtlasListBean atlasListBean = picList.get(0);
                            if(atlasListBean!=null){
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    // Context.getDrawable(int) needs API 21, so older devices show
                                    // no placeholder while the image loads.
                                    img.setImageDrawable(getDrawable(R.drawable.lm_phone_zw));
                                }
                                DownPicUtil.intance(getBaseContext()).loadRmoteImage(PublicData.getServerUrl()+DownPicUtil.intance(getBaseContext()).getImgUrlStr()+atlasListBean.fid, img, new KanpicInterface() {
                                    @Override
                                    public void downLoadPicSu(final Bitmap bm) {
                                        if(bm!=null){
                                            mHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    img.setImageBitmap(bm);
                                                }
                                            });
                                        }
                                    }
                                });
                            }
                        }
                    }
                    break;
                case SHOWDOWNIMG:
                    Log.i("~~~~~~~~~","加载完成");
                    // Ends a search. When findzi produced hcBitmap, it is shown and the search is
                    // marked done. Otherwise the plain page image is shown, or reloaded by fid if
                    // it is null. The dialog is then dismissed if it exists.
                    TouchImageView img = picAdapter.getIMg(nselectNum);
                    final DetailModel.DatBean.AtlasListBean atlasListBean = picList.get(nselectNum);
                    Bitmap pic = (Bitmap) msg.obj;
                    if(hcBitmap!=null){
                        img.setImageBitmap(hcBitmap);
                        isfirst = true;
                    }else {
                        if(picList.size()>0&&atlasListBean!=null){
                            if(pic!=null){
                            img.setImageBitmap(pic);
                            }else{
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                img.setImageDrawable(getDrawable(R.drawable.lm_phone_zw));
                            }
                                DownPicUtil.intance(getBaseContext()).loadRmoteImage(PublicData.getServerUrl()+DownPicUtil.intance(getBaseContext()).getImgUrlStr()+atlasListBean.fid, img, new KanpicInterface() {
                                @Override
                                public void downLoadPicSu(final Bitmap bm) {
                                    if(bm!=null){
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                img.setImageBitmap(bm);
                                            }
                                        });
                                    }
                                }
                            });
                            }
                        }
                    }
                    if(waitingDialog!=null){
                        waitingDialog.dismiss();
                    }
                    break;
                case SHOWDWIMG:
                        // Shows the page image at the search position and opens a non-cancelable
                        // spinner, which stays until SHOWDOWNIMG dismisses it.
                        TouchImageView img1 = picAdapter.getIMg(nselectNum);
                        pic =  (Bitmap) msg.obj;
                        img1.setImageBitmap(pic);
                        if(waitingDialog==null){
                            waitingDialog = new ProgressDialog(KanpicsActivity.this);
                        }
                    waitingDialog.setMessage("正在定位...");
                        waitingDialog.setIndeterminate(true);
                        waitingDialog.setCancelable(false);
                        waitingDialog.show();
                    break;
                        default:break;
            }
            return false;
        }
    });
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Redraws the pager on each scroll step.
        if(viewPager!=null ){
            viewPager.invalidate();}
    }

    @Override
    public void onPageSelected(final int position) {
        // The adapter's resetView runs for the new position before the counter, icon and image are
        // updated.
        picAdapter.resetView(position);
        selectNum = picList.size()- position;
        txt_pro.setText(selectNum+"/"+picList.size());
        // The icon shows as marked only on the page at bookflag.
        if(position == bookflag){
            bt_bj.setBackgroundResource(R.drawable.bq_click);
        }else{
            bt_bj.setBackgroundResource(R.drawable.bq);
        }
        // Posted, so the image load runs after this callback returns.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                showImgView(position);
            }
        });
    }

    /**
     * Loads the image for position pos. On the searched page, with a search set and not yet shown,
     * it runs the search flow. Otherwise it shows the placeholder and loads the page image by fid.
     */
    private void showImgView(final int pos){
        Log.e("~~~~~~~~~~~~~~","加载图片   "+pos);

        if(nselectNum ==pos&&zifid.length()>0&&!isfirst){

            final TouchImageView img = picAdapter.getIMg(pos);
            final DetailModel.DatBean.AtlasListBean atlasListBean = picList.get(nselectNum);
            DownPicUtil.intance(getBaseContext()).loadRmoteImage(PublicData.getServerUrl()+DownPicUtil.intance(getBaseContext()).getImgUrlStr()+atlasListBean.fid, img, new KanpicInterface() {
                @Override
                public void downLoadPicSu(final Bitmap pic) {
                    if(pic!=null){
                        mHandler.sendMessage(mHandler.obtainMessage(SHOWDWIMG,pic));
                        // Same one-second delay and steps as the opening-page search in SHOWVIEW.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                DownPicUtil.intance(getBaseContext()).loadRmoteImage(PublicData.getServerUrl()+DownPicUtil.intance(getBaseContext()).getImgUrlStr()+zifid, null, new KanpicInterface() {
                                    @Override
                                    public void downLoadPicSu(Bitmap src) {
                                        OpencvFindObject opencvFindObject = new OpencvFindObject();
                                        if(src!=null&&pic!=null){
                                            hcBitmap = opencvFindObject.findzi(src,pic);
                                        }
                                        mHandler.sendMessage(mHandler.obtainMessage(SHOWDOWNIMG,pic));
                                    }
                                });
                            }
                        },1000);
                    }
                }
            });
        }else{
            // The load is skipped when getIMg returns null for pos.
            final TouchImageView img = picAdapter.getIMg(pos);
            if(img!=null){
                final DetailModel.DatBean.AtlasListBean atlasListBean = picList.get(pos);
                if(atlasListBean!=null&&img!=null){
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        img.setImageDrawable(getDrawable(R.drawable.lm_phone_zw));
                    }
                    DownPicUtil.intance(getBaseContext()).loadRmoteImage(PublicData.getServerUrl()+DownPicUtil.intance(getBaseContext()).getImgUrlStr()+atlasListBean.fid, img, new KanpicInterface() {
                        @Override
                        public void downLoadPicSu(final Bitmap bm) {
                            Log.e("~~~~~~~~~~~~~~","获取图片  编号"+pos+"  "+bm+"  地址"+PublicData.getServerUrl()+DownPicUtil.intance(getBaseContext()).getImgUrlStr()+atlasListBean.fid);

                            if(bm!=null){
                                // Set through mHandler, so the view changes on the UI thread
                                // whatever thread the loader calls back on.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        img.setImageBitmap(bm);
                                    }
                                });
                            }
                        }
                    });
                }
            }
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    /**
     * Callback for DownPicUtil.loadRmoteImage; each callback here checks the Bitmap for null
     * before using it.
     */
    public interface KanpicInterface{
        public  void downLoadPicSu(Bitmap bm);
    }
}
