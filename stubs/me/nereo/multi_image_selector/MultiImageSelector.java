// Stand-in for the multi-image-selector library's builder (the library is not served by any
// registry): opens MultiImageSelectorActivity, which returns the chosen paths as a String
// ArrayList extra "select_result".
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public class MultiImageSelector {
    private int count = 9;
    private ArrayList<String> origin;

    /** The context is not used (callers may pass null). */
    public static MultiImageSelector create(Context context) {
        return new MultiImageSelector();
    }

    /** The picker has no camera entry; accepted for the caller's sake. */
    public MultiImageSelector showCamera(boolean show) {
        return this;
    }

    public MultiImageSelector count(int count) {
        this.count = count;
        return this;
    }

    /** Multi-select is the picker's only mode. */
    public MultiImageSelector multi() {
        return this;
    }

    /** Paths shown as already chosen. */
    public MultiImageSelector origin(ArrayList<String> origin) {
        this.origin = origin;
        return this;
    }

    public void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_COUNT, count);
        intent.putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_ORIGIN, origin);
        activity.startActivityForResult(intent, requestCode);
    }
}
