/*
 * Holds the title TextView of a section footer row. JiZiAdapter inflates this from the same layout
 * as the header and clears its text.
 */
package com.alvevex.lcx.adapter.jizi;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alvevex.lcx.R;

/**
 * Description:   Footer 的ViewHolder，并没有用到Item中的数据，所以没有setData
 */
public class JZFooterViewHolder extends RecyclerView.ViewHolder {

    public TextView title;
    public JZFooterViewHolder(View itemView) {
        super(itemView);
        title = (TextView) itemView.findViewById(R.id.jz_txt_title);
    }
}
