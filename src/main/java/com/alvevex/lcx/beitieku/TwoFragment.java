/*
 * A two-tab library screen: a works list grouped under dynasty headers, and a sectioned
 * four-column grid of people. initData builds both adapters and requests both datasets.
 * Pull-to-refresh re-requests whichever tab showType selects. The OkHttp callbacks parse the
 * responses on a background thread, then post the list swaps to mhandler so the adapters change on
 * the UI thread, and send message 0 to stop the spinners. Row and cell clicks open MoreBeitie,
 * BeitieDetailActivity, MorePersonActivity or ZuozheDetailActivity, passing the needed ids as
 * Bundle extras.
 */
package com.alvevex.lcx.beitieku;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.alvevex.lcx.BaseFragment;
import com.alvevex.lcx.Http.Net;
import com.alvevex.lcx.Model.ChaodaiBeitie;
import com.alvevex.lcx.Model.ChaodaiRenwu;
import com.alvevex.lcx.Public.PublicData;
import com.alvevex.lcx.R;
import com.alvevex.lcx.adapter.CountSectionAdapter;
import com.squareup.picasso.Picasso;
import com.truizlop.sectionedrecyclerview.SectionedSpanSizeLookup;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class TwoFragment extends BaseFragment implements View.OnClickListener , PopupMenu.OnMenuItemClickListener {
    private View myView;
    private TextView bt_btk,bt_rw;
    private ImageButton bt_search;
    /**
     * 0 means the works tab and 1 the people tab; onClick sets it, and the refresh listeners and
     * resetBt read it.
     */
    int showType=0;
    final int HIDE_RWSX=0,HIDE_BTSX=1;
    private ListView listview;
    private RecyclerView recyclerView;
    CountSectionAdapter countSectionAdapter;
    MyAdapter myAdapter;
    private SwipeRefreshLayout swipeRefreshLayout,btswipeRefreshLayout;
    /**
     * The flat row list for the ListView holds a Chaodai header, up to five Beitie rows, and
     * optionally a synthetic Chaodai "more" row, repeated for each dynasty.
     */
    private List list=new ArrayList();
    /**
     * The header objects of the current list. contains() on it is the only way to tell a header
     * from a synthetic "more" row, since both are Chaodai.
     */
    private List<ChaodaiBeitie.Chaodai> groupkey=new ArrayList<>();
    /**
     * The sections of the people grid; data[0] in the grid click handler indexes into it.
     */
    private List<ChaodaiRenwu.DatBean> rlist=new ArrayList<>();

    @Override
    @RequiresApi(api = 21)
    public int getLayoutId() {
        return R.layout.fragment_two;
    }

    @Override
    @TargetApi(23)
    protected void initView() {
        bt_btk=(TextView)findView(R.id.beitieku_bt_beitie);//碑帖库
        bt_rw=(TextView) findView(R.id.beitieku_bt_renwu);//人物
        bt_search=(ImageButton) findView(R.id.beitieku_bt_search);
        listview=(ListView)findView(R.id.beitie_list);
        recyclerView=(RecyclerView)findView(R.id.renwu_recycle);

        bt_btk.setOnClickListener(this);
        bt_rw.setOnClickListener(this);

        bt_search.setOnClickListener(this);
        swipeRefreshLayout=(SwipeRefreshLayout) findView(R.id.swiperefreshlayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.dodgerblue, R.color.blueviolet, R.color.darkolivegreen,
                R.color.cadetblue);

        // Only one of the two refresh layouts is visible at a time (see onClick), so each of them
        // reloads the tab that showType names.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if(showType==0){
                    getBeitieData();
                }else {
                    getRenwuData();
                }
            }
        });
        btswipeRefreshLayout=(SwipeRefreshLayout) findView(R.id.bt_swiperefreshlayout);
        btswipeRefreshLayout.setColorSchemeResources(R.color.dodgerblue, R.color.blueviolet, R.color.darkolivegreen,
                R.color.cadetblue);
        btswipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if(showType==0){
                    getBeitieData();
                }else {
                    getRenwuData();
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The value is 1 when there are no children and 0 otherwise; both pass the >= 0
                // test, so each scroll event calls setEnabled(true).
                int topRowVerticalPosition = (recyclerView == null || recyclerView.getChildCount() == 0) ? 1 : 0;
                recyclerView.setEnabled(topRowVerticalPosition >= 0);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Three row kinds. A header goes to MoreBeitie with its did and title. A Chaodai
                // that is not a header is the "more" row. Anything else is treated as a Beitie and
                // opens its detail screen by wid.
                if(groupkey.contains(list.get(i))){//获取朝代更多接口
                    Intent intent=new Intent();
                    intent.setClass(getActivity(),MoreBeitie.class);
                    Bundle bundle = new Bundle();
                    ChaodaiBeitie.Chaodai b=(ChaodaiBeitie.Chaodai)list.get(i);
                    bundle.putString("did",b.getDid());
                    bundle.putString("title",b.getTitle());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }else if(list.get(i) instanceof ChaodaiBeitie.Chaodai){
                    Intent intent=new Intent();
                    intent.setClass(getActivity(),MoreBeitie.class);
                    Bundle bundle = new Bundle();
                    ChaodaiBeitie.Chaodai b=(ChaodaiBeitie.Chaodai)list.get(i);
                    bundle.putString("did",b.getDid());
                    // For the "more" row, _id holds the dynasty title (set in getBeitieData), so
                    // the next screen shows the dynasty name rather than the row's "更多作品" label.
                    bundle.putString("title",b.get_id());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }else {
                    Intent intent=new Intent();
                    intent.setClass(getActivity(),BeitieDetailActivity.class);
                    Bundle bundle = new Bundle();
                    // Assumes every non-Chaodai row is a Beitie; any other type would make this
                    // cast throw.
                    ChaodaiBeitie.Chaodai.Beitie b=(ChaodaiBeitie.Chaodai.Beitie) list.get(i);
                    bundle.putString("wid",((ChaodaiBeitie.Chaodai.Beitie)list.get(i)).getWid());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });

    }
    @Override
    public void initData() {
        myAdapter = new MyAdapter();
        listview.setAdapter(myAdapter);
        // A fresh empty list goes to the adapter now, and getRenwuData replaces it once the server
        // answers.
        rlist=new ArrayList<>();//人物列表数据
        countSectionAdapter = new CountSectionAdapter(getContext());
        countSectionAdapter.setData(rlist);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);
        // The lookup asks the section adapter for each position's span within the four-column
        // grid.
        SectionedSpanSizeLookup lookup = new SectionedSpanSizeLookup(countSectionAdapter, layoutManager);
        layoutManager.setSpanSizeLookup(lookup);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(countSectionAdapter);
        //人物item点击事件
        countSectionAdapter.setOnItemClickListener(new CountSectionAdapter.MyItemClickListener() {
            @Override
            public void onItemClick(View view, int[] data) {
                // data[0] is the section index into rlist, and data[1] is the position within that
                // section's author list. For example, {2,11} opens the full people list for
                // section 2, and {2,3} opens author 3 of section 2.
                if(data[1]>=11){
                    //更多人物
                    Intent intent=new Intent();
                    intent.setClass(getContext(),MorePersonActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("did",rlist.get(data[0]).getDid());
                    bundle.putString("title",rlist.get(data[0]).getTitle());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }else {
                    //人物item详情
                    Intent intent=new Intent();
                    intent.setClass(getContext(),ZuozheDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("aid",rlist.get(data[0]).getAuthor_list().get(data[1]).getAid());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
        // Both datasets load at start, so switching tabs shows data without a manual refresh. The
        // two requests are independent and can complete in either order.
        getBeitieData();//碑帖库碑帖数据
        getRenwuData();//人物库数据
    }
    /**
     * Message 0 stops both refresh spinners. The network callbacks post it, and their list
     * updates, here rather than touching the lists and views themselves.
     */
    Handler mhandler=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what){
                case 0:
                    if(swipeRefreshLayout!=null){
                        swipeRefreshLayout.setRefreshing(false);
                    }if(btswipeRefreshLayout!=null){
                        btswipeRefreshLayout.setRefreshing(false);
                    }
                    break;
            }
            return false;
        }
    });
    public void getBeitieData(){
        // The works grouped by dynasty come from a GET to the configured server.
        String url= PublicData.getServerUrl()+"/api/works/dy_list";

        final HashMap<String, String> map =new HashMap<>();

        Net.doGet(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("res",e.toString());
                mhandler.sendEmptyMessage(0);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The spinner is stopped before parsing, so it stops even when parsing fails or
                // the status is not 1.
                mhandler.sendEmptyMessage(0);
                if(response.isSuccessful()){
                    // string() reads the whole body, and a body can be read only once.
                    String result=response.body().string();
                    Log.i("碑帖库碑帖",result);
                    Gson gson=new Gson();
                    ChaodaiBeitie d=gson.fromJson(result,ChaodaiBeitie.class);
                    // Only status 1 replaces the list; any other status leaves the current rows in
                    // place.
                    if(d.getStatus()==1){
                        // Rows and headers are built in local lists and swapped in on the UI
                        // thread, together with the adapter's notify.
                        final List tempL=new ArrayList();
                        final List<ChaodaiBeitie.Chaodai> tempG=new ArrayList<>();
                        for(int i=0;i<d.getDat().size();i++){
                            //载入标题
                            tempL.add(d.getDat().get(i));
                            tempG.add(d.getDat().get(i));
                            //载入内容数据
                            int n=d.getDat().get(i).getWorks_list().size();

                            // Example: a dynasty with 8 works yields its header, works 0 to 4, and
                            // a "more" row using work 5's cover, which makes 7 rows. A dynasty
                            // with 3 works yields its header plus 3 rows. Because n > 5, index 5
                            // always exists.
                            if(n>5){
                                for(int m=0;m<5;m++){
                                    tempL.add(d.getDat().get(i).getWorks_list().get(m));
                                }
                                ChaodaiBeitie.Chaodai moreBeitie=new ChaodaiBeitie.Chaodai();
                                // The dynasty title is stored in _id because title holds the
                                // "more" label; the list click handler reads _id back as the title
                                // extra.
                                moreBeitie.set_id(d.getDat().get(i).getTitle());
                                moreBeitie.setTitle("更多作品");
                                moreBeitie.setCover_pic(d.getDat().get(i).getWorks_list().get(5).getCover_pic());
                                moreBeitie.setDid(d.getDat().get(i).getDid());
                                tempL.add(moreBeitie);
                            }else {
                                for(int m=0;m<d.getDat().get(i).getWorks_list().size();m++){
                                    tempL.add(d.getDat().get(i).getWorks_list().get(m));
                                }
                            }
                        }
                        mhandler.post(new Runnable() {
                            @Override
                            public void run() {
                                list=tempL;
                                groupkey=tempG;
                                myAdapter.notifyDataSetChanged();//刷新数据
                            }
                        });
                    }
                }
                // Closes the response body on every path, including unsuccessful responses whose
                // body was never read.
                if(response.body()!=null){
                    response.body().close();
                }
            }

        });

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.beitieku_bt_beitie:
                showType=0;
                listview.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.INVISIBLE);
                // The works tab refreshes through btswipeRefreshLayout and the people tab through
                // swipeRefreshLayout; the other one is hidden.
                swipeRefreshLayout.setVisibility(View.GONE);
                btswipeRefreshLayout.setVisibility(View.VISIBLE);
                resetBt();
                break;
            case R.id.beitieku_bt_renwu:
                showType=1;
                listview.setVisibility(View.INVISIBLE);
                recyclerView.setVisibility(View.VISIBLE);
                swipeRefreshLayout.setVisibility(View.VISIBLE);
                btswipeRefreshLayout.setVisibility(View.GONE);
                resetBt();
                break;

            case R.id.beitieku_bt_search:
                searchBtOnClick();
                break;
                default:
                    break;
        }
    }

    /**
     * Reads the fragment's list and groupkey fields on each call, so swapping those fields and
     * notifying is enough to refresh. Each row is inflated fresh, without reusing the passed-in
     * view.
     */
    private class MyAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // The header check must come before the instanceof test, because headers are Chaodai
            // too and would otherwise be drawn as "more" rows.
            if(groupkey.contains(getItem(i))){
                view= LayoutInflater.from(getActivity()).inflate(R.layout.beitie_list_chaodai,null);
                TextView text=(TextView)view.findViewById(R.id.list_chaodai_item);
                TextView text1=(TextView) view.findViewById(R.id.textView6);
                ChaodaiBeitie.Chaodai b=(ChaodaiBeitie.Chaodai)list.get(i);
                text.setText(b.getTitle());
                // The header subtitle shows the number of works and the number of high-resolution
                // images.
                text1.setText(b.getChild_works_num()+"幅，"+b.getTp_num()+"张高清图");
            }else if(getItem(i) instanceof ChaodaiBeitie.Chaodai){
                view= LayoutInflater.from(getActivity()).inflate(R.layout.beitie_list_txt,null);
                TextView text=(TextView)view.findViewById(R.id.t1);
                ChaodaiBeitie.Chaodai b=(ChaodaiBeitie.Chaodai)list.get(i);
                ImageView img = (ImageView) view.findViewById(R.id.imgpic);
                text.setText(b.getTitle());
                // Loads a 200x200 centre-cropped thumbnail by the cover's file id. It shows white
                // while loading and l_click if the load fails.
                Picasso.with(getContext())
                        .load(PublicData.getServerUrl()+"/api/file/get?thum=1&isUser=1&fid="+b.getCover_pic())
                        .placeholder(R.color.white)
                        .error(R.drawable.l_click)
                        .resize(200, 200)
                        .centerCrop()
                        .into(img);
            }else {
                view= LayoutInflater.from(getActivity()).inflate(R.layout.beitie_list_txt,null);
                TextView text=(TextView)view.findViewById(R.id.t1);
                ChaodaiBeitie.Chaodai.Beitie b=(ChaodaiBeitie.Chaodai.Beitie) list.get(i);
                ImageView img = (ImageView) view.findViewById(R.id.imgpic);
                text.setText(b.getTitle());
                Picasso.with(getContext())
                        .load(PublicData.getServerUrl()+"/api/file/get?thum=1&isUser=1&fid="+b.getCover_pic())
                        .placeholder(R.color.white)
                        .error(R.drawable.l_click)
                        .resize(200, 200)
                        .centerCrop()
                        .into(img);
            }
            return view;
        }
    }

    private void resetBt(){
        // Highlights the active tab label in colorMain and the other in black; it must be called
        // after showType changes.
        switch (showType){
            case 0:
                bt_btk.setTextColor(getResources().getColor(R.color.colorMain));
                bt_rw.setTextColor(getResources().getColor(R.color.black));

                break;
            case 1:
                bt_btk.setTextColor(getResources().getColor(R.color.black));
                bt_rw.setTextColor(getResources().getColor(R.color.colorMain));

                break;
                default:break;
        }


    }
    private void searchBtOnClick(){
        Intent intent=new Intent(getContext(), SerchBietieActivity.class);
        startActivity(intent);

    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        return false;
    }

    /**
     * Follows the same steps as getBeitieData for the people grid: stop the spinners, parse, then
     * post the swap.
     */
    private void getRenwuData(){
        String url=PublicData.getServerUrl()+"/api/author/dy_list";
        final HashMap<String, String> map =new HashMap<>();
        Net.doGet(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("res",e.toString());
                mhandler.sendEmptyMessage(0);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                mhandler.sendEmptyMessage(0);
                if(response.isSuccessful()){
                    String result=response.body().string();
                    Log.i("碑帖库人物",result);
                    Gson gson=new Gson();
                    ChaodaiRenwu d=gson.fromJson(result,ChaodaiRenwu.class);
                    if(d.getStatus()==1){
                        // rlist is replaced with the response data on the UI thread, as the grid
                        // gets it, so the grid's click handler always indexes the data shown.
                        mhandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Replaces the list and hands the same object to the adapter,
                                // keeping rlist and the displayed sections in step.
                                rlist=d.getDat();
                                countSectionAdapter.setData(rlist);//刷新人物数据
                            }
                        });

                    }
                }
                if(response.body()!=null){
                    response.body().close();
                }
            }

        });
    }


}
