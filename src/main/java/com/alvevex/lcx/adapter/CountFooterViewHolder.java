/*
 * Footer row holder that fills its item view with a fixed colour parsed from a hex string and
 * caches the label TextView.
 */
package com.alvevex.lcx.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alvevex.lcx.R;

class CountFooterViewHolder extends RecyclerView.ViewHolder {
    TextView label;
    public CountFooterViewHolder(View itemView) {
        super(itemView);
        itemView.setBackgroundColor(Color.parseColor("#F5F5DC"));
        label = (TextView) itemView.findViewById(R.id.list_beitie_item);
    }
}
