/*
 * Holds the title TextView of a section header row, found once at creation. JiZiAdapter fills it
 * with two info fields joined by a tab.
 */
package com.alvevex.lcx.adapter.jizi;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alvevex.lcx.R;

/**
 * Description:   Header 的ViewHolder，并没有用到Item中的数据，所以没有setData
 */
public class JZHeaderViewHolder extends RecyclerView.ViewHolder {

    public TextView title;
    public JZHeaderViewHolder(View itemView) {
        super(itemView);
        title = (TextView) itemView.findViewById(R.id.jz_txt_title);
    }

}
