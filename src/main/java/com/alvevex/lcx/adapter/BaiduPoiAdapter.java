/*
 * Binds each PoiInfo's name and address to an inflated row and stores the row's position as its
 * tag. One click listener, the adapter itself, reads that tag back and passes it to the registered
 * MyBaiduPoiLinsener.
 */
package com.alvevex.lcx.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvevex.lcx.R;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

/**
 * Nearby places (name and address) of the location picker.
 */
public class BaiduPoiAdapter extends RecyclerView.Adapter<BaiduPoiAdapter.myViewHolder> implements View.OnClickListener {

    private List<PoiInfo> mDatas;
    private LayoutInflater mInflater;

    public BaiduPoiAdapter(Context context, List<PoiInfo> datas) {
        mDatas = datas;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the given list reference and redraws every row.
     */
    public void setdatas(List<PoiInfo> d) {
        mDatas = d;
        notifyDataSetChanged();
    }

    @Override
    public myViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = mInflater.inflate(R.layout.layout_baidu_poi_item, viewGroup, false);
        // The adapter is the click handler for every row, so binding sets no listener.
        view.setOnClickListener(this);
        return new myViewHolder(view);
    }

    @Override
    public void onBindViewHolder(myViewHolder holder, int i) {
        holder.nameText.setText(mDatas.get(i).name);
        holder.addressText.setText(mDatas.get(i).address);
        // The tag is refreshed on every bind, so a recycled row reports its current position.
        holder.itemView.setTag(i);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    class myViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView addressText;

        public myViewHolder(View view) {
            super(view);
            nameText = (TextView) view.findViewById(R.id.baidu_poi_name);
            addressText = (TextView) view.findViewById(R.id.baidu_poi_address);
        }
    }

    private MyBaiduPoiLinsener mListener;

    public interface MyBaiduPoiLinsener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(MyBaiduPoiLinsener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View view) {
        if (mListener != null) {
            // The position is the tag set in onBindViewHolder; with no listener set, taps do
            // nothing.
            mListener.onItemClick(view, (int) view.getTag());
        }
    }
}
