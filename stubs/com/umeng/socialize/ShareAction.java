// Stand-in for the Umeng share SDK's share panel (the SDK is not served by any registry). Nothing
// is sent anywhere: open() reports to the listener onStart, then onResult, for the first platform
// of the display list. The last opened action is kept in `opened` so its content can be looked at.
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    /** The action whose panel was opened last (null before any). */
    public static ShareAction opened;

    private UMWeb web;
    private SHARE_MEDIA[] platforms = new SHARE_MEDIA[0];
    private UMShareListener listener;

    public ShareAction(Activity activity) {
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        this.platforms = platforms;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public UMWeb getWeb() {
        return web;
    }

    public void open() {
        opened = this;
        if (listener != null && platforms.length > 0) {
            listener.onStart(platforms[0]);
            listener.onResult(platforms[0]);
        }
    }
}
