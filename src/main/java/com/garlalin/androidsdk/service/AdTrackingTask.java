/*
 * Fires the tracking requests for one ad index row on whatever thread runs it. run loads the
 * trigger record for the stored id, sends a GET to its impression URL and then to its rvt URL, and
 * judges success from the two status codes. Only on success does it mark the index row tracked and
 * delete that record's trigger rows, so a failed run leaves the trigger in place. Two tasks are
 * equal when they hold the same ad index id.
 */
package com.garlalin.androidsdk.service;

import android.content.Context;
import android.text.TextUtils;

import com.garlalin.androidsdk.database.dao.AdIndexDao;
import com.garlalin.androidsdk.database.dao.AdTriggerDao;
import com.garlalin.androidsdk.data.model.AdIndexRecord;
import com.garlalin.androidsdk.utils.DefaultManager;
import com.garlalin.androidsdk.utils.Logger;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends tracking calls async way to the tracking endpoint
 *
 */
final class AdTrackingTask implements Runnable {

    /**
     * Handed to AdTriggerDao and AdIndexDao.getInstance inside run.
     */
    private Context context;
    private long adIndexPkId;

    public AdTrackingTask(Context context, long adIndexId) {
        this.adIndexPkId = adIndexId;
        this.context = context;
    }

    // only the status code is needed; the connection is released after it
    private static int requestResponseCode(String url) throws IOException {
        // The URL constructor throws MalformedURLException, which is an IOException, so a
        // malformed URL reaches the caller's catch just like a network failure.
        URL tracking_end_point = new URL(url);
        HttpURLConnection urlConnection = (HttpURLConnection) tracking_end_point.openConnection();
        urlConnection.setRequestProperty("User-Agent", DefaultManager.getZedoUserAgent());
        urlConnection.setRequestProperty("Accept", "*/*");
        try {
            // getResponseCode sends the request with HttpURLConnection's default GET method and
            // blocks until the status line arrives. It throws IOException if the connection fails.
            return urlConnection.getResponseCode();
        } finally {
            urlConnection.disconnect();
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;

        if (o != null && o instanceof AdTrackingTask) {
            // Equality rests only on adIndexPkId and ignores the context, so two tasks for the
            // same row compare equal even when they were built from different contexts.
            return ((AdTrackingTask) o).adIndexPkId == this.adIndexPkId;
        } else {
            return false;
        }
    }

    @Override
    public void run() {
        AdTriggerDao adTriggerDao = new AdTriggerDao(context);
        AdIndexRecord record = adTriggerDao.findByAdIndexId(adIndexPkId);
        // With no trigger record for this id there is nothing to send, and no row is marked or
        // deleted.
        if (record == null) {
            return;
        }
        boolean isTrackingSuccessful = false;

        String url = record.getImpressionUrl();
        if (!TextUtils.isEmpty(url)) {
            try {
                int statusCode = requestResponseCode(url);
                Logger.logInfo("impression res code %s", statusCode);

                // Only a 200 (HTTP OK) response counts as success; any other code leaves the flag false.
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    isTrackingSuccessful = true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            Logger.logInfo("impression pixel found empty");
            // A null or empty impression URL counts as success, so if the rvt URL is empty too,
            // the row is marked tracked without any request being made.
            isTrackingSuccessful = true;
        }

        // The rvt result overwrites the flag: a 200 sets it true and an IOException sets it false,
        // whatever the impression call did. An empty rvt url leaves the impression's result.
        url = record.getRvt();
        if (!TextUtils.isEmpty(url)) {
            try {
                int statusCode = requestResponseCode(url);
                Logger.logInfo("rvt res code " + statusCode);

                if (statusCode == HttpURLConnection.HTTP_OK) {
                    isTrackingSuccessful = true;
                }
            } catch (IOException e) {
                e.printStackTrace();
                isTrackingSuccessful = false;
            }
        } else {
            Logger.logInfo("rvt pixel found empty");
        }

        // Traces: impression 500 then rvt 200 gives true; impression 200 then rvt 404 stays true,
        // because a non-200 rvt leaves the flag alone; impression 200 then an rvt IOException
        // gives false.
        if (isTrackingSuccessful) {
            AdIndexDao.getInstance(context).markTracked(adIndexPkId);

            // Deletion uses the ad index id read from the record rather than the constructor
            // argument.
            int rowsDeleted = adTriggerDao.deleteByAdIndexId(record.getAdIndexId());
            Logger.logDebug("ad track successful for index mAdIndexPkId %d adId: %d", adIndexPkId, record.getAdId());
            Logger.logDebug("tried to delete trigger mAdIndexPkId %d => %d rows deleted", record.getAdIndexId(), rowsDeleted);
        }
    }
}
