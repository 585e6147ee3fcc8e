/*
 * Shows one character image large, with its text, its work name, and its dynasty and author. Below
 * it is a horizontal strip of the edition's characters, loaded page by page from
 * /api2/stick/work_stick. The extras supply the first character, and the strip is searched for the
 * record whose sid equals the extra sid. Once that record is found, its waid lets a tap on the big
 * image open KanpicsActivity. Tapping the strip shows that character and takes its waid, and
 * scrolling to the end fetches the page after the last sid.
 */
package com.alvevex.lcx.zidian;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvevex.lcx.Http.Net;
import com.alvevex.lcx.Model.zidainjiModel;
import com.alvevex.lcx.Public.PublicData;
import com.alvevex.lcx.R;
import com.alvevex.lcx.adapter.HengzidianAdapter;
import com.alvevex.lcx.adapter.RecyclerviewMore.EndlessRecyclerOnScrollListener;
import com.alvevex.lcx.adapter.ZidianXiangxiTransformation;
import com.alvevex.lcx.shuqian.KanpicsActivity;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 看图: one character large, with its work, author and dynasty, and a strip of the other
 * characters of the same edition; a tap on the strip shows that character.
 */
public class ZidianKantuActivity extends AppCompatActivity {

    private ImageView img;
    private TextView txtWord, txtName, txtAuthor;
    private HengzidianAdapter adapter;
    /**
     * The same list is given to the adapter. The load loop reads the entries that adapter.addAll
     * has just appended, so it relies on addAll growing this list.
     */
    private final List<zidainjiModel.DatBean> strip = new ArrayList<>();
    /**
     * wvid names the edition in every strip request; sid is the id from the extras, used only to
     * find that character's record in the strip.
     */
    private String wvid, sid;
    /** The shown character's page (from its record in the strip) and image, for the viewer. */
    private String waid, fid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zidian_kantu);
        findViewById(R.id.kantu_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        img = (ImageView) findViewById(R.id.kantu_img);
        // A tap on the character opens the viewer at its page, which marks it there (extras waid
        // and fid); nothing happens until the character's record, which holds waid, is loaded.
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (waid != null) {
                    Intent intent = new Intent(ZidianKantuActivity.this, KanpicsActivity.class);
                    intent.putExtra("wid", getIntent().getStringExtra("wid"));
                    intent.putExtra("wvid", wvid);
                    intent.putExtra("waid", waid);
                    intent.putExtra("fid", fid);
                    startActivity(intent);
                }
            }
        });
        txtWord = (TextView) findViewById(R.id.kantu_word);
        txtName = (TextView) findViewById(R.id.kantu_name);
        txtAuthor = (TextView) findViewById(R.id.kantu_author);
        Bundle b = getIntent().getExtras();
        wvid = b.getString("wvid");
        sid = b.getString("sid");
        // The character from the extras is shown at once; waid is still null, so a tap on the
        // image does nothing until its record loads.
        show(b.getString("word"), b.getString("fid"), b.getString("name"), b.getString("au_name"), b.getString("dy_name"));

        RecyclerView list = (RecyclerView) findViewById(R.id.kantu_list);
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        list.setLayoutManager(manager);
        adapter = new HengzidianAdapter(this, strip);
        adapter.setOnItemClickListener(new HengzidianAdapter.zidianOnClick() {
            @Override
            public void onItemClick(View v, int pos) {
                zidainjiModel.DatBean d = strip.get(pos);
                // The tapped cell is marked and waid is taken before show, so a tap on the big
                // image then opens this character's page.
                adapter.refreshItem(pos);
                waid = d.waid;
                show(d.word, d.fid, d.name, d.au_name, d.dy_name);
            }
        });
        list.setAdapter(adapter);
        list.addOnScrollListener(new EndlessRecyclerOnScrollListener(manager) {
            @Override
            public void onLoadMore(int currentPage) {
                // An empty strip means the first page has not arrived yet, so there is no sid to
                // continue from.
                if (!strip.isEmpty()) {
                    loadStrip(strip.get(strip.size() - 1).sid);
                }
            }
        });
        loadStrip(null);
    }

    private void show(String word, String fid, String name, String auName, String dyName) {
        this.fid = fid;
        txtWord.setText(word);
        txtName.setText(name);
        // dyName "A" and auName "B" give "A · B"; a null value is printed as "null" by the string
        // concatenation.
        txtAuthor.setText(dyName + " · " + auName);
        Picasso.with(this).load(PublicData.getServerUrl() + "/api/file/get?thum=0&fid=" + fid)
                .placeholder(R.color.white).error(R.drawable.l_click)
                .transform(new ZidianXiangxiTransformation(this)).into(img);
    }

    /**
     * The edition's characters: the first page when after is null, else the page after that sid.
     * Pages keep coming until the shown character is among them, so that its waid is known.
     */
    private void loadStrip(final String after) {
        HashMap<String, String> map = new HashMap<>();
        map.put("wvid", wvid);
        // The first request sends old "1" with no sid; each later request sends old "0" with the
        // sid of the last entry in the strip.
        map.put("old", after == null ? "1" : "0");
        map.put("sid", after);
        Net.doPost(PublicData.getServerUrl() + "/api2/stick/work_stick", map, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final zidainjiModel d = new Gson().fromJson(response.body().string(), zidainjiModel.class);
                // A failed or empty reply ends the chain quietly, and a network failure does
                // nothing either, so loading just stops.
                if (d.status != 1 || d.dat == null) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.addAll(d.dat);
                        // Only the entries just added are scanned: with 10 in the strip after
                        // adding 4, i runs from 6 to 9.
                        for (int i = strip.size() - d.dat.size(); i < strip.size(); i++) {
                            if (strip.get(i).sid.equals(sid)) {
                                adapter.refreshItem(i);
                                waid = strip.get(i).waid;
                            }
                        }
                        // Requests the next page until the shown sid turns up. A page with no
                        // entries stops the chain, so a sid not in the edition ends the search at
                        // the last page. Once waid is set, from here or from a tap on the strip,
                        // further pages come only from scrolling.
                        if (waid == null && !d.dat.isEmpty()) {
                            loadStrip(strip.get(strip.size() - 1).sid);
                        }
                    }
                });
            }
        });
    }
}
