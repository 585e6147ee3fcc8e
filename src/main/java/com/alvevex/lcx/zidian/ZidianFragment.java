/*
 * Shows a searchable three-column grid of items from the server's /api2/stick/search endpoint,
 * above a horizontal strip of filters built from /api2/stick/font. A search submit, a pull to
 * refresh, a filter tap or scrolling to the end each send a request through Net. Each response is
 * parsed with Gson and applied on the UI thread only when its status is 1 and the fragment still
 * has an activity. The fields font and search hold the current filter and query, and both the
 * first-page and next-page requests read them. zidianData backs the adapter and the item click
 * handler.
 */
package com.alvevex.lcx.zidian;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.alvevex.lcx.Http.Net;
import com.alvevex.lcx.Model.FontModel;
import com.alvevex.lcx.Model.ZidianDetailModel;
import com.alvevex.lcx.Public.PublicData;
import com.alvevex.lcx.R;
import com.alvevex.lcx.adapter.RecyclerviewMore.EndlessRecyclerOnScrollListener;
import com.alvevex.lcx.adapter.SpacetemDecoration;
import com.alvevex.lcx.adapter.ZidianAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class ZidianFragment extends Fragment {
    /**
     * Read once when the fragment is constructed; every request path below is appended to it.
     */
    private String Serurl= PublicData.getServerUrl();
    private transient RecyclerView recycliView;

    transient ZidianAdapter recycleAdapter;
    private transient LinearLayout layoutScro;
    private transient SearchView searchView;
    private transient SwipeRefreshLayout swipeRefreshLayout;
    private transient GridLayoutManager gridLayoutManager;
    private View mView;
    /**
     * font is sent as stid and search as search; initUI starts both as empty strings, and the 全部
     * entry sets font back to empty.
     */
    private String font,search;


    private transient LinearLayout kongkong;
    EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener; // 上拉加载


    /**
     * Starts empty and is handed to the adapter; getmoreDicData passes new items to the adapter's
     * addAll rather than changing this field itself.
     */
    private List<ZidianDetailModel.DatBean> zidianData=new ArrayList<>();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // mView must be set before initUI, because every view lookup there goes through it.
        mView=inflater.inflate(R.layout.fragment_zidian,container,false);
        initUI();
        return mView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume(){
        super.onResume();
        // Runs each time the fragment resumes, so the search field is not left focused.
        searchView.clearFocus();

    }

    private void initUI() {
        layoutScro=(LinearLayout)mView.findViewById(R.id.zidian_scroll);
        searchView=(SearchView)mView.findViewById(R.id.zidian_search);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Sends whatever search already holds from onQueryTextChange, not s itself;
                // returning false lets SearchView carry on with its default handling.
                getDicData();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Only the first character of the query is kept: typing "abc" leaves search as
                // "a", and an empty query leaves it as "".
                search=s.length()>0?s.substring(0,1):s;
                return false;
            }
        });

        recycliView=(RecyclerView)mView.findViewById(R.id.zidian_recycle);


        recycliView.addItemDecoration(new SpacetemDecoration(25));

        swipeRefreshLayout=(SwipeRefreshLayout)mView.findViewById(R.id.zidian_swiperefreshlayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.dodgerblue,R.color.blueviolet,R.color.darkolivegreen,R.color.cadetblue);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads the first page with the current font and search; getDicData's success
                // path stops the spinner.
                getDicData();
            }
        });

        recycleAdapter=new ZidianAdapter(getActivity(),zidianData);
        recycliView.setAdapter(recycleAdapter);
        recycleAdapter.setOnItemClickListener(new ZidianAdapter.MyZidianItemClickListener() {
            @Override
            public void onItemClick(View view, int postion) {
                // The tapped item's fields go to ZidianKantuActivity as string extras under the
                // keys below.
                Intent intent=new Intent();
                intent.setClass(getActivity(),ZidianKantuActivity.class);
                Bundle bundle=new Bundle();
                bundle.putString("word", zidianData.get(postion).getWord());
                bundle.putString("sid", zidianData.get(postion).getSid());
                bundle.putString("wid", zidianData.get(postion).getWid());
                bundle.putString("fid", zidianData.get(postion).getFid());
                bundle.putString("wvid", zidianData.get(postion).getWvid());
                bundle.putString("name", zidianData.get(postion).getName());
                bundle.putString("au_name", zidianData.get(postion).getAu_name());
                bundle.putString("dy_name", zidianData.get(postion).getDy_name());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        // The same manager is passed to EndlessRecyclerOnScrollListener, whose onLoadMore here
        // fetches the next page.
        gridLayoutManager=new GridLayoutManager(getActivity(),3);
        recycliView.setHasFixedSize(true);
        recycliView.setLayoutManager(gridLayoutManager);
        endlessRecyclerOnScrollListener=new EndlessRecyclerOnScrollListener(gridLayoutManager) {
            @Override
            public void onLoadMore(int currentPage) {
                // currentPage is not used; the next page is chosen from the sid of the last item
                // loaded.
                getmoreDicData();
            }
        };
        recycliView.setOnScrollListener(endlessRecyclerOnScrollListener);
        kongkong=(LinearLayout)mView.findViewById(R.id.kongkongruye);
        // Both values are reset before the two requests below read them.
        font="";
        search="";
        // getData fills the filter strip and getDicData loads the first page; both requests are
        // sent at once and neither waits for the other.
        getData();
        getDicData();
    }

    /**
     * zidianData must hold at least one item, because size()-1 is read. The request repeats
     * getDicData's search and stid and adds old=1 plus that item's sid; for example, if the last
     * item has sid 120, sid=120 is sent.
     */
    private void getmoreDicData() {
        String url=Serurl+"/api2/stick/search";
        Map<String,String>map=new HashMap<>();
        map.put("search",search);
        map.put("stid",font);
        map.put("old","1");
        map.put("sid",zidianData.get(zidianData.size()-1).getSid());

        Net.doPost(url, map, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // This callback runs on OkHttp's thread, which is why the adapter is only touched
                // inside runOnUiThread.
                final String result=response.body().string();
                Log.i("字帖们",result);
                Gson gson=new Gson();
                final ZidianDetailModel d=gson.fromJson(result, ZidianDetailModel.class);
                // Null once the fragment has left its activity: the answer is dropped.
                Activity activity=getActivity();
                if(d.getStatus()==1&&activity!=null)
                {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Adds to what the adapter already shows; kongkong and the refresh
                            // spinner are left as they are.
                            recycleAdapter.addAll(d.getDat());
                        }
                    });
                }
            }
        });

    }

    /**
     * Loads the first page for the current search and font. The response arrives later on a
     * callback thread, after qiehuan has already run.
     */
    private void getDicData(){
        String url=Serurl+"/api2/stick/search";
        Map<String,String>map=new HashMap<>();
        map.put("search",search);
        map.put("stid",font);
        Net.doPost(url, map, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String result=response.body().string();
                Log.i("字帖们",result);
                Gson gson=new Gson();
                final ZidianDetailModel d=gson.fromJson(result, ZidianDetailModel.class);
                Activity activity=getActivity();
                if(d.getStatus()==1&&activity!=null)
                {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // zidianData is replaced here on the UI thread, together with the
                            // adapter, and the item click handler reads this same field.
                            zidianData=d.getDat();
                            // Stops the spinner whether the load came from a pull, a search submit
                            // or a filter tap.
                            swipeRefreshLayout.setRefreshing(false);
                            recycleAdapter.setdatas(zidianData);
                            // kongkong is shown only when the result is empty, for example a
                            // filter that returns zero items; any non-empty result hides it again.
                            if(zidianData.size()==0) kongkong.setVisibility(View.VISIBLE);
                            else kongkong.setVisibility(View.GONE);
                        }
                    });
                }
            }
        });
        // Runs as soon as the request is queued, not when it answers, so inintorgin is called for
        // every new first-page load.
        qiehuan();
    }

    /**
     * Fetches the filter list with GET and rebuilds the strip from scratch; removeAllViews runs
     * first, so a second response does not add duplicate entries.
     */
    private void getData() {
        String url=Serurl+"/api2/stick/font";
        Net.doGet(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String result=response.body().string();
                Log.i("字典",result);
                Gson gson=new Gson();
                final FontModel d=gson.fromJson(result, FontModel.class);
                Activity activity=getActivity();
                if(d.getStatus()==1&&activity!=null)
                {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            layoutScro.removeAllViews();
                            // The first entry is 全部 and starts selected; tapping it sets font to
                            // empty, so the search is sent with an empty stid.
                            LinearLayout layout1=(LinearLayout)View.inflate(getActivity(),R.layout.chaodaibiaoshi,null);
                            TextView bt1=(TextView) layout1.findViewById(R.id.textView3);
                            layout1.findViewById(R.id.isSelect).setVisibility(View.VISIBLE);
                            bt1.setText("全部");
                            bt1.setTextColor(getResources().getColor(R.color.colorMain));
                            layout1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    shuaxinlayoutScro();
                                    view.findViewById(R.id.isSelect).setVisibility(View.VISIBLE);
                                    TextView textView=(TextView) view.findViewById(R.id.textView3);
                                    textView.setTextColor(getResources().getColor(R.color.colorMain));
                                    font="";
                                    getDicData();
                                }
                            });
                            layoutScro.addView(layout1);
                            // One entry is added per item in the response, each starting
                            // unselected; for example, three fonts give four children, with 全部 at
                            // index 0.
                            for (int i=0;i<d.getDat().size();i++)
                            {

                                LinearLayout layout=(LinearLayout)View.inflate(getActivity(),R.layout.chaodaibiaoshi,null);
                                TextView bt=(TextView) layout.findViewById(R.id.textView3);
                                layout.findViewById(R.id.isSelect).setVisibility(View.INVISIBLE);
                                bt.setText(d.getDat().get(i).getFont());
                                // The click listener needs an effectively final copy of the loop
                                // index; on a tap it reads that item's stid from d.
                                final int finalI = i;
                                layout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Every marker is cleared before this one is set, so only
                                        // one entry shows as selected at a time.
                                        shuaxinlayoutScro();
                                        view.findViewById(R.id.isSelect).setVisibility(View.VISIBLE);
                                        TextView textView=(TextView) view.findViewById(R.id.textView3);
                                        textView.setTextColor(getResources().getColor(R.color.colorMain));
                                        font=d.getDat().get(finalI).getStid();
                                        getDicData();
                                    }
                                });
                                layoutScro.addView(layout);
                            }
                        }
                    });


                }
            }
        });
    }

    private void qiehuan() {
        endlessRecyclerOnScrollListener.inintorgin();
    }

    /**
     * Resets every child of layoutScro, 全部 included, to a hidden marker and black text; each
     * caller then marks the tapped entry.
     */
    private void shuaxinlayoutScro() {
        for (int i=0;i<layoutScro.getChildCount();i++)
        {
            layoutScro.getChildAt(i).findViewById(R.id.isSelect).setVisibility(View.INVISIBLE);
            TextView textView=(TextView) layoutScro.getChildAt(i).findViewById(R.id.textView3);
            textView.setTextColor(getResources().getColor(R.color.black));
        }
    }

}
