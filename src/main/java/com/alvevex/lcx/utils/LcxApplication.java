package com.alvevex.lcx.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.alvevex.lcx.Public.PublicData;

public class LcxApplication extends Application {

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
    }
}
