/*
 * Shows the user's list of ShuqianModel entries from the server's flags list endpoint.
 * Pull-to-refresh reloads the first page, and scrolling to the end appends older entries using the
 * last entry's flid as a cursor. initView finds the views, and initData then builds the adapter
 * and listeners and asks for the first page, so initView must run first. A tap opens
 * KanpicsActivity. A confirmed long press posts a cancel to the flags handle endpoint, and the row
 * is removed only when the server answers status 1. Every callback parses JSON with Gson and
 * changes the UI through runOnUiThread.
 */
package com.alvevex.lcx.shuqian;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;
import com.alvevex.lcx.BaseFragment;
import com.alvevex.lcx.Http.Net;
import com.alvevex.lcx.Model.NomalModel;
import com.alvevex.lcx.Model.ShuqianModel;
import com.alvevex.lcx.Public.PublicData;
import com.alvevex.lcx.R;
import com.alvevex.lcx.adapter.RecyclerviewMore.EndlessRecyclerOnScrollListener;
import com.alvevex.lcx.adapter.ShuqianAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class OneFragment extends BaseFragment {

    //收藏列表
    private transient List<ShuqianModel.DatBean> sqData = new ArrayList<>();

    transient ShuqianAdapter recycleAdapter;
    private transient LinearLayoutManager linearLayoutManager;
    transient RecyclerView recyclerView;
    private transient SwipeRefreshLayout swipeRefreshLayout;
    transient EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;
    /**
     * Picture shown in place of the list: one drawable when a load succeeds with no entries,
     * another when the server answers a status other than 1.
     */
    private ImageView myView;

    public int getLayoutId() {
        return R.layout.fragment_one;
    }

    protected void initView() {

        // Only finds views and sets the spinner's four colours; initData reads these fields, so it
        // must not run before this method.
        myView = (ImageView) findView(R.id.shuqian_shotpic);
        recyclerView = (RecyclerView) findView(R.id.shuqian_recycle);
        swipeRefreshLayout = (SwipeRefreshLayout) findView(R.id.shuqian_swiperefreshlayout);
        swipeRefreshLayout.setColorSchemeResources(
                R.color.dodgerblue, R.color.blueviolet, R.color.darkolivegreen, R.color.cadetblue);
    }

    public void initData() {
        // The adapter starts with the empty sqData; later loads reach it through setdatas and
        // addAll.
        recycleAdapter = new ShuqianAdapter(getActivity(), sqData);

        recyclerView.setAdapter(recycleAdapter);
        // A pull reloads from the first page; getData's callbacks stop the spinner on success, on
        // a bad status and on network failure.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });
        linearLayoutManager = new LinearLayoutManager(getActivity());

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The page number passed to onLoadMore is not used, because paging goes by the flid of the
        // last loaded entry.
        endlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int currentPage) {
                getMoreData();
            }
        };
        recyclerView.setOnScrollListener(endlessRecyclerOnScrollListener);

        recycleAdapter.setOnItemClickListener(new ShuqianAdapter.MyShuqianItemClickListener() {
            @Override
            public void onItemClick(View view, int postion) {
                // The position indexes sqData, so it must match the adapter's order; the entry's
                // wid and wvid go to KanpicsActivity as string extras.
                ShuqianModel.DatBean my = sqData.get(postion);
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("wid", my.getWid());
                bundle.putString("wvid", my.getWvid());
                intent.putExtras(bundle);
                intent.setClass(getActivity(), KanpicsActivity.class);
                startActivity(intent);
            }

            @Override
            public void onItemLongClick(View view, final int postion) {
                // The entry and position are captured at long-press time and reused when the user
                // confirms in the dialog.
                final ShuqianModel.DatBean datBean = sqData.get(postion);
                new SweetAlertDialog(getActivity())
                        .setTitleText("提示")
                        .setContentText("确认删除" + datBean.getName())
                        .setConfirmText("确认")
                        .setCancelText("取消")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                // The request is only queued here and the dialog closes at once;
                                // the row goes away later, and only if the server answers status
                                // 1.
                                removeShuqian(view, postion, datBean);
                                sDialog.dismiss();
                            }
                        })
                        .showCancelButton(true).show();
            }
        });
        getData();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void removeShuqian(final View view, final int postion, ShuqianModel.DatBean datBean) {
        // Sends the entry's wvid with waid "0" and cancel "1", plus the session uid and token_id
        // from PublicData.
        String url = PublicData.getServerUrl() + "/api/flags/handle";
        Map<String, String> map = new HashMap<>();
        map.put("waid", "0");
        map.put("wvid", datBean.getWvid());
        map.put("cancel", "1");
        map.put("uid", PublicData.uid);
        map.put("token_id", PublicData.token_id);

        Net.doPost(url, map, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // OkHttp runs callbacks off the main thread, so every toast and adapter change is
                // posted with runOnUiThread. A fragment that has left its activity shows nothing.
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read and parsed on OkHttp's thread, before the check that the
                // fragment still has an activity.
                final String reuslt = response.body().string();

                final NomalModel flags = new Gson().fromJson(reuslt, NomalModel.class);
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                // Status 1 removes the row at the long-pressed position; any other status shows
                // the server's msg as a toast.
                if (flags.getStatus() == 1) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            recycleAdapter.removeItem(postion);
                        }
                    });

                } else {

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), flags.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    });


                }
            }
        });
    }

    /**
     * Any menu item chosen removes row pos from the adapter only, with no server request; the
     * dismiss listener does nothing.
     */
    public void showPopMenu(View view, final int pos) {
        PopupMenu popupMenu = new PopupMenu(getActivity(), view);

        popupMenu.getMenuInflater().inflate(R.menu.menu_item, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                recycleAdapter.removeItem(pos);
                return false;
            }
        });

        popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {

            }
        });
        popupMenu.show();

    }


    //加载更多数据，向服务器请求数据
    private void getMoreData() {

        // Needs at least one loaded entry, since the cursor is the last entry's flid. For example,
        // if the last entry's flid is "57", the request carries flid=57 and old=1, while the first
        // load sends 0 and 0.
        String url = PublicData.getServerUrl() + "/api/flags/list";
        Map<String, String> map = new HashMap<>();
        map.put("flid", sqData.get(sqData.size() - 1).getFlid());
        map.put("old", "1");
        map.put("uid", PublicData.uid);
        map.put("token_id", PublicData.token_id);
        Net.doPost(url, map, new Callback() {
            // A failed load-more is silent: no toast, and the list stays as it is.
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String reuslt = response.body().string();
                Log.i("我的临摹", reuslt);

                final ShuqianModel d = new Gson().fromJson(reuslt, ShuqianModel.class);
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                // Status 1 appends the returned entries to the adapter; any other status is
                // ignored.
                if (d.getStatus() == 1) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            recycleAdapter.addAll(d.getDat());
                        }
                    });
                }
            }
        });
        // Called right after the request is handed to Net.doPost, before any answer arrives.
        endlessRecyclerOnScrollListener.inintorgin();
    }

    //向服务器请求数据
    private void getData() {

        // flid "0" with old "0" asks for the first page rather than entries after a cursor.
        String url = PublicData.getServerUrl() + "/api/flags/list";
        Map<String, String> map = new HashMap<>();
        map.put("flid", "0");
        map.put("old", "0");
        map.put("uid", PublicData.uid);
        map.put("token_id", PublicData.token_id);
        Net.doPost(url, map, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed request stops the spinner and shows the same message as a failed
                // delete.
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                        Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String reuslt = response.body().string();
                Log.i("我的临摹", reuslt);

                final ShuqianModel d = new Gson().fromJson(reuslt, ShuqianModel.class);
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                if (d.getStatus() == 1) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The field is replaced here, as the adapter gets it, so clicks
                            // always index the list shown.
                            sqData = d.getDat();
                            recycleAdapter.setdatas(sqData);
                            swipeRefreshLayout.setRefreshing(false);
                            // The picture is hidden first and shown again only when the new list
                            // is empty.
                            myView.setVisibility(View.GONE);
                            if(sqData.size()<=0)
                            {
                                myView.setVisibility(View.VISIBLE);
                                myView.setImageDrawable(getResources().getDrawable(R.drawable.lm_bg1));
                            }
                        }
                    });
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // On a status other than 1 the adapter is cleared through removedata,
                            // and a different picture replaces the list.
                            recycleAdapter.removedata();
                            swipeRefreshLayout.setRefreshing(false);
                            myView.setVisibility(View.VISIBLE);
                            myView.setImageDrawable(getResources().getDrawable(R.drawable.lm_wdl));
                        }
                    });
                }
            }
        });
        endlessRecyclerOnScrollListener.inintorgin();
    }
}
