/*
 * Supplies a sectioned grid of people: each entry of allTagList becomes a section whose header
 * shows the entry's title and whose items show up to twelve avatars from that entry's author list.
 * setData must be called before the view is laid out, because the section and item counts read
 * allTagList directly. Each item view carries an int pair of section and position as its tag, and
 * the adapter's one onClick hands that pair to the registered listener. No section has a footer,
 * so the footer methods exist only to satisfy the base class.
 */
package com.alvevex.lcx.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvevex.lcx.Model.ChaodaiRenwu;
import com.alvevex.lcx.Public.PublicData;
import com.alvevex.lcx.R;
import com.squareup.picasso.Picasso;
import com.truizlop.sectionedrecyclerview.SectionedRecyclerViewAdapter;

import java.util.List;

public class CountSectionAdapter extends SectionedRecyclerViewAdapter<CountHeaderViewHolder, CountItemViewHolder,
        CountFooterViewHolder> implements View.OnClickListener{
    /**
     * Receives the clicked view and a two-element array holding the section index and the item's
     * position within that section.
     */
    public interface MyItemClickListener {
        void onItemClick(View view, int[] position);
    }
    public List<ChaodaiRenwu.DatBean> allTagList;

    private LayoutInflater mInflater;
    private Context mContext;
    private MyItemClickListener mListener;
    private SparseBooleanArray mBooleanMap;

    public CountSectionAdapter(Context context) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        mBooleanMap = new SparseBooleanArray();
    }

    /**
     * Stores the caller's list reference itself and redraws every section, so later changes to
     * that list appear on the next rebind.
     */
    public void setData(List<ChaodaiRenwu.DatBean> data) {
        this.allTagList = data;
        notifyDataSetChanged();
    }
    @Override
    protected int getSectionCount() {

        return allTagList.size();
    }

    @Override
    protected int getItemCountForSection(int section) {

        // Caps each section at twelve items: an author list of 30 yields 12, and one of 5 yields
        // 5.
        return allTagList.get(section).getAuthor_list().size()<=12?allTagList.get(section).getAuthor_list().size():12;
    }

    @Override
    protected boolean hasFooterInSection(int section) {

        // No section gets a footer row.
        return false ;
    }

    @Override
    protected CountHeaderViewHolder onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.beitie_list_beitie, parent, false);
        return new CountHeaderViewHolder(view);
    }

    @Override
    protected CountFooterViewHolder onCreateSectionFooterViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.beitie_list_beitie, parent, false);
        return new CountFooterViewHolder(view);
    }

    @Override
    protected CountItemViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view;
        CountItemViewHolder itemViewHolder;
        view = mInflater.inflate(R.layout.beitie_list_person_text, null);
        itemViewHolder = new CountItemViewHolder(view);
            // One listener, the adapter itself, serves every item; which item was tapped is read
            // later from the tag set in onBindItemViewHolder.
            view.setOnClickListener(this);
        return itemViewHolder;

    }

    @Override
    protected void onBindSectionHeaderViewHolder(CountHeaderViewHolder holder, int section) {

        holder.label.setText(allTagList.get(section).getTitle());
    }

    @Override
    protected void onBindSectionFooterViewHolder(CountFooterViewHolder holder, int section) {
        holder.label.setText(allTagList.get(section).getTitle());
    }

    @Override
    protected void onBindItemViewHolder(final CountItemViewHolder itemViewHolder, final int section, final int position) {

        final String pic = allTagList.get(section).getAuthor_list().get(position).getPic();


        // Positions 0 to 10 show the author's avatar and name. Position 11, the last slot under
        // the twelve-item cap, shows a fixed "more" image with an empty label, so any section with
        // twelve or more authors ends in that tile instead of its twelfth author.
        if (position<11) {
            // The avatar is requested as a thumbnail by the author's file id, and the error
            // drawable replaces it if the load fails.
            Picasso.with(mContext)
                    .load(PublicData.getServerUrl() + "/api/file/get?thum=1&isUser=1&fid=" + pic)
                    .placeholder(R.color.white)
                    .error(R.drawable.l_click)
                    .centerCrop()
                    .transform(new RoundTransform(100))
                    .resize(200, 200)
                    .centerCrop()

                    .into(itemViewHolder.picture);
            itemViewHolder.label.setText(allTagList.get(section).getAuthor_list().get(position).getName());

        } else {
            Picasso.with(mContext)
                    .load(R.drawable.renwumore)
                    .placeholder(R.color.white)
                    .centerCrop()
                    .transform(new RoundTransform(100))
                    .resize(200, 200)
                    .centerCrop()

                    .into(itemViewHolder.picture);
            // The label is cleared because a recycled holder may still show an earlier author's
            // name.
            itemViewHolder.label.setText("");
        }
        // The tag is rewritten on every bind so a recycled view reports its current place, e.g.
        // {2, 4} for the fifth item of the third section.
        itemViewHolder.itemView.setTag(new int[]{section, position});


    }

    @Override
    public void onClick(View view) {
        // Clicks are ignored until a listener is registered.
        if (mListener != null) mListener.onItemClick(view, (int[]) view.getTag());
    }

    public void setOnItemClickListener(MyItemClickListener listener) {
        this.mListener = listener;
    }

}
