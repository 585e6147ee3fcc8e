/*
 * Lists conversations, showing for each the other participant's nickname and avatar, the last
 * message, its formatted time and an unread marker. Each entry's whoInfo holds the participants;
 * the one whose uid is not PublicData.uid is picked for display. The list passed in is shared and
 * extended by addAll, or replaced by setdatas. Row indexes are stored as view tags so the single
 * onClick can report which conversation was tapped.
 */
package com.alvevex.lcx.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvevex.lcx.Model.GroupMsgModel;
import com.alvevex.lcx.Public.PublicData;
import com.alvevex.lcx.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class GroupListAdapter extends RecyclerView.Adapter<GroupListAdapter.myViewHolder> implements View.OnClickListener {


    private List<GroupMsgModel.DatBean> mDatas;
    private LayoutInflater mInflater;
    private Context mContext;

    public GroupListAdapter(Context context, List<GroupMsgModel.DatBean> datas) {
        mContext = context;
        mDatas = datas;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Announces only the appended range, starting at the old size: 5 rows plus 2 gives an
     * insertion at 5 of 2 rows.
     */
    public void addAll(List<GroupMsgModel.DatBean> d) {
        mDatas.addAll(d);
        notifyItemRangeInserted(mDatas.size() - d.size(), d.size());
    }

    public void setdatas(List<GroupMsgModel.DatBean> d) {
        mDatas = d;
        notifyDataSetChanged();
    }

    @Override
    public myViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View view = mInflater.inflate(R.layout.layout_group_item, viewGroup, false);

        myViewHolder holder = new myViewHolder(view);

        view.setOnClickListener(this);


        return holder;
    }

    @Override
    public void onBindViewHolder(myViewHolder myViewHolder, int i) {
        // Picks the other side: if participant 0 is the current user, p becomes 1; otherwise
        // participant 0 is shown. whoInfo therefore needs a second entry whenever the current user
        // is listed first, and getUid must not be null. The starting value 1 is always
        // overwritten.
        int p = 1;
        if (mDatas.get(i).getWhoInfo().get(0).getUid().equals(PublicData.uid)) {
            p = 1;
        } else {
            p = 0;
        }
        myViewHolder.nameText.setText(mDatas.get(i).getWhoInfo().get(p).getNickname());
        myViewHolder.lastMsgText.setText(mDatas.get(i).getLast_msg());
        myViewHolder.timeText.setText(PublicData.mofatoDate(mDatas.get(i).getLast_time()));
        // Only an unread flag of exactly 1 shows the marker; any other value hides it with
        // INVISIBLE, which keeps its space in the layout.
        if (mDatas.get(i).getUnread_msg() == 1) {
            myViewHolder.imgdian.setVisibility(View.VISIBLE);
        } else {
            myViewHolder.imgdian.setVisibility(View.INVISIBLE);
        }

        String Serurl = PublicData.getServerUrl();
        // The avatar uses the same index p, so the picture and the name always belong to the same
        // participant.
        Picasso.with(mContext)
                .load(Serurl + "/api/file/get?thum=1&isUser=1&fid=" + mDatas.get(i).getWhoInfo().get(p).getPic())
                .placeholder(R.color.white)
                .error(R.drawable.l_click)
                .centerCrop()
                .resize(300, 300)
                .into(myViewHolder.img);
        // Reset on every bind so a recycled row reports its current index to onClick.
        myViewHolder.itemView.setTag(i);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    class myViewHolder extends RecyclerView.ViewHolder {
        transient ImageView img;
        transient ImageView imgdian;
        transient TextView nameText;
        transient TextView lastMsgText;
        transient TextView timeText;

        public myViewHolder(View view) {
            super(view);
            img = (ImageView) view.findViewById(R.id.Group_item_img);
            imgdian = (ImageView) view.findViewById(R.id.Group_item_hongxian);
            nameText = (TextView) view.findViewById(R.id.Group_item_name);
            lastMsgText = (TextView) view.findViewById(R.id.Group_item_text);
            timeText = (TextView) view.findViewById(R.id.Group_item_time);


        }

    }

    /*
     * item的点击事件监听
     */
    private MyGroupLinsener mListener;

    public interface MyGroupLinsener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(MyGroupLinsener listener) {
        this.mListener = listener;
    }

    @Override
    public void onClick(View view) {
        if (mListener != null) {
            mListener.onItemClick(view, (int) view.getTag());
        }
    }


}
