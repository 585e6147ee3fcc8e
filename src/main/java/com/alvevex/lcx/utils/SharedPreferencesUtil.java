/*
 * Static helpers read and write boolean flags in the private "welcomePage" preferences file, such
 * as the FIRST_OPEN key.
 */
package com.alvevex.lcx.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {
    private final static String spFileName = "welcomePage"; //sp文件名

    public static final String FIRST_OPEN = "first_open";

    /**
     * 获取保存在sp里面的boolean类型的值
     *
     * @param strKey  键值
     */
    public static Boolean getBoolean(Context context, String strKey, Boolean strDefault) {
        SharedPreferences setPreferences = context.getSharedPreferences(spFileName, Context.MODE_PRIVATE);
        // The Boolean default is unboxed for getBoolean, so a null default throws
        // NullPointerException; the default is returned whenever the key is absent.
        Boolean result = setPreferences.getBoolean(strKey, strDefault);
        return result;
    }

    /**
     * 将布尔值以key-value的形式保存在sp里面
     */
    public static void putBoolean(Context context, String strKey, Boolean strData) {
        SharedPreferences activityPreferences = context.getSharedPreferences(spFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = activityPreferences.edit();
        editor.putBoolean(strKey, strData);
        // commit writes synchronously, and its success result is ignored.
        editor.commit();
    }
}
