/*
 * Shows saved collection entries, each with a name and a square picture, and passes taps and long
 * presses on to a MyItemClickListener. The adapter itself is the click and long-click listener of
 * every row view: onBindViewHolder stores the row's position in the view tag, and onClick and
 * onLongClick read it back. removeItem keeps those tags right by rebinding the rows that move up.
 */
package com.alvevex.lcx.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvevex.lcx.Model.MyCollectionModel;
import com.alvevex.lcx.Public.PublicData;
import com.alvevex.lcx.R;
import com.squareup.picasso.Picasso;

import java.util.List;

import jp.wasabeef.picasso.transformations.CropSquareTransformation;

public class MyCollectAdapter extends RecyclerView.Adapter<MyCollectAdapter.myViewHolder> implements View.OnClickListener, View.OnLongClickListener
{
    private List<MyCollectionModel.DatBean> mDatas;
    private LayoutInflater mInflater;
    private Context mContext;

    public void addAll(List<MyCollectionModel.DatBean> datas)
    {
        mDatas.addAll(datas);
        // Appends to the held list, which is the caller's own list object, and announces only the
        // new range; for 12 rows plus 6 the insert starts at 12.
        notifyItemRangeInserted(mDatas.size() - datas.size(), datas.size());
    }

    public void setdatas(List<MyCollectionModel.DatBean> datas)
    {
        mDatas=datas;
        notifyDataSetChanged();
    }

    public MyCollectAdapter(Context context, List<MyCollectionModel.DatBean> datas)
    {
        this.mContext = context;
        this.mDatas = datas;
        mInflater = LayoutInflater.from(context);

    }

    @Override
    public myViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        // Inflated with a null parent, so layout attributes on the XML root are not applied.
        View view = mInflater.inflate(R.layout.layout_gf_item, null);
        myViewHolder holder=new myViewHolder(view);
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(myViewHolder holder, int i) {
        holder.nameText.setText(mDatas.get(i).getName());
        String Serurl=PublicData.getServerUrl();

        // The picture is requested with thum=1 but without isUser, and is shown cropped square at
        // 300 by 300.
        Picasso.with(mContext)
                .load(Serurl+"/api/file/get?thum=1&fid="+mDatas.get(i).getPic())
                .placeholder(R.color.white)
                .error(R.drawable.l_click)
                .centerCrop()
                .transform(new CropSquareTransformation())
                .resize(300,300)
                .into(holder.img);

        // The tag is the only link from a click back to its row, so it is set again on every bind.
        holder.itemView.setTag(i);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public void onClick(View v)
    {
        // With no listener set, taps do nothing.
        if (mListener != null)
        {
            //注意这里使用getTag方法获取position
            mListener.onItemClick(v,(int)v.getTag());
        }

    }

    public interface MyItemClickListener
    {
        public void onItemClick(View view, int postion);
        //长按屏幕
        public void onItemLongClick(View view, int postion);
    }
    private MyItemClickListener mListener;

    public void setOnItemClickListener(MyItemClickListener listener)
    {
        this.mListener = listener;
    }

    @Override
    public boolean onLongClick(View v)
    {
        if (mListener != null)
        {
            mListener.onItemLongClick(v,(int)v.getTag());
        }
        // Returning true consumes the long press even when no listener is set, so no ordinary
        // click follows it.
        return true;
    }

    //删除Item记录并播放动画
    public void removeItem(int postion)
    {
        // Removes the entry, animates its removal, then rebinds every later row so its tag drops
        // by one. Example: 5 rows, remove 1, size becomes 4, and rows 1 to 3 are rebound (count
        // 3); removing the last row leaves postion equal to the size, so nothing is rebound.
        mDatas.remove(postion);
        notifyItemRemoved(postion);
        if(postion!=mDatas.size())
            notifyItemRangeChanged(postion,mDatas.size()-postion);
    }

    class myViewHolder extends RecyclerView.ViewHolder
    {
        ImageView img;
        TextView nameText;

        public myViewHolder(View view)
        {
            super(view);
            nameText= (TextView)view.findViewById(R.id.gf_item_name);
            img= (ImageView)view.findViewById(R.id.gf_item_img);
        }
    }
}
