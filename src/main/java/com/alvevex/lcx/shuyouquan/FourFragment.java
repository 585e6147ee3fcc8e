/*
 * Shows a circle feed in one RecyclerView that can switch between three lists: a latest list, a
 * list requested with sort_by_pl=1, and a works list from works_list. Clicking a tab label
 * recolors the labels, swaps the adapter and loads that list's first page. It also replaces the
 * pull-to-refresh and scroll-to-end listeners, so both call that tab's own load and load-more
 * methods. All loads go through Net with okhttp callbacks and post every view change to the UI
 * thread. A first-page load replaces the backing list field and resets the endless listener, while
 * load-more reads the last loaded item's id as a cursor and appends. A broadcast receiver
 * registered in onActivityCreated and removed in onDestroyView shows a new-message banner.
 */
package com.alvevex.lcx.shuyouquan;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvevex.lcx.BaseFragment;
import com.alvevex.lcx.Http.Net;
import com.alvevex.lcx.Model.CircleBeitieModel;
import com.alvevex.lcx.Model.CircleListModel;
import com.alvevex.lcx.Model.CircleOrderModel;
import com.alvevex.lcx.Public.PublicData;
import com.alvevex.lcx.R;
import com.alvevex.lcx.adapter.CircleAdapter;
import com.alvevex.lcx.adapter.CircleBeitieAdapter;
import com.alvevex.lcx.adapter.CircleorderAdapter;
import com.alvevex.lcx.adapter.RecyclerviewMore.EndlessRecyclerOnScrollListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Holds one adapter and one backing list per tab; the tab's click handler picks which adapter is
 * attached to recyclerView.
 */
public class FourFragment extends BaseFragment {

