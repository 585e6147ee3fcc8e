/*
 * A search screen that, when a query is submitted, asks for matching works and matching authors
 * with two parallel requests. It merges both replies into one list. Each reply is parsed on the
 * OkHttp thread and posted to mHandler tagged with its search number, so replies from an older
 * search are dropped. A click opens the work or author detail screen. When the "isfromS" extra is
 * true, a clicked work is instead returned to the caller as an activity result, and authors are
 * refused.
 */
package com.alvevex.lcx.beitieku;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.alvevex.lcx.Http.WZHHttp;
import com.alvevex.lcx.Model.AuthorListModel;
import com.alvevex.lcx.Model.SearchBeitieModel;
import com.alvevex.lcx.Model.WorkListModel;
import com.alvevex.lcx.Public.PublicData;
import com.alvevex.lcx.R;
import com.alvevex.lcx.adapter.SeachBeiTieAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class SerchBietieActivity extends AppCompatActivity implements View.OnClickListener,AdapterView.OnItemClickListener {

    private ImageView bt_back;
    private SearchView searchView;
    private ListView listView;
    private RelativeLayout view_tishi;
    private SeachBeiTieAdapter seachAdapter;
    /**
     * Merged results of the current search, each row made from a work or an author model. It is
     * cleared when a new search starts and only appended to in mHandler.
     */
    private List<SearchBeitieModel> searchList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_serch_bietie);
        initUI();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initUI(){
        bt_back = (ImageView) findViewById(R.id.searchbt_bt_back);
        searchView = (SearchView)findViewById(R.id.searchbt_search);
        Bundle bunde =  getIntent().getExtras();
        // Without extras isfromS keeps its field default of false. That default is set at
        // construction, before onCreate assigns it here.
        if(bunde != null && !bunde.isEmpty()){
          isfromS = bunde.getBoolean("isfromS");
        }
        listView = (ListView)findViewById(R.id.searchbt_listView);
        view_tishi = (RelativeLayout) findViewById(R.id.searchbt_tishi);

        bt_back.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        searchView.setOnQueryTextListener(seachListener);
        // The empty-results hint stays hidden until a reply arrives for a search that returned no
        // rows.
        view_tishi.setVisibility(View.GONE);
    }

    private void initData(){
        seachAdapter = new SeachBeiTieAdapter(this,searchList);
        listView.setAdapter(seachAdapter);
        // Keeps the search field expanded instead of showing only its icon.
        searchView.setIconifiedByDefault(false);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.searchbt_bt_back:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // In picking mode, a work is returned and the screen closes. Otherwise the row opens a
        // detail screen chosen by type.
        if(isfromS){
            SearchBeitieModel model = (SearchBeitieModel) seachAdapter.getItem(i);
            // type 0 marks a row built from a work. Any other type is treated as an author.
            if(model.type == 0){
                // The result reuses the launching intent, so the caller gets its original extras
                // together with wid and name.
                Intent intent = getIntent();
                intent.putExtra("wid",model.wid);
                intent.putExtra("name",model.name);
                setResult(RESULT_OK,intent);
                finish();
            }else {
                // Authors cannot be picked: a short toast is shown and the screen stays open.
                Toast.makeText(this,"不支持选择作者",Toast.LENGTH_SHORT).show();
            }
        }else {
            SearchBeitieModel model = (SearchBeitieModel) seachAdapter.getItem(i);
            if(model.type == 0){
                Intent intent = new Intent();
                intent.setClass(SerchBietieActivity.this,BeitieDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("wid",model.wid);
                intent.putExtras(bundle);
                startActivity(intent);
            }else {
                Intent intent = new Intent();
                intent.setClass(SerchBietieActivity.this,ZuozheDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("aid",model.aid);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    }


    final  int REQUSTSU = 1;
    /**
     * Set from the "isfromS" extra in initUI, and read on every row click.
     */
    Boolean isfromS = false;
    /** Counts the searches; each reply carries its search's number in arg1. */
    int searchNo = 0;
    /**
     * Both search requests post REQUSTSU, and their replies may arrive in either order. Each reply
     * of the latest search appends its rows and updates the hint, so after the first reply the
     * hint can show and then hide after the second. Replies of an earlier search are dropped.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what){
                case REQUSTSU:
                    if(message.arg1 != searchNo){
                        break;
                    }
                    if(message.obj instanceof WorkListModel){
                        for(WorkListModel.DatBean mode:((WorkListModel)message.obj).dat){
                            searchList.add(new SearchBeitieModel(mode));
                        }
                    }
                    if(message.obj instanceof AuthorListModel){
                        for(AuthorListModel.DatBean mode:((AuthorListModel)message.obj).dat){
                            searchList.add(new SearchBeitieModel(mode));
                        }
                    }
                    seachAdapter.uploadData(searchList);
                    if(searchList.size()<=0){
                        view_tishi.setVisibility(View.VISIBLE);
                    }else {
                        view_tishi.setVisibility(View.GONE);
                    }
                    break;
            }
            return false;
        }
    });

    private void getSearchData(String key){
        // Old rows are cleared and the adapter is told at once, so earlier results disappear
        // before either new reply arrives.
        searchList.clear();
        seachAdapter.notifyDataSetChanged();
        // Pre-increment, so the first search is number 1 and the starting value 0 never matches a
        // reply. Both callbacks capture this value.
        final int no = ++searchNo;
        HashMap worksHashmap = new HashMap();
        worksHashmap.put("uid", PublicData.uid);
        worksHashmap.put("token_id", PublicData.token_id);
        worksHashmap.put("_id","");
        worksHashmap.put("dynasty_sort_id","");
        // The same map, with old "1" and the query under "search", is handed to both the works
        // request and the authors request.
        worksHashmap.put("old","1");
        worksHashmap.put("search",key);

        WZHHttp.getData().getMoreZTList(worksHashmap, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String reuslt = response.body().string();
                Gson gson = new Gson();
                WorkListModel tmpModel = gson.fromJson(reuslt, WorkListModel.class);
                if (tmpModel.status== 1) {
                    // arg1 carries the search number, and arg2 is unused at 0.
                    mHandler.sendMessage(mHandler.obtainMessage(REQUSTSU,no,0,tmpModel));
                }
            }
        });

        WZHHttp.getData().getPersonList(worksHashmap, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String reuslt = response.body().string();
                Gson gson = new Gson();
                AuthorListModel tmpModel = gson.fromJson(reuslt, AuthorListModel.class);
                if (tmpModel.status== 1) {
                    // Author results post the same code as work results. The handler tells them
                    // apart by the model's class.
                    mHandler.sendMessage(mHandler.obtainMessage(REQUSTSU,no,0,tmpModel));
                }
            }
        });
    }

    SearchView.OnQueryTextListener seachListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String s) {
            // A search runs only on submit, and each submit starts a new numbered search.
            getSearchData(s);
            // Returning false lets the SearchView also carry out its default submit action.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            // Typing alone sends no request.
            return false;
        }
    };

}
