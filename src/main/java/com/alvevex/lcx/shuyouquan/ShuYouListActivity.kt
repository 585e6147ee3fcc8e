/*
 * Shows a scrolling list of circle posts for the wid passed in the launching intent, with two
 * modes picked by the zuixin and paihang tabs. Each mode has its own list and adapter. Switching
 * tabs swaps the RecyclerView adapter, refetches the first page and rebinds the pull-to-refresh
 * and endless-scroll listeners to that mode's loaders. All four loaders post to the same list
 * endpoint: the paihang ones add sort_by_pl, and the load-more ones add old plus the cid of the
 * last shown item as a cursor. Network callbacks pass their UI changes to runOnUiThread, and item
 * taps open ShuyouxqActivity with the tapped row's cid and uid.
 */
package com.alvevex.lcx.shuyouquan

import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.alvevex.lcx.Http.Net
import com.alvevex.lcx.Model.CircleListModel
import com.alvevex.lcx.Model.CircleOrderModel
import com.alvevex.lcx.Public.PublicData
import com.alvevex.lcx.R
import com.alvevex.lcx.adapter.CircleAdapter
import com.alvevex.lcx.adapter.CircleorderAdapter
import com.alvevex.lcx.adapter.RecyclerviewMore.EndlessRecyclerOnScrollListener

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class ShuYouListActivity : AppCompatActivity() {
    /**
     * Read once when the activity is constructed; every request below appends /api/circle/list to
     * it.
     */
    private val Serurl = PublicData.getServerUrl()
    /**
     * Rows of the default zuixin mode. Item taps index into it by position, and the load-more
     * cursor comes from its last element; it stays empty until getData answers.
     */
    var myDatas: List<CircleListModel.DatBean> = ArrayList()
    /**
     * Plays the same role for the paihang mode.
     */
    var myOrderDatas: ArrayList<CircleOrderModel.DatBean> = ArrayList()
    /**
     * Set in onCreate from the intent, sent with every request and passed on to SyqFabiaoActivity.
     */
    var wid = ""
    private var title = ""
    internal var recyclerView: RecyclerView? = null
    internal var recycleAdapter: CircleAdapter? = null
    internal var recycleOrderAdapter: CircleorderAdapter? = null
    internal var swipeRefreshLayout: SwipeRefreshLayout? = null
    internal var paihang: TextView? = null
    internal var zuixin: TextView? = null
    lateinit var linearLayoutManager: LinearLayoutManager
    /**
     * Only one scroll listener is active at a time. Each tab tap builds a new one bound to that
     * mode's load-more method and installs it in place of the previous one.
     */
    internal var endlessRecyclerOnScrollListener: EndlessRecyclerOnScrollListener? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shu_you_list)
        val bunde = intent.extras
        // Both extras must be present; a missing wid or title stops onCreate with a
        // NullPointerException from the !! operator.
        wid = bunde!!.getString("wid")!!
        title = bunde.getString("title")!!
        val fanhui = findViewById<ImageView>(R.id.fanhui)!!
        fanhui.setOnClickListener { finish() }
        val add = findViewById<View>(R.id.circle_add)!!
        add.setOnClickListener {
            // A non-empty PublicData.uid counts as signed in, and only then is the posting screen
            // opened, with wid and title carried along; otherwise a short toast is shown.
            if (PublicData.uid.length > 0) {
                val intent = Intent()
                intent.setClass(this@ShuYouListActivity, SyqFabiaoActivity::class.java).putExtra("wid", wid).putExtra("title", title)
                startActivity(intent)
            }else{
                Toast.makeText(baseContext,"未登录！",Toast.LENGTH_SHORT).show()
            }
        }
        recyclerView = findViewById<RecyclerView>(R.id.Circle_recycler)
        // The tab lambdas read recycleOrderAdapter, recycleAdapter and linearLayoutManager, which
        // are only set further down. This works because the lambdas run on a tap, after onCreate
        // has finished.
        paihang = findViewById(R.id.paihang) as TextView?
        paihang?.setOnClickListener {
            paihang!!.setTextColor(resources.getColor(R.color.colorMain))
            zuixin?.setTextColor(resources.getColor(R.color.black))
            // The paihang adapter is swapped in first, so the rows that getOrderData delivers land
            // in the list now on screen.
            recyclerView?.adapter = recycleOrderAdapter
            getOrderData()
            // Replacing the refresh listener makes pull-to-refresh reload this mode; the scroll
            // listener built next does the same for paging.
            swipeRefreshLayout?.setOnRefreshListener { getOrderData() }
            endlessRecyclerOnScrollListener = object : EndlessRecyclerOnScrollListener(linearLayoutManager){
                override fun onLoadMore(currentPage: Int) {
                    getOrderMoreData()
                }
            }
            recyclerView?.setOnScrollListener(endlessRecyclerOnScrollListener)
            // The paihang click handler is attached on each tap of this tab, and it reads
            // myOrderDatas by position.
            recycleOrderAdapter?.setOnItemClickListener(object :CircleorderAdapter.MyItemClickListener{
                override fun onItemClick(view: View, postion: Int) {
                    val intent = Intent()
                    intent.setClass(this@ShuYouListActivity, ShuyouxqActivity::class.java)
                    val b = Bundle()
                    b.putString("cid", myOrderDatas[postion].cid)
                    b.putString("uid", myOrderDatas[postion].uid)
                    intent.putExtras(b)
                    startActivity(intent)
                }
            })
        }
        zuixin = findViewById(R.id.zuixin) as TextView?
        zuixin?.setOnClickListener{
            zuixin!!.setTextColor(resources.getColor(R.color.colorMain))
            paihang?.setTextColor(resources.getColor(R.color.black))
            // This mirrors the paihang branch: it returns to the default adapter, reloads its
            // first page and rebinds refresh and paging to the default loaders. The item click for
            // this adapter was set once in onCreate, so it is not set again here.
            recyclerView?.adapter = recycleAdapter
            getData()
            swipeRefreshLayout?.setOnRefreshListener { getData() }
            endlessRecyclerOnScrollListener = object : EndlessRecyclerOnScrollListener(linearLayoutManager) {
                override fun onLoadMore(currentPage: Int) {
                    getMoreData()
                }
            }
            recyclerView?.setOnScrollListener(endlessRecyclerOnScrollListener)
        }
        // Both adapters are built up front around the current, empty lists; getData and
        // getOrderData later hand them fresh lists through setdatas.
        recycleAdapter = CircleAdapter(this, myDatas)
        recycleOrderAdapter  = CircleorderAdapter(this,myOrderDatas)
        linearLayoutManager = LinearLayoutManager(this)
        recyclerView?.adapter = recycleAdapter
        swipeRefreshLayout = findViewById(R.id.Circle_updata) as SwipeRefreshLayout?
        swipeRefreshLayout?.setColorSchemeResources(R.color.dodgerblue, R.color.blueviolet, R.color.darkolivegreen, R.color.cadetblue)
        // Initial load in the default mode, started before the layout manager and scroll listener
        // are attached; its answer arrives asynchronously.
        getData()
        swipeRefreshLayout?.setOnRefreshListener { getData() }
        recyclerView?.setHasFixedSize(true)
        recyclerView?.setLayoutManager(linearLayoutManager)
        // Default paging: reaching the end of the list calls getMoreData, and the currentPage
        // argument is not used.
        endlessRecyclerOnScrollListener = object : EndlessRecyclerOnScrollListener(linearLayoutManager) {
            override fun onLoadMore(currentPage: Int) {
                getMoreData()
            }
        }
        recyclerView?.setOnScrollListener(endlessRecyclerOnScrollListener)
        recycleAdapter?.setOnItemClickListener(object : CircleAdapter.CircleOnClick {
            override fun onItemClick(view: View, postion: Int) {
                val intent = Intent()
                intent.setClass(this@ShuYouListActivity, ShuyouxqActivity::class.java)
                val b = Bundle()
                b.putString("cid", myDatas[postion].cid)
                b.putString("uid", myDatas[postion].uid)
                intent.putExtras(b)
                startActivity(intent)
            }
        })
    }

    /**
     * Loads the next paihang page. The cursor is the cid of the last item in myOrderDatas; with 20
     * rows loaded, for example, it sends the cid at index 19 together with old=1. At least one row
     * must already be loaded.
     */
    internal fun getOrderMoreData() {
        val url = Serurl + "/api/circle/list"
        val map = HashMap<String, String>()
        map.put("sort_by_pl", "1")
        map.put("old", "1")
        map.put("uid", PublicData.uid)
        map.put("cid", myOrderDatas[myOrderDatas.size - 1].cid)
        map.put("wid", wid)
        // The callbacks may run off the main thread, so each view or adapter change is handed to
        // runOnUiThread.
        Net.doPost(url, map, object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread(object : Runnable {
                    override fun run() {
                        // A failed call only stops the refresh spinner; the list stays as it is.
                        swipeRefreshLayout?.isRefreshing = false
                    }
                })
            }

            override fun onResponse(call: Call, response: Response) {
                // The body is read once into a string and logged; because of the !! operator, a
                // response without a body throws here.
                val result = response.body()!!.string()
                Log.i("书友圈", result)
                // An answer that does not parse, or an empty body (null), is taken as a failed call.
                val d: CircleOrderModel = Net.parse(result, CircleOrderModel::class.java)
                        ?: return onFailure(call, IOException(result))
                runOnUiThread(object : Runnable {
                    override fun run() {
                        swipeRefreshLayout?.isRefreshing = false
                    }
                })
                // Rows are appended only when the server reports status 1 and returns at least
                // one. An empty page or any other status leaves the list unchanged and shows no
                // message.
                if (d.status == 1 && d.dat.size != 0) {
                    runOnUiThread(object : Runnable {
                        override fun run() {
                            recycleOrderAdapter?.addAll(d.dat)
                        }
                    })
                }
            }
        })
    }

    /**
     * Loads the first paihang page. It sends the same request as getOrderMoreData but without old
     * and cid, so no cursor is sent.
     */
    internal fun getOrderData() {
        val url = Serurl + "/api/circle/list"
        val map = HashMap<String, String>()
        map.put("sort_by_pl", "1")
        map.put("wid", wid)
        map.put("uid", PublicData.uid)
        Net.doPost(url, map, object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread(object : Runnable {
                    override fun run() {
                        swipeRefreshLayout?.isRefreshing = false
                    }
                })
            }

            override fun onResponse(call: Call, response: Response) {
                val result = response.body()!!.string()
                Log.i("书友圈", result)
                val d: CircleOrderModel = Net.parse(result, CircleOrderModel::class.java)
                        ?: return onFailure(call, IOException(result))
                // Status 1 replaces the whole list. Any other status keeps the rows already shown
                // and displays the server's msg in a toast.
                if (d.status == 1) {
                    runOnUiThread(object : Runnable {
                        override fun run() {
                            // This replaces the reference rather than filling the old list. The item
                            // click reads myOrderDatas, so it indexes into this newest list, which is
                            // swapped here together with the adapter's.
                            myOrderDatas = d.dat as ArrayList<CircleOrderModel.DatBean>
                            swipeRefreshLayout?.isRefreshing = false
                            recycleOrderAdapter?.setdatas(myOrderDatas)
                        }
                    })
                } else {
                    runOnUiThread(object : Runnable {
                        override fun run() {
                            swipeRefreshLayout?.isRefreshing = false
                            Toast.makeText(baseContext, d.msg, Toast.LENGTH_SHORT).show()
                        }
                    })
                }
            }
        })
        // This runs right after the request is queued, not when it answers, and on whichever
        // scroll listener is current at that moment.
        endlessRecyclerOnScrollListener?.inintorgin()
    }

    /**
     * Loads the first page of the default mode, following the same flow as getOrderData but
     * without sort_by_pl.
     */
    internal fun getData() {
        val url = Serurl + "/api/circle/list"
        val map = HashMap<String, String>()
        map.put("wid", wid)
        map.put("uid", PublicData.uid)
        Net.doPost(url, map, object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread(object : Runnable {
                    override fun run() {
                        swipeRefreshLayout?.isRefreshing = false
                    }
                })
            }

            override fun onResponse(call: Call, response: Response) {
                val result = response.body()!!.string()
                Log.i("书友圈", result)
                val d: CircleListModel = Net.parse(result, CircleListModel::class.java)
                        ?: return onFailure(call, IOException(result))
                if (d.status == 1) {
                    runOnUiThread(object : Runnable {
                        override fun run() {
                            // The item click reads myDatas by position, so it is swapped here,
                            // together with the adapter's list.
                            myDatas = d.dat
                            swipeRefreshLayout?.isRefreshing = false
                            recycleAdapter?.setdatas(myDatas)
                        }
                    })
                } else {
                    runOnUiThread(object : Runnable {
                        override fun run() {
                            swipeRefreshLayout?.isRefreshing = false
                            Toast.makeText(baseContext, d.msg, Toast.LENGTH_SHORT).show()
                        }
                    })
                }

            }
        })
        // As in getOrderData, inintorgin is called without waiting for the answer.
        endlessRecyclerOnScrollListener?.inintorgin()
    }

    /**
     * Loads the next default-mode page, using the cid of the last item in myDatas plus old=1 as
     * the cursor. Like getOrderMoreData, it needs at least one loaded row.
     */
    internal fun getMoreData() {
        val url = Serurl + "/api/circle/list"
        val map = HashMap<String, String>()
        map.put("old", "1")
        map.put("cid", myDatas[myDatas.size - 1].cid)
        map.put("wid", wid)
        map.put("uid", PublicData.uid)
        Net.doPost(url, map, object : Callback {
            // Unlike the paihang loader, this drops a failed or unparsable answer without touching
            // the spinner or the list.
            override fun onFailure(call: Call, e: IOException) {}

            override fun onResponse(call: Call, response: Response) {
                val result = response.body()!!.string()
                Log.i("书友圈", result)
                val d: CircleListModel = Net.parse(result, CircleListModel::class.java)
                        ?: return onFailure(call, IOException(result))
                // Same rule as the paihang loader: a page is appended only when status is 1 and it
                // has at least one row.
                if (d.status == 1 && d.dat.size != 0) {
                    runOnUiThread(object : Runnable {
                        override fun run() {
                            recycleAdapter?.addAll(d.dat)
                        }
                    })
                }

            }
        })
    }

}
