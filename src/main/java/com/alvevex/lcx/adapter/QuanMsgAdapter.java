/*
 * Binds message entries to RecyclerView rows: each row gets an avatar loaded by Picasso from the
 * server's file endpoint, a nickname, the text and a formatted send time, plus an optional
 * thumbnail. The adapter keeps the caller's list by reference: addAll and addLast change it in
 * place and post range-insert notifications, while setdatas swaps the reference and redraws every
 * row. Row taps reach the adapter's own onClick, which forwards them to the listener set through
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

import com.alvevex.lcx.Model.QuanMsgListModel;
import com.alvevex.lcx.Public.PublicData;
import com.alvevex.lcx.R;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * RecyclerView adapter that shows message rows. One click listener serves every row and asks the
 * list for the row's position.
 */
public class QuanMsgAdapter extends RecyclerView.Adapter<QuanMsgAdapter.myViewHolder> implements View.OnClickListener {

  public interface MyListItemClickListener {
    void onItemClick(View view, int postion);
  }

  /**
   * Stays null until setOnItemClickListener is called; taps before that are ignored.
   */
  private MyListItemClickListener mListener;

  private Context mContext;
  private LayoutInflater mInflater;
  /**
   * Shared with the caller, not copied, so addAll and addLast need a list that supports add.
   */
  private List<QuanMsgListModel.DatBean> mDatas;

  public void addAll(List<QuanMsgListModel.DatBean> list) {
    mDatas.addAll(list);
    // The new rows start where the old list ended: 10 items plus 5 added gives size 15, so rows 10
    // to 14 are reported as inserted.
    notifyItemRangeInserted(mDatas.size() - list.size(), list.size());
  }

  public void setdatas(List<QuanMsgListModel.DatBean> list) {
    mDatas = list;
    notifyDataSetChanged();
  }

  public void addLast(QuanMsgListModel.DatBean dat) {
    // The entry goes to index 0, so it shows at the top and every existing row moves down by one.
    mDatas.add(0, dat);
    notifyItemRangeInserted(0, 1);
  }

  public QuanMsgAdapter(Context context, List<QuanMsgListModel.DatBean> Datas) {
    mContext = context;
    mDatas = Datas;
    mInflater = LayoutInflater.from(context);
  }

  @Override
  public myViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View v = mInflater.inflate(R.layout.layout_quanmsgitem, parent, false);
    myViewHolder holder = new myViewHolder(v);
    // The adapter itself handles taps for every inflated row.
    v.setOnClickListener(this);
    return holder;
  }

  @Override
  public void onBindViewHolder(myViewHolder holder, int position) {
    QuanMsgListModel.DatBean dat = mDatas.get(position);
    String Serurl = PublicData.getServerUrl();
    // Avatar request uses thum=0 with the entry's pic id and is center-cropped to 200x200.
    Picasso.with(mContext).load(Serurl+"/api/file/get?isUser=1&thum=0&fid=" + mDatas.get(position).getPic()).centerCrop().resize(200, 200).into(holder.img);
    holder.name.setText(dat.getNickname());
    holder.detail.setText(dat.getText());
    holder.timeText.setText(PublicData.mofatoDate(mDatas.get(position).getSend_time()));
    // Holders are recycled, so both extra views are hidden first; otherwise a thumbnail shown for
    // an earlier entry would stay on this row.
    holder.cimg.setVisibility(View.GONE);
    holder.ctext.setVisibility(View.GONE);
    holder.itemView.setTag(position);

    if(dat.getPic_list()!=null){
      // The thumbnail needs a non-null picture list with at least one id and non-null circle text;
      // only the first id is loaded, with thum=1.
      if (dat.getCircle_text()!=null&&dat.getPic_list().size()>0){
          Picasso.with(mContext).load(Serurl+"/api/file/get?isUser=1&thum=1&fid=" + mDatas.get(position).getPic_list().get(0)).centerCrop().resize(200, 200).into(holder.cimg);
          holder.cimg.setVisibility(View.VISIBLE);
      }
    }

  }


  @Override
  public int getItemCount() {
    return mDatas.size();
  }

  @Override
  public void onClick(View v) {
    if (mListener != null) {
      // The row's position now: addLast shifts rows without binding them again, so the tag set in
      // onBindViewHolder may be stale.
      mListener.onItemClick(v, ((RecyclerView) v.getParent()).getChildAdapterPosition(v));
    }
  }

  public void setOnItemClickListener(MyListItemClickListener listener) {
    mListener = listener;
  }

  /**
   * Holds the row's view lookups so they run once per inflated row, not on every bind.
   */
  class myViewHolder extends RecyclerView.ViewHolder {

    TextView timeText;
    ImageView img;
    TextView name;
    TextView detail;
    TextView ctext;
    ImageView cimg;

    public myViewHolder(View itemView) {
      super(itemView);
      timeText = (TextView) itemView.findViewById(R.id.time);
      img = (ImageView) itemView.findViewById(R.id.imgpic);
      name = (TextView) itemView.findViewById(R.id.name);
      detail = (TextView) itemView.findViewById(R.id.detail);
      ctext = (TextView) itemView.findViewById(R.id.circle_text);
      cimg = (ImageView) itemView.findViewById(R.id.circle_pic);
    }
  }

}
