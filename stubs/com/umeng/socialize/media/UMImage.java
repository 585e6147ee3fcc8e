// Stand-in for the Umeng share SDK's image media (the SDK is not served by any registry). Nothing
// is shared, so the image is not kept.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    public UMImage(Context context, String url) {
    }
}
