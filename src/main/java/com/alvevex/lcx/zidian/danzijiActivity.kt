/*
 * Shows a four-column grid of items for the wvid passed in the launching Intent. Items come from
 * POST requests to the work_stick endpoint. getData sends old=1, runs on start and on
 * pull-to-refresh, and replaces the list. getMoreData sends old=0 plus the last item's sid when
 * the scroll listener asks for more, and hands new items to the adapter's addAll. Replies arrive
 * on an OkHttp background thread, are parsed with Gson into zidainjiModel, and reach views and the
 * adapter only through runOnUiThread. Tapping an item opens ZidianKantuActivity with that item's
 * fields.
 */
package com.alvevex.lcx.zidian

import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.google.gson.Gson
import com.alvevex.lcx.Http.Net
import com.alvevex.lcx.Model.zidainjiModel
import com.alvevex.lcx.Public.PublicData
import com.alvevex.lcx.R
import com.alvevex.lcx.adapter.RecyclerviewMore.EndlessRecyclerOnScrollListener
import com.alvevex.lcx.adapter.SpacetemDecoration
import com.alvevex.lcx.adapter.ZidianjiAdapter

import java.io.IOException
import java.util.ArrayList
import java.util.HashMap

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class danzijiActivity : AppCompatActivity() {

    /**
     * Read once, when the activity instance is constructed.
     */
    private val Serurl = PublicData.getServerUrl()
    var recycleAdapter: ZidianjiAdapter? = null
    /**
     * Starts empty and is the list handed to the adapter's constructor; getData later reassigns
     * this reference rather than mutating it.
     */
    var myDatas: List<zidainjiModel.DatBean> = ArrayList()
    /**
     * Sent with every request; filled from the launching intent in onCreate.
     */
    var wvid: String = ""
    var swipeRefreshLayout: SwipeRefreshLayout? = null
    private var recyclerView: RecyclerView? = null
    private lateinit var linearLayoutManager: GridLayoutManager
    private var endlessRecyclerOnScrollListener: EndlessRecyclerOnScrollListener? = null
    // Renamed getter avoids clashing with Activity.getTitle()
    var title: TextView? = null
        @JvmName("getTitle_2") get

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_danziji)
        val fanhui = findViewById<View>(R.id.fanhui) as ImageView
        fanhui.setOnClickListener { finish() }
        title = findViewById(R.id.title)
        // Throws if the intent has no extras or no "wvid" string, so every launcher must supply
        // it.
        wvid = intent!!.extras!!.getString("wvid")!!
        recycleAdapter = ZidianjiAdapter(this, myDatas)
        recyclerView = findViewById(R.id.recyclerView)
        linearLayoutManager = GridLayoutManager(this, 4)
        recyclerView?.setHasFixedSize(true)
        recyclerView?.adapter = recycleAdapter
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout)
        swipeRefreshLayout?.setColorSchemeResources(R.color.dodgerblue, R.color.blueviolet, R.color.darkolivegreen, R.color.cadetblue)
        recyclerView?.addItemDecoration(SpacetemDecoration(10))
        // Runs before the scroll listener is created, so the
        // endlessRecyclerOnScrollListener?.inintorgin() call at the end of getData is skipped on
        // this first load.
        getData()
        swipeRefreshLayout?.setOnRefreshListener {
            getData()
        }
        recyclerView?.setHasFixedSize(true)
        recyclerView?.layoutManager = linearLayoutManager
        endlessRecyclerOnScrollListener = object : EndlessRecyclerOnScrollListener(linearLayoutManager) {
            // currentPage is ignored; paging is keyed on the last loaded item's sid instead.
            override fun onLoadMore(currentPage: Int) {
                getMoreData()
            }
        }
        recyclerView?.setOnScrollListener(endlessRecyclerOnScrollListener)

        recycleAdapter?.setOnItemClickListener(object : ZidianjiAdapter.zidianOnClick {
            // postion is looked up in myDatas, the list set by the most recent successful getData.
            override fun onItemClick(view: View?, postion: Int) {
                var intent = Intent()
                intent.setClass(this@danzijiActivity, ZidianKantuActivity::class.java)

                val bundle = Bundle()
                bundle.putString("word", myDatas.get(postion).word)
                bundle.putString("sid", myDatas.get(postion).sid)
                bundle.putString("wid", myDatas.get(postion).wid)
                bundle.putString("fid", myDatas.get(postion).fid)
                bundle.putString("name", myDatas.get(postion).name)
                bundle.putString("au_name", myDatas.get(postion).au_name)
                bundle.putString("dy_name", myDatas.get(postion).dy_name)
                bundle.putString("wvid", myDatas.get(postion).wvid)
                intent.putExtras(bundle)
                startActivity(intent)
            }

        })
    }

    private fun getMoreData() {
        // With nothing loaded there is no last sid to page from, so no request is sent.
        if (myDatas.size != 0) {
            val url = Serurl + "/api2/stick/work_stick"
            val map = HashMap<String, String>()
            map.put("wvid", wvid)
            map.put("old", "0")
            // If the last item's sid is "120", the request carries wvid, old "0" and sid "120".
            map.put("sid", myDatas.get(myDatas.size - 1).sid)
            Net.doPost(url, map, object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    // A failed request only clears the refresh spinner; the grid keeps its items.
                    runOnUiThread { swipeRefreshLayout?.setRefreshing(false) }
                }

                override fun onResponse(call: Call, response: Response) {
                    // Runs on OkHttp's thread, so the body is read here and views are touched only
                    // inside runOnUiThread.
                    val result = response.body()!!.string()
                    Log.i("子點擊", result)
                    val gson = Gson()
                    val d = gson.fromJson(result, zidainjiModel::class.java)
                    // Any status other than 1, or an empty dat, leaves the grid unchanged.
                    if (d.status == 1) {
                        if (d.dat.size != 0) {
                            runOnUiThread { recycleAdapter?.addAll(d.dat) }
                        }
                    }
                }
            })
        }


    }

    private fun getData() {
        val url = Serurl + "/api2/stick/work_stick"
        val map = HashMap<String, String>()
        map.put("wvid", wvid)
        // Unlike getMoreData, this request sends old "1" and no sid.
        map.put("old", "1")
        Net.doPost(url, map, object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread { swipeRefreshLayout?.setRefreshing(false) }
            }

            override fun onResponse(call: Call, response: Response) {
                val result = response.body()!!.string()
                Log.i("子點擊", result)
                val gson = Gson()
                val d = gson.fromJson(result, zidainjiModel::class.java)

                // The spinner is stopped whatever status the reply carries.
                runOnUiThread { swipeRefreshLayout?.setRefreshing(false) }
                if (d.status == 1) {
                    if (d.dat.size != 0) {
                        // Replaces the list that click positions are resolved against, on the
                        // UI thread together with the title and adapter.
                        runOnUiThread {
                            myDatas = d.dat
                            // The heading is taken from the first item's name.
                            title!!.setText(d.dat.get(0).name)
                            recycleAdapter?.setdatas(d.dat)
                        }
                    }
                }
            }
        })
        // Called as soon as the request is queued, before any reply arrives.
        endlessRecyclerOnScrollListener?.inintorgin()
    }

}
