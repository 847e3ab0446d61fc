// Stand-in for the push service's PushManager (an outside push service that is not rebuilt here):
// registration only logs.
package com.arellomobile.android.push;

import android.content.Context;
import android.util.Log;

public class PushManager {
    private static PushManager instance;

    public static synchronized PushManager getInstance(Context context) {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    public void onStartup(Context context) {
        Log.d("PushManager", "started for " + context.getPackageName());
    }

    public void registerForPushNotifications() {
        Log.d("PushManager", "registered for push notifications");
    }
}
