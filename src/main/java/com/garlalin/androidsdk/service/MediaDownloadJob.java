/*
 * Runs on the service's pool. equals and hashCode by ad id let isRunning spot a download already
 * under way for the same ad. run streams the url's body into a per-ad file and stops early if the
 * thread is interrupted. It then deletes the file unless the copy completed, and always records
 * the outcome in ad_display.
 */
package com.garlalin.androidsdk.service;

import android.content.Context;
import android.net.Uri;

import com.garlalin.androidsdk.database.dao.AdDisplayDao;
import com.garlalin.androidsdk.data.model.AdUtils;
import com.garlalin.androidsdk.utils.DefaultManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a banner image from the ad's content url into the media directory, then stores the
 * ad's display row: ready with the file's path when the whole file arrived, otherwise not ready,
 * so the alias job resumes it on its next run.
 */
final class MediaDownloadJob implements Runnable {

    private final Context context;
    private final AdUtils ad;
    /**
     * Copies the thread's interrupt flag as run ends; the flag itself stays set on the thread.
     */
    private boolean interrupted;

    MediaDownloadJob(Context context, AdUtils ad) {
        this.context = context;
        this.ad = ad;
    }

    /**
     * True when the thread was interrupted during the last run.
     */
    boolean isInterrupted() {
        return interrupted;
    }

    @Override
    public boolean equals(Object o) {
        // Jobs for the same ad id are equal, so the service queues one download per ad.
        if (o == this) return true;

        if (o != null && o instanceof MediaDownloadJob) {
            return ((MediaDownloadJob) o).ad.getAdId() == this.ad.getAdId();
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Matches equals, which compares only the ad id.
        return ad.getAdId();
    }

    @Override
    public void run() {
        String url = ad.getContent();
        // The ad id keeps files of different ads apart; the url's file name keeps the extension
        // (".gif" decides how the banner is shown).
        File file = new File(DefaultManager.getMediaStorageDir(context), ad.getAdId() + "_" + Uri.parse(url).getLastPathSegment());
        boolean downloaded = false;
        try {
            HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
            urlConnection.setRequestProperty("User-Agent", DefaultManager.getZedoUserAgent());
            InputStream input = urlConnection.getInputStream();
            OutputStream output = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int bytesRead;
                // The interrupt flag is checked before each read, so a cancel stops within one
                // 8192-byte buffer.
                while (!Thread.currentThread().isInterrupted() && (bytesRead = input.read(buffer)) != -1) {
                    output.write(buffer, 0, bytesRead);
                }
                // Reaching the end of the stream counts as a full download only if no interrupt
                // arrived during the loop.
                downloaded = !Thread.currentThread().isInterrupted();
            } finally {
                // Both streams close whether the copy ends normally or throws.
                input.close();
                output.close();
            }
        } catch (IOException e) {
            // A failure while connecting, opening the file or copying leaves downloaded false.
            e.printStackTrace();
        }
        // Kept so the service can tell an interrupted run from one that failed on its own.
        interrupted = Thread.currentThread().isInterrupted();

        if (!downloaded) {
            // Deletes any partial file; the result of delete is not checked.
            file.delete();
        }
        ad.setReady(downloaded);
        ad.setTargetUrl(downloaded ? file.getAbsolutePath() : null);
        ad.setTimestamp(System.currentTimeMillis());
        // Written even on failure, replacing any earlier row for the ad with a not-ready one.
        AdDisplayDao.getInstance(context).insert(ad);
    }
}
