/*
 * Shows a timeline of posts, each row giving the day and month of its add time, optional text, an
 * optional title in 《》 brackets, and a nine-grid of pictures. Rows can be appended with addAll,
 * replaced with setdatas, or removed one at a time with removeItem. Every row stores its index as
 * a view tag, and the shared onClick and onLongClick pass that index to one listener that handles
 * both gestures.
 */
package com.alvevex.lcx.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvevex.lcx.Model.GerenModel;
import com.alvevex.lcx.Public.PublicData;
import com.alvevex.lcx.R;
import com.alvevex.lcx.adapter.NineGridView.NineGridlayout;

import java.util.List;

/*
 * 个人说说
 *
 * */

public class GenRenSSAdapter extends RecyclerView.Adapter<GenRenSSAdapter.myViewHolder> implements View.OnClickListener, View.OnLongClickListener {
    private List<GerenModel.DatBean> mDatas;
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Removal shifts every later row up by one, so those rows are also marked changed so they
     * rebind and refresh their index tags: removing 2 from 6 rows notifies removal at 2 and a
     * change of rows 2 to 4. When the last row is removed, pos equals the new size and nothing
     * after it needs refreshing. pos must lie within 0 to size minus 1, or List.remove throws.
     */
    public void removeItem(int pos){
        mDatas.remove(pos);
        notifyItemRemoved(pos);
        if(pos != mDatas.size())
            notifyItemRangeChanged(pos, mDatas.size()-pos);
    }
    public GenRenSSAdapter(Context context, List<GerenModel.DatBean> datas) {
        mContext = context;
        mDatas = datas;
        mInflater = LayoutInflater.from(context);
    }
    /**
     * New rows start at the old size: 8 rows plus 3 added notifies an insertion at 8 of 3 rows.
     */
    public void addAll(List<GerenModel.DatBean> d){
        mDatas.addAll(d);
        notifyItemRangeInserted( mDatas.size()-d.size(),d.size());
    }
    public void setdatas(List<GerenModel.DatBean> d){
        mDatas = d;
        notifyDataSetChanged();
    }
    @Override
    public myViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View view = mInflater.inflate(R.layout.layout_geren_item, viewGroup, false);

        myViewHolder holder = new myViewHolder(view);


        view.setOnClickListener(this);
        // Long presses go through the same adapter-wide handler as clicks.
        view.setOnLongClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(myViewHolder myViewHolder, int i) {

        myViewHolder.dayText.setText(PublicData.stampToDate(mDatas.get(i).getAdd_time(),"dd"));
        myViewHolder.monthText.setText(PublicData.stampToDate(mDatas.get(i).getAdd_time(),"MM月"));
        myViewHolder.infoText.setText(mDatas.get(i).getText());
        // Both optional views are hidden first because holders are recycled; without this, a row
        // lacking text or title would keep the visibility left by an earlier row.
        myViewHolder.infoText.setVisibility(View.GONE);
        myViewHolder.titleText.setVisibility(View.GONE);
        // getText and getTitle must not return null, since their length is read directly; an empty
        // string keeps the view hidden.
        if (mDatas.get(i).getText().length()>0){
            myViewHolder.infoText.setVisibility(View.VISIBLE);
        }
        if (mDatas.get(i).getTitle().length()>0){
            myViewHolder.titleText.setVisibility(View.VISIBLE);
            myViewHolder.titleText.setText("《"+mDatas.get(i).getTitle()+"》");

        }

        // The row's picture list goes straight to the nine-grid layout, which decides how many
        // cells to show.
        myViewHolder.nineGridlayout.setImagesData(mDatas.get(i).getPic_list());

        // The tag holds the bind-time index, which removeItem keeps current by rebinding the rows
        // after a removal.
        myViewHolder.itemView.setTag(i);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }
    class myViewHolder extends RecyclerView.ViewHolder {
        transient TextView dayText;
        transient TextView monthText;
        transient TextView infoText;
        transient TextView titleText;
        transient NineGridlayout nineGridlayout;


        public myViewHolder(View view) {
            super(view);
            dayText = (TextView) view.findViewById(R.id.Gr_item_day);
            monthText = (TextView) view.findViewById(R.id.Gr_item_month);
            infoText = (TextView) view.findViewById(R.id.Gr_item_info);
            titleText = (TextView) view.findViewById(R.id.Gr_item_title);
            nineGridlayout = (NineGridlayout)view.findViewById(R.id.Gr_item_nine);

        }

    }

    /*
     * item的点击事件监听
     */
    private MyGenRenSSLinsener mListener;

    public interface MyGenRenSSLinsener {
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
    }

    public void setOnItemClickListener(MyGenRenSSLinsener listener) {
        this.mListener = listener;
    }

    @Override
    public void onClick(View view) {
        if (mListener != null) {
            mListener.onItemClick(view, (int) view.getTag());
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (mListener != null) {
            mListener.onItemLongClick(view, (int) view.getTag());
        }
        // Returning true consumes the long press, so the same touch does not also report a click.
        return true;
    }
}
