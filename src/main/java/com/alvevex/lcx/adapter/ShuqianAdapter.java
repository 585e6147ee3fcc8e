/*
 * Shows reading-progress rows: a name, a "page/count" label, a percentage progress bar and a cover
 * image loaded by Picasso. The list is held by reference; addAll and removeItem change it in place
 * with range notifications, while setdatas and removedata replace it and redraw everything. Click
 * and long-click on a row both reach the adapter, which reads the position stored in the row's tag
 * during onBindViewHolder and passes it to the listener.
 */
package com.alvevex.lcx.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvevex.lcx.Model.ShuqianModel;
import com.alvevex.lcx.Public.PublicData;
import com.alvevex.lcx.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ShuqianAdapter extends RecyclerView.Adapter<ShuqianAdapter.myViewHolder>
    implements View.OnClickListener, View.OnLongClickListener {

  public interface MyShuqianItemClickListener {
    void onItemClick(View view, int postion);
    void onItemLongClick(View view, int postion);
  }


  private MyShuqianItemClickListener mListener;

  private Context mContext;
  private LayoutInflater mInflater;
  /**
   * Shared with the caller; addAll and removeItem change that same list.
   */
  private List<ShuqianModel.DatBean> mDatas;


  public void addAll(List<ShuqianModel.DatBean> list) {
    mDatas.addAll(list);
    // New rows start at the old size: 4 items plus 3 added reports rows 4 to 6 as inserted.
    notifyItemRangeInserted(mDatas.size() - list.size(), list.size());
  }

  public void removedata(){
    // A new empty list replaces the reference, so the caller's list keeps its items and only this
    // adapter shows none.
    List<ShuqianModel.DatBean> n = new ArrayList<>();
    mDatas=n;
    notifyDataSetChanged();
  }

  public void setdatas(List<ShuqianModel.DatBean> list) {
    mDatas = list;
    notifyDataSetChanged();
  }


  /**
   * The position must be a valid index, or the list's remove throws IndexOutOfBoundsException.
   */
  public void removeItem(int position){
    mDatas.remove(position);
    // notify the item removed by position
    // to perform recycler view delete animations
    // NOTE : don't call notifyDataSetChanged()
    notifyItemRemoved(position);
    // Rows after the removed one are bound again so their position tags match; with 5 items,
    // removing index 1 leaves 4 and rebinds rows 1 to 3. Removing the last row makes position
    // equal the new size, so there is nothing to rebind.
    if( position != mDatas.size()) { // Do not perform out of range operation
      notifyItemRangeChanged(position, mDatas.size() - position);
    }
  }


  public ShuqianAdapter(Context context, List<ShuqianModel.DatBean> Datas) {
    mContext = context;
    mDatas = Datas;
    mInflater = LayoutInflater.from(context);
  }





  @Override
  public myViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View v = mInflater.inflate(R.layout.shuqian_list_item, parent, false);
    myViewHolder holder = new myViewHolder(v);
    // The adapter handles both taps and long presses for every row.
    v.setOnClickListener(this);
    v.setOnLongClickListener(this);
    return holder;
  }

  @Override
  public void onBindViewHolder(myViewHolder holder, int position) {
    ShuqianModel.DatBean dat =mDatas.get(position);
    holder.nameText.setText(mDatas.get(position).getName());
    holder.progressText.setText(mDatas.get(position).getPage_id()+"/"+mDatas.get(position).getPage_cout());
    // Both values must be positive, which also avoids dividing by zero; else the bar is empty.
    // Integer division truncates: page 3 of 12 gives 25, and page 5 of 12 gives 41.
    if(dat.getPage_cout()>0&&dat.getPage_id()>0){
      holder.progressBar.setProgress(dat.getPage_id()*100 / dat.getPage_cout());
    } else {
      holder.progressBar.setProgress(0);
    }

    String Serurl = PublicData.getServerUrl();
    // Cover request uses thum=1, shows lm_phone_zw if loading fails and is center-cropped to
    // 400x400.
    Picasso.with(mContext).load(Serurl+"/api/file/get?thum=1&fid=" + mDatas.get(position).getCover_pic()).error(R.drawable.lm_phone_zw).centerCrop().resize(400,400).into(holder.img);
    // The position at bind time, read back by onClick and onLongClick.
    holder.itemView.setTag(position);
  }


  @Override
  public int getItemCount() {
    return mDatas.size();
  }

  @Override
  public void onClick(View v) {
    if (mListener != null) {
      mListener.onItemClick(v, (Integer) v.getTag());
    }
  }

  @Override
  public boolean onLongClick(View v) {
    if (mListener != null) {
      mListener.onItemLongClick(v, (Integer) v.getTag());
    }

    // Returning true consumes the long press, so it is not also delivered as a tap.
    return true;
  }



  public void setOnItemClickListener(MyShuqianItemClickListener listener) {
    mListener = listener;
  }

  class myViewHolder extends RecyclerView.ViewHolder {

    TextView progressText;
    ImageView img;
    TextView nameText;
    ProgressBar progressBar;

    public myViewHolder(View itemView) {
      super(itemView);
      progressText = (TextView) itemView.findViewById(R.id.shuqian_item_jindu);
      nameText = (TextView) itemView.findViewById(R.id.shuqian_item_name);
      img = (ImageView) itemView.findViewById(R.id.shuqian_item_img);
      progressBar = (ProgressBar) itemView.findViewById(R.id.shuqian_item_pro);
    }
  }

}
