/*
 * Receiver that redirects an incoming push broadcast to GcmIntentService by turning the same
 * Intent into an explicit one.
 */
package com.draratro.setindia.gcm;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Hands each GCM push (com.google.android.c2dm.intent.RECEIVE) to GcmIntentService, with its
 * action and extras unchanged.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Names the service in this app's own package, so the start cannot reach another app.
        ComponentName comp = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());
        context.startService(intent.setComponent(comp));
    }
}
