/*
 * Holds the ImageView of one image cell in a section, found once at creation so that binding can
 * load a thumbnail into it.
 */
package com.alvevex.lcx.adapter.jizi;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.alvevex.lcx.R;

public class JZItemViewHolder extends RecyclerView.ViewHolder {

    public ImageView imageView;

    public JZItemViewHolder(View view) {
        super(view);

        imageView = (ImageView) view.findViewById(R.id.jz_img);

    }
}
