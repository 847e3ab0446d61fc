// Stand-in for the Facebook SDK's AppEventsLogger (an outside analytics service that is not
// rebuilt here): activation only logs.
package com.facebook;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {
    public static void activateApp(Context context, String applicationId) {
        Log.d("AppEventsLogger", "activated " + applicationId);
    }
}
