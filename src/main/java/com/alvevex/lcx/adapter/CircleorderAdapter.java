/*
 * Binds a ranked list into shuyouquanorder_item rows: the first image of each entry, nickname, a
 * rank mark and like count. Positions 0 to 2 show medal images jiang1 to jiang3; later rows show a
 * number. A row tap reports its bind-time position to MyItemClickListener.
 */
package com.alvevex.lcx.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvevex.lcx.Model.CircleOrderModel;
import com.alvevex.lcx.Public.PublicData;
import com.alvevex.lcx.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CircleorderAdapter extends RecyclerView.Adapter<CircleorderAdapter.myViewHolder> implements View.OnClickListener {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<CircleOrderModel.DatBean> mDatas;

    private MyItemClickListener mListener;

    public void addAll(List<CircleOrderModel.DatBean> mDatas) {
        this.mDatas.addAll(mDatas);
        notifyItemRangeInserted(this.mDatas.size() - mDatas.size(), mDatas.size());
    }

    public void setdatas(List<CircleOrderModel.DatBean> mDatas) {
        this.mDatas = mDatas;
        notifyDataSetChanged();
    }

    public CircleorderAdapter(Context context, List<CircleOrderModel.DatBean> datas) {
        mContext = context;
        mDatas = datas;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public myViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.shuyouquanorder_item, null);
        myViewHolder holder = new myViewHolder(view);


        // Replaced by the per-position listener set on each bind, so this tag-based route is not
        // used once the row is bound.
        view.setOnClickListener(this);

        return holder;
    }

    @Override
    public void onBindViewHolder(myViewHolder holder, final int position) {

        String Serurl = PublicData.getServerUrl();

        // Takes the first id of pic_list, so every entry is expected to have at least one image.
        String picUrl = mDatas.get(position).getPic_list().get(0);

        Picasso.with(mContext).load(Serurl + "/api/file/get?thum=1&isUser=1&fid=" + picUrl)
                .placeholder(R.color.white)
                .error(R.drawable.l_click)
                .resize(200, 200)
                .centerCrop()
                .into(holder.imageView);

        holder.nickname.setText(mDatas.get(position).getNickname());


        // Rank comes from list position, so the list must already be in rank order; the first
        // three rows get medal images instead of numbers.
        switch (position) {
            case 0:
                // 金奖

                holder.jiang.setImageResource(R.drawable.jiang1);
                // Each branch sets both views' visibility, because a recycled row may have shown
                // the other form before.
                holder.rank.setVisibility(View.GONE);
                holder.jiang.setVisibility(View.VISIBLE);


                break;
            case 1:

                holder.jiang.setImageResource(R.drawable.jiang2);
                holder.rank.setVisibility(View.GONE);
                holder.jiang.setVisibility(View.VISIBLE);

                break;
            case 2:

                holder.jiang.setImageResource(R.drawable.jiang3);
                holder.rank.setVisibility(View.GONE);
                holder.jiang.setVisibility(View.VISIBLE);

                break;

            default:

                holder.jiang.setVisibility(View.GONE);
                holder.rank.setVisibility(View.VISIBLE);
                // Shows position plus one, capped at 99: position 3 shows 4, and position 120
                // gives 121, which is over 99, so it shows 99.
                holder.rank.setText(String.valueOf(position + 1 > 99 ? 99 : position + 1));


                break;

        }


        // The count is concatenated into a String so setText does not treat the int as a resource
        // id.
        holder.likeCount.setText("" + mDatas.get(position).getLike_count());


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No null check, so a listener must be set before rows are tapped.
                mListener.onItemClick(view,position);
            }
        });


    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            mListener.onItemClick(v, (int) v.getTag());
        }
    }

    class myViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView, jiang;
        TextView nickname, rank, likeCount;

        public myViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.imgpic);
            jiang = (ImageView) itemView.findViewById(R.id.image);
            nickname = (TextView) itemView.findViewById(R.id.t1);
            rank = (TextView) itemView.findViewById(R.id.t2);
            likeCount = (TextView) itemView.findViewById(R.id.t3);

        }
    }

    public void setOnItemClickListener(MyItemClickListener listener) {
        mListener = listener;
    }

    public interface MyItemClickListener {
        void onItemClick(View view, int position);

    }
}
