/*
 * Feeds one section of a SectionedRecyclerViewAdapter with text entries, showing each entry's
 * text_trad in a yinglian_list row. The section header is inflated from head_null and hidden, and
 * hasFooterInSection returns false for that section. setData replaces the list and redraws. Each
 * item view carries its {section, position} pair as a tag, which onClick passes to the listener.
 */
package com.alvevex.lcx.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvevex.lcx.Model.TermModel;
import com.alvevex.lcx.R;
import com.truizlop.sectionedrecyclerview.SectionedRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class YLAdapter extends SectionedRecyclerViewAdapter<CountHeaderViewHolder, CountItemViewHolder, CountFooterViewHolder>
    implements View.OnClickListener {
  /**
   * Starts empty, so the section has no items until setData is called; setData replaces the
   * reference and does not copy.
   */
  public List<TermModel.DatBean> allTagList = new ArrayList<>();

  public interface MyItemClickListener {
    void onItemClick(View view, int postion[]);
  }

  private MyItemClickListener mListener;

  private Context mContext;
  private LayoutInflater mInflater;
  private SparseBooleanArray mBooleanMap;

  public YLAdapter(Context context) {
    mContext = context;
    mInflater = LayoutInflater.from(context);
    mBooleanMap = new SparseBooleanArray();
  }


  public void setData(List<TermModel.DatBean> list) {
    this.allTagList=list;
    notifyDataSetChanged();
  }

  @Override
  protected int getSectionCount() {
    // With one section, an item's position within its section is also its index in allTagList.
    return 1;
  }

  @Override
  protected int getItemCountForSection(int section) {
    int count =allTagList.size();
    return count;
  }


  @Override
  protected boolean hasFooterInSection(int section) {
    return false;
  }

  @Override
  protected CountHeaderViewHolder onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType) {
    View v = mInflater.inflate(R.layout.head_null, parent, false);

    return new CountHeaderViewHolder(v);
  }

  @Override
  protected CountFooterViewHolder onCreateSectionFooterViewHolder(ViewGroup parent, int viewType) {

    View v = mInflater.inflate(R.layout.beitie_list_beitie, parent, false);

    return new CountFooterViewHolder(v);
  }

  @Override
  protected CountItemViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
    // Inflated without a parent, so the root's layout attributes have no parent to resolve
    // against.
    View view =  mInflater.inflate(R.layout.yinglian_list, null);
    CountItemViewHolder holder = new CountItemViewHolder(view);
    view.setOnClickListener(this);
    return holder;
  }

  @Override
  protected void onBindSectionHeaderViewHolder(CountHeaderViewHolder holder, int section) {
    // The header row still exists but is hidden and takes up no space.
    holder.itemView.setVisibility(View.GONE);
  }


  @Override
  protected void onBindSectionFooterViewHolder(CountFooterViewHolder holder, int section) {
  }

  @Override
  protected void onBindItemViewHolder(CountItemViewHolder holder, int section, int position) {
    //通过成员变量取的值
    String text = allTagList.get(position).text_trad;
    holder.label.setText(text);
    // The section is always 0 here, so the third row is tagged {0, 2}.
    holder.itemView.setTag(new int[]{section, position});

  }
  @Override
  public void onClick(View v) {
    if (mListener != null) {
      // The listener gets the {section, position} array stored on the row at bind time.
      mListener.onItemClick(v, (int[])v.getTag());
    }
  }

  public void setOnItemClickListener(MyItemClickListener listener) {
    mListener = listener;
  }


}
