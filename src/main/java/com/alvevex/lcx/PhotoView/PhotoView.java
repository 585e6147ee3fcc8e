/*
 * A TouchImageView that adds nothing of its own; both constructors pass through, and the
 * two-argument one lets it be inflated from XML.
 */
package com.alvevex.lcx.PhotoView;

import android.content.Context;
import android.util.AttributeSet;

import com.alvevex.lcx.Tools.TouchImageView;

/**
 * A zoomable ImageView; the zooming is TouchImageView's.
 */
public class PhotoView extends TouchImageView {

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
