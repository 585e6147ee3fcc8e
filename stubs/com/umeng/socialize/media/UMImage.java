// Stand-in for the Umeng share SDK's image media (the SDK is not served by any registry). Nothing
// is shared; only the image's URL is kept.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    private final String url;

    public UMImage(Context context, String url) {
        this.url = url;
    }

    public String toUrl() {
        return url;
    }
}
