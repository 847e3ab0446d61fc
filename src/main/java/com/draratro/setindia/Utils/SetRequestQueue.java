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

    private SetRequestQueue(Context context) {
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized SetRequestQueue getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SetRequestQueue(context);
        }
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }
}
