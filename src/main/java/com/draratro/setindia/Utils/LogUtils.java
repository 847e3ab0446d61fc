/*
 * Reports three app events to a logging server: a detected program, a detected channel and a
 * clicked link. Each static method builds a JSON object from the event fields plus a device block
 * (uid, manufacturer, model, os type and version) taken from AndroidUtils. It then posts that
 * object with Volley to a fixed endpoint through the shared queue from
 * SetRequestQueue.getInstance. Calls return at once. The server's reply or error is only written
 * to logcat, so callers never learn whether the event arrived.
 */
package com.draratro.setindia.Utils;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class LogUtils {
    /**
     * Posts to program_detection with both strings as given; with org.json a null value removes
     * its key, so a null programName sends no program_name field at all.
     */
    public static void LogProgramDetected(Context mcontext, String programName, String channelType) {
        JSONObject mParams = new JSONObject();
        try {
            mParams.put("uid", AndroidUtils.getDeviceImei(mcontext));
            mParams.put("program_name", programName);
            mParams.put("phone_build", AndroidUtils.getDeviceManufacturer());
            mParams.put("phone_model", AndroidUtils.getDeviceModel());
            mParams.put("os_type", "android");
            mParams.put("os_version", AndroidUtils.getOsVersionName());
            mParams.put("channel_type", channelType);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String mURL = "https://logs.example/app/log/program_detection/";
        // Passing a JSON body makes Volley send it as a JSON POST; the reply must parse as a JSON
        // object, otherwise it is delivered to the error listener instead.
        JsonObjectRequest mRequest = new JsonObjectRequest(Request.Method.POST, mURL, mParams, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("LandingActivity", "Response program detected log::" + response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("LandingActivity", "Error program detected log::" + error.toString());
            }
        });
        // Adding to the queue starts the request asynchronously; nothing waits on it and no result
        // is handed back to the caller.
        RequestQueue queue = SetRequestQueue.getInstance(mcontext).getRequestQueue();
        queue.add(mRequest);

    }

    /**
     * startTime and endTime go into the payload as plain strings with no parsing or ordering
     * check, so their format is whatever the caller supplies.
     */
    public static void LogChannelDetected(Context mcontext, final String channelType, String channelId, final String startTime, final String endTime) {
        JSONObject mParams = new JSONObject();

        try {
            mParams.put("uid", AndroidUtils.getDeviceImei(mcontext));
            mParams.put("channel_id", channelId);
            mParams.put("channel_type", channelType);
            mParams.put("phone_build", AndroidUtils.getDeviceManufacturer());
            mParams.put("phone_model", AndroidUtils.getDeviceModel());
            mParams.put("os_type", "android");
            mParams.put("os_version", AndroidUtils.getOsVersionName());
            mParams.put("start_time", startTime);
            mParams.put("end_time", endTime);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // Writes each field again to logcat under the LogtoServer tag, calling the AndroidUtils
        // getters a second time instead of reading mParams.
        Log.d("LogtoServer", "if(log)" + AndroidUtils.getDeviceImei(mcontext));
        Log.d("LogtoServer", "if(log)" + channelId);
        Log.d("LogtoServer", "if(log)" + channelType);
        Log.d("LogtoServer", "if(log)" + AndroidUtils.getDeviceManufacturer());
        Log.d("LogtoServer", "if(log)" + AndroidUtils.getDeviceModel());
        Log.d("LogtoServer", "if(log)" + "android");
        Log.d("LogtoServer", "if(log)" + AndroidUtils.getOsVersionName());
        Log.d("LogtoServer", "if(log)" + startTime);
        Log.d("LogtoServer", "if(log)" + endTime);
        String mURL = "https://logs.example/app/log/channel_detection/";
        JsonObjectRequest mRequest = new JsonObjectRequest(Request.Method.POST, mURL, mParams, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("LandingActivity", "Response channel detected log::" + response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures such as a timeout or a non-JSON reply end here with a log line; nothing
                // in this method sends the event again.
                Log.d("LandingActivity", "Error channel detected log::" + error.toString());
            }
        });
        RequestQueue queue = SetRequestQueue.getInstance(mcontext).getRequestQueue();
        queue.add(mRequest);
    }

    /**
     * Same shape as LogProgramDetected, but sends the clicked link under the key link to the
     * link_clicked endpoint.
     */
    public static void LogLinkClicked(Context mContext, String programLink, String channelType) {
        JSONObject mParams = new JSONObject();
        try {
            mParams.put("uid", AndroidUtils.getDeviceImei(mContext));
            mParams.put("link", programLink);
            mParams.put("phone_build", AndroidUtils.getDeviceManufacturer());
            mParams.put("phone_model", AndroidUtils.getDeviceModel());
            mParams.put("os_type", "android");
            mParams.put("os_version", AndroidUtils.getOsVersionName());
            mParams.put("channel_type", channelType);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String mURL = "https://logs.example/app/log/link_clicked/";
        JsonObjectRequest mReq = new JsonObjectRequest(Request.Method.POST, mURL, mParams, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("LandingActivity link clicked", "Response::" + response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("LandingActivity link clicked", "Error::" + error.toString());
            }
        });
        RequestQueue queue = SetRequestQueue.getInstance(mContext).getRequestQueue();
        queue.add(mReq);

    }
}
