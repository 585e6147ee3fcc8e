/*
 * Binds chat messages to RecyclerView rows. Each row has two mirrored halves, one for messages
 * whose sender equals PublicData.uid and one for everyone else, and onBindViewHolder shows one
 * half and inside it the text, picture, voice button or map picture that the message type asks
 * for. Pictures and avatars load from the server's file endpoint, map pictures from Baidu's static
 * map service, and voice plays through a MediaPlayEx kept on each holder. The list is ordered
 * newest first: addLast inserts at the front, addAll appends older pages at the back, and
 * showHoderTime compares each row with the one after it to decide whether to print a time label.
 */
package com.alvevex.lcx.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.alvevex.lcx.Model.MsgListModel;
import com.alvevex.lcx.Public.PicChakanActivity;
import com.alvevex.lcx.Public.PublicData;
import com.alvevex.lcx.Public.ScreenTools;
import com.alvevex.lcx.R;
import com.alvevex.lcx.wo.GenRenShouShouActivity;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.sf.json.JSONObject;

import rxaa.df.MediaPlayEx;

public class MsgListAdapter extends RecyclerView.Adapter<MsgListAdapter.myViewHolder>
{

    /**
     * The newest message sits at index 0 and older ones follow; addLast, addAll and the time
     * labels in showHoderTime all rely on this order.
     */
    private List<MsgListModel.DatBean> mDatas;
    private LayoutInflater mInflater;
    private Context mContext;

    /**
     * Appends an older page at the end of the held list, which is the caller's own list object,
     * then announces the inserted range. Example: 20 rows plus 10 new gives an insert starting at
     * 20 for 10 rows, and row 19 is redrawn.
     */
    public void addAll(List<MsgListModel.DatBean> datas)
    {
        mDatas.addAll(datas);
        notifyItemRangeInserted(mDatas.size() - datas.size(), datas.size());
        // The former last row is no longer the earliest message, so its time is worked out again.
        if (mDatas.size() > datas.size())
            notifyItemChanged(mDatas.size() - datas.size() - 1);
    }

    /**
     * Swaps the list reference and redraws everything; later addAll and addLast calls then change
     * this new list.
     */
    public void setdatas(List<MsgListModel.DatBean> datas)
    {
        mDatas=datas;
        notifyDataSetChanged();
    }

    /**
     * Puts one message at index 0, the newest end. No other row needs redrawing: the former row 0
     * becomes row 1 but keeps the same older neighbour, so its time label stays right, and the new
     * row 0 compares itself with it.
     */
    public void addLast(MsgListModel.DatBean data)
    {
        mDatas.add(0,data);
        notifyItemRangeInserted(0,1);
    }

    public MsgListAdapter(Context context, List<MsgListModel.DatBean> datas)
    {
        this.mContext = context;
        this.mDatas = datas;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public myViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        // Inflating with the parent and false takes the layout params from the RecyclerView
        // without attaching the view, which the RecyclerView does itself.
        View view = mInflater.inflate(R.layout.layout_msg_item, viewGroup,
                false);
        myViewHolder holder = new myViewHolder(view);
        return holder;
    }


