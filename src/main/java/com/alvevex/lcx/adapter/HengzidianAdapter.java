/*
 * Shows a list of beans as a row of square thumbnails, each loaded by Picasso from the server's
 * file endpoint using the bean's fid. Items come in through the constructor, setdatas or addAll. A
 * tap on an item goes to the listener given to setOnItemClickListener. The caller can then pass
 * that position to refreshItem, which moves the red highlight that onBindViewHolder paints from
 * selectedPos.
 */
package com.alvevex.lcx.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alvevex.lcx.Model.zidainjiModel;
import com.alvevex.lcx.Public.PublicData;
import com.alvevex.lcx.R;
import com.alvevex.lcx.utils.LcxUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class HengzidianAdapter extends RecyclerView.Adapter<HengzidianAdapter.myViewHolder> implements View.OnClickListener {
    private Context mContext;
    private List<zidainjiModel.DatBean> mDatas;
    private LayoutInflater mInflater;
    public HengzidianAdapter(Context ctx, List<zidainjiModel.DatBean> datas){
        mContext = ctx;
        mDatas = datas;
        mInflater = LayoutInflater.from(ctx);
    }
    @Override
    public void onClick(View view) {
    }
    public void addAll(List<zidainjiModel.DatBean> dataList)
    {
        mDatas.addAll(dataList);
        // The new items start where the old list ended: with 8 items and 4 added, the size becomes
        // 12 and positions 8 to 11 are reported as inserted.
        notifyItemRangeInserted(mDatas.size()-dataList.size(),dataList.size());
    }
    public void setdatas(List<zidainjiModel.DatBean> dataList) {
        mDatas = dataList;
        notifyDataSetChanged();
    }
    private int selectedPos = -1;//表示没有item被选中
    private int oldPos = -1;//上次点击的item

    /**
     * On the first call oldPos stays -1, so only the new item is redrawn. Selecting 2 and then 5
     * sets oldPos to 2 and redraws both items, leaving only 5 red.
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
        // Uses a quarter of the screen width less 20, so a width of 1080 gives a 250 by 250
        // thumbnail, cropped from the centre to fill the square.
        width=(width/4)-20;
        String Serurl= PublicData.getServerUrl();

        Picasso.with(mContext)
                .load(Serurl+ "/api/file/get?thum=1&isUser=1&fid="+mDatas.get(position).fid)
                .placeholder(R.color.black)
                .error(R.drawable.l_click)
                .resize(width, width)
                .centerCrop()
                .into(holder.img);
        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // setOnItemClickListener must have been called before any tap, because the
                // listener is used here without a null check. The position passed is the one
                // captured when this holder was bound.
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
