/*
 * Builds a dialog with no title from plain views: one centred TextView row per item plus a final
 * cancel row, in a white window pinned to the bottom of the screen.
 */
package com.alvevex.lcx.Tools.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DialogUtil {

    /**
     * Shows the items as a list at the bottom of the screen, widthPx wide, with 取消 under them.
     * Tapping an item closes the dialog and hands its text to the listener; 取消 only closes it.
     */
    public static void showItemSelectDialog(Context context, int widthPx, final OnItemSelectedListener listener, String... items) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        // Vertical padding of 14dp in pixels; at density 2.0 it is 28 px above and below each
        // row's text.
        int pad = (int) (14 * context.getResources().getDisplayMetrics().density);
        // Runs one step past the last item: on that extra pass item is null and the row becomes
        // 取消, so an empty items array still shows a lone 取消 row.
        for (int i = 0; i <= items.length; i++) {
            final String item = i < items.length ? items[i] : null;
            TextView row = new TextView(context);
            row.setText(item != null ? item : "取消");
            row.setTextColor(item != null ? Color.BLACK : Color.GRAY);
            row.setTextSize(16);
            row.setGravity(Gravity.CENTER);
            row.setPadding(0, pad, 0, pad);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every row, 取消 included, closes the dialog before anything else happens.
                    dialog.dismiss();
                    if (item != null) {
                        listener.getSelectedItem(item);
                    }
                }
            });
            list.addView(row, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.setContentView(list);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setGravity(Gravity.BOTTOM);
        dialog.show();
        // Called after show() so that widthPx takes effect on the shown window; the height wraps
        // the rows.
        window.setLayout(widthPx, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
