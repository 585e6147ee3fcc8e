/*
 * Shows the user page: a ListView whose header holds the avatar, the name and the following/fans
 * counts, followed by a fixed menu built from parallel name and image arrays in which blank names
 * are spacer rows. initView binds the header views, initData fills the rows and wires the clicks,
 * and getData fills the header from the static PublicData login fields and a follow-count request.
 * Because the header takes list position 0, a click at position p refers to data entry p - 1. The
 * menu is redrawn on onResume and on "action.refreshDig" broadcasts, received from
 * onActivityCreated until onDestroyView. The "downPic" choice stored here in "UserInfo" is the one
 * DownPicUtil.getImgUrlStr reads.
 */
package com.alvevex.lcx.wo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;
import com.alvevex.lcx.BaseFragment;
import com.alvevex.lcx.Http.Net;
import com.alvevex.lcx.IM.ChatActivity;
import com.alvevex.lcx.MainActivity;
import com.alvevex.lcx.Model.GuanFenNumModel;
import com.alvevex.lcx.Public.FileHelper;
import com.alvevex.lcx.Public.PublicData;
import com.alvevex.lcx.R;
import com.squareup.picasso.Picasso;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class FiveFragment extends BaseFragment {
    private transient ListView listView;
    transient MyAdapter simpleAdapter;
    transient ImageView img;
    transient TextView followingText;
    transient TextView fansText;
    transient SensorInfoReceiver sensorInfoReceiver;
    private transient UMShareAPI mShareAPI;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_five;
    }

    @Override
    protected void initView() {
        listView = (ListView) findView(R.id.wo_list);
        // The header view occupies list position 0, which puts each click position one past its
        // data index.
        listView.addHeaderView(LayoutInflater.from(getActivity()).inflate(R.layout.layout_wohearder, null));

        img = (ImageView)findView(R.id.Wo_touimg);
        followingText = (TextView)findView(R.id.Wo_guanzu);
        // Both counts stay hidden until the follow-count request returns status 1.
        followingText.setVisibility(View.INVISIBLE);
        fansText = (TextView)findView(R.id.Wo_fensi);
        fansText.setVisibility(View.INVISIBLE);

        followingText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GuanFen(0);
            }
        });

        fansText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GuanFen(1);
            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void initData() {
        // name and image must stay the same length and in step, since the loop runs over
        // image.length and reads name[i]. A blank name marks a spacer, whose image value 1 is
        // never used because getView draws spacers from a separate layout. Adding or moving a row
        // shifts the positions in the click switch and the indices 4 and 5 in getView.
        String[] name = {"我的聊天", "书友圈", "", "我的收藏", "网络管理(3G/4G)使用", "清除缓存", "", "服务中心","用户反馈" ,"临池轩商城","关于临池轩","","退出账号","",};
        int[] image = {R.drawable.xxlt, R.drawable.syq, 1 , R.drawable.wode_03, R.drawable.wode_07,R.drawable.remove ,1,R.drawable.kf,R.drawable.wode_15 ,R.drawable.ss1,R.drawable.wode_18 , 1 , R.drawable.wode_21 ,1};

        // data is a field, so without this guard a repeat of initData on the same instance would
        // append all fourteen rows again.
        if (data.isEmpty()) {
            for (int i = 0; i < image.length; i++) {
                Map<String, Object> item = new HashMap<String, Object>();
                item.put("name", name[i]);
                item.put("image", image[i]);
                data.add(item);
            }
        }
        simpleAdapter = new MyAdapter();
        listView.setAdapter(simpleAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // i counts the header, so case 1 is data[0] (chat) and case 13 is data[12] (log
                // out). Positions 3, 7, 12 and 14 are spacers that isEnabled rejects, and position
                // 0, the header, falls to default.
                switch (i) {
                    case 1:
                        MainActivity.hidehong();
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), XiaoxiListActivity.class);
                        startActivity(intent);
                        break;
                    case 2:
                        // An empty uid means no one is logged in, so the login screen opens
                        // instead of the user's own page.
                        if (PublicData.uid.length() == 0) {
                            Intent intent2 = new Intent();
                            intent2.setClass(getActivity(), WoLoginActivity.class);
                            startActivity(intent2);
                        } else {
                            Intent intent1 = new Intent();
                            intent1.setClass(getActivity(), GenRenShouShouActivity.class);
                            Bundle b = new Bundle();
                            b.putString("uid", PublicData.uid);
                            b.putString("name", PublicData.nickname);
                            b.putString("pic", PublicData.pic);
                            intent1.putExtras(b);
                            startActivity(intent1);
                        }

                        break;
                    case 4:
                        Intent intent3 = new Intent();
                        intent3.setClass(getActivity(), MyCollectionActivity.class);
                        startActivity(intent3);
                        break;
                    case 5:
                        final SharedPreferences sp = getActivity().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
                        // The default of 1 matches the defaults in getView and
                        // DownPicUtil.getImgUrlStr, and the stored value doubles as the dialog's
                        // checked index.
                        int n = sp.getInt("downPic", 1);

                        new AlertDialog.Builder(getContext()).setTitle("非WIFI网络流量").setSingleChoiceItems(new String[]{"最佳效果(下载大图)", "较省流量(下载中图)", "最小流量(下载小图)"}, n
                                , new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // The chosen index is stored as is (0 large, 1 medium, 2
                                        // small), which is the order getView's label switch
                                        // expects; the refresh then redraws row 4's label. For
                                        // example, choosing the middle entry stores 1, after which
                                        // getImgUrlStr asks for thum=2 when the network status is
                                        // not 1.
                                        sp.edit().putInt("downPic", i).commit();
                                        dialogInterface.dismiss();
                                        simpleAdapter.notifyDataSetChanged();
                                    }
                                }).setNegativeButton("取消", null).show();
                        break;
                    case 6:
                        FileHelper fileHelper = new FileHelper(getContext());
                        String imageCacheDir = fileHelper.getSDCardPath() + "/LCX";
                        SweetAlertDialog pDialog = new SweetAlertDialog(getContext(), SweetAlertDialog.PROGRESS_TYPE);
                        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                        pDialog.setTitleText("请稍等...");
                        pDialog.setCancelable(true);

                        pDialog.setCancelText("取消");

                        // The cache directory is deleted synchronously on the main thread, and
                        // notifyDataSetChanged afterwards makes getView measure the emptied folder
                        // for data[5].
                        FileHelper.deleteDirWihtFile(new File(imageCacheDir));

                        pDialog.hide();
                        simpleAdapter.notifyDataSetChanged();
                        break;
                    case 8:
                        // Opens a chat with a fixed peer id and an empty group id, and only for a
                        // logged-in user.
                        if (PublicData.uid.length() <= 0) {
                            Toast.makeText(getActivity(), "未登录！", Toast.LENGTH_SHORT).show();
                        } else {
                            Intent intent6 = new Intent();
                            intent6.setClass(getActivity(), ChatActivity.class);
                            Bundle b6 = new Bundle();
                            b6.putString("uid2", "598ad043675f6b781112612f");
                            b6.putString("gid", "");
                            b6.putString("nickname", "客服中心");
                            intent6.putExtras(b6);
                            startActivity(intent6);
                        }
                        break;
                    case 9:
                        Intent intent7 = new Intent();
                        intent7.setClass(getActivity(),UserRequstActivity.class);
                        startActivity(intent7);
                        break;
                    case 10:
                        // The mall page opens in whatever app handles ACTION_VIEW for this URI,
                        // outside this app.
                        Uri uri = Uri.parse("http://mall.store.example/index-000000.html");
                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(it);

                        break;
                    case 11:
                        Intent intent9 = new Intent();
                        intent9.setClass(getActivity(), WoAboutus.class);
                        startActivity(intent9);
                        break;
                    case 13:
                        new SweetAlertDialog(getActivity()).setTitleText("确认退出吗?").setContentText("").setConfirmText("确认").setCancelText("取消").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                // Both deleteOauth calls are fire-and-forget: their listeners are
                                // empty, and nothing waits for them before the local logout
                                // continues.
                                mShareAPI = UMShareAPI.get(getActivity());
                                mShareAPI.deleteOauth(getActivity(), SHARE_MEDIA.WEIXIN, new UMAuthListener() {
                                    @Override
                                    public void onStart(SHARE_MEDIA share_media) {

                                    }

                                    @Override
                                    public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {

                                    }

                                    @Override
                                    public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {

                                    }

                                    @Override
                                    public void onCancel(SHARE_MEDIA share_media, int i) {

                                    }
                                });
                                mShareAPI.deleteOauth(getActivity(), SHARE_MEDIA.QQ, new UMAuthListener() {
                                    @Override
                                    public void onStart(SHARE_MEDIA share_media) {

                                    }

                                    @Override
                                    public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {

                                    }

                                    @Override
                                    public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {

                                    }

                                    @Override
                                    public void onCancel(SHARE_MEDIA share_media, int i) {

                                    }
                                });

                                // Only the "user_info" file is cleared; "UserInfo", which holds
                                // downPic, is a separate file and keeps its value. If commit
                                // reports failure, apply is tried and the user is warned, and the
                                // logout continues either way.
                                SharedPreferences sp = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sp.edit();
                                editor.clear();
                                if (!editor.commit()) {
                                    editor.apply();
                                    Toast.makeText(getActivity(), "信息保存失败", Toast.LENGTH_SHORT).show();
                                }

                                PublicData.guiling();
                                Intent i2 = new Intent();
                                i2.setClass(getActivity(), WoLoginActivity.class);
                                startActivity(i2);
                                sDialog.dismissWithAnimation();
                            }
                        }).showCancelButton(true).show();
                        break;

                    default:
                        break;
                }
            }
        });
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the same empty-uid test as the menu: logged-out users go to login, and
                // others go to their profile details.
                if(PublicData.uid.length()<=0) {
                    Intent intent3 = new Intent();
                    intent3.setClass(getActivity(), WoLoginActivity.class);
                    startActivity(intent3);
                }else {
                    Intent intent3 = new Intent();
                    intent3.setClass(getActivity(), GenrenziliaoActivity.class);
                    startActivity(intent3);
                }
            }
        });
        getData();
    }

    /**
     * Redraws the menu when an "action.refreshDig" broadcast arrives, so getView re-reads
     * PublicData.isSHowHongDian for the chat row's dot. The null check covers a broadcast that
     * arrives before initData creates the adapter.
     */
    class SensorInfoReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("action.refreshDig")) {
                if (simpleAdapter != null) {
                    simpleAdapter.notifyDataSetChanged();
                }
            }
        }

    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onResume() {
        super.onResume();
        // Runs only once initData has created the adapter; the redraw recomputes the cache size,
        // the downPic label and the dot, and getData reloads the header from PublicData.
        if (simpleAdapter != null) {
            simpleAdapter.notifyDataSetChanged();
            getData();
        }

        if (!PublicData.isSHowHongDian) {
            MainActivity.hidehong();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.refreshDig");

        sensorInfoReceiver = new SensorInfoReceiver();
        // The receiver is registered on the activity, so the action must be sent as an ordinary
        // context broadcast to reach it. onDestroyView unregisters it, and the two calls must stay
        // paired, because unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        getActivity().registerReceiver(sensorInfoReceiver, intentFilter);
    }

    @Override
    public void onDestroyView() {
        getActivity().unregisterReceiver(sensorInfoReceiver);
        super.onDestroyView();
    }
    /**
     * i is passed on as isF: the following text sends 0 and the fans text sends 1, each together
     * with the current uid.
     */
    private void  GuanFen (int i){
        Intent intent = new Intent();
        intent.setClass(getActivity() , GuanFenActivity.class) ;
        Bundle b = new Bundle();
        b.putInt("isF",i);
        b.putString("uid", PublicData.uid);
        intent.putExtras(b);
        startActivity(intent);

    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void getData() {
        // The avatar is fetched with thum=1 and isUser=1 whatever the downPic choice, resized to
        // 200 by 200 and cropped to a circle; the error image shows if the load fails.
        Picasso.with(getContext())
                .load(PublicData.getServerUrl() + "/api/file/get?thum=1&isUser=1&fid=" + PublicData.pic)
                .placeholder(R.color.white)
                .error(R.drawable.logomoren)
                .resize(200, 200)
                .transform(new CropCircleTransformation())
                .into(img);

        TextView textView = (TextView)findView(R.id.Wo_name) ;
        // The header name reads as a login prompt when uid is empty.
        if( PublicData.uid.length() <= 0){
            textView.setText("点击登陆");
        }else{
            textView.setText(PublicData.nickname);
        }

        String url = PublicData.getServerUrl() + "/api/follow/num"; //关注与粉丝数
        Map<String, String> map = new HashMap<>();
        // The current uid goes in both fields, so the counts requested are those of the current
        // uid.
        map.put("uid", PublicData.uid);
        map.put("id", PublicData.uid);
        Net.doPost(url, map, new Callback() {
            // A failed request changes nothing, so the counts keep whatever visibility they had.
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // OkHttp's string() reads the whole body and closes it, so the body can be read
                // only once.
                String result = response.body().string();
                Log.i("粉丝列表", result);
                Gson gson = new Gson();
                GuanFenNumModel d = gson.fromJson(result, GuanFenNumModel.class);
                // Once the fragment has left its activity the answer has nowhere to go.
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }

                // Status 1 shows both counts; for example, follows_num 12 and fans_num 3 give
                // "关注12" and "粉丝3". Any other status hides them. Views change only inside
                // runOnUiThread, which moves the work to the main thread.
                if (d.getStatus() == 1) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            followingText.setVisibility(View.VISIBLE);
                            fansText.setVisibility(View.VISIBLE);
                            followingText.setText("关注"+d.getDat().getFollows_num());
                            fansText.setText("粉丝"+d.getDat().getFans_num());
                        }
                    });

                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            followingText.setVisibility(View.INVISIBLE);
                            fansText.setVisibility(View.INVISIBLE);
                        }
                    });
                }
            }
        });
    }

    /**
     * Menu rows are maps holding "name" (a String) and "image" (a drawable id); initData and
     * MyAdapter share them, indexed without the header offset.
     */
    transient List<Map<String, Object>> data = new ArrayList<>();

    /**
     * Adapter over data; its positions are data indices, unlike the list positions seen by
     * onItemClick.
     */
    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int i) {
            return data.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public boolean isEnabled(int position) {
            // Blank-name rows are spacers that cannot be clicked or selected, which is why
            // onItemClick never receives positions 3, 7, 12 or 14.
            if ("".equals(data.get(position).get("name"))) {
                return false;
            }
            return super.isEnabled(position);
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // The layout is chosen per row: blank names get the spacer layout, and others get the
            // menu layout with text, value, icon and dot.
            if ("".equals(data.get(i).get("name"))) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_zanwei, null);
            } else {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.activity_mine_list, null);

                TextView text = (TextView) view.findViewById(R.id.wo_loy_text);
                text.setText(String.valueOf(data.get(i).get("name")));

                TextView text1 = (TextView) view.findViewById(R.id.shuzi);
                // Index 5 (clear cache) shows the size of the "/LCX" folder under FileHelper's SD
                // path, computed again on each draw.
                if (i == 5) {
                    FileHelper fileHelper = new FileHelper(getContext());
                    String fileSizeString = "";

                    String imageCacheDir = fileHelper.getSDCardPath() + "/LCX";
                    File cacheDir = new File(imageCacheDir);
                    long fileS = FileHelper.getFolderSize(cacheDir);
                    // Sizes use 1024-based units and integer division, so they round down: 1023
                    // gives "1023B", 1536 gives "1KB" and 1572864 gives "1MB".
                    if (fileS < 1024) {
                        fileSizeString = (fileS) + "B";
                    } else {
                        if (fileS < 1048576) {
                            fileSizeString = (fileS / 1024) + "KB";
                        } else if (fileS < 1073741824) {
                            fileSizeString = (fileS / 1048576) + "MB";
                        } else {
                            fileSizeString = (fileS / 1073741824) + "GB";
                        }
                    }

                    text1.setText(fileSizeString);
                } else if (i == 4) {
                    SharedPreferences sp = getActivity().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
                    int n = sp.getInt("downPic", 1);
                    String str = "最佳效果(下载大图)";
                    switch (n) {
                        case 1:
                            str = "较省流量(下载中图)";
                            break;
                        case 2:
                            str = "最小流量(下载小图)";
                            break;
                    }

                    text1.setText(str);
                } else {
                    text1.setText("");
                }

                ImageView img = (ImageView) view.findViewById(R.id.wo_loy_img);
                img.setImageResource((Integer) data.get(i).get("image"));


                ImageView hongImg = (ImageView) view.findViewById(R.id.wo_xiaohong);
                // The red dot shows only on the chat row, and only while PublicData.isSHowHongDian
                // is set; every other row hides it.
                if ("我的聊天".equals(data.get(i).get("name"))) {

                    if (PublicData.isSHowHongDian) {
                        hongImg.setVisibility(View.VISIBLE);
                    } else {
                        hongImg.setVisibility(View.GONE);
                    }

                } else {
                    hongImg.setVisibility(View.GONE);
                }
            }

            return view;
        }
    }

}
