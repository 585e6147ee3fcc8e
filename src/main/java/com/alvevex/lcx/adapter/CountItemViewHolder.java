package com.alvevex.lcx.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvevex.lcx.R;

/**
 * Item row holder that looks up its picture ImageView and label TextView once, so binding code can
 * set them without repeated view searches.
 */
class CountItemViewHolder extends RecyclerView.ViewHolder {
    ImageView picture;
    TextView label;
    public CountItemViewHolder(View itemView) {
        super(itemView);
        this.picture= (ImageView) itemView.findViewById(R.id.circle_pic);
        this.label = (TextView) itemView.findViewById(R.id.list_beitie_item);
    }
}
