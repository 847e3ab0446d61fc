/*
 * Fetches the device's advertising id once and writes it through PrefsStore, from which later
 * readers take it. A failed lookup stores nothing.
 */
package com.garlalin.androidsdk;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.garlalin.androidsdk.utils.PrefsStore;

import java.io.IOException;

/**
 * Reads the advertising id from Play services and saves it for the config url. It blocks, so
 * ZedoAndroidSdk runs it on its own thread.
 */
final class AdvertisingIdTask implements Runnable {

    private Context context;

    AdvertisingIdTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        try {
            // getAdvertisingIdInfo waits on Play services and may not be called on the main
            // thread, hence the Runnable.
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            PrefsStore.saveAdvertisingId(context, info.getId());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        }
    }
}
