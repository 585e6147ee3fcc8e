/*
 * Binds a list of circle posts into shuyouquan_item rows for a RecyclerView: author name, optional
 * title, formatted time, text, like and comment counts, an avatar, and either one large image or a
 * nine-image grid. Each bind re-attaches click handlers that capture the row position. They open
 * detail, profile and comment screens with Bundle extras, open an image pager, open a share panel,
 * or post a like to the server and then update the same mDatas entry on the UI thread. mDatas is
 * the shared state: addAll appends to it and setdatas swaps it. The like and share paths cast
 * mContext to Activity, so the adapter must be built with an Activity.
 */
package com.alvevex.lcx.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.alvevex.lcx.Http.Net;
import com.alvevex.lcx.Model.CircleListModel;
import com.alvevex.lcx.Model.NomalModel;
import com.alvevex.lcx.Public.PicChakanActivity;
import com.alvevex.lcx.Public.PublicData;
import com.alvevex.lcx.R;
import com.alvevex.lcx.beitieku.BeitieDetailActivity;
import com.alvevex.lcx.shuyouquan.ShuyouxqActivity;
import com.alvevex.lcx.wo.GenRenShouShouActivity;
import com.lzy.ninegrid.ImageInfo;
import com.lzy.ninegrid.NineGridView;
import com.lzy.ninegrid.NineGridViewAdapter;
import com.squareup.picasso.Picasso;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class CircleAdapter extends RecyclerView.Adapter<CircleAdapter.myViewHolder> implements View.OnClickListener {

    /**
     * Used for Picasso, startActivity and toasts, and cast to Activity in the like and share
     * handlers, so it must be an Activity.
     */
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Holds the list passed in by reference, not a copy, so addAll also grows the caller's list
     * and that list must be mutable.
     */
    private List<CircleListModel.DatBean> mDatas;

    /**
     * Called only from onClick(View); while it is null, that method does nothing.
     */
    private CircleOnClick mListener;

    /**
     * Appends, then notifies only the new range, whose start is the new size minus the added
     * count; for example 10 rows plus 5 gives start 10 and count 5.
     */
    public void addAll(List<CircleListModel.DatBean> mDatas) {
        this.mDatas.addAll(mDatas);
        notifyItemRangeInserted(this.mDatas.size() - mDatas.size(), mDatas.size());
    }

    /**
     * Replaces the list reference and redraws every row, because positions in the old and new
     * lists need not match.
     */
    public void setdatas(List<CircleListModel.DatBean> mDatas) {
        this.mDatas = mDatas;
        notifyDataSetChanged();
    }

    public CircleAdapter(Context context, List<CircleListModel.DatBean> datas) {
        mContext = context;
        mDatas = datas;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public myViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.shuyouquan_item, null);
        myViewHolder holder = new myViewHolder(view);

        return holder;
    }

    /**
     * Holders are recycled, so every view whose visibility is toggled is reset first and every
     * listener is set again on each bind. Handlers use the position captured at bind time.
     */
    @Override
    public void onBindViewHolder(final myViewHolder holder, final int position) {

        // Hidden here and shown below only for non-empty text, so a recycled row never keeps the
        // previous post's text visible.
        holder.info.setVisibility(View.GONE);
        //设置姓名
        holder.name.setText(mDatas.get(position).getNickname());
        //设置字帖名称
        if(mDatas.get(position).getTitle().equals("")){
            holder.zitiename.setVisibility(View.GONE);
        }else{
            holder.zitiename.setVisibility(View.VISIBLE);
            holder.zitiename.setText("《"+ mDatas.get(position).getTitle()+"》");
        }
        // Opens the work detail screen with the post's wid in the extras. The listener is attached
        // even when the title view is hidden.
        holder.zitiename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, BeitieDetailActivity.class);
                Bundle b = new Bundle();
                b.putString("wid", mDatas.get(position).getWid());
                intent.putExtras(b);
                mContext.startActivity(intent);
            }
        });


        holder.time.setText(PublicData.mofatoDate(mDatas.get(position).getAdd_time()));//设置时间
        holder.info.setText(mDatas.get(position).getText());

        // Text must be non-null. A length of 0 leaves the info view hidden from the reset above.
        if (mDatas.get(position).getText().length() > 0) {
            holder.info.setVisibility(View.VISIBLE);
        }
        holder.zan.setText(String.valueOf(mDatas.get(position).getLike_count()));//设置点赞标签
        holder.pin.setText(String.valueOf(mDatas.get(position).getCom_count()));//设置评论标签


        // Image URLs are built as this server base plus /api/file/get, with the stored file id
        // appended as fid.
        String Serurl = PublicData.getServerUrl();

        String avatarPic = mDatas.get(position).getPic();
        //设置头像
        Picasso.with(mContext).load(Serurl + "/api/file/get?thum=1&isUser=1&fid=" + avatarPic).placeholder(R.color.white)
                .error(R.drawable.l_click)
                .resize(200, 200)
                .centerCrop()
                .into(holder.touimg);

        // Each pic_list entry becomes one ImageInfo whose thumbnail and big URL both hold the raw
        // id string. The single-image branch below prepends the server URL itself.
        final ArrayList<ImageInfo> imageInfo = new ArrayList<>();


        List<String> imageDetails = mDatas.get(position).getPic_list();
        // A null pic_list leaves imageInfo empty, which falls into the nine-grid branch with no
        // images.
        if (imageDetails != null) {
            ImageInfo info;
            for (String imageDetail : imageDetails) {

                info = new ImageInfo();

                info.setThumbnailUrl(imageDetail);//设置缩略图

                info.setBigImageUrl(imageDetail);//设置原图


                imageInfo.add(info);

            }
        }
        // Both image views start hidden so that exactly one of them is shown after the branch
        // below.
        holder.nineGridlayout.setVisibility(View.GONE);
        holder.dange.setVisibility(View.GONE);


        // Exactly one image uses the large single view. Zero or two or more images use the grid;
        // for example, 0 images gives a visible grid with an empty adapter.
        if (imageInfo.size() == 1) {
            holder.dange.setVisibility(View.VISIBLE);

            Picasso.with(mContext).load(Serurl + "/api/file/get?thum=1&isUser=1&fid=" + imageInfo.get(0).getThumbnailUrl())
                    .placeholder(R.color.white)
                    .into(holder.dange);

            // The tap opens the image pager at index 0 with a one-element list holding that
            // image's id string.
            holder.dange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    List<String> stringList = new ArrayList<>();

                    stringList.add(imageInfo.get(0).getThumbnailUrl());

                    PicChakanActivity.startImagePagerActivity(mContext, stringList, 0);

                }
            });


        } else {

            holder.nineGridlayout.setVisibility(View.VISIBLE);

            // A new grid adapter is created on every bind from this row's image list.
            holder.nineGridlayout.setAdapter(new myNineGridViewAdapter(mContext, imageInfo));

        }


        // The avatar tap opens the user's profile screen, passing uid, nickname and avatar id as
        // extras.
        holder.touimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, GenRenShouShouActivity.class);
                Bundle b = new Bundle();
                b.putString("uid", mDatas.get(position).getUid());
                b.putString("name", mDatas.get(position).getNickname());
                b.putString("pic", mDatas.get(position).getPic());
                intent.putExtras(b);
                mContext.startActivity(intent);
            }
        });


        // A like value of exactly 1 shows the liked icon z_2; any other value shows z_1.
        if (mDatas.get(position).getLike() == 1) {
            holder.dianimg.setImageResource(R.drawable.z_2);
        } else {
            holder.dianimg.setImageResource(R.drawable.z_1);
        }


        // The like tap posts cid plus the current user's uid and token_id. onFailure is empty, so
        // a network error leaves the row unchanged with no message.
        holder.dianimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                String Url = PublicData.getServerUrl() + "/api/circle/like_add";
                Map<String, String> map = new HashMap<>();
                map.put("cid", mDatas.get(position).getCid());
                map.put("uid", PublicData.uid);
                map.put("token_id", PublicData.token_id);
                map.put("cancel", "0");//0为喜欢  1为取消喜欢

                Net.doPost(Url, map, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {

                        // The body is read once as a string and parsed by Gson into NomalModel,
                        // whose status and msg decide the branch below.
                        final String result = response.body().string();

                        Gson gson = new Gson();
                        final NomalModel dt = gson.fromJson(result, NomalModel.class);


                        // On status 1 the local count rises only if the row was not already liked,
                        // so repeat taps add at most 1; the row is changed and redrawn on the UI
                        // thread. Any other status shows the server msg. Both need mContext to be an
                        // Activity.
                        if (dt.getStatus() == 1) {
                            (((Activity) mContext)).runOnUiThread(new Runnable() {
                                public void run() {
                                    if (mDatas.get(position).getLike() != 1) {

                                        mDatas.get(position).setLike(1);
                                        mDatas.get(position).setLike_count(mDatas.get(position).getLike_count() + 1);
                                        notifyItemChanged(position);
                                    }
                                }
                            });

                        } else {

                            (((Activity) mContext)).runOnUiThread(new Runnable() {
                                public void run() {

                                    Toast.makeText(mContext, dt.getMsg(), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                });

            }
        });

        // Created on each bind. Result, error and cancel each show a long toast, the error toast
        // appends the throwable's message, and start does nothing.
        UMShareListener shareListener =
                new UMShareListener() {
                    /**
                     * @descrption 分享开始的回调
                     * @param platform 平台类型
                     */
                    @Override
                    public void onStart(SHARE_MEDIA platform) {

                    }

                    /**
                     * @descrption 分享成功的回调
                     * @param platform 平台类型
                     */
                    @Override
                    public void onResult(SHARE_MEDIA platform) {
                        Toast.makeText(mContext, "成功了", Toast.LENGTH_LONG).show();
                    }

                    /**
                     * @descrption 分享失败的回调
                     * @param platform 平台类型
                     * @param t 错误原因
                     */
                    @Override
                    public void onError(SHARE_MEDIA platform, Throwable t) {
                        Toast.makeText(mContext, "失败" + t.getMessage(), Toast.LENGTH_LONG).show();
                    }

                    /**
                     * @descrption 分享取消的回调
                     * @param platform 平台类型
                     */
                    @Override
                    public void onCancel(SHARE_MEDIA platform) {
                        Toast.makeText(mContext, "取消了", Toast.LENGTH_LONG).show();
                    }
                };


        holder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The thumbnail uses the first pic_list id, so sharing expects the post to have at
                // least one image.
                UMImage thumb = new UMImage(mContext, Serurl + "/api/file/get?thum=1&isUser=1&fid=" + mDatas.get(position).getPic_list().get(0));

                // The shared web page is the share base URL plus the post's cid. Its title embeds
                // the nickname, and its description is the post text.
                UMWeb web = new UMWeb(PublicData.getShareUrl() + "/share/gerenzuopin.html?cid=" + mDatas.get(position).getCid());
                web.setTitle("来自墨韵堂\"" + mDatas.get(position).getNickname() + "\"的作品");//标题
                web.setThumb(thumb);  //缩略图
                web.setDescription(mDatas.get(position).getText());//描述


                // The share panel lists only QQ, WeChat and WeChat Moments, and ShareAction needs
                // mContext cast to an Activity.
                new ShareAction((Activity) mContext).withMedia(web)
                        .setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                        .setCallback(shareListener).open();


            }
        });


        // The comment counter and the comment icon below open the same comment screen with the
        // same cid and uid extras.
        holder.pin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.setClass(mContext, ShuyouxqActivity.class);
                Bundle b = new Bundle();
                b.putString("cid", mDatas.get(position).getCid());
                b.putString("uid", mDatas.get(position).getUid());
                intent.putExtras(b);
                mContext.startActivity(intent);


            }
        });


        holder.pinlunimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.setClass(mContext, ShuyouxqActivity.class);
                Bundle b = new Bundle();
                b.putString("cid", mDatas.get(position).getCid());
                b.putString("uid", mDatas.get(position).getUid());
                intent.putExtras(b);
                mContext.startActivity(intent);


            }
        });

    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Forwards the view and its tag unboxed to int, so the tag must be an Integer; a null tag
     * would throw on unboxing.
     */
    @Override
    public void onClick(View v) {
        if (mListener != null) {
            mListener.onItemClick(v, (int) v.getTag());
        }

    }

    /**
     * Looks up each child view once per inflated row, so binds reuse these references instead of
     * searching again.
     */
    class myViewHolder extends RecyclerView.ViewHolder {

        TextView name;
        TextView time;
        TextView info;
        TextView zitiename;
        TextView zan;
        TextView pin;

        ImageView dange;
        ImageView touimg;
        ImageView dianimg;
        ImageView pinlunimg;
        ImageView share;

        NineGridView nineGridlayout;


        public myViewHolder(View itemView) {
            super(itemView);

            name = (TextView) itemView.findViewById(R.id.Circle_item_name);
            time = (TextView) itemView.findViewById(R.id.Circle_item_time);
            info = (TextView) itemView.findViewById(R.id.Circle_item_info);
            zan = (TextView) itemView.findViewById(R.id.Circle_item_zan);
            pin = (TextView) itemView.findViewById(R.id.Circle_item_pin);
            zitiename = (TextView) itemView.findViewById(R.id.zitiename);

            nineGridlayout = (NineGridView) itemView.findViewById(R.id.iv_ngrid_layout);

            dange = (ImageView) itemView.findViewById(R.id.dange);
            touimg = (ImageView) itemView.findViewById(R.id.Circle_item_touimg);
            dianimg = (ImageView) itemView.findViewById(R.id.Circle_item_dzimg);
            pinlunimg = (ImageView) itemView.findViewById(R.id.Circle_item_pinimg);
            share = (ImageView) itemView.findViewById(R.id.Circle_item_share);

        }
    }

    /**
     * On a tap, collects the thumbnail strings of all images in order and opens the pager at the
     * tapped index; tapping the third of four images opens at index 2.
     */
    class myNineGridViewAdapter extends NineGridViewAdapter {

        public myNineGridViewAdapter(Context context, List<ImageInfo> imageInfo) {
            super(context, imageInfo);
        }

        @Override
        protected void onImageItemClick(Context context, NineGridView nineGridView, int index, List<ImageInfo> imageInfo) {
            //预览
            List<String> stringList = new ArrayList<>();

            for (ImageInfo urls : imageInfo) {

                stringList.add(urls.getThumbnailUrl());
            }
            PicChakanActivity.startImagePagerActivity(mContext, stringList, index);

        }


    }





    /**
     * Sets the receiver for onClick(View); passing null turns those callbacks off.
     */
    public void setOnItemClickListener(CircleOnClick listener) {
        mListener = listener;
    }


    public interface CircleOnClick {
        void onItemClick(View view, int position);
    }





    private void getzan() {

    }

}
