/*
 * Fills a grid of square cells with thumbnails for JIZIModel list beans. Picasso builds each image
 * address from the server URL and the bean's fid. A click on a cell reports its position to the
 * registered zidianOnClick listener. refreshItem records the new selection and asks for the
 * affected rows to be rebound, and the bind step colours the selected one red and the rest black.
 */
package com.alvevex.lcx.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alvevex.lcx.Model.JIZIModel;
import com.alvevex.lcx.Public.PublicData;
import com.alvevex.lcx.R;
import com.alvevex.lcx.utils.LcxUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class HengzidianAdapter2 extends RecyclerView.Adapter<HengzidianAdapter2.myViewHolder> implements View.OnClickListener {
    private Context mContext;
    private List<JIZIModel.DatBean.ListBean> mDatas;
    private LayoutInflater mInflater;
    public HengzidianAdapter2(Context ctx, List<JIZIModel.DatBean.ListBean> datas){
        mContext = ctx;
        mDatas = datas;
        mInflater = LayoutInflater.from(ctx);
    }
    @Override
    public void onClick(View view) {

    }
    public void addAll(List<JIZIModel.DatBean.ListBean> dataList)
    {
        mDatas.addAll(dataList);
        // Appends to the current list, then reports only the new range. Appending 5 items to 10
        // gives size 15, so positions 10 to 14 are inserted.
        notifyItemRangeInserted(mDatas.size()-dataList.size(),dataList.size());
    }
    public void setdatas(List<JIZIModel.DatBean.ListBean> dataList) {
        // The adapter now shares this list with the caller, and notifyDataSetChanged rebinds every
        // visible cell.
        mDatas = dataList;
        notifyDataSetChanged();
    }
    private int selectedPos = -1;//表示没有item被选中
    private int oldPos = -1;//上次点击的item

    /**
     * Calling it with 4 after 1 sets oldPos to 1 and selectedPos to 4. Both rows are redrawn, so
     * the red moves from 1 to 4.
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
        // The side length is the screen width divided by 4 minus 20, so 1440 gives 340. Until the
        // image arrives, the black placeholder shows; on failure, the error drawable shows.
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
                // A listener must be registered before the first click, as it is called without a
                // null check. The final position from this bind is what gets reported.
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
