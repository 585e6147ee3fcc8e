/*
 * Shows one person's information as a title and a text, with a drop-down list of section titles
 * that switches which text is displayed. initData reads the launching intent's extras: the
 * "title"/"info" pair becomes the first entry, and each key of the "json" object follows in the
 * JSON library's key order, with its value as the text. Titles go into infoList in display order
 * and into hashMap as title-to-text, and the adapter is built from infoList. Tapping a list item
 * looks its title up in hashMap. The show button toggles the list panel, and tapping the text or
 * the background view hides it.
 */
package com.alvevex.lcx.beitieku;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alvevex.lcx.R;
import com.alvevex.lcx.adapter.PersonInfoAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import net.sf.json.JSONObject;

public class ShowPersonInfoActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private Button bt_back,bt_show;
    private ListView listView;
    private  TextView textView,title;
    /**
     * infoList holds the section titles in display order, and hashMap maps each title to its text;
     * both are filled only in initData, before the adapter is created.
     */
    private ArrayList<String> infoList=new ArrayList<>();
    /**
     * Keys are titles, so a json key equal to the bundle title overwrites the "info" text while
     * infoList lists that title twice; both rows then show the json value.
     */
    private HashMap <String,String> hashMap=new HashMap<>();
    private View bt_bg;
    private LinearLayout linear;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_person_info);
        initUI();
        initData();
    }

    private void initUI(){
        bt_back=(Button)findViewById(R.id.showperson_bt_back);
        bt_show=(Button)findViewById(R.id.showperson_bt_showlist);
        listView=(ListView)findViewById(R.id.showperson_list);
        textView=(TextView)findViewById(R.id.showperson_txt);
        bt_bg=findViewById(R.id.showperson_view);
        title=(TextView)findViewById(R.id.showperson_txt_title);
        linear=(LinearLayout)findViewById(R.id.showperson_linear);
        bt_show.setOnClickListener(this);
        bt_back.setOnClickListener(this);
        textView.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        bt_bg.setOnClickListener(this);
        // The panel starts hidden; onClick and onItemClick are what change it afterwards.
        linear.setVisibility(View.GONE);
    }
    private void initData(){
        Bundle bundle = this.getIntent().getExtras();
        // Requires extras carrying "title", "info" and "json"; getExtras returns null for an
        // intent without extras, and this line would then throw.
        hashMap.put(bundle.getString("title"),bundle.getString("info"));
        infoList.add(bundle.getString("title"));
        // Must run before setAdapter so the adapter receives the complete title list.
        getJsoninfo(bundle.getString("json"));

        textView.setText(bundle.getString("info"));
        title.setText(bundle.getString("title"));

        listView.setAdapter(new PersonInfoAdapter(this,infoList));
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.showperson_bt_showlist:
                if(linear.getVisibility()==View.GONE){
                    linear.setVisibility(View.VISIBLE);
                }else {
                    linear.setVisibility(View.GONE);
                }

                break;
            case R.id.showperson_bt_back:
                finish();
                break;
            case R.id.showperson_txt:
            case R.id.showperson_view:
                linear.setVisibility(View.GONE);
                break;
                default:break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        linear.setVisibility(View.GONE);
        // Guards against positions beyond infoList before indexing it.
        if(position<infoList.size()){
            String titlestr=infoList.get(position);
            title.setText(titlestr);
            textView.setText(hashMap.get(titlestr));
        }
    }

    /**
     * Appends one row per top-level key. For example {"a":"x","b":"y"} adds titles a and b after
     * the bundle title, and each value is read with getString.
     */
    private void getJsoninfo(String json){

        JSONObject jsonObj = JSONObject.fromObject(json);
        Iterator keys = jsonObj.keys();
        String key;
        String value;
        while(keys.hasNext()){
            key = keys.next().toString();
            value = jsonObj.getString(key);
            hashMap.put(key,value);
            infoList.add(key);
        }
    }
}
