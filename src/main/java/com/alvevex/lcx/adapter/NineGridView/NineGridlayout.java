/*
 * setImagesData keeps at most the first nine ids, adds one Picasso-loaded ImageView per id and
 * asks for a new layout. onMeasure and onLayout then place the children on a grid of square cells
 * whose column count and cell size depend only on how many ids there are.
 */
package com.alvevex.lcx.adapter.NineGridView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alvevex.lcx.Public.PicChakanActivity;
import com.alvevex.lcx.Public.PublicData;
import com.alvevex.lcx.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Up to nine server images (by file id) in a grid: one image large, four in 2×2, the others in rows
 * of three. A tap opens them in PicChakanActivity.
 */
public class NineGridlayout extends ViewGroup {

    private static final int GAP_DP = 4;
    /**
     * 4dp in pixels, the gap between cells in both directions.
     */
    private final int gap;
    private List<String> fids = new ArrayList<>();

    public NineGridlayout(Context context) {
        this(context, null);
    }

    public NineGridlayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        gap = (int) (GAP_DP * context.getResources().getDisplayMetrics().density);
    }

    public void setImagesData(List<String> list) {
        // A new list each time, so later changes to the caller's list do not reach the grid.
        fids = new ArrayList<>();
        if (list != null) {
            fids.addAll(list.subList(0, Math.min(9, list.size())));
        }
        removeAllViews();
        for (int i = 0; i < fids.size(); i++) {
            final int index = i;
            ImageView img = new ImageView(getContext());
            img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Picasso.with(getContext())
                    .load(PublicData.getServerUrl() + "/api/file/get?thum=1&isUser=1&fid=" + fids.get(i))
                    .placeholder(R.color.white)
                    .error(R.drawable.l_click)
                    .resize(300, 300)
                    .centerCrop()
                    .into(img);
            img.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the grid's whole id list and the tapped index, so the viewer opens at
                    // that image.
                    PicChakanActivity.startImagePagerActivity(getContext(), fids, index);
                }
            });
            addView(img);
        }
        requestLayout();
    }

    private int columns() {
        // One image: one column; four: 2×2; any other count: three columns, so five fill a row of
        // three and then a row of two.
        return fids.size() == 1 ? 1 : fids.size() == 4 ? 2 : 3;
    }

    private int cellSize(int width) {
        // A third of the width after two gaps: at width 1000 px with a 12 px gap the cell is 325,
        // and a single image gets 2·325+12 = 662.
        int third = (width - 2 * gap) / 3;
        return fids.size() == 1 ? third * 2 + gap : third;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int n = getChildCount();
        if (n == 0) {
            setMeasuredDimension(width, 0);
            return;
        }
        int cell = cellSize(width);
        // Rounds up: seven images in three columns take three rows.
        int rows = (n + columns() - 1) / columns();
        int spec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
        for (int i = 0; i < n; i++) {
            getChildAt(i).measure(spec, spec);
        }
        // Three rows of 325 px with 12 px gaps give a height of 999.
        setMeasuredDimension(width, rows * cell + (rows - 1) * gap);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cell = cellSize(r - l);
        for (int i = 0; i < getChildCount(); i++) {
            // Placed row by row from the top left; in the 2×2 case index 3 lands at column 1, row
            // 1.
            int left = (i % columns()) * (cell + gap);
            int top = (i / columns()) * (cell + gap);
            getChildAt(i).layout(left, top, left + cell, top + cell);
        }
    }
}
