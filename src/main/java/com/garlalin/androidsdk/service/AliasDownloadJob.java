/*
 * Downloads ads for one alias from its config URL, stores them in the local database and reports
 * progress to the service's Handler through message codes. A run first drops expired ads, takes
 * the cookie from the newest stored ad and resumes media downloads that have not finished. Then,
 * if too few ads are stored, it requests new ads one at a time, with a limit that depends on
 * Wi-Fi. Each parsed reply becomes an AdIndex row, an AdIndexRecord with tracking URLs and an
 * AdUtils display entry, and standard banners get their image downloaded. Message 5 is sent only
 * by a run that ends without returning early.
 */
package com.garlalin.androidsdk.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import com.garlalin.androidsdk.database.dao.AdDisplayDao;
import com.garlalin.androidsdk.database.dao.AdIndexDao;
import com.garlalin.androidsdk.database.dao.AdTriggerDao;
import com.garlalin.androidsdk.data.model.AdIndex;
import com.garlalin.androidsdk.data.model.AdIndexRecord;
import com.garlalin.androidsdk.data.model.AdUtils;
import com.garlalin.androidsdk.utils.ConfigUrlBuilder;
import com.garlalin.androidsdk.utils.DefaultManager;
import com.garlalin.androidsdk.utils.HttpRequest;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class AliasDownloadJob implements Runnable {

    private final Context context;
    private final String alias;
    /**
     * This is the cookie sent with each request. It is taken from the newest stored ad at the
     * start of a run and replaced by the cookie in each parsed reply.
     */
    private String cookie;
    /**
     * This is the service Handler that receives the progress codes and, on Wi-Fi, the media
     * download requests as code 8.
     */
    private final Handler handler;
    private final String logTag;
    private AdTriggerDao mediaStore;
    private AdIndexDao adStore;
    private AdDisplayDao impressionStore;
    /**
     * The map is shared by every request of every run, so a Cookie header, once added, stays until
     * a newer cookie replaces it.
     */
    private Map<String, String> requestHeaders;
    private final HttpRequest requestClient;

    public AliasDownloadJob(Context context, Handler worker, String alias) {
        this.alias = alias;
        this.context = context;
        handler = worker;
        logTag = AliasDownloadJob.class.getSimpleName() + "-" + alias;
        adStore = AdIndexDao.getInstance(this.context);
        impressionStore = new AdDisplayDao(this.context);
        mediaStore = new AdTriggerDao(this.context);
        requestHeaders = new HashMap<String, String>();
        requestHeaders.put("User-Agent", DefaultManager.getZedoUserAgent());
        String configUrl = ConfigUrlBuilder.buildConfigUrl(this.context, alias);
        // The read timeout is 3000 ms and the connect timeout is 10000 ms. The client is built
        // once per job and reused for every request.
        requestClient = new HttpRequest.Builder().setUrl(configUrl).setSuffix(alias).setReadTimeout(3000).setConnectTimeout(10000).build();
    }

    /**
     * Called both for resumed downloads and for fresh standard banners. It throws
     * InterruptedException only on the inline path, when the job reports an interrupt, and that
     * makes run return at once.
     */
    private void dispatchMediaDownload(AdUtils impression) throws InterruptedException {
        boolean isOnWifi = AdUtils.isWifiConnected(context);
        // on Wi-Fi the service runs the download, otherwise it runs inline on this thread
        MediaDownloadJob mdTask = new MediaDownloadJob(context, impression);
        if (isOnWifi) {
            Message msg = handler.obtainMessage(8, impression);
            handler.sendMessage(msg);
        } else {
            mdTask.run();
            if (mdTask.isInterrupted()) {
                throw new InterruptedException("MediaDownloadJob for alias " + alias + " interrupted! Sending interrupt!");
            }
        }
    }

    @Override
    public final void run() {
        // The service runs this job on a single-thread executor and cancels it with cancel(true).
        // Checking first skips a run that was interrupted before it started.
        if (Thread.currentThread().isInterrupted()) {
            return;
        }
        // Without a network nothing is done and no message is sent, not even 5.
        if (AdUtils.isNetworkAvailable(context)) {
            adStore.deleteExpired(alias);
            AdIndex adIndex = adStore.findLatestByAlias(alias);
            if (adIndex != null) {
                cookie = adIndex.getCookie();
                adStore.deleteShownTracked(adIndex.getId(), alias);
            } else {
                // With no stored ad, requests are sent without a cookie.
                cookie = null;
            }
            final boolean onWifi = AdUtils.isWifiConnected(context);
            // Example: on Wi-Fi with 2 stored ads the budget becomes 5 - 2 = 3, and 2 < 3 allows
            // fetching. On mobile with 1 stored ad the budget is 2 - 1 = 1, but 1 < 1 fails, so
            // nothing is fetched.
            int maxAdOnNewDownload = onWifi ? 5 : 2;
            int minAdBeforeDownload = onWifi ? 3 : 1;
            // Each pair holds a stored ad's id and whether its media download has finished. The
            // list size counts every stored ad for the alias, whether downloaded or not.
            final List<Pair<Long, Boolean>> indexLst = adStore.findAdsWithDownloadState(alias);
            if (!indexLst.isEmpty()) {
                final int size = indexLst.size();
                // resume media downloads that have not finished yet
                for (Pair<Long, Boolean> pair : indexLst) {
                    if (!pair.second) {
                        long id = pair.first;
                        try {
                            AdUtils impression = impressionStore.findByAdId(id);
                            // Finished ads are skipped. Each unfinished one is looked up in the
                            // display store and downloaded again.
                            dispatchMediaDownload(impression);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            // An interrupt during an inline download ends the run without sending
                            // 4 or 5.
                            return;
                        }
                    }
                }
                // Every stored ad, finished or not, uses one slot of the new-download budget.
                maxAdOnNewDownload -= size;
            }
            // fetch new ads only when fewer than the minimum are stored
            if (maxAdOnNewDownload > 0 && indexLst.size() < minAdBeforeDownload) {
                // Message 6 makes the service cancel the download jobs of aliases that have not
                // been rendered, but only when at least one alias has been rendered.
                this.handler.sendEmptyMessage(6);
                // Each slot makes one request. The loop stops early on an interrupt, a 404, a 503
                // or an empty {} reply.
                for (int i = 0; i < maxAdOnNewDownload; i++) {
                    if (Thread.currentThread().isInterrupted()) {
                        return;
                    }
                    try {
                        if (!TextUtils.isEmpty(cookie)) {
                            // The cookie from the previous reply in this loop is sent with the
                            // next request.
                            requestHeaders.put("Cookie", cookie);
                        }
                        // pair.first is the HTTP status and pair.second is the response body; a
                        // null pair counts as 404 below.
                        Pair<Integer, String> pair = requestClient.execute(requestHeaders);
                        // a missing response is treated like 404
                        int responseCode = HttpURLConnection.HTTP_NOT_FOUND;
                        if (pair != null) {
                            responseCode = pair.first;
                            if (responseCode == HttpURLConnection.HTTP_OK) {
                                String jsonBody = pair.second;
                                // The {} reply is reported as message 7 and turned into a 404, so
                                // the check below ends the run.
                                if (!TextUtils.isEmpty(jsonBody) && jsonBody.equals("{}")) {
                                    // the ad server has no ads for this alias
                                    this.handler.sendMessage(this.handler.obtainMessage(7, alias));
                                    responseCode = HttpURLConnection.HTTP_NOT_FOUND;
                                } else {
                                    JSONObject json = new JSONObject(jsonBody);
                                    // Any missing field from here on throws JSONException. That
                                    // skips this reply, but the loop goes on with the next
                                    // request.
                                    final int creativeId = (int) json.getLong("creativeId");
                                    final JSONObject tracking = json.getJSONObject("trackingData");
                                    final String iUrl = tracking.getString("impressionUrl");
                                    final JSONObject persistent = json.getJSONObject("persistantData");
                                    final String cookie = persistent.getString("cookie");
                                    // The local cookie shadows the field, so the field is set here
                                    // to carry the value into the next request and the message
                                    // below.
                                    this.cookie = cookie;
                                    // Message 2 carries the pair (alias, cookie). The service uses
                                    // only the alias, to set its ready flag to false.
                                    final Message msgRendered = Message.obtain(this.handler);
                                    msgRendered.what = 2;
                                    msgRendered.obj = Pair.create(alias, this.cookie);
                                    msgRendered.sendToTarget();
                                    AdIndex index = new AdIndex();
                                    index.setAlias(alias);
                                    index.setAdId(creativeId);
                                    index.setCookie(cookie);
                                    String contentType = null;
                                    AdIndexRecord record = new AdIndexRecord();
                                    record.setAdId(creativeId);
                                    record.setRvt(null);
                                    record.setImpressionUrl(iUrl);
                                    final AdUtils ad = new AdUtils();
                                    ad.setAdId(creativeId);
                                    if (json.has("adContent")) {
                                        final JSONObject adContent = json.getJSONObject("adContent");
                                        JSONObject media = null;
                                        if (adContent.has("stdBanner")) {
                                            media = adContent.getJSONObject("stdBanner");
                                            final String mediaSrc = media.getString("src");
                                            if (media.has("clickUrl")) {
                                                final String targetUrl = media.getString("clickUrl");
                                                record.setClickUrl(targetUrl);
                                            }
                                            ad.setContent(mediaSrc);
                                            contentType = DefaultManager.AD_TYPE_STD_BANNER;
                                            index.setType(contentType);
                                        } else if (adContent.has("html")) {
                                            media = adContent.getJSONObject("html");
                                            final String html = media.getString("html");
                                            // HTML that contains the substring checked here is
                                            // stored unwrapped, as third-party content.
                                            if (html.contains("3pads")) {
                                                contentType = DefaultManager.AD_TYPE_THRID_PARTY;
                                                ad.setContent(html);
                                                index.setType(contentType);
                                            } else {
                                                // wrap inline HTML together with the MRAID script
                                                contentType = DefaultManager.AD_TYPE_HTML;
                                                // The first %s receives the MRAID script and the
                                                // second the ad's HTML. Padding and margin are
                                                // zeroed so the content starts at the view's edge.
                                                final String content = "<html><head><style>body {padding : 0px;margin : 0px;} </style>" +
                                                        "<script type=\"text/javascript\">%s</script></head>" +
                                                        "<body><center><script>%s</script></center></body></html>";
                                                final String updatedContent = String.format(content, DefaultManager.getMraidJavaScript(), html);
                                                ad.setContent(updatedContent);
                                                index.setType(contentType);
                                            }
                                        } else {
                                            // no kind of ad that a banner shows: skipped like a
                                            // reply with a missing field
                                            throw new JSONException("adContent has neither stdBanner nor html");
                                        }
                                        // media is not null here, because both branches above
                                        // assign it and the third throws.
                                        final int bWidth = media.getInt("width");
                                        final int bHeight = media.getInt("height");
                                        ad.setWidth(bWidth);
                                        ad.setHeight(bHeight);
                                    } else {
                                        throw new JSONException("No value for adContent");
                                    }
                                    index.setDtc(System.currentTimeMillis());
                                    // The index row is inserted first because its generated _id
                                    // links the tracking record to it.
                                    long _id = adStore.insert(index);
                                    record.setAdIndexId(_id);
                                    mediaStore.insert(record);
                                    // Only standard banners go through the media download before
                                    // being marked ready.
                                    if (index.getAdType().equalsIgnoreCase(DefaultManager.AD_TYPE_STD_BANNER)) {
                                        dispatchMediaDownload(ad);
                                    } else {
                                        // non-image content can be shown right away
                                        ad.setReady(true);
                                        ad.setTargetUrl(null);
                                        ad.setTimestamp(System.currentTimeMillis());
                                        impressionStore.insert(ad);
                                    }
                                }
                            }
                        }
                        // A 503 or a 404 ends the run here, without messages 4 or 5; a missing
                        // response and an empty {} reply count as 404. Any other status, such as
                        // 500, moves on to the next request.
                        if (responseCode == HttpURLConnection.HTTP_UNAVAILABLE || responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
                            return;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return;
                    } catch (JSONException e) {
                        // A malformed reply is logged and skipped, and the loop continues with the
                        // next slot.
                        e.printStackTrace();
                    }
                }
                // Message 4 makes the service broadcast that an ad is ready. It is sent once,
                // after the loop has used all its slots.
                this.handler.sendMessage(this.handler.obtainMessage(4, alias));
            }
            // Message 5 lets the service drop this alias's future and resubmit aliases it
            // cancelled earlier.
            this.handler.sendMessage(handler.obtainMessage(5, alias));
        }
    }
}
