/*
 * Shows rows with a name and an image loaded by Picasso from the server's file endpoint using the
 * entry's fid. The list is held by reference: addAll appends in place with a range-insert
 * notification, while setdatas replaces it and redraws every row. Each row tap reaches onClick,
 * which passes the position stored in the row's tag to the listener set through
 * setOnItemClickListener.
 */
package com.alvevex.lcx.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvevex.lcx.Model.ZidianDetailModel;
import com.alvevex.lcx.Public.PublicData;
import com.alvevex.lcx.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ZidianAdapter extends RecyclerView.Adapter<ZidianAdapter.myViewHolder> implements View.OnClickListener {

  public interface MyZidianItemClickListener {
    void onItemClick(View view, int postion);

  }


  private MyZidianItemClickListener mListener;

  private Context mContext;
  private LayoutInflater mInflater;
  /**
   * Shared with the caller, not copied; addAll changes that same list.
   */
  private List<ZidianDetailModel.DatBean> mDatas;


  public void addAll(List<ZidianDetailModel.DatBean> list) {
    mDatas.addAll(list);
    // New rows start at the old size: 12 items plus 6 added reports rows 12 to 17 as inserted.
    notifyItemRangeInserted(mDatas.size() - list.size(), list.size());
  }

  public void setdatas(List<ZidianDetailModel.DatBean> list) {
    mDatas = list;
    notifyDataSetChanged();
  }

  public void setOnItemClickListener(MyZidianItemClickListener listener) {
    mListener = listener;
  }

  public ZidianAdapter(Context activity,List<ZidianDetailModel.DatBean> d) {
    mContext=activity;
    mDatas = d;
    mInflater = LayoutInflater.from(activity);
  }

  @Override
  public myViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View v = mInflater.inflate(R.layout.layout_zidian_item, parent, false);
    myViewHolder holder = new myViewHolder(v);
    v.setOnClickListener(this);
    return holder;
  }

  @Override
  public void onBindViewHolder(myViewHolder holder, int position) {
    // Height and bounds are reset on every bind because holders are recycled; wrap content plus
    // adjustViewBounds lets the image's height follow its aspect ratio.
    holder.img.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
    holder.img.setAdjustViewBounds(true);
    holder.nameText.setText(mDatas.get(position).getName());
    String Serurl = PublicData.getServerUrl();
    // Request uses thum=0 and shows white while loading and l_click on failure; the center crop at
    // 200x200 always yields a square image.
    Picasso.with(mContext).load(Serurl+"/api/file/get?thum=0&fid=" + mDatas.get(position).getFid()).placeholder(R.color.white).error(R.drawable.l_click).resize(200,200).centerCrop().into(holder.img);
    // onClick reads this tag back as the row's position.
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


  class myViewHolder extends RecyclerView.ViewHolder {
    TextView nameText;
    ImageView img;

    public myViewHolder(View itemView) {
      super(itemView);
      nameText = (TextView) itemView.findViewById(R.id.zidian_item_name);
      img = (ImageView) itemView.findViewById(R.id.zidian_item_imgs);
    }
  }

}
