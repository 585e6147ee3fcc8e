/*
 * Prepares the process when it starts. It keeps the application context in a static field for code
 * that has no Context of its own, and copies the saved login from the "user_info" prefs into
 * PublicData. It then sets up the sharing context, the Baidu map SDK, the nine-grid image loader
 * and push. The prefs keys are the ones WoLoginActivity writes after a login, so a login survives
 * a restart. A key that was never written reads as an empty string, or as 0 for quanxian.
 */
package com.alvevex.lcx.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ImageView;

import com.alvevex.lcx.Public.PublicData;
import com.alvevex.lcx.service.GeTuiIntentService;
import com.baidu.mapapi.SDKInitializer;
import com.igexin.sdk.PushManager;
import com.lzy.ninegrid.NineGridView;
import com.squareup.picasso.Picasso;
import com.umeng.socialize.utils.ContextUtil;

public class LcxApplication extends Application {

    /**
     * Set in onCreate and null until then, so getAppContext returns null if it is called before
     * the Application is created.
     */
    private static Context context;

    public static Context getAppContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // the saved login
        SharedPreferences sp = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        PublicData.uid = sp.getString("uid", "");
        PublicData.token_id = sp.getString("token_id", "");
        PublicData.nickname = sp.getString("nickname", "");
        PublicData.pic = sp.getString("pic", "");
        PublicData.hasQuanxian = sp.getInt("quanxian", 0);

        ContextUtil.setContext(this);
        SDKInitializer.initialize(this);
        // the grid's images are file ids on the server
        NineGridView.setImageLoader(new NineGridView.ImageLoader() {
            @Override
            public void onDisplayImage(Context context, ImageView imageView, String fid) {
                // The server URL is read again on each image load, so a later change to
                // PublicData's server also applies to later grid images.
                Picasso.with(context).load(PublicData.getServerUrl() + "/api/file/get?thum=1&fid=" + fid)
                        .placeholder(com.alvevex.lcx.R.color.white).into(imageView);
            }
        });
        PushManager.getInstance().initialize(this);
        // Push payloads go to GeTuiIntentService, which is registered only after the push SDK is
        // initialised.
        PushManager.getInstance().registerPushIntentService(this, GeTuiIntentService.class);
    }
}
