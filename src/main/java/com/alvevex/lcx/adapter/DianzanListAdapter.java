/*
 * Shows a flat list of users, each as a nickname and a 300x300 center-cropped avatar that Picasso
 * loads from the server's file endpoint. addAll grows the list given to the constructor in place,
 * while setdatas swaps in a new list and redraws everything. Each row's index is stored as its
 * view tag, so the adapter's single onClick can pass it to the registered listener.
 */
package com.alvevex.lcx.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvevex.lcx.Model.DianzanListModel;
import com.alvevex.lcx.Public.PublicData;
import com.alvevex.lcx.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class DianzanListAdapter extends RecyclerView.Adapter<DianzanListAdapter.myViewHolder> implements View.OnClickListener {


    private List<DianzanListModel.DatBean> mDatas;
    private LayoutInflater mInflater;
    private Context mContext;
    public DianzanListAdapter(Context context, List<DianzanListModel.DatBean> datas) {
        mContext = context;
        mDatas = datas;
        mInflater = LayoutInflater.from(context);
    }
    /**
     * Appends to the held list, which must be mutable, and announces only the new range: with 10
     * rows and 4 added, the range starts at 14 - 4 = 10 and covers 4 rows.
     */
    public void addAll(List<DianzanListModel.DatBean> d){
        mDatas.addAll(d);
        notifyItemRangeInserted( mDatas.size()-d.size(),d.size());
    }
    /**
     * Replaces the held reference rather than copying, so addAll afterwards grows the list passed
     * here.
     */
    public void setdatas(List<DianzanListModel.DatBean> d){
        mDatas = d;
        notifyDataSetChanged();
    }

    @Override
    public myViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View view = mInflater.inflate(R.layout.layout_gf_item, viewGroup,false);

        myViewHolder holder = new myViewHolder(view);

        // Every row shares the adapter as its click listener; the row is identified by the tag set
        // in onBindViewHolder.
        view.setOnClickListener(this);


        return holder;
    }

    @Override
    public void onBindViewHolder(myViewHolder myViewHolder, int i) {
        myViewHolder.nameText.setText(mDatas.get(i).nickname);

        String Serurl = PublicData.getServerUrl();
        Picasso.with(mContext)
                .load(Serurl + "/api/file/get?thum=1&isUser=1&fid=" +mDatas.get(i).pic)
                .placeholder(R.color.white)
                .error(R.drawable.l_click)
                .centerCrop()
                .resize(300, 300)
                .into(myViewHolder.img);
        // The tag is reset on every bind so a recycled row reports its current index, which
        // onClick casts back to int.
        myViewHolder.itemView.setTag(i);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }
    class myViewHolder extends RecyclerView.ViewHolder {
        transient ImageView img;
        transient TextView nameText;

        public myViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.gf_item_name);
            img = (ImageView) itemView.findViewById(R.id.gf_item_img);


        }

    }

    /*
     * item的点击事件监听
     */
    private MyGuanfenItemClickListener mListener;

    public interface MyGuanfenItemClickListener{
        void onItemClick(View view, int position);
    }
    public void setOnItemClickListener(MyGuanfenItemClickListener listener){
        this.mListener=listener;
    }
    @Override
    public void onClick(View view) {
        // Clicks are ignored while no listener is registered.
        if(mListener!=null){
            mListener.onItemClick(view,(int)view.getTag());
        }
    }


}
