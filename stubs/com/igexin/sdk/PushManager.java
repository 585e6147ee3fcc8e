// Stand-in for the GeTui push SDK's entry point (the SDK is not served by any registry). Once the
// app has called initialize and registerPushIntentService, the registered service is started
// with this device's client id ("gt_" + ANDROID_ID), as the real SDK does after registering.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private boolean initialized;
    private Class<? extends GTIntentService> service;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        initialized = true;
        deliverClientId(context);
    }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> service) {
        this.service = service;
        deliverClientId(context);
    }

    /** This device's client id, or null before initialize. */
    public String getClientid(Context context) {
        return initialized ? "gt_" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) : null;
    }

    private void deliverClientId(Context context) {
        if (initialized && service != null) {
            context.startService(new Intent(context, service)
                    .putExtra(GTIntentService.EXTRA_CLIENT_ID, getClientid(context)));
        }
    }
}
