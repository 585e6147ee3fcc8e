package com.alvevex.lcx.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alvevex.lcx.R;

/**
 * Header row holder that only caches its label TextView, found by the same id that the footer and
 * item holders use.
 */
class CountHeaderViewHolder extends RecyclerView.ViewHolder {
    TextView label;
    public CountHeaderViewHolder(View itemView) {
        super(itemView);
        label = (TextView) itemView.findViewById(R.id.list_beitie_item);
    }
}
