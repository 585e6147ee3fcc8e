/*
 * Lists entries with a nickname, formatted time, text and avatar loaded by Picasso. Tapping an
 * avatar starts GenRenShouShouActivity with that entry's uid, nickname and pic as extras;
 * long-pressing a row sends the position stored in its tag to the listener. The list is held by
 * reference: removeItem and addAll change it in place with range notifications, while setdatas
 * replaces it and redraws every row.
 */
package com.alvevex.lcx.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvevex.lcx.Model.ShuyouPinModel;
import com.alvevex.lcx.Public.PublicData;
import com.alvevex.lcx.R;
import com.alvevex.lcx.wo.GenRenShouShouActivity;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ShuyouXqAdapter extends RecyclerView.Adapter<ShuyouXqAdapter.myViewHolder>
    implements View.OnClickListener, View.OnLongClickListener {

  public interface MyShuyouXqItemClickListener {
    void onItemClick(View view, int postion);
    void onItemLongClick(View view, int postion);
  }

  private MyShuyouXqItemClickListener mListener;

  private Context mContext;
  private LayoutInflater mInflater;
  /**
   * Shared with the caller, not copied; removeItem and addAll change it in place.
   */
  private List<ShuyouPinModel.DatBean> mDatas;



  /**
   * The position must be a valid index, or the list's remove throws IndexOutOfBoundsException.
   */
  public void removeItem(int position){
    mDatas.remove(position);
    // notify the item removed by position
    // to perform recycler view delete animations
    // NOTE : don't call notifyDataSetChanged()
    notifyItemRemoved(position);
    // Later rows are bound again so their tags match the shift; with 6 items, removing index 2
    // leaves 5 and rebinds rows 2 to 4.
    if( position != mDatas.size()) { // Do not perform out of range operation
      notifyItemRangeChanged(position, mDatas.size() - position);
    }
  }

  public void addAll(List<ShuyouPinModel.DatBean> list) {
    mDatas.addAll(list);
    // New rows start at the old size: 8 items plus 2 added reports rows 8 and 9 as inserted.
    notifyItemRangeInserted(mDatas.size() - list.size(), list.size());
  }

  public void setdatas(List<ShuyouPinModel.DatBean> list) {
    mDatas = list;
    notifyDataSetChanged();
  }

  public ShuyouXqAdapter(Context context, List<ShuyouPinModel.DatBean> Datas) {
    mContext = context;
    mDatas = Datas;
    mInflater = LayoutInflater.from(context);
  }

  @Override
  public myViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View v = mInflater.inflate(R.layout.layout_shuyouxq_pinitem, parent, false);
    myViewHolder holder = new myViewHolder(v);
    // Only the long-press listener is attached to the row here; avatar taps are set up in
    // onBindViewHolder.
    v.setOnLongClickListener(this);
    return holder;
  }

  @Override
  public void onBindViewHolder(myViewHolder holder, int position) {

    holder.name.setText(mDatas.get(position).nickname);
    holder.time.setText(PublicData.mofatoDate(mDatas.get(position).com_time));
    holder.text.setText(mDatas.get(position).text);
    // Avatar request uses thum=0 and shows white while loading and l_click on failure; it is
    // resized to 200x200 with no crop, so the aspect can change.
    Picasso.with(mContext).load(PublicData.getServerUrl()+"/api/file/get?thum=0&isUser=1&fid=" + mDatas.get(position).pic).placeholder(R.color.white).error(R.drawable.l_click).resize(200,200).into(holder.img);

    // A new listener is set on each bind; it reads the entry at the position this holder was bound
    // to when the avatar is tapped.
    holder.img.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(mContext, GenRenShouShouActivity.class);
        Bundle b=new Bundle();
        b.putString("uid",mDatas.get(position).uid);
        b.putString("name",mDatas.get(position).nickname);
        b.putString("pic",mDatas.get(position).pic);
        // The started activity receives the extras under the keys uid, name and pic.
        intent.putExtras(b);
        mContext.startActivity(intent);
      }
    });

    // The long-press handler reads this tag as the row's position.
    holder.itemView.setTag(position);
  }


  @Override
  public int getItemCount() {
    return mDatas.size();
  }

  @Override
  public boolean onLongClick(View v) {
    if (mListener != null) {
      mListener.onItemLongClick(v, (Integer) v.getTag());
    }

    // Returning true consumes the long press.
    return true;
  }


  @Override
  public void onClick(View v) {
    if (mListener != null) {
      mListener.onItemClick(v, (Integer) v.getTag());
    }
  }

  public void setOnItemClickListener(MyShuyouXqItemClickListener listener) {
    mListener = listener;
  }

  class myViewHolder extends RecyclerView.ViewHolder {

    TextView name;
    TextView time;
    TextView text;
    ImageView img;

    public myViewHolder(View itemView) {
      super(itemView);
      name = (TextView) itemView.findViewById(R.id.shuxq_item_name);
      time = (TextView) itemView.findViewById(R.id.shuxq_item_time);
      text = (TextView) itemView.findViewById(R.id.shuxq_item_txt);
      img = (ImageView) itemView.findViewById(R.id.shuxq_item_img);
    }
  }

}
