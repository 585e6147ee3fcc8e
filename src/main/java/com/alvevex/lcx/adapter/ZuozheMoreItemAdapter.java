/*
 * Shows a RecyclerView list of entries, each with its title and a 200 by 200 centre-cropped
 * thumbnail that Picasso loads from the server's file endpoint using the entry's cover id. Every
 * row view sends its clicks to the adapter itself. The adapter reads back the position stored as
 * the view's tag during binding and passes it to the registered listener. setNewData swaps the
 * whole list and redraws every row.
 */
package com.alvevex.lcx.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvevex.lcx.Model.ZuozheMoreModel;
import com.alvevex.lcx.Public.PublicData;
import com.alvevex.lcx.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ZuozheMoreItemAdapter extends RecyclerView.Adapter<ZuozheMoreItemAdapter.myViewHolder> implements View.OnClickListener {

   private Context mContext;//定义上下文
   private List<ZuozheMoreModel.DatBean> mDatas;//定义我们要关联的数据列表
   private LayoutInflater mInflater;//加载布局为View
   private ZuozheMoreItemAdapter.MyItemClickListener mListener;//定义接口

    //定义我们的接口
    public interface MyItemClickListener {
        public void onItemClick(View view, int postion);
    }

    @Override
    public void onClick(View v) {
        // With no listener set, clicks are ignored. The tag is only present once onBindViewHolder
        // has run for this view.
        if (mListener != null) {
            //注意这里使用getTag方法获取position
            mListener.onItemClick(v, (int) v.getTag());   //待会在数据绑定中进行setTag
        }
    }

    /**
     * 对接口public进行声明
     */
    public void setOnItemClickListener(ZuozheMoreItemAdapter.MyItemClickListener listener) {
        this.mListener = listener;
    }

    //构造函数
    public ZuozheMoreItemAdapter(Context context, List<ZuozheMoreModel.DatBean> datas) {
        super();
        mContext = context;
        mDatas = datas;
        mInflater = LayoutInflater.from(context);
    }
    /**
     * Replaces the list reference and refreshes every row, so the new list must not be null.
     */
    public void setNewData(List<ZuozheMoreModel.DatBean> datas) {
        this.mDatas=datas;
        this.notifyDataSetChanged();
    }

    //创建我们的myViewHolder对象，并绑定我们的视图布局
    @Override
    public ZuozheMoreItemAdapter.myViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent. The adapter registers itself as every row's click listener so
        // that onClick can read the tag.
        View view = mInflater.inflate(R.layout.layout_renwu_moreitem, null);
        ZuozheMoreItemAdapter.myViewHolder holder = new ZuozheMoreItemAdapter.myViewHolder(view);
        view.setOnClickListener(this);
        return holder;
    }

    //定一个内部类，用于绑定控件实例
    class myViewHolder extends RecyclerView.ViewHolder {
        transient TextView name;//名字
        transient ImageView img;//图像


        public myViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.zuozhe_zps_more_names);
            img = (ImageView) itemView.findViewById(R.id.zuozhe_zps_more_imgs);
        }
    }

    @Override
    public void onBindViewHolder(ZuozheMoreItemAdapter.myViewHolder holder, int position) {
        holder.name.setText(mDatas.get(position).getTitle());
        /*服务器URL*/
        String Serurl = PublicData.getServerUrl();
        Picasso.with(mContext).load(Serurl + "/api/file/get?thum=1&fid=" + mDatas.get(position).getCover_pic()).resize(200, 200).centerCrop().into(holder.img);
        // Stored on every bind, so a recycled view always reports the position it was bound to
        // most recently.
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        // The list must not be null, because its size sets how many rows the RecyclerView lays
        // out.
        return mDatas.size();
    }

}
