/*
 * Static state for the session: the login fields, the push client id, and the red-dot and chat
 * flags. It also reads the server address and formats times. guiling resets the login and badge
 * fields but leaves cid and isInCHat as they are.
 */
package com.alvevex.lcx.Public;

import android.content.Context;

import com.alvevex.lcx.R;
import com.alvevex.lcx.utils.LcxApplication;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 全局数据: the login, the badges and the server address.
 */
public class PublicData {

    public static String uid = "";
    public static String token_id = "";
    public static String nickname = "";
    public static String pic = "";
    public static int hasQuanxian = 0;
    /** the push client id */
    public static String cid = "";

    /**
     * MainActivity shows its red dot only while this is true.
     */
    public static boolean isSHowHongDian = false;
    public static boolean isInCHat = false;
    public static int jiluxiaoxishuzi = 0;

    /** The server's address: the setting "settings"/"server_url", else R.string.server_url. */
    public static String getServerUrl() {
        Context c = LcxApplication.getAppContext();
        // Read on every call, so a changed setting applies to the next request; it needs
        // LcxApplication's context to be available.
        return c.getSharedPreferences("settings", Context.MODE_PRIVATE)
                .getString("server_url", c.getString(R.string.server_url));
    }

    public static String getShareUrl() {
        return getServerUrl();
    }

    /** 模糊时间: 刚刚, N分钟前, N小时前, then the date. */
    public static String mofatoDate(long time) {
        long diff = System.currentTimeMillis() - time;
        // Example: a diff of 90,000 ms gives "1分钟前" and 7,200,000 ms gives "2小时前"; a time in the
        // future gives a negative diff and so "刚刚".
        if (diff < 60 * 1000L) {
            return "刚刚";
        } else if (diff < 60 * 60 * 1000L) {
            return diff / (60 * 1000L) + "分钟前";
        } else if (diff < 24 * 60 * 60 * 1000L) {
            return diff / (60 * 60 * 1000L) + "小时前";
        }
        // Anything 24 hours old or older is shown as an absolute date.
        return stampToDate(time, "yyyy-MM-dd HH:mm");
    }

    public static String stampToDate(long time, String pattern) {
        // A new SimpleDateFormat on each call, because the class is not thread-safe; it uses the
        // device's default time zone.
        return new SimpleDateFormat(pattern).format(new Date(time));
    }

    public static String getTime() {
        return String.valueOf(System.currentTimeMillis());
    }

    /** 归零: back to logged out. */
    public static void guiling() {
        uid = "";
        token_id = "";
        nickname = "";
        pic = "";
        hasQuanxian = 0;
        isSHowHongDian = false;
        jiluxiaoxishuzi = 0;
    }
}
