/*
 * Shows the works for the "did" passed in the launching intent as a list that supports
 * pull-to-refresh and load-more. onCreate wires the views and then fetches the first page. A
 * refresh asks for that first page again, and a load asks for the rows after the last one shown,
 * using that row as a cursor. Both requests parse the JSON on the OkHttp thread and post the model
 * to mHandler. The handler then changes worklist and the adapter on the main thread, replacing the
 * list for a refresh and appending for a load.
 */
package com.alvevex.lcx.beitieku;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.alvevex.lcx.Http.WZHHttp;
import com.alvevex.lcx.Model.WorkListModel;
import com.alvevex.lcx.Public.PublicData;
import com.alvevex.lcx.R;
import com.alvevex.lcx.Tools.WZHListView;
import com.alvevex.lcx.adapter.MoreWorkAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * The activity is its own listener for the back button, row clicks, and the list's refresh and
 * load events, which initUI registers.
 */
public class MoreBeitie extends AppCompatActivity implements View.OnClickListener,AdapterView.OnItemClickListener
,WZHListView.OnRefreshListener,WZHListView.OnLoadListener{

    private TextView txt_title;
    private Button bt_back;
    private WZHListView list_view;
    /**
     * Filled from the "did" extra in iniData and sent unchanged with every page request.
     */
    private String didstr = "";
    private MoreWorkAdapter moreWorkAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_beitie);
        // initUI must run before iniData, because iniData writes to txt_title and list_view, which
        // initUI looks up.
        initUI();
        iniData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initUI(){
        bt_back = (Button)findViewById(R.id.morebt_bt_back);
        txt_title = (TextView)findViewById(R.id.morebt_txt_title);
        list_view = (WZHListView)findViewById(R.id.morebt_list);

        bt_back.setOnClickListener(this);
        list_view.setOnItemClickListener(this);
        list_view.setOnRefreshListener(this);
        list_view.setOnLoadListener(this);
    }

    private void iniData(){
        Bundle bundle = getIntent().getExtras();
        txt_title.setText(bundle.getString("title"));
        didstr  =bundle.getString("did");
        // The adapter is built over worklist, the same list the handler later clears and refills,
        // and each change is passed back to it through uploadData.
        moreWorkAdapter = new MoreWorkAdapter(this,worklist);
        list_view.setAdapter(moreWorkAdapter);
        // The first page is fetched through the same method that pull-to-refresh uses, so both go
        // through the NEWWORKLISTSU branch.
        getNewZTData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.morebt_bt_back:
                finish();
            break;
        }
    }

    /**
     * Message codes for mHandler: 0 means a fresh first page that replaces the list, and 1 means a
     * further page that is appended.
     */
    final int NEWWORKLISTSU = 0;
    final int MOREWORKLISTSU = 1;
    /**
     * Rows currently shown; it is only changed inside mHandler, which runs on the main thread.
     */
    private List<WorkListModel.DatBean> worklist = new ArrayList<>();
    // 接口返回信息
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what){
                case NEWWORKLISTSU:
                    WorkListModel works = (WorkListModel)message.obj;
                    list_view.onRefreshComplete();
                    // A refresh drops all earlier rows before adding the new page, so repeated
                    // refreshes never duplicate rows.
                    worklist.clear();
                    worklist.addAll(works.dat);
                    moreWorkAdapter.uploadData(worklist);
                    // The size of the new page is passed here, for example setResultSize(10) for a
                    // first page of ten rows.
                    list_view.setResultSize(works.dat.size());
                    break;
                case MOREWORKLISTSU:
                    WorkListModel mworks = (WorkListModel)message.obj;
                    list_view.onLoadComplete();
                    // After ten rows, a further page of five makes worklist 15 and passes 15. An
                    // empty page leaves the rows as they are and passes 0.
                    if(mworks.dat.size()>0){
                        worklist.addAll(mworks.dat);
                        moreWorkAdapter.uploadData(worklist);
                        list_view.setResultSize(worklist.size());
                    }else {
                        list_view.setResultSize(0);
                    }
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });

    /***
     * 获取最新作品
     */
    private void getNewZTData(){
        HashMap worksHashmap = new HashMap();
        worksHashmap.put("uid", PublicData.uid);
        worksHashmap.put("token_id",PublicData.token_id);
        worksHashmap.put("did",didstr);
        // The first page is asked for with dynasty_sort_id "0" and old "1" and no wid, unlike the
        // cursor request below.
        worksHashmap.put("dynasty_sort_id","0");
        worksHashmap.put("old","1");

        WZHHttp.getData().getMoreZTList(worksHashmap, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed request only hides the refresh header again.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        list_view.onRefreshComplete();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // This runs on the OkHttp thread. Only a status of 1 is posted to the handler;
                // other statuses post nothing.
                String reuslt = response.body().string();
                Gson gson = new Gson();
                WorkListModel tmpModel = gson.fromJson(reuslt, WorkListModel.class);
                if (tmpModel.status== 1) {
                    mHandler.sendMessage(mHandler.obtainMessage(NEWWORKLISTSU,tmpModel));

                }
            }
        });
    }

    /***
     * 获取更多作品
     */
    private void getMoreZTData(){
        // With no rows there is no cursor, so no request is sent.
        if(worklist.size()>0){
            // The last shown row is the cursor. If it has dynasty_sort_id 3 and wid "w9", the
            // request carries "3", "w9" and old "0".
            WorkListModel.DatBean datBean = worklist.get(worklist.size()-1);
            HashMap worksHashmap = new HashMap();
            worksHashmap.put("uid",PublicData.uid);
            worksHashmap.put("token_id",PublicData.token_id);
            worksHashmap.put("did",didstr);
            worksHashmap.put("dynasty_sort_id","" + datBean.dynasty_sort_id);
            worksHashmap.put("wid",datBean.wid);
            worksHashmap.put("old","0");

            WZHHttp.getData().getMoreZTList(worksHashmap, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A failed request only ends the loading, so it can be tried again.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            list_view.onLoadComplete();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String reuslt = response.body().string();
                    Gson gson = new Gson();
                    WorkListModel tmpModel = gson.fromJson(reuslt,WorkListModel.class);
                    if(tmpModel.status ==1){
                        mHandler.sendMessage(mHandler.obtainMessage(MOREWORKLISTSU,tmpModel));
                    }
                }
            });

        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // A ListView gives the id -1 to header and footer rows, so those clicks are ignored.
        if(l!=-1){
            WorkListModel.DatBean data =
                    (WorkListModel.DatBean) list_view.getAdapter().
                            getItem(i);
            Intent intent = new Intent();
            intent.setClass(MoreBeitie.this,BeitieDetailActivity.class);
            Bundle bundle = new Bundle();
            // Only the work's wid is passed on, and BeitieDetailActivity reads it from the extras.
            bundle.putString("wid",data.wid);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh always restarts from the first page rather than keeping the current
        // rows.
        getNewZTData();
    }

    @Override
    public void onLoad() {
        // Load-more keeps no page counter: the cursor is always taken from the last row of
        // worklist.
        getMoreZTData();
    }

    private void loadData(final int what){
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Thread.sleep(700);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Message msg = mHandler.obtainMessage();
                msg.what = what;
                mHandler.sendMessage(msg);
            }
        }).start();
    }
}
