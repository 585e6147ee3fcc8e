/*
 * Shows the authors for a "did" from the launching intent in a four-column grid, with a full-width
 * letter header before each run of authors whose pinyin starts with the same letter. authorlist
 * holds only the raw authors. orderwithP makes a sectioned copy with header rows, and that copy is
 * what the adapter shows. The span lookup and the click handler rebuild the same copy so that grid
 * positions match it. Swiping down reloads the first page through getNewPersonData. Scrolling to
 * the end appends the next page through getMorePersonData, using the last author as a cursor.
 */
package com.alvevex.lcx.beitieku;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.alvevex.lcx.Http.WZHHttp;
import com.alvevex.lcx.Model.AuthorListModel;
import com.alvevex.lcx.Public.PublicData;
import com.alvevex.lcx.R;
import com.alvevex.lcx.adapter.MorePersonAdapter;
import com.alvevex.lcx.adapter.PinnedHeaderItemDecoration;
import com.alvevex.lcx.adapter.RecyclerviewMore.EndlessRecyclerOnScrollListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class MorePersonActivity extends AppCompatActivity implements View.OnClickListener
{

    private TextView txt_title;
    private Button bt_back;
    private RecyclerView listView;
    private MorePersonAdapter morePersonAdapter;
    /**
     * Set in onCreate before initUI and initData run, so the first request already carries it.
     */
    private String didStr = "";
    /**
     * Raw authors without header rows; both network replies change it only inside runOnUiThread.
     */
    private List<AuthorListModel.DatBean> authorlist = new ArrayList<>();
    SwipeRefreshLayout swipeRefreshLayout;
    EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_person);
        // The extras must be present: getExtras() is dereferenced here and again in initUI for
        // "title".
        didStr = getIntent().getExtras().getString("did");
        initUI();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initUI()
    {
        bt_back = (Button) findViewById(R.id.moreps_bt_back);
        txt_title = (TextView) findViewById(R.id.moreps_txt_title);
        listView = (RecyclerView) findViewById(R.id.moreps_list);
        txt_title.setText(getIntent().getExtras().getString("title"));
        bt_back.setOnClickListener(this);
        // The adapter starts empty and is filled only by setdatas with the output of orderwithP.
        morePersonAdapter = new MorePersonAdapter(this, authorlist);
    }

    private void initData()
    {
        // Four columns. Author cells take one span each and header rows take all four, as set by
        // the lookup below.
        final GridLayoutManager manager = new GridLayoutManager(getBaseContext(), 4);
        listView.setAdapter(morePersonAdapter);
        listView.addItemDecoration(new PinnedHeaderItemDecoration());

        swipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.Circle_updata);
        swipeRefreshLayout.setColorSchemeResources(R.color.dodgerblue,
                R.color.blueviolet,
                R.color.darkolivegreen,
                R.color.cadetblue);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                getNewPersonData();
            }
        });

        listView.setHasFixedSize(true);
        listView.setLayoutManager(manager);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
        {
            @Override
            public int getSpanSize(int position)
            {
                // The sectioned list is rebuilt from authorlist for each lookup. A row whose pic
                // is null spans the whole row, and any other row spans one column. For example,
                // [a, an, b, ba] gives spans 4, 1, 4, 1.
                return orderwithP(authorlist).get(position).pic == null ? manager.getSpanCount() : 1;
            }
        });

        morePersonAdapter.setOnItemClickListener(new MorePersonAdapter.MPOnClick()
        {
            @Override
            public void onItemClick(View v, int postion)
            {
                Intent intent = new Intent();
                intent.setClass(MorePersonActivity.this, ZuozheDetailActivity.class);
                Bundle bundle = new Bundle();
                // postion indexes the sectioned list, header rows included, so it is mapped
                // through orderwithP and not straight into authorlist.
                bundle.putString("aid", orderwithP(authorlist).get(postion).aid);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        endlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(manager) {
            @Override
            public void onLoadMore(int currentPage) {
                getMorePersonData();
            }
        };
        listView.addOnScrollListener(endlessRecyclerOnScrollListener);
        // The first page is loaded once the scroll listener exists, because getNewPersonData calls
        // inintorgin on it.
        getNewPersonData();
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.moreps_bt_back:
                finish();
                break;
        }
    }

    final int NEWPERSONLISTSU = 0;
    final int MOREPERSONLISTSU = 1;

    /***
     * 获取最新作者
     */
    private void getNewPersonData()
    {
        HashMap worksHashmap = new HashMap();
        worksHashmap.put("uid", PublicData.uid);
        worksHashmap.put("token_id", PublicData.token_id);
        // The first page is asked for with old "0", aid "0" and dynasty_sort_id "0". Further pages
        // send old "1" and the last author's values.
        worksHashmap.put("old","0");
        worksHashmap.put("did", didStr);
        worksHashmap.put("aid", "0");
        worksHashmap.put("dynasty_sort_id", "0");

        WZHHttp.getData().getPersonList(worksHashmap, new Callback()
        {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On failure the spinner is stopped and authorlist is left unchanged.
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                String reuslt = response.body().string();
                Gson gson = new Gson();
                final AuthorListModel authorListModel = gson.fromJson(reuslt, AuthorListModel.class);
                if (authorListModel.status == 1)
                {
                    // authorlist is replaced on the UI thread together with the adapter's data, so
                    // span lookups never index the new list with the old positions. Later paging
                    // reads this new list.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            authorlist = authorListModel.dat;
                            swipeRefreshLayout.setRefreshing(false);
                            morePersonAdapter.setdatas(orderwithP(authorListModel.dat));
                        }
                    });
                }
            }
        });
        // This runs as soon as the request is queued, not when its reply arrives.
        endlessRecyclerOnScrollListener.inintorgin();
    }

    /**
     * Builds a new list with a header row in front of each run of authors whose pinyin shares its
     * first letter, and leaves the input list unchanged. Each pinyin must be non-null and
     * non-empty. Only neighbouring rows are compared and the copy is not re-sorted, so the input
     * must already be ordered to get one header per letter.
     */
    List<AuthorListModel.DatBean> orderwithP(List<AuthorListModel.DatBean> authors)
    {
        List<Integer> sectionStarts = new ArrayList<>();
        List<AuthorListModel.DatBean> sorted = new ArrayList<>(authors);
        if(sorted.size() >0) {
            sectionStarts.add(0);
        }

        for (int i = 0; i < sorted.size();i++)
        {
            // The last row has no next row to compare, so the loop stops there. Example: pinyins
            // an, ba, bo, ci give section starts 0, 1 and 3.
            if(!(i +1 == sorted.size()))
            {
                if (!sorted.get(i).pinyin.substring(0, 1).equals(sorted.get(i + 1).pinyin.substring(0, 1))) {
                    sectionStarts.add(i +1);
                }
            } else
            {
                break;
            }
        }

        // Headers are inserted from the last section start back to the first, so earlier indexes
        // stay valid. With starts 0, 1, 3 this gives a, an, b, ba, bo, c, ci.
        for (int j = sectionStarts.size() - 1 ; j >=0; j--)
        {
            // A header row sets only name, to the section's first letter. Its other fields stay at
            // their defaults.
            AuthorListModel.DatBean header = new AuthorListModel.DatBean();
            header.name = sorted.get(sectionStarts.get(j)).pinyin.substring(0, 1);
            sorted.add(sectionStarts.get(j), header);
        }
        return sorted;
    }

    /***
     * 获取更多作者
     */
    private void getMorePersonData()
    {
        // Needs at least one loaded author. The last one's aid and dynasty_sort_id tell the server
        // where the next page begins.
        AuthorListModel.DatBean datBean = authorlist.get(authorlist.size() - 1);
        HashMap worksHashmap = new HashMap();
        worksHashmap.put("uid", PublicData.uid);
        worksHashmap.put("token_id",PublicData.token_id);
        worksHashmap.put("old","1");
        worksHashmap.put("did", didStr);
        worksHashmap.put("aid", datBean.aid);
        worksHashmap.put("dynasty_sort_id", ""+datBean.dynasty_sort_id);

        WZHHttp.getData().getPersonList(worksHashmap, new Callback()
        {
            @Override
            public void onFailure(Call call, IOException e) {
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                String reuslt = response.body().string();
                Gson gson = new Gson();
                final AuthorListModel authorListModel = gson.fromJson(reuslt, AuthorListModel.class);
                if(authorListModel.status == 1)
                {
                    // An empty page adds nothing and leaves the grid as it is.
                    if(authorListModel.dat.size() !=0)
                    {
                        // The page is appended on the UI thread, and then the whole list is
                        // sectioned again, so headers never repeat across page boundaries.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                authorlist.addAll(authorListModel.dat);
                                morePersonAdapter.setdatas(orderwithP(authorlist));
                            }
                        });
                    }
                }
            }
        });
    }
}
