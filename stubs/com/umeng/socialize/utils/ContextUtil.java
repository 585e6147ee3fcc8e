// Stand-in for the Umeng share SDK's context holder (the SDK is not served by any registry). The
// application sets it once at start-up with setContext.
package com.umeng.socialize.utils;

import android.content.Context;

public class ContextUtil {
    private static Context context;

    public static void setContext(Context c) {
        context = c.getApplicationContext();
    }

    /** The application context, or null before setContext. */
    public static Context getContext() {
        return context;
    }
}
