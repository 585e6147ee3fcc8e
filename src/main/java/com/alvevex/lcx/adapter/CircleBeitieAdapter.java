/*
 * Binds cover image, title and count for each entry of a work list into shuyouquanbeitie_item
 * rows. A row tap reports its bind-time position to MyItemClickListener. addAll appends to the
 * shared mDatas list and setdatas replaces it.
 */
package com.alvevex.lcx.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvevex.lcx.Model.CircleBeitieModel;
import com.alvevex.lcx.Public.PublicData;
import com.alvevex.lcx.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CircleBeitieAdapter extends RecyclerView.Adapter<CircleBeitieAdapter.myViewHolder> implements View.OnClickListener {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<CircleBeitieModel.DatBean> mDatas;

    private MyItemClickListener mListener;

    /**
     * Notifies only the appended range; for example 8 rows plus 4 gives start 8 and count 4.
     */
    public void addAll(List<CircleBeitieModel.DatBean> mDatas) {
        this.mDatas.addAll(mDatas);
        notifyItemRangeInserted(this.mDatas.size() - mDatas.size(), mDatas.size());
    }

    public void setdatas(List<CircleBeitieModel.DatBean> mDatas) {
        this.mDatas = mDatas;
        notifyDataSetChanged();
    }

    public CircleBeitieAdapter(Context context, List<CircleBeitieModel.DatBean> datas) {
        mContext = context;
        mDatas = datas;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public myViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.shuyouquanbeitie_item, null);
        myViewHolder holder = new myViewHolder(view);


        // The listener set in onBindViewHolder replaces this one, so after a bind, row taps go
        // through the per-position listener rather than the tag-based onClick.
        view.setOnClickListener(this);

        return holder;
    }

    @Override
    public void onBindViewHolder(myViewHolder holder, final int position) {

        String Serurl = PublicData.getServerUrl();

        String coverPic = mDatas.get(position).getCover_pic();

        // The cover loads from the server file endpoint by its id, showing logomoren on error,
        // resized to 200x200 and center-cropped.
        Picasso.with(mContext).load(Serurl + "/api/file/get?thum=1&isUser=1&fid=" + coverPic)
                .placeholder(R.color.white)
                .error(R.drawable.logomoren)
                .resize(200, 200)
                .centerCrop()
                .into(holder.imageView);

        holder.title.setText(mDatas.get(position).getTitle());
        // The count is concatenated into a String because setText with an int would be treated as
        // a resource id.
        holder.count.setText(""+ mDatas.get(position).getNum());


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No null check here, so setOnItemClickListener must be called before any row is
                // tapped.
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
            // Runs only if a view still has this adapter as its listener, and it needs an Integer
            // tag.
            mListener.onItemClick(v, (int) v.getTag());
        }
    }


    class myViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView title, count, extraLabel;

        public myViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.imgpic);
            title = (TextView) itemView.findViewById(R.id.t1);
            count = (TextView) itemView.findViewById(R.id.t2);
        }
    }

    public void setOnItemClickListener(MyItemClickListener listener) {
        mListener = listener;
    }

    public interface MyItemClickListener {
        void onItemClick(View view, int position);

    }
}
