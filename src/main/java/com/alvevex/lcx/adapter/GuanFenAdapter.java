/*
 * Shows a flat list of users, each with a nickname and a 300x300 center-cropped avatar that
 * Picasso loads by file id from the server. The constructor's list is kept and grown in place by
 * addAll, or replaced outright by setdatas, which redraws all rows. The adapter is its own click
 * listener for every row and turns the row's index tag into a position for the registered
 * listener.
 */
package com.alvevex.lcx.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvevex.lcx.Model.GuanFenDetailModel;
import com.alvevex.lcx.Public.PublicData;
import com.alvevex.lcx.R;
import com.squareup.picasso.Picasso;

import java.util.List;

/*
* 关分列表
*
* */

public class GuanFenAdapter extends RecyclerView.Adapter<GuanFenAdapter.myViewHolder> implements View.OnClickListener {


    private List<GuanFenDetailModel.DatBean> mDatas;
    private LayoutInflater mInflater;
    private Context mContext;
    public GuanFenAdapter(Context context, List<GuanFenDetailModel.DatBean> datas) {
        mContext = context;
        mDatas = datas;
        mInflater = LayoutInflater.from(context);
    }
    /**
     * Appends to the held list and notifies only the new range, which starts at the old size: 12
     * rows plus 6 gives an insertion at 12 of 6 rows.
     */
    public void addAll(List<GuanFenDetailModel.DatBean> d){
        mDatas.addAll(d);
        notifyItemRangeInserted( mDatas.size()-d.size(),d.size());
    }
    /**
     * Stores the given reference itself, so later addAll calls grow this list.
     */
    public void setdatas(List<GuanFenDetailModel.DatBean> d){
        mDatas = d;
        notifyDataSetChanged();
    }

    @Override
    public myViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View view = mInflater.inflate(R.layout.layout_gf_item, null);

        myViewHolder holder = new myViewHolder(view);

        // A single adapter-wide listener serves all rows; the row is found from the tag set in
        // onBindViewHolder.
        view.setOnClickListener(this);


        return holder;
    }

    @Override
    public void onBindViewHolder(myViewHolder myViewHolder, int i) {
        myViewHolder.nameText.setText(mDatas.get(i).getNickname());

        String Serurl = PublicData.getServerUrl();
        // The avatar is requested as a thumbnail; the placeholder shows while it loads and the
        // error drawable shows if loading fails.
        Picasso.with(mContext)
                .load(Serurl + "/api/file/get?thum=1&isUser=1&fid=" +mDatas.get(i).getPic())
                .placeholder(R.color.white)
                .error(R.drawable.l_click)
                .centerCrop()
                .resize(300, 300)
                .into(myViewHolder.img);
        // Rewritten on each bind so recycled rows report their current index.
        myViewHolder.itemView.setTag(i);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    class myViewHolder extends RecyclerView.ViewHolder {
        transient TextView nameText;
        transient ImageView img;

        public myViewHolder(View view) {
            super(view);
            nameText = (TextView) view.findViewById(R.id.gf_item_name);
            img = (ImageView) view.findViewById(R.id.gf_item_img);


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
        // Clicks are ignored until a listener is registered.
        if(mListener!=null){
            mListener.onItemClick(view,(int)view.getTag());
        }
    }


}
