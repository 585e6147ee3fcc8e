package com.alvevex.lcx.Public;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * A device id for the push binding: a random UUID made once and kept in prefs "device".
 */
public class DeviceIdUtils {

    public static String getUUID(Context context) {
        SharedPreferences sp = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        String id = sp.getString("uuid", "");
        if (id.length() == 0) {
            id = UUID.randomUUID().toString();
            sp.edit().putString("uuid", id).apply();
        }
        return id;
    }
}
