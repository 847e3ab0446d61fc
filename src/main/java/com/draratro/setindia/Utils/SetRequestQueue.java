/*
 * Keeps one process-wide Volley queue, built on the application context, that SonyObjectRequest
 * and LandingActivity's image loads both add to; callers go through getInstance and then
 * getRequestQueue.
 */
package com.draratro.setindia.Utils;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley RequestQueue.
 */
public class SetRequestQueue {
    private static SetRequestQueue mInstance;
    private RequestQueue mRequestQueue;
    private Context mContext;

    private SetRequestQueue(Context context) {
        // The application context keeps this static singleton from holding a finished Activity
        // alive.
        mContext = context.getApplicationContext();
        mRequestQueue = Volley.newRequestQueue(mContext);
    }

    /**
     * One queue per Application: a new one (each Robolectric test has its own) gets a new queue, as
     * the old one's replies wait on a main looper whose messages are gone, and Volley holds back
     * later requests for the same URL until such a reply is delivered.
     */
    public static synchronized SetRequestQueue getInstance(Context context) {
        // A reference comparison: any other Application object, not a changed value, triggers a
        // new queue.
        if (mInstance == null || mInstance.mContext != context.getApplicationContext()) {
            mInstance = new SetRequestQueue(context);
        }
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }
}