    private RecyclerView recyclerView;
    transient LinearLayoutManager linearLayoutManager;
    transient CircleAdapter recycleAdapter;
    transient CircleorderAdapter recycleOrderAdapter;
    transient CircleBeitieAdapter recycleBeitieAdapter;
    TextView xiaoxiMsg;
    transient EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;
    transient SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Read once when the fragment is constructed, so every URL built later uses the server address
     * PublicData returned at that moment.
     */
    private String Serurl = PublicData.getServerUrl();
    /**
     * Each list starts empty and is handed to its adapter in initData; a successful first-page
     * load swaps the field for the server's list, and load-more reads its cursor from the field's
     * last element.
     */
    private List<CircleListModel.DatBean> myDatas = new ArrayList<>();
    private List<CircleOrderModel.DatBean> myOrderDatas = new ArrayList<>();
    private List<CircleBeitieModel.DatBean> myBeitieDatas = new ArrayList<>();
    /**
     * Tab labels: the active one is colored colorMain and the other two black by whichever click
     * handler last ran.
     */
    TextView zuixin, paihang;
    TextView lintie;
    /**
     * Created and registered in onActivityCreated; kept so onDestroyView can unregister the same
     * instance.
     */
    SensorInfoReceiver sensorInfoReceiver;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_four;
    }

    @SuppressLint("NewApi")
    @Override
    protected void initView() {
        // initView must run before initData, because initData attaches adapters and the layout
        // manager to this recyclerView.
        recyclerView = (RecyclerView) findView(R.id.Circle_recycler);

        xiaoxiMsg = (TextView) findView(R.id.MsgTixing);
        // Hidden until SensorInfoReceiver gets an "actionrefreshmsg" broadcast and fills in the
        // message count.
        xiaoxiMsg.setVisibility(View.GONE);

        xiaoxiMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), QuanMsglistActivity.class));
                xiaoxiMsg.setVisibility(View.GONE);
                // Resets the counter that SensorInfoReceiver prints, so the next banner counts
                // only messages that arrive after this click.
                PublicData.jiluxiaoxishuzi = 0;
            }
        });

        zuixin = (TextView) findView(R.id.zuixin);
        // The three tab handlers below follow the same steps. Each builds a new endless listener
        // and installs it with setOnScrollListener, which keeps a single listener, so the previous
        // tab's paging callbacks stop firing.
        zuixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zuixin.setTextColor(getResources().getColor(R.color.colorMain));
                paihang.setTextColor(getResources().getColor(R.color.black));
                lintie.setTextColor(getResources().getColor(R.color.black));
                recyclerView.setAdapter(recycleAdapter);
                getData();
                swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                    @Override
                    public void onRefresh() {
                        getData();
                    }
                });
                endlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(linearLayoutManager) {
                    @Override
                    public void onLoadMore(int currentPage) {
                        getMoreData();
                    }
                };
                recyclerView.setOnScrollListener(endlessRecyclerOnScrollListener);
                // Items in the latest list open nothing on click, the same as the handler set in
                // initData.
                recycleAdapter.setOnItemClickListener(new CircleAdapter.CircleOnClick() {
                    @Override
                    public void onItemClick(View view, int postion) {
                    }
                });
            }
        });
        paihang = (TextView) findView(R.id.paihang);
        paihang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paihang.setTextColor(getResources().getColor(R.color.colorMain));
                zuixin.setTextColor(getResources().getColor(R.color.black));
                lintie.setTextColor(getResources().getColor(R.color.black));
                // Shows the sorted list at once, then reloads it; until the reply arrives the
                // adapter still holds whatever it showed last time.
                recyclerView.setAdapter(recycleOrderAdapter);
                getOrderData();
                swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        getOrderData();
                    }
                });
                endlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(linearLayoutManager) {
                    @Override
                    public void onLoadMore(int currentPage) {
                        getOrderMoreData();
                    }
                };
                recyclerView.setOnScrollListener(endlessRecyclerOnScrollListener);
                // Opens ShuyouxqActivity for the clicked item, reading its cid and uid from
                // myOrderDatas by position.
                recycleOrderAdapter.setOnItemClickListener(new CircleorderAdapter.MyItemClickListener() {
                    @Override
                    public void onItemClick(View view, int postion) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), ShuyouxqActivity.class);
                        Bundle b = new Bundle();
                        b.putString("cid", myOrderDatas.get(postion).getCid());
                        b.putString("uid", myOrderDatas.get(postion).getUid());
                        intent.putExtras(b);
                        getActivity().startActivity(intent);
                    }
                });
            }
        });
        lintie = (TextView) findView(R.id.lintie);
        lintie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lintie.setTextColor(getResources().getColor(R.color.colorMain));
                zuixin.setTextColor(getResources().getColor(R.color.black));
                paihang.setTextColor(getResources().getColor(R.color.black));
                recyclerView.setAdapter(recycleBeitieAdapter);
                getBeitieData();
                swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        getBeitieData();
                    }
                });
                endlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(linearLayoutManager) {
                    @Override
                    public void onLoadMore(int currentPage) {
                        getBeitieMoreData();
                    }
                };
                recyclerView.setOnScrollListener(endlessRecyclerOnScrollListener);
                // Opens ShuYouListActivity with the clicked work's wid and title, read from
                // myBeitieDatas by position.
                recycleBeitieAdapter.setOnItemClickListener(new CircleBeitieAdapter.MyItemClickListener() {
                    @Override
                    public void onItemClick(View view, int postion) {
                        Log.d("a", String.valueOf(postion));
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), ShuYouListActivity.class);
                        Bundle b = new Bundle();
                        b.putString("wid", myBeitieDatas.get(postion).getWid());
                        b.putString("title", myBeitieDatas.get(postion).getTitle());
                        intent.putExtras(b);
                        getActivity().startActivity(intent);
                    }
                });
            }
        });
        ImageView addButton = (ImageView) findView(R.id.circle_add);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A non-empty PublicData.uid counts as logged in; an empty uid only shows a "not
                // logged in" toast and opens nothing.
                if (PublicData.uid.length() > 0) {
                    Intent intent = new Intent();
                    // Passes empty wid and title extras, whereas a works-list click passes the
                    // chosen item's own values to its activity.
                    intent.setClass(getActivity(), SyqFabiaoActivity.class)
                            .putExtra("wid", "")
                            .putExtra("title", "");
                    startActivity(intent);
                } else
                    Toast.makeText(getActivity(), "未登录！", Toast.LENGTH_SHORT).show();
            }

        });
    }

    /**
     * Nothing is loaded here; the first request is started at the end of initData.
     */
    @Override
    protected void loadForUI() {

    }

    @Override
    public void initData() {
        // The adapters are built once and then reused across tab switches; only their data is
        // replaced by setdatas or extended by addAll.
        recycleAdapter = new CircleAdapter(getContext(), myDatas);
        recycleOrderAdapter = new CircleorderAdapter(getContext(), myOrderDatas);
        recycleBeitieAdapter = new CircleBeitieAdapter(getContext(), myBeitieDatas);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        // The latest list is the tab shown first, wired the same way the zuixin handler wires it.
        recyclerView.setAdapter(recycleAdapter);
        swipeRefreshLayout = (SwipeRefreshLayout) findView(R.id.Circle_updata);
        // The pull-to-refresh spinner cycles through these four colors while a first-page load is
        // pending.
        swipeRefreshLayout.setColorSchemeResources(R.color.dodgerblue, R.color.blueviolet, R.color.darkolivegreen, R.color.cadetblue);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                getData();
            }
        });
        // setHasFixedSize tells RecyclerView that adapter changes do not alter its own size, so it
        // can skip relayout of itself on data updates.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Must exist before getData runs, because getData ends by calling inintorgin on this
        // field; swapping these two steps would throw a NullPointerException.
        endlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int currentPage) {
                getMoreData();
            }
        };
        recyclerView.setOnScrollListener(endlessRecyclerOnScrollListener);
        recycleAdapter.setOnItemClickListener(new CircleAdapter.CircleOnClick() {
            @Override
            public void onItemClick(View view, int postion) {
            }
        });
        // First load of the latest list; its reply stops the spinner through the same paths as a
        // pull-to-refresh.
        getData();
    }


    /**
     * Only calls through to the superclass; no reload happens when the fragment returns to the
     * foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        sensorInfoReceiver = new SensorInfoReceiver();
        // The receiver is registered on the activity, not the fragment. It is registered once per
        // onActivityCreated call and paired with the unregister in onDestroyView.
        getActivity().registerReceiver(sensorInfoReceiver, new IntentFilter("actionrefreshmsg"));
    }

    @Override
    public void onDestroyView() {
        // Unregisters before the view goes away, since onReceive writes to xiaoxiMsg, a view of
        // this fragment.
        getActivity().unregisterReceiver(sensorInfoReceiver);
        super.onDestroyView();
    }

    /**
     * Only calls through to the superclass.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Loads the first page of the zuixin feed for PublicData.uid. On status 1 the list is
     * replaced; otherwise the server's msg is toasted. Both outcomes, a network failure and an
     * answer that does not parse stop the refresh spinner.
     */
    private void getData() {
        String url = Serurl + "/api/circle/list";
        Map<String, String> map = new HashMap<>();
        map.put("uid", PublicData.uid);
        Net.doPost(url, map, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // okhttp runs these callbacks on a background thread, so every view change is
                // posted to the UI thread; by then the fragment may have left its activity.
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                Log.i("书友圈", result);
                final CircleListModel d = Net.parse(result, CircleListModel.class);
                // An empty body gives null. Like unparsable text (an error page, say) it is taken
                // as a failed call, and so is an answer that comes after the fragment has left its
                // activity.
                if (d == null || getActivity() == null) {
                    onFailure(call, new IOException("no usable answer"));
                    return;
                }
                // A status of 1 is the success code for every endpoint in this class; any other
                // value is shown to the user as the server's msg.
                if (d.getStatus() == 1) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // myDatas now points to the server's list, which load-more later reads
                            // its cursor from; it is swapped here, with the adapter's list.
                            myDatas = d.getDat();
                            swipeRefreshLayout.setRefreshing(false);
                            recycleAdapter.setdatas(myDatas);
                        }
                    });
                } else {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefreshLayout.setRefreshing(false);
                            Toast.makeText(getActivity(), d.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        // Runs as soon as the request is handed to Net, not when the reply arrives, so paging
        // state is reset before the new first page is on screen.
        endlessRecyclerOnScrollListener.inintorgin();
    }

    /**
     * Asks for the next page of the latest list by sending old=1 and the cid of the last element
     * of myDatas as a cursor, together with uid.
     */
    private void getMoreData() {
        String url = Serurl + "/api/circle/list";
        Map<String, String> map = new HashMap<>();
        map.put("old", "1");
        map.put("uid", PublicData.uid);
        map.put("cid", myDatas.get(myDatas.size() - 1).getCid());
        Net.doPost(url, map, new Callback() {
            // Load-more has no spinner and no message, so a failed request leaves the list
            // unchanged with no feedback.
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                Log.i("书友圈", result);
                final CircleListModel d = Net.parse(result, CircleListModel.class);
                // A null parse or a detached fragment is routed into the empty onFailure, so the
                // call simply ends.
                if (d == null || getActivity() == null) {
                    onFailure(call, new IOException("no usable answer"));
                    return;
                }
                // Appends only when the status is 1 and the page has items. For example, a reply
                // with status 1 and an empty dat adds nothing and shows no toast, and neither does
                // a non-1 status.
                if (d.getStatus() == 1 && d.getDat().size() != 0) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            recycleAdapter.addAll(d.getDat());
                        }
                    });
                }
            }
        });
    }

    /**
     * Same request and result handling as getData, plus sort_by_pl=1, and the result goes to
     * myOrderDatas and recycleOrderAdapter.
     */
    private void getOrderData() {
        String url = Serurl + "/api/circle/list";
        Map<String, String> map = new HashMap<>();
        map.put("sort_by_pl", "1");
        map.put("uid", PublicData.uid);
        Net.doPost(url, map, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                Log.i("书友圈", result);
                final CircleOrderModel d = Net.parse(result, CircleOrderModel.class);
                if (d == null || getActivity() == null) {
                    onFailure(call, new IOException("no usable answer"));
                    return;
                }
                // Stops the spinner as soon as any parsed answer exists, before the status is
                // checked; each branch below stops it again.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
                if (d.getStatus() == 1) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            myOrderDatas = d.getDat();
                            swipeRefreshLayout.setRefreshing(false);
                            recycleOrderAdapter.setdatas(myOrderDatas);
                        }
                    });
                } else {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefreshLayout.setRefreshing(false);
                            Toast.makeText(getActivity(), d.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        endlessRecyclerOnScrollListener.inintorgin();
    }

    /**
     * Next page of the sorted list: sends the same old=1, uid and last-cid cursor as getMoreData,
     * and repeats sort_by_pl=1 as in the first-page request.
     */
    private void getOrderMoreData() {
        String url = Serurl + "/api/circle/list";
        Map<String, String> map = new HashMap<>();
        map.put("old", "1");
        map.put("uid", PublicData.uid);
        map.put("cid", myOrderDatas.get(myOrderDatas.size() - 1).getCid());
        map.put("sort_by_pl", "1");
        Net.doPost(url, map, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                Log.i("书友圈", result);
                final CircleOrderModel d = Net.parse(result, CircleOrderModel.class);
                if (d == null || getActivity() == null) {
                    onFailure(call, new IOException("no usable answer"));
                    return;
                }
                if (d.getStatus() == 1 && d.getDat().size() != 0) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            recycleOrderAdapter.addAll(d.getDat());
                        }
                    });
                }
            }
        });
    }

    /**
     * Unlike the other two first-page loads, this one is a plain GET without uid or other
     * parameters.
     */
    private void getBeitieData() {
        String url = Serurl + "/api/circle/works_list";
        Net.doGet(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                Log.i("书友圈", result);
                final CircleBeitieModel d = Net.parse(result, CircleBeitieModel.class);
                if (d == null || getActivity() == null) {
                    onFailure(call, new IOException("no usable answer"));
                    return;
                }
                // Stops the spinner for any parsed answer, before the status decides between
                // replacing the list and showing a toast.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
                if (d.getStatus() == 1) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            myBeitieDatas = d.getDat();
                            swipeRefreshLayout.setRefreshing(false);

                            recycleBeitieAdapter.setdatas(myBeitieDatas);
                        }
                    });
                } else {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefreshLayout.setRefreshing(false);
                            Toast.makeText(getActivity(), d.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        endlessRecyclerOnScrollListener.inintorgin();
    }

    /**
     * Load-more for works uses POST, even though the first page uses GET. It sends old=1 and the
     * wid of the last element of myBeitieDatas as the cursor, without uid.
     */
    private void getBeitieMoreData() {
        String url = Serurl + "/api/circle/works_list";
        Map<String, String> map = new HashMap<>();
        map.put("old", "1");
        map.put("wid", myBeitieDatas.get(myBeitieDatas.size() - 1).getWid());
        Net.doPost(url, map, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                Log.i("书友圈", result);
                final CircleBeitieModel d = Net.parse(result, CircleBeitieModel.class);
                if (d == null || getActivity() == null) {
                    onFailure(call, new IOException("no usable answer"));
                    return;
                }
                // As with the other load-more methods, only a status of 1 with a non-empty dat
                // changes the list; any other reply is dropped silently.
                if (d.getStatus() == 1 && d.getDat().size() != 0) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            recycleBeitieAdapter.addAll(d.getDat());
                        }
                    });
                }
            }
        });
    }

    /**
     * An inner class, so onReceive can reach xiaoxiMsg. A receiver registered with
     * registerReceiver and no handler runs on the main thread, so it can touch the view directly.
     */
    class SensorInfoReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The filter passed to registerReceiver already limits delivery to this action; the
            // check repeats it.
            if (action.equals("actionrefreshmsg")) {
                // The text means "you have N new messages", with N taken from
                // PublicData.jiluxiaoxishuzi at the time the broadcast arrives; the banner click
                // resets N to 0.
                xiaoxiMsg.setText("你有" + PublicData.jiluxiaoxishuzi + "条新消息");
                xiaoxiMsg.setVisibility(View.VISIBLE);
            }

        }
    }
}
