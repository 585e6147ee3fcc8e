// Stand-in for the Umeng share SDK's web-page media (the SDK is not served by any registry).
// Nothing is shared, so the page details are not kept.
package com.umeng.socialize.media;

public class UMWeb {
    public UMWeb(String url) {
    }

    public void setTitle(String title) {
    }

    public void setDescription(String description) {
    }

    public void setThumb(UMImage thumb) {
    }
}