    @Override
    public void onBindViewHolder(final myViewHolder holder, final int position)
    {
        // Holders are reused across message types and senders, so both halves and every content
        // view are hidden first and only the ones this message needs are shown again; otherwise a
        // reused row could still show an old picture beside new text.
        holder.otherMsgLayout.setVisibility(View.GONE);
        holder.myMsgLayout.setVisibility(View.GONE);
        holder.txt.setVisibility(View.GONE);
        holder.frameLayout.setVisibility(View.GONE);
        holder.msgimage.setVisibility(View.GONE);
        holder.voicetxt.setVisibility(View.GONE);
        holder.itxt.setVisibility(View.GONE);
        holder.iframeLayout.setVisibility(View.GONE);
        holder.imsgimage.setVisibility(View.GONE);
        holder.ivoicetxt.setVisibility(View.GONE);
        showHoderTime(holder,position);
        // The row belongs to the current user when the sender equals PublicData.uid; then the
        // i-prefixed views on the myMsg side are used, otherwise the plain ones on the otherMsg
        // side. Each type case below repeats the same check.
        if(mDatas.get(position).getSender().equals(PublicData.uid))
        {
            holder.myMsgLayout.setVisibility(View.VISIBLE);
            Picasso.with(mContext)
                    .load(PublicData.getServerUrl()+"/api/file/get?thum=1&isUser=1&fid="+mDatas.get(position).getSenderInfo().getPic())
                    .placeholder(R.color.white)
                    .error(R.drawable.l_click)
                    .resize(200,200)
                    .into(holder.itouimg);
        }
        else
        {
            holder.otherMsgLayout.setVisibility(View.VISIBLE);
            Picasso.with(mContext)
                    .load(PublicData.getServerUrl()+"/api/file/get?thum=1&isUser=1&fid="+mDatas.get(position).getSenderInfo().getPic())
                    .placeholder(R.color.white)
                    .error(R.drawable.l_click)
                    .resize(200,200)
                    .into(holder.touimg);
        }
        // Only the incoming avatar touimg opens the profile; itouimg gets no listener. The sender
        // is read from mDatas when clicked, at the row's position then (addLast shifts rows
        // without binding them again).
        holder.touimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                Intent intent= new Intent();
                intent.setClass(mContext, GenRenShouShouActivity.class);
                Bundle b=new Bundle();
                // The uid, name and pic extras all come from the sender info of the clicked
                // message.
                b.putString("uid",mDatas.get(position).getSenderInfo().getUid());
                b.putString("name",mDatas.get(position).getSenderInfo().getNickname());
                b.putString("pic",mDatas.get(position).getSenderInfo().getPic());
                intent.putExtras(b);
                mContext.startActivity(intent);
            }
        });
        // Types 0 to 3 are text, image, voice and map; any other value leaves only the avatar and
        // the time label visible.
        switch (mDatas.get(position).getType())
        {
            case 0: //文字
                if(mDatas.get(position).getSender().equals(PublicData.uid))
                {
                    holder.itxt.setText(mDatas.get(position).getTxt());
                    holder.itxt.setVisibility(View.VISIBLE);
                }
                else
                {
                    holder.txt.setText(mDatas.get(position).getTxt());
                    holder.txt.setVisibility(View.VISIBLE);
                }
                break;
            case 1: //图片
                if(mDatas.get(position).getSender().equals(PublicData.uid))
                {
                    holder.imsgimage.setVisibility(View.VISIBLE);
                    Picasso.with(mContext)
                            .load(PublicData.getServerUrl()+"/api/file/get?thum=1&isUser=1&fid="+mDatas.get(position).getFid())
                            .placeholder(R.color.white)
                            .error(R.drawable.l_click)
                            .resize(200,200)
                            .into(holder.imsgimage);
                    // The viewer gets a one-item list with this message's fid and starts at index
                    // 0, so only this picture can be paged through.
                    final List<String> arr=new ArrayList<>();
                    arr.add(0, mDatas.get(position).getFid());
                    holder.imsgimage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PicChakanActivity.startImagePagerActivity(mContext,arr,0);
                        }
                    });
                }
                else
                {
                    holder.msgimage.setVisibility(View.VISIBLE);
                    Picasso.with(mContext)
                            .load(PublicData.getServerUrl()+"/api/file/get?thum=1&isUser=1&fid="+mDatas.get(position).getFid())
                            .placeholder(R.color.white)
                            .error(R.drawable.l_click)
                            .resize(200,200)
                            .into(holder.msgimage);
                    final List<String> arr=new ArrayList<>();
                    arr.add(0, mDatas.get(position).getFid());
                    holder.msgimage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PicChakanActivity.startImagePagerActivity(mContext,arr,0);
                        }
                    });
                }

                break;
            case 2: //语音

                if(mDatas.get(position).getSender().equals(PublicData.uid))
                {
                    holder.ivoicetxt.setVisibility(View.VISIBLE);
                    // Voice files are requested with thum=0, unlike the thum=1 image URLs. Each
                    // holder makes one player and loads the bound row's voice into it.
                    String voiceurl= PublicData.getServerUrl()+"/api/file/get?thum=0&isUser=1&fid="+mDatas.get(position).getFid();
                    // The player is created once per holder and kept across binds, so a reused row
                    // loads the new voice URL into the same player; the stop callback is set again
                    // on each bind so it changes the icon of the row now bound.
                    if (holder.playEx == null) holder.playEx = new MediaPlayEx();
                    final MediaPlayEx playEx = holder.playEx;
                    playEx.replay(voiceurl, false);
                    holder.ivoicetxt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Clicking starts playback and switches the icon to zt; the stop
                            // callback set below switches it back to yy.
                            playEx.start();
                            holder.ivoicetxt.setImageResource(R.drawable.zt);

                        }
                    });
                    playEx.setOnStop(new Runnable() {
                        @Override
                        public void run() {
                            holder.ivoicetxt.setImageResource(R.drawable.yy);
                        }
                    });
                }
                else
                {
                    holder.voicetxt.setVisibility(View.VISIBLE);
                    String voiceurl= PublicData.getServerUrl()+"/api/file/get?thum=0&isUser=1&fid="+mDatas.get(position).getFid();
                    if (holder.playEx == null) holder.playEx = new MediaPlayEx();
                    final MediaPlayEx playEx = holder.playEx;
                    playEx.replay(voiceurl, false);
                    holder.voicetxt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            playEx.start();
                            holder.voicetxt.setImageResource(R.drawable.zt);
                        }
                    });
                    playEx.setOnStop(new Runnable() {
                        @Override
                        public void run() {
                            holder.voicetxt.setImageResource(R.drawable.yy);
                        }
                    });
                }
                break;
            case 3: //地图
                if(mDatas.get(position).getSender().equals(PublicData.uid))
                {
                    holder.iframeLayout.setVisibility(View.VISIBLE);
                    // For map messages txt holds a JSON object with latitude, longitude and
                    // address.
                    JSONObject place=JSONObject.fromObject(mDatas.get(position).getTxt());
                    LatLng point=new LatLng(place.getDouble("latitude"),place.getDouble("longitude"));
                    // The marker is given as longitude then latitude. The picture is requested at
                    // 400 by 320 and then cropped to the screen width less 40 by 320, e.g. 1040 by
                    // 320 on a 1080-pixel-wide screen.
                    String url="http://api.map.baidu.com/staticimage?width=400&height=320&zoom=17&markerStyles=s,A,0xff0000&markers="+point.longitude+","+point.latitude;
                    Picasso.with(mContext)
                            .load(url)
                            .resize(ScreenTools.instance(mContext).getScreenWidth()-40,320)
                            .centerCrop()
                            .into(holder.imMapView);
                    holder.imaptxt.setText(place.getString("address"));
                }
                else
                {
                    holder.frameLayout.setVisibility(View.VISIBLE);
                    JSONObject place=JSONObject.fromObject(mDatas.get(position).getTxt());
                    LatLng point=new LatLng(place.getDouble("latitude"),place.getDouble("longitude"));
                    String url="http://api.map.baidu.com/staticimage?width=400&height=320&zoom=17&markerStyles=s,A,0xff0000&markers="+point.longitude+","+point.latitude;
                    Picasso.with(mContext)
                            .load(url)
                            .resize(ScreenTools.instance(mContext).getScreenWidth()-40,320)
                            .centerCrop()
                            .into(holder.mMapView);
                    holder.maptxt.setText(place.getString("address"));
                }
                break;
        }

    }

    @Override
    public int getItemCount()
    {
        return mDatas.size();
    }

    /**
     * Holds both halves of a row: plain fields for the otherMsg side, i-prefixed ones for the
     * myMsg side, the shared time label, and the voice player that stays with the holder.
     */
    class myViewHolder extends RecyclerView.ViewHolder
    {
        LinearLayout otherMsgLayout;
        LinearLayout myMsgLayout;
        TextView timeTitle;

        TextView txt;
        ImageView voicetxt;
        FrameLayout frameLayout;
        TextView maptxt;
        ImageView touimg;
        ImageView mMapView;
        ImageView msgimage;

        TextView itxt;
        ImageView ivoicetxt;
        FrameLayout iframeLayout;
        TextView imaptxt;
        ImageView itouimg;
        ImageView imMapView;
        ImageView imsgimage;
        MediaPlayEx playEx;

        public myViewHolder(View view)
        {
            super(view);
            otherMsgLayout= (LinearLayout) view.findViewById(R.id.otherMsg);
            myMsgLayout= (LinearLayout) view.findViewById(R.id.myMsg);
            frameLayout= (FrameLayout)view.findViewById(R.id.msg_fram);
            maptxt= (TextView)view.findViewById(R.id.msg_bmapView_name);
            txt= (TextView)view.findViewById(R.id.msg_txt);
            voicetxt= (ImageView)view.findViewById(R.id.msg_voice);
            touimg= (ImageView)view.findViewById(R.id.msg_touimg);
            msgimage= (ImageView)view.findViewById(R.id.msg_img);
            mMapView= (ImageView)view.findViewById(R.id.msg_bmapView);

            iframeLayout= (FrameLayout)view.findViewById(R.id.imsg_fram);
            imaptxt= (TextView)view.findViewById(R.id.imsg_bmapView_name);
            itxt= (TextView)view.findViewById(R.id.imsg_txt);
            ivoicetxt= (ImageView)view.findViewById(R.id.imsg_voice);
            itouimg= (ImageView)view.findViewById(R.id.imsg_touimg);
            imsgimage= (ImageView)view.findViewById(R.id.imsg_img);
            imMapView= (ImageView)view.findViewById(R.id.imsg_bmapView);

            timeTitle= (TextView)view.findViewById(R.id.msg_timetitle);
        }
    }

    /**
     *显示时间
     * */
    private void showHoderTime(myViewHolder holder, int position)
    {
        // Times are turned into seconds. The last row, the earliest loaded message, always shows
        // its time. Any other row shows it only if it is more than 60 seconds older than now and
        // more than 60 seconds newer than the next, older row. Example: now 10000, ptime 9000,
        // next 8900 gives a gap of 100 > 60, so the label shows; with next 8950 the gap of 50
        // keeps it hidden.
        holder.timeTitle.setVisibility(View.GONE);

        long ptime=mDatas.get(position).getAdd_time()/1000;
        Date currentdate = new Date();
        long   nowtime= currentdate.getTime() / 1000;

        if(position==mDatas.size()-1) //最后一条记录
        {
            holder.timeTitle.setVisibility(View.VISIBLE);
            holder.timeTitle.setText(getStrTime(ptime));
        }
        else  if(nowtime>(60+ptime)) //距离当前时间超过一分钟就显示时间
        {
            // position + 1 always exists here because the last position was handled by the branch
            // above.
            long ltime=mDatas.get(position+1).getAdd_time()/1000;
            if(ptime-ltime>60) //和之前的记录时间差距超过一分钟就显示时间
            {
                holder.timeTitle.setVisibility(View.VISIBLE);
                holder.timeTitle.setText(getStrTime(ptime));
            }
        }

    }

    private String getStrTime(long time)
    {
        // Messages after today's midnight show only hour and minute, older ones also month and
        // day; a message exactly at midnight gets the longer form because the test is strictly
        // greater. Example: with midnight at T, a message at T + 3600 prints 01:00.
        SimpleDateFormat sdr = new SimpleDateFormat( "MM月dd日 HH:mm");
        if(time>getTimesmorning())
        {
            sdr = new SimpleDateFormat( "HH:mm");
        }
        return sdr.format(new Date(time * 1000));
    }

    //获取当日凌晨时间戳
    private long getTimesmorning() {
        // Builds today's local midnight by zeroing hour, minute, second and millisecond, and
        // returns it in seconds to match the add_time values divided by 1000.
        Calendar cal = Calendar.getInstance();
        cal.set( Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis()/1000;
    }


}
