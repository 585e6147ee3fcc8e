/*
 * Feeds a ListView with work entries, each row showing a title and a cover thumbnail fetched from
 * the server. getView inflates a row only when no recycled view is offered, keeps its two child
 * views in a ListItemView stored as the row's tag, and reuses that holder when the list hands the
 * row back. uploadData swaps in a whole new list and asks the list to redraw.
 */
package com.alvevex.lcx.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvevex.lcx.Model.WorkListModel;
import com.alvevex.lcx.Public.PublicData;
import com.alvevex.lcx.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MoreWorkAdapter extends BaseAdapter {

    private LayoutInflater listContainer;
    private List<WorkListModel.DatBean> listItems;
    private Context context;

    public MoreWorkAdapter(Context context, List<WorkListModel.DatBean> listItems) {
        this.context = context;
        this.listContainer = LayoutInflater.from(context);
        this.listItems = listItems;
    }

    /**
     * Replaces the list reference rather than copying into it, so later changes the caller makes
     * to that same list show up on the next redraw.
     */
    public void uploadData(List<WorkListModel.DatBean> listItems) {
        this.listItems = listItems;
        this.notifyDataSetChanged();
    }

    public int getCount() {
        return listItems.size();
    }

    public Object getItem(int position) {
        return listItems.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Log.e("method", "getView");
        ListItemView listItemView = null;
        if (convertView == null) {
            listItemView = new ListItemView();

            // 获取控件对象
            convertView = listContainer.inflate(R.layout.beitie_list_txt, null);
            listItemView.title = (TextView) convertView.findViewById(R.id.t1);
            listItemView.img = (ImageView) convertView.findViewById(R.id.imgpic);
            // 设置控件集到convertView
            convertView.setTag(listItemView);
        } else {
            // A recycled row already carries its holder in the tag, so the findViewById lookups
            // are skipped.
            listItemView = (ListItemView) convertView.getTag();
        }

        WorkListModel.DatBean item = listItems.get(position);
        // A null entry leaves the row with whatever title and image it last showed, since nothing
        // is cleared here.
        if (item != null) {
            // 设置文字和图片
            listItemView.title.setText(item.title);
            // The cover id goes to the file endpoint as fid with thum=1; while loading the view
            // shows white, on failure the l_click drawable, and the picture is cropped to fill 200
            // by 200.
            Picasso.with(context)
                    .load(PublicData.getServerUrl()+"/api/file/get?thum=1&isUser=1&fid="+item.cover_pic)
                    .placeholder(R.color.white)
                    .error(R.drawable.l_click)
                    .resize(200,200)
                    .centerCrop()
                    .into(listItemView.img);
        }

        return convertView;
    }

    public final class ListItemView { //自定义控件集合
        public ImageView img;
        public TextView title;
    }
}
