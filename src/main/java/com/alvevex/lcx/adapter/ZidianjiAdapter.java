/*
 * Shows each entry as an image that Picasso loads from the server by its fid into a square cell
 * sized from the screen width, and reports taps with the holder's current position. setdatas
 * replaces the list reference, while addAll appends to the held list.
 */
package com.alvevex.lcx.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alvevex.lcx.Model.zidainjiModel;
import com.alvevex.lcx.Public.PublicData;
import com.alvevex.lcx.Public.ScreenTools;
import com.alvevex.lcx.R;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * The single characters of one edition, four to a row; keeps the caller's list.
 */
public class ZidianjiAdapter extends RecyclerView.Adapter<ZidianjiAdapter.myViewHolder> {

    public interface zidianOnClick {
        void onItemClick(View view, int postion);
    }

    private Context mContext;
    private List<zidainjiModel.DatBean> mDatas;
    private zidianOnClick mListener;

    public ZidianjiAdapter(Context ctx, List<zidainjiModel.DatBean> datas) {
        mContext = ctx;
        mDatas = datas;
    }

    public void setdatas(List<zidainjiModel.DatBean> dataList) {
        mDatas = dataList;
        notifyDataSetChanged();
    }

    public void addAll(List<zidainjiModel.DatBean> dataList) {
        // Appends to the held list, which may be the caller's own, and announces only the new
        // range: with 8 rows and 4 added, items 8 to 11 are inserted.
        mDatas.addAll(dataList);
        notifyItemRangeInserted(mDatas.size() - dataList.size(), dataList.size());
    }

    public void setOnItemClickListener(zidianOnClick listener) {
        mListener = listener;
    }

    @Override
    public myViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new myViewHolder(LayoutInflater.from(mContext).inflate(R.layout.layout_zidianji_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final myViewHolder holder, int position) {
        // A quarter of the screen less 20 px, so 250 px on a 1080 px screen, used both as the
        // image's height and as Picasso's resize target.
        int width = ScreenTools.instance(mContext).getScreenWidth() / 4 - 20;
        // Changes the existing layout params in place, so the new height applies when the row is
        // next laid out.
        holder.img.getLayoutParams().height = width;
        Picasso.with(mContext).load(PublicData.getServerUrl() + "/api/file/get?thum=1&fid=" + mDatas.get(position).fid)
                .placeholder(R.color.white).error(R.drawable.l_click).resize(width, width).centerCrop().into(holder.img);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // The position is read at tap time rather than at bind time, so it stays
                    // current after the list changes.
                    mListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    class myViewHolder extends RecyclerView.ViewHolder {
        ImageView img;

        myViewHolder(View itemView) {
            super(itemView);
            img = (ImageView) itemView.findViewById(R.id.zidianji_img);
        }
    }
}
