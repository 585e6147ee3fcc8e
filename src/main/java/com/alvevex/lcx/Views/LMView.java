/*
 * A View subclass whose two constructors and three overrides only delegate to View, so it draws
 * and behaves as a base View and keeps no state of its own.
 */
package com.alvevex.lcx.Views;

import android.content.Context;
import android.os.Parcelable;
import android.view.View;

public class LMView extends View {
    public LMView(Context context) {
        super(context);
    }

    public LMView(Context context,String imgPath) {
        super(context);
    }



    @Override
    protected void onAttachedToWindow() {

        super.onAttachedToWindow();
    }

    @Override
    protected boolean onSetAlpha(int alpha) {
        return super.onSetAlpha(alpha);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        return super.onSaveInstanceState();
    }


}
