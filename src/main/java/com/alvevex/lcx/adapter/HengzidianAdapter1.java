/*
 * Binds ZidianDetailModel beans to square thumbnail cells, fetching each image by the bean's
 * getFid() through Picasso. The list can be replaced with setdatas or extended with addAll. Taps
 * are forwarded to the zidianOnClick listener, and refreshItem changes which item is highlighted.
 * It does this by redrawing the old and new positions, whose colour onBindViewHolder picks by
 * comparing against selectedPos.
 */
package com.alvevex.lcx.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alvevex.lcx.Model.ZidianDetailModel;
import com.alvevex.lcx.Public.PublicData;
import com.alvevex.lcx.R;
import com.alvevex.lcx.utils.LcxUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class HengzidianAdapter1 extends RecyclerView.Adapter<HengzidianAdapter1.myViewHolder> implements View.OnClickListener {
    private Context mContext;
    private List<ZidianDetailModel.DatBean> mDatas;
    private LayoutInflater mInflater;
    public HengzidianAdapter1(Context ctx, List<ZidianDetailModel.DatBean> datas){
        mContext = ctx;
        mDatas = datas;
        mInflater = LayoutInflater.from(ctx);
    }
    @Override
    public void onClick(View view) {
    }
    public void addAll(List<ZidianDetailModel.DatBean> dataList)
    {
        mDatas.addAll(dataList);
        // The insert notice covers only the appended range. For 3 existing and 2 new items, it
        // reports 2 items inserted at position 3.
        notifyItemRangeInserted(mDatas.size()-dataList.size(),dataList.size());
    }
    public void setdatas(List<ZidianDetailModel.DatBean> dataList) {
        // Stores the caller's list itself, not a copy, so later addAll calls also grow that list,
        // and every row is redrawn.
        mDatas = dataList;
        notifyDataSetChanged();
    }
    private int selectedPos = -1;//表示没有item被选中
    private int oldPos = -1;//上次点击的item

    /**
     * Keeps the previous selection in oldPos so its background can be reset to black. When no item
     * has been selected yet, only the new item is refreshed.
     */
    public void refreshItem(int pos) {
        if (this.selectedPos != -1) {//已有选中的item
            oldPos = selectedPos;
        }
        selectedPos = pos;
        if (oldPos != -1) {//不是第一次点击
            notifyItemChanged(oldPos);//取消上次item 的背景色
        }
        notifyItemChanged(selectedPos);//更新点击后的背景色
    }

    @Override
    public myViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = mInflater.inflate(R.layout.layout_hengzidian_item,null);
        myViewHolder holder = new myViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final myViewHolder holder, final int position) {

        int width= LcxUtils.getData().getPhoneWidth();
        // Four cells fit across the screen: for a width of 720, each image is resized to 160 by
        // 160 before the centre crop.
        width=(width/4)-20;
        String Serurl= PublicData.getServerUrl();

        Picasso.with(mContext)
                .load(Serurl+ "/api/file/get?thum=1&isUser=1&fid="+mDatas.get(position).getFid())
                .placeholder(R.color.black)
                .error(R.drawable.l_click)
                .resize(width, width)
                .centerCrop()
                .into(holder.img);
        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Throws if no listener was set before the first tap, since mListener is only
                // assigned by setOnItemClickListener.
                mListener.onItemClick(v,position);
            }
        });
        if (selectedPos == holder.getPosition()) {
            holder.img.setBackgroundColor(Color.rgb(215,11,23));
        }else {
              holder.img.setBackgroundColor(Color.rgb(0,0,0));
        }

    }
    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    class myViewHolder extends RecyclerView.ViewHolder{

        ImageView img;

        public myViewHolder(View itemView) {
            super(itemView);
            img = (ImageView)itemView.findViewById(R.id.imageView14);

        }
    }

    public interface zidianOnClick{
        public void onItemClick(View v,int pos);
    }

    private zidianOnClick    mListener;

    /**
     * 设置item的监听事件的接口
     */
    public void setOnItemClickListener(zidianOnClick listener){
        this.mListener=listener;
    }

}
