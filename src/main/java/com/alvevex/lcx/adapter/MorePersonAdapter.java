/*
 * Shows authors mixed with section title rows in one flat list: an entry whose pic is null is a
 * title row, and any other entry is a person row with a round avatar and a name. getItemViewType
 * decides the row type, onCreateViewHolder inflates the matching layout, and onBindViewHolder
 * casts the holder back by the same test, so the three must agree. PinnedHeaderAdapter learns
 * through isPinnedPosition which positions are title rows. Person rows report taps with their
 * bind-time position to the listener set by setOnItemClickListener.
 */
package com.alvevex.lcx.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvevex.lcx.Model.AuthorListModel;
import com.alvevex.lcx.Public.PublicData;
import com.alvevex.lcx.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MorePersonAdapter extends PinnedHeaderAdapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    /**
     * Marks header rows. It is chosen by pic being null.
     */
    public static final int VIEW_TYPE_ITEM_HEADER = 0;
    /**
     * View type of person rows, chosen whenever pic is not null.
     */
    private static final int VIEW_TYPE_ITEM_CONTENT = 1;

    private List<AuthorListModel.DatBean> mDataList;
    private LayoutInflater mInflater;
    private Context mContext;

    public MorePersonAdapter(Context context, List<AuthorListModel.DatBean> dataList) {
        mContext = context;
        mDataList = dataList;
        mInflater = LayoutInflater.from(context);

    }

    /**
     * Appends in place and notifies the new range from the old size: 20 rows plus 10 gives an
     * insertion at 20 of 10 rows.
     */
    public void addAll(List<AuthorListModel.DatBean> d) {
        mDataList.addAll(d);
        notifyItemRangeInserted(mDataList.size() - d.size(), d.size());
    }

    /**
     * Replaces the held reference and redraws every row, including the pinned title rows.
     */
    public void setdatas(List<AuthorListModel.DatBean> d) {
        mDataList = d;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ITEM_HEADER) {
            return new TitleHolder(mInflater.inflate(R.layout.beitie_list_beitie, parent, false));
        } else {
            return new ContentHolder(mInflater.inflate(R.layout.beitie_list_person_text, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (getItemViewType(position) == VIEW_TYPE_ITEM_HEADER) {
            TitleHolder titleHolder = (TitleHolder) holder;
            // The title text is trimmed and upper-cased, e.g. " a " becomes "A"; name must be
            // non-null for title rows.
            titleHolder.mTextTitle.setText(mDataList.get(position).name.trim().toUpperCase());
        } else {
            ContentHolder contentHolder = (ContentHolder) holder;
            // The person's avatar is requested as a thumbnail by file id, resized to 200x200 and
            // rounded by RoundTransform.
            Picasso.with(mContext)
                    .load(PublicData.getServerUrl() + "/api/file/get?thum=1&isUser=1&fid=" + mDataList.get(position).pic)
                    .placeholder(R.color.white)
                    .error(R.drawable.l_click)
                    .centerCrop()
                    .transform(new RoundTransform(100))
                    .resize(200, 200)
                    .centerCrop()
                    .into(contentHolder.mImage);
            contentHolder.mTextname.setText(mDataList.get(position).name);
            // A new listener is attached on every bind and captures this bind's position; title
            // rows get no click handler here.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onItemClick(v, position);

                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of failing.
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public int getItemViewType(int position) {

        // A null pic is the only marker for a title row, so person entries need a pic value.
        return mDataList.get(position).pic == null ? VIEW_TYPE_ITEM_HEADER : VIEW_TYPE_ITEM_CONTENT;
    }

    @Override
    public boolean isPinnedPosition(int position) {
        // Pinned positions are exactly the title rows, using the same null-pic test.
        return getItemViewType(position) == VIEW_TYPE_ITEM_HEADER;
    }

    static class TitleHolder extends RecyclerView.ViewHolder {
        transient TextView mTextTitle;

        TitleHolder(View itemView) {
            super(itemView);
            mTextTitle = (TextView) itemView.findViewById(R.id.list_beitie_item);
        }
    }

    /**
     * Both holders read the id list_beitie_item, each from its own layout: the title text in one
     * and the person's name in the other.
     */
    static class ContentHolder extends RecyclerView.ViewHolder {
        ImageView mImage;
        TextView mTextname;

        ContentHolder(View itemView) {
            super(itemView);
            mImage = (ImageView) itemView.findViewById(R.id.circle_pic);
            mTextname = (TextView) itemView.findViewById(R.id.list_beitie_item);
        }
    }
    /*
    * item的点击事件监听
    */
    private MPOnClick mListener;

    /**
     * Receives the tapped view and the row's position in the combined list, title rows included.
     */
    public interface MPOnClick {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(MPOnClick listener) {
        this.mListener = listener;
    }

    @Override
    public void onClick(View view) {
        if (mListener != null) {
            mListener.onItemClick(view, (int) view.getTag());
        }
    }

}
