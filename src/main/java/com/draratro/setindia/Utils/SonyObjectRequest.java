/*
 * Abstract base for JSON GET calls: a subclass supplies onResponse and onError and calls execute,
 * and the shared Volley queue routes the outcome back to this same object, since it is both
 * listeners.
 */
package com.draratro.setindia.Utils;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * A GET of a JSON object through SetRequestQueue. Subclasses get the reply in onResponse and a
 * failure, as text, in onError.
 */
public abstract class SonyObjectRequest implements Response.Listener<JSONObject>, Response.ErrorListener {
    private Context mContext;
    private String mUrl;

    public SonyObjectRequest(Context context, String url) {
        mContext = context;
        mUrl = url;
    }

    public void execute() {
        // A null body with GET sends no JSON payload; Volley delivers either callback on the main
        // thread.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, mUrl, null, this, this);
        SetRequestQueue.getInstance(mContext).getRequestQueue().add(request);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The text is VolleyError.toString, the error class name plus its message when it has one.
        onError(error.toString());
    }

    @Override
    public abstract void onResponse(JSONObject response);

    public abstract void onError(String error);
}
