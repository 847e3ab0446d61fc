/*
 * Handles incoming GCM push messages in an IntentService, branching on the message's title extra
 * into ad notices and EPG (program guide) updates. An ad notice is parsed from JSON and appended
 * to a list kept through SonyDataManager. The whole list is then swept: entries older than ten
 * minutes are dropped, and fresh ones for the currently selected channel are either broadcast to a
 * foreground screen as a popup or opened in WebViewActivity with a delayed notification. An EPG
 * notice asks the server for the guide file's path and last-update stamp, downloads the file to
 * external storage when the stamp has changed, and rebuilds the SD or HD program tables from it.
 * Work spans the IntentService worker thread, extra plain threads for network and file work,
 * Volley callbacks, and a Handler for the delayed notification.
 */
package com.draratro.setindia.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.draratro.setindia.R;
import com.draratro.setindia.SonySet;
import com.draratro.setindia.Utils.LogUtils;
import com.draratro.setindia.Utils.SetRequestQueue;
import com.draratro.setindia.Utils.SonyDataManager;
import com.draratro.setindia.activities.WebViewActivity;
import com.draratro.setindia.models.AdDetail;
import com.draratro.setindia.models.EngagementTable;
import com.draratro.setindia.models.EpgData;
import com.draratro.setindia.models.EpgType;
import com.draratro.setindia.models.HDEngagementTable;
import com.draratro.setindia.models.HDEpgData;
import com.draratro.setindia.models.HDProgramItem;
import com.draratro.setindia.models.HDProgramItemDetail;
import com.draratro.setindia.models.HDProgramPopUpImage;
import com.draratro.setindia.models.ProgramItem;
import com.draratro.setindia.models.ProgramItemDetail;
import com.draratro.setindia.models.ProgramPopUpImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmIntentService extends IntentService {

    /**
     * Channel tags serve as the normalized EPG type and also pick the local guide file and tables;
     * downloadFile and storeToDb compare with equals, so only these exact values select anything.
     */
    public static final String CHANNEL_SD = "Sony SD";
    public static final String CHANNEL_HD = "Sony HD";
    private static final String FROM_AD = "from_ad";
    private static final String AD_DETAIL_BG = "ad_detail_bg_noti";
    private static final String POPUP_KEY = "ad_pop_up_key";
    private static final String AD_FILTER = "com.pridevan.sonyset.AdFilter";

    /**
     * Assigned at the start of every onHandleIntent, before any ad handling, so trackClicks finds
     * it set when reached through that path.
     */
    private Tracker tracker;
    /**
     * Created when the service object is constructed, so it is tied to the looper of the
     * constructing thread rather than the onHandleIntent worker; the 25 second notification is
     * posted to that looper and can fire after this intent's work has finished.
     */
    private Handler mHandler = new Handler();
    /**
     * Collects ads to drop from the stored list during checkAdValidity; it lives as long as this
     * service instance and is not cleared here, and removeAll ignores entries that are no longer
     * in the list.
     */
    private List<AdDetail> removeAdList = new ArrayList<>();

    /**
     * IntentService uses this name for the worker thread that runs onHandleIntent.
     */
    public GcmIntentService() {
        super("GcmIntentService");
    }

    /**
     * Receives the GCM message, analyze and take appropriate action
     * based on argument from GCM
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);
        // getApplication() must return a SonySet here or the cast throws.
        tracker = ((SonySet) getApplication()).getTracker(SonySet.TrackerName.APP_TRACKER);

        Log.d("GCMIntentService", "GCMIntentService MessageType::" + messageType);

        // Only ordinary data messages go further; other message types such as send errors or
        // deleted-message notices are logged and ignored.
        if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
            /**
             * Obtains the data from the intent and begins data extraction
             * from GCM message
             */
            Bundle extras = intent.getExtras();
            // A message with no extras carries nothing to act on, so it is dropped.
            if (extras != null) {
                extractData(intent);
            }
        }
    }

    /**
     * Extract data-- Whether it is add or EPG update process it accordingly
     * @param intent
     */
    private void extractData(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // Everything below hinges on the data extra being present; pos and action are read and
            // logged, but no branch uses them.
            if ((bundle.getString("data")) != null) {
                final String data, posString, titleString, actionString;
                data = bundle.getString("data");
                posString = bundle.getString("pos");
                titleString = bundle.getString("title");
                actionString = bundle.getString("action");

                Log.d("GcmIntentService", "data::" + bundle.getString("data"));
                Log.d("GcmIntentService", "posString::" + posString);
                Log.d("GcmIntentService", "titleString::" + titleString);
                Log.d("GcmIntentService", "actionString::" + actionString);

                /** Ad Detected */
                if (titleString.toLowerCase().equals("ad detected")) {
                    // The title is lowercased before comparison, so 'Ad Detected' and 'AD
                    // DETECTED' both match; ads are saved and swept right here on the
                    // IntentService worker thread, and titles other than the two known ones do
                    // nothing.
                    Log.d("GcmIntentService", "Ad detected::");
                    saveAdData(data);

                } else if (titleString.toLowerCase().equals("epg update")) {
                    /** EPG Update Data */
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // EPG work gets its own thread; fetchEpgFilePath only queues a Volley
                            // request, so this thread ends quickly and the download runs on yet
                            // another thread started from the response.
                            fetchEpgFilePath(data);
                        }
                    });
                    thread.start();
                }
            }

        }

    }

    /**
     * Data manipulation to save ad data
     * @param data
     */
    private void saveAdData(String data) {

        // The payload is a single AdDetail in JSON; it is appended to whatever list is already
        // stored.
        AdDetail adData = new Gson().fromJson(data, AdDetail.class);

        String adDetails = SonyDataManager.init(this).getAdDetails();
        Log.d("GCMIntentService::", "Preference value::" + adDetails);
        Type type = new TypeToken<List<AdDetail>>() {
        }.getType();
        ArrayList<AdDetail> adDetailList = new ArrayList<>();
        // An absent or empty stored value starts a new list instead of being handed to Gson.
        if (adDetails != null && !adDetails.isEmpty()) {
            adDetailList = new Gson().fromJson(adDetails, type);
        }

        Log.d("GCMIntentService::", "SaveAdData before adding::" + adDetailList.size());
        // With two ads already stored, the list grows to three, and all three are written back
        // before the sweep.
        adDetailList.add(adData);


        Log.d("GCMIntentService::", "SaveAdData:: after adding" + adDetailList.size());

        /** Save data into preference */
        SonyDataManager.init(this).saveAdDetails(new Gson().toJson(adDetailList));

        /** Again fetch data from preference---check for time validity */
        String adDetailsFinal = SonyDataManager.init(this).getAdDetails();
        Log.d("GCMIntentService::", "adDetailsStoredFinal:: " + adDetailsFinal);
        Type typeFinal = new TypeToken<List<AdDetail>>() {
        }.getType();

        // The list is read back from storage rather than reusing adDetailList, so checkAdValidity
        // works on exactly what was persisted; its final save then replaces this value.
        ArrayList<AdDetail> adDetailListFinal = new Gson().fromJson(adDetailsFinal, typeFinal);
        Log.d("GCMIntentService::", "SaveAdData::" + adDetailListFinal.size());
        Log.d("GCMIntentService::", "SaveAdData::" + adDetailListFinal.toString());

        /** Check ad time validity */
        checkAdValidity(adDetailListFinal);
    }

    /**
     * Here we filter the arraylist of ad data
     * ads older than 10 minutes are dropped
     */
    private void checkAdValidity(ArrayList<AdDetail> adDetailListFinal) {

        // A null or empty list means nothing to sweep, and nothing is written back.
        if (adDetailListFinal == null || adDetailListFinal.size() == 0)
            return;

        String adSetTime;
        boolean channelDetected;

        for (final AdDetail adDetail : adDetailListFinal) {
            // Null entries are skipped and remain in the stored list.
            if (adDetail != null) {
                adSetTime = adDetail.getTime();
                Log.d("GCMIntentCheckVal::", "adSetTime:: " + adSetTime);

                Calendar calendar = Calendar.getInstance();
                Calendar now = Calendar.getInstance();

                // The ad time is read as wall-clock time in the device's default time zone, using
                // a fixed English locale.
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

                try {
                    calendar.setTime(df.parse(adSetTime));
                    long adTimeMilli = calendar.getTimeInMillis();
                    long curTimeMilli = now.getTimeInMillis();
                    Log.d("GCMIntentCheckVal::", "adTimeMilli:: " + adTimeMilli);
                    Log.d("GCMIntentCheckVal::", "curTimeMilli:: " + curTimeMilli);
                    // Example: an ad stamped 10 minutes 1 second ago gives diffMilli 601000, which
                    // is over the 600000 limit (ten minutes), so it is marked for removal; one
                    // stamped 30 seconds ago gives 30000 and goes on. A future ad time gives a
                    // negative difference and counts as fresh.
                    long diffMilli = (curTimeMilli - adTimeMilli);
                    channelDetected = SonyDataManager.init(this).hasDetected();

                    Log.d("GCMIntentCheckVal::", "diffMilli:: " + diffMilli);
                    Log.d("GCMIntentCheckVal::", "channelDetected:: " + channelDetected);

                    /** if the saved ad time difference is more than 10 minutes */
                    if (diffMilli > 600000) {
                        Log.d("GCMIntentCheckVal::", "inValidTimeDiff");
                        removeAdList.add(adDetail);
                        continue;
                    }

                    // Staleness is tested before the detection flag, so old ads are purged even
                    // while detection is off, whereas fresh ads stay stored unchanged and get
                    // another chance on a later sweep.
                    if (channelDetected == false) {
                        continue;
                    }

                    // The foreground flag lives in its own preferences file; when it has never
                    // been written, the default true sends the ad down the popup path.
                    boolean infg = getSharedPreferences("bgfgPref", Context.MODE_PRIVATE).getBoolean("bgfg", true);
                    Log.d("GCMIntentCheckVal::", "infg:: " + infg);

                    // Only ads for the channel currently selected in SonyDataManager are acted on,
                    // compared case-insensitively; fresh ads for the other channel remain stored.
                    if (adDetail.getChannel().equalsIgnoreCase(SonyDataManager.init(this).getSdOrHd())) {

                        if (infg) {

                            // In the foreground the ad is handed to the landing screen by
                            // broadcast so that screen can show the popup; nothing is launched
                            // from here.
                            Log.d("GCMIntentCheckVal::", "showPopUp");
                            /** Pop-up should be shown in foreground */
                            broadcastPopuptoLanding(adDetail);

                        } else { /** send notification in background */

                            Log.d("GCMIntentCheckVal::", "showNoti");

                            // Open the web-view now and post a notification after 25 seconds
                            openAdWebView(adDetail);
                            // The runnable runs on mHandler's looper 25000 ms later and captures
                            // adDetail, so the notification still shows this ad after the sweep
                            // has removed it from storage.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showNotification(adDetail);
                                }
                            }, 25000);

                        }
                        // An ad that was shown or opened is queued for removal so the next message
                        // does not handle it again; LogUtils then records the detection.
                        removeAdList.add(adDetail);
                        LogUtils.LogProgramDetected(this, adDetail.getName(), adDetail.getChannel());
                    }

                } catch (ParseException e) {
                    // An ad whose time cannot be parsed is only logged; it is neither shown nor
                    // removed, so it stays in the stored list.
                    Log.d("GCMIntentCheckVal::", "ParseException:: " + e.toString());
                    e.printStackTrace();
                }

            }

        }

        /** remove unnecessary ad data from preference */
        adDetailListFinal.removeAll(removeAdList);
        // Writing the trimmed list back overwrites what saveAdData stored, leaving only fresh ads
        // not yet handled plus any skipped or unparsable entries.
        SonyDataManager.init(this).saveAdDetails(new Gson().toJson(adDetailListFinal));

    }

    /**
     * Opens the web view for supplied ad detail web url
     *
     * @param adDetail AdDetail data
     */
    public void openAdWebView(AdDetail adDetail) {

        // A null ad is ignored, so nothing is logged or tracked for it.
        if (adDetail == null) {
            return;
        }
        // The click is logged and tracked before the activity starts, so it is counted even though
        // this path runs from the background branch of checkAdValidity without a user tap.
        LogUtils.LogLinkClicked(this, adDetail.getUrl(), adDetail.getChannel());
        trackClicks(adDetail.getUrl());

        Intent website = new Intent(this, WebViewActivity.class);
        // Starting an activity from a service, which is not an activity context, needs
        // FLAG_ACTIVITY_NEW_TASK; without it startActivity throws.
        website.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // WebViewActivity reads the page address from the web_url extra; showNotification uses the
        // same key.
        website.putExtra("web_url", adDetail.getUrl());
        startActivity(website);

    }

    /**
     * Broadcast preference from GCM service to registered receiver on landing page
     * @param adDetail
     */
    private void broadcastPopuptoLanding(AdDetail adDetail) {

        // Sent as an implicit broadcast with action AD_FILTER, so only receivers registered for
        // that action get it, and they must read the ad back under POPUP_KEY; putExtra accepting
        // AdDetail means the model travels as a Serializable or Parcelable.
        Intent intent = new Intent(AD_FILTER);
        intent.putExtra(POPUP_KEY, adDetail);
        sendBroadcast(intent);
    }

    /**
     * Method to track clicked notification link URL
     * @param title URL
     */
    private void trackClicks(String title) {

        // A screen-view hit goes out first, then an event whose action is the word clicked
        // followed by the full URL passed in as title, always labelled Landing Screen.
        tracker.send(new HitBuilders.AppViewBuilder().build());
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("ui_click")
                .setAction("clicked " + title)
                .setLabel("Landing Screen")
                .build());
    }

    /**
     * Fetch the EPG file path from the server and download the file if it was updated
     *
     * @param data
     */
    private void fetchEpgFilePath(String data) {

        // The payload is EpgType JSON; its channel type picks the normalized tag and, unchanged,
        // names the server endpoint.
        EpgType epgType = new Gson().fromJson(data, EpgType.class);
        String type = epgType.getChannelType();

        // hd is checked before sd, so a type containing both counts as HD; a type containing
        // neither keeps its raw value, and then neither branch in the response thread matches, so
        // nothing is downloaded.
        if ((type.toLowerCase()).contains("hd")) {
            Log.d("GcmIntentService::", "Type:: " + "hd");
            type = CHANNEL_HD;
        } else if ((type.toLowerCase()).contains("sd")) {
            Log.d("GcmIntentService::", "Type:: " + "sd");
            type = CHANNEL_SD;
        }

        final String channelType = type;
        // The raw channel type, not the normalized tag, goes into the request path, with spaces
        // turned into %20; for example a type of Sony HD becomes the segment Sony%20HD.
        final String url = String.format("http://cms.example/sony_set/get_epg/%s", epgType.getChannelType()).replaceAll(" ", "%20");
        Log.d("GcmIntentService::", "URL::" + url);

        // A null body makes this a GET; the response must carry json_file (a server path) and
        // last_update, and a missing key ends in the logged JSONException with no download.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("GcmIntentService::", "Response::" + response.toString());
                try {
                    final String jsonFilePath = response.getString("json_file");
                    final String lastUpdated = response.getString("last_update");

                    // Volley delivers responses on the main thread, so the blocking download moves
                    // to a new thread.
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {

                            if (channelType.toLowerCase().contains("hd")) {
                                // An unchanged stamp means the stored file is current, so the
                                // download is skipped; the stamp is saved only when downloadFile
                                // returns true, so a failed download or parse is retried on the
                                // next EPG message.
                                if (SonyDataManager.init(GcmIntentService.this).getHdEpgLastUpdated().equals(lastUpdated)) {
                                    return;
                                } else if (downloadFile("http://" + "cms.example" + jsonFilePath, channelType)) {
                                    SonyDataManager.init(GcmIntentService.this).saveHdEpgLastUpdated(lastUpdated);
                                }

                            } else if (channelType.toLowerCase().contains("sd")) {
                                // The same check for SD uses its own stamp, so HD and SD files
                                // update independently.
                                if (SonyDataManager.init(GcmIntentService.this).getSdEpgLastUpdated().equals(lastUpdated)) {
                                    return;
                                } else if (downloadFile("http://" + "cms.example" + jsonFilePath, channelType)) {
                                    SonyDataManager.init(GcmIntentService.this).saveSdEpgLastUpdated(lastUpdated);
                                }
                            }
                        }
                    });

                    thread.start();

                    Log.d("GCMIntentService::", "Base path::" + "http://" + "cms.example" + jsonFilePath);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or server errors are only logged; no retry is scheduled, so the guide
                // waits for the next EPG message.
                Log.d("GcmIntentService::", "Error::" + error.toString());
            }
        });
        // SetRequestQueue supplies a shared queue; add returns at once, and the listeners above
        // run later.
        SetRequestQueue.getInstance(this).getRequestQueue().add(jsonObjectRequest);

    }

    /**
     * Show notification if the app is in background
     * @param adDetail
     */
    private void showNotification(AdDetail adDetail) {

        // Tapping the notification opens WebViewActivity on the ad URL; the text shows the ad name
        // in single quotes.
        Log.d("GcmIntentService", "data::" + adDetail.getName());

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle("Sony Entertainment Television")
                        .setContentText("'" + adDetail.getName() + "'");

        Intent homeIntent = new Intent(this, WebViewActivity.class);
        homeIntent.putExtra("web_url", adDetail.getUrl());
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
        // extras, so the newest ad's URL wins if an older notification is still showing.
        PendingIntent i = PendingIntent.getActivity(this, 1, homeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(i);
        // Auto-cancel clears the notification once it is tapped.
        mBuilder.setAutoCancel(true);

        Notification note = mBuilder.build();
        // Vibration and sound defaults are OR-ed onto the built notification, so defaults already
        // set by the builder are kept.
        note.defaults |= Notification.DEFAULT_VIBRATE;
        note.defaults |= Notification.DEFAULT_SOUND;

        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // A fixed id of 0 means each new ad notification replaces the previous one rather than
        // stacking.
        mNotificationManager.notify(0, note);

    }

    /**
     * Download EPG file from server
     * @param    urlPath
     * @return true once the file is downloaded and stored
     */
    public boolean downloadFile(String urlPath, String type) {
        InputStream in = null;
        FileOutputStream out = null;
        File outputFile;

        String filePath = "";

        // Only the two channel tags map to a file; fetchEpgFilePath calls this only after matching
        // hd or sd, when the type is one of them.
        if (type.equals(CHANNEL_HD)) {
            filePath = "/Sony/SonyHD.json";
        } else if (type.equals(CHANNEL_SD)) {
            filePath = "/Sony/SonySD.json";
        }

        // The Sony folder on external storage is created first so createNewFile below has a
        // parent; this needs external storage write access.
        if (!(new File(Environment.getExternalStorageDirectory(), "/Sony").exists())) {
            (new File(Environment.getExternalStorageDirectory(), "/Sony")).mkdirs();
        }
        outputFile = new File(Environment.getExternalStorageDirectory(), filePath);
        Log.d("GcmIntentService::", "Url path" + urlPath);
        Log.d("GcmIntentService::", "File path" + Environment.getExternalStorageDirectory() + filePath);

        // The old copy is deleted before the download, so a failed transfer leaves no earlier
        // guide file behind either.
        if (outputFile.exists()) {
            outputFile.delete();
        }

        try {

            outputFile.createNewFile();

            // The caller always passes an http address built from the server response.
            URL url = new URL(urlPath);
            in = url.openConnection().getInputStream();
            // Bytes are copied one at a time from the connection to the file; FileOutputStream has
            // no buffer, so every byte is written to the file before storeToDb reads it, even
            // though out is closed only in finally.
            out = new FileOutputStream(outputFile.getPath());

            int c;

            while ((c = in.read()) != -1) {
                out.write(c);
            }

            Log.d("GcmIntentService::", "Downloaded successfully");

            // Parsing happens before true is returned; an unchecked error thrown from storeToDb
            // lands in the catch below, so this returns false and the caller keeps its old update
            // stamp.
            storeToDb(filePath, type);
            return true;

        } catch (Exception e) {
            Log.d("GcmIntentService::", "Exception::" + e.toString());
            e.printStackTrace();
        } finally {
            // Streams are closed whatever happened, each in its own try so one failing close does
            // not skip the other.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only after an exception; any partly written file is left in place.
        return false;
    }

    /**
     * Store EPG data to local DB
     * @param filePath
     */
    private void storeToDb(String filePath, String type) {

        // The file is parsed into a JsonElement and re-serialized with toString so Gson can map it
        // onto the typed list for the channel.
        JsonParser parser = new JsonParser();
        JsonElement obj;
        FileReader reader = null;
        try {
            reader = new FileReader(Environment.getExternalStorageDirectory() + filePath);
            obj = parser.parse(reader);

            Gson gson = new Gson();
            // The tag picks both the model type and the processing method; any other tag reads the
            // file and does nothing with it.
            if (type.equals(CHANNEL_SD)) {

                ArrayList<EpgData> channelData = gson.fromJson(obj.toString(), new TypeToken<List<EpgData>>() {
                }.getType());
                /**  Process saved data for sd channel */
                sdChannel(channelData);

            } else if (type.equals(CHANNEL_HD)) {

                ArrayList<HDEpgData> channelData = gson.fromJson(obj.toString(), new TypeToken<List<HDEpgData>>() {
                }.getType());
                /**  Process saved data for hd channel */
                hdChannel(channelData);
            }

        } catch (FileNotFoundException e) {
            // Only a missing file is handled here; malformed JSON throws unchecked Gson exceptions
            // that travel up to downloadFile's catch.
            Log.d("GCMIntentService::", "Download file::");
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Process HD data
     * @param epgHDData
     */
    private void hdChannel(ArrayList<HDEpgData> epgHDData) {


        // Null or empty input returns before anything is deleted, so the previous guide survives;
        // otherwise all four HD tables are wiped and rebuilt from this file alone.
        if (epgHDData == null || epgHDData.size() == 0) return;

        HDProgramItem.deleteAll(HDProgramItem.class);
        HDProgramItemDetail.deleteAll(HDProgramItemDetail.class);
        HDProgramPopUpImage.deleteAll(HDProgramPopUpImage.class);
        HDEngagementTable.deleteAll(HDEngagementTable.class);

        //ProgramItem
        ArrayList<HDProgramItem> programItems = epgHDData.get(0).getProgramItems();
        // Element 0 of the file's top-level array holds the schedule of program items.
        Log.d("GcmIntentService::", "programItems" + programItems.size());
        HDProgramItem.deleteAll(HDProgramItem.class);
        // No locale or time zone is given, so times are read in the device defaults; a time that
        // fails to parse leaves its value at 0, and the row is still saved.
        SimpleDateFormat objSDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (int i = 0; i < programItems.size(); i++) {
            long endTimeInMillis = 0;

            // Converting end time to Millis
            String endTime = programItems.get(i).getEndTime();
            try {
                Date en = objSDF.parse(endTime);
                Calendar cal = Calendar.getInstance();
                cal.setTime(en);
                endTimeInMillis = cal.getTimeInMillis();
                Log.d("GcmIntentService::", "TimeinMillis converted end time::" + endTimeInMillis);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            //Start Time
            long startTimeInMillis = 0;
            String startTime = programItems.get(i).getStartTime();

            try {
                Date st = objSDF.parse(startTime);
                Calendar cal = Calendar.getInstance();
                cal.setTime(st);
                startTimeInMillis = cal.getTimeInMillis();
                Log.d("GcmIntentService::", "TimeinMillis converted end time::" + endTimeInMillis);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            Log.d("GcmIntentService::", "getProgram::" + programItems.get(i).getProgram());
            // Program item times go in as decimal strings of epoch milliseconds, while engagement
            // rows below take them as long values.
            HDProgramItem programItem = new HDProgramItem
                    (programItems.get(i).getProgram(),
                            String.valueOf(endTimeInMillis),
                            String.valueOf(startTimeInMillis),
                            programItems.get(i).getGenre());

            programItem.save();
        }

        // Details are read only when the array has exactly two elements (more than 1 and fewer
        // than 3); with one element, or three or more, only the schedule is rebuilt.
        if (epgHDData != null && epgHDData.size() > 1 && epgHDData.size() < 3) {

            //ProgramItemDetails
            ArrayList<HDProgramItemDetail> programItemDetails = epgHDData.get(1).getProgramItemDetails();
            for (int i = 0; i < programItemDetails.size(); i++) {

                //Program Popup Image
                HDProgramPopUpImage programpopupimage = new HDProgramPopUpImage
                        (programItemDetails.get(i).getProgramPopUpImage().getPopUpImage());
                // The image row is saved before the detail row that takes it as a constructor
                // argument.
                programpopupimage.save();

                HDProgramItemDetail programItemDetails1 = new HDProgramItemDetail
                        (programItemDetails.get(i).getProgramID(),
                                programItemDetails.get(i).getProgramName(),
                                programItemDetails.get(i).getProgramLink(),
                                programpopupimage,
                                programItemDetails.get(i).getDescription(),
                                programItemDetails.get(i).getChannelType(),
                                programItemDetails.get(i).getProgramEngagementSlots());
                programItemDetails1.save();


                //Engagement Slots
                objSDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // Each engagement slot of a program becomes its own row carrying the slot id and
                // program id, with the program's name copied alongside.
                for (int j = 0; j < programItemDetails.get(i).getProgramEngagementSlots().size(); j++) {
                    long endTimeInMillis = 0;

                    // Converting end time to Millis

                    String endTime = programItemDetails.get(i).getProgramEngagementSlots().get(j).getEngagementEndTime();
                    try {
                        Date en = objSDF.parse(endTime);
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(en);
                        endTimeInMillis = cal.getTimeInMillis();
                        Log.d("GcmIntentService::", "TimeinMillis converted end time::" + endTimeInMillis);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    //Start Time
                    long startTimeInMillis = 0;
                    String startTime = programItemDetails.get(i).getProgramEngagementSlots().get(j).getEngagementStartTime();

                    try {
                        Date st = objSDF.parse(startTime);
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(st);
                        startTimeInMillis = cal.getTimeInMillis();
                        Log.d("GcmIntentService::", "TimeinMillis converted end time::" + endTimeInMillis);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Slot times are passed as long milliseconds; a slot whose time failed to
                    // parse gets 0 for that bound.
                    HDEngagementTable engagementTable = new HDEngagementTable(
                            startTimeInMillis,
                            endTimeInMillis,
                            programItemDetails.get(i).getProgramEngagementSlots().get(j).getEngagementLink(),
                            programItemDetails.get(i).getProgramEngagementSlots().get(j).getSlotId(),
                            programItemDetails.get(i).getProgramID(),
                            programItemDetails.get(i).getProgramEngagementSlots().get(j).getEngagementPopUpImage().getEngagementPopUpImage(),
                            programItemDetails.get(i).getProgramName());
                    Log.d("GcmIntentService::", "Engagement pop up image" + programItemDetails.get(i).getProgramEngagementSlots().get(j).getEngagementPopUpImage().getEngagementPopUpImage());
                    engagementTable.save();


                }

                Log.d("GcmIntentService::", "getChannelType::" + programItemDetails.get(i).getChannelType());
            }

        }

    }

    /**
     * Process SD data
     * @param programTV
     */
    public void sdChannel(ArrayList<EpgData> programTV) {



        // Same flow as hdChannel, for the SD tables: nothing is deleted when the list is empty,
        // element 0 gives the schedule and element 1 the details.
        if (programTV == null || programTV.size() == 0) return;

        //ProgramItem
        ArrayList<ProgramItem> programItems = programTV.get(0).getProgramItems();
        Log.d("GcmIntentService::", "programItems" + programItems.size());
        // Program items are taken from the parsed file before the tables are cleared; the order
        // does not matter here because nothing in this method reads the tables.
        ProgramItem.deleteAll(ProgramItem.class);
        ProgramItemDetail.deleteAll(ProgramItemDetail.class);
        ProgramPopUpImage.deleteAll(ProgramPopUpImage.class);
        EngagementTable.deleteAll(EngagementTable.class);

        SimpleDateFormat objSDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (int i = 0; i < programItems.size(); i++) {
            long endTimeInMillis = 0;

            // Converting end time to Millis
            String endTime = programItems.get(i).getEndTime();
            try {
                Date en = objSDF.parse(endTime);
                Calendar cal = Calendar.getInstance();
                cal.setTime(en);
                endTimeInMillis = cal.getTimeInMillis();
                Log.d("GcmIntentService::", "TimeinMillis converted end time::" + endTimeInMillis);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            //Start Time
            long startTimeInMillis = 0;
            String startTime = programItems.get(i).getStartTime();

            try {
                Date st = objSDF.parse(startTime);
                Calendar cal = Calendar.getInstance();
                cal.setTime(st);
                startTimeInMillis = cal.getTimeInMillis();
                Log.d("GcmIntentService::", "TimeinMillis converted end time::" + endTimeInMillis);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            Log.d("GcmIntentService::", "getProgram::" + programItems.get(i).getProgram());
            ProgramItem programItem = new ProgramItem
                    (programItems.get(i).getProgram(),
                            String.valueOf(endTimeInMillis),
                            String.valueOf(startTimeInMillis),
                            programItems.get(i).getGenre());

            programItem.save();
        }

        // As for HD, details load only when the array has exactly two elements.
        if (programTV != null && programTV.size() > 1 && programTV.size() < 3) {

            //ProgramItemDetails
            ArrayList<ProgramItemDetail> programItemDetails = programTV.get(1).getProgramItemDetails();
            for (int i = 0; i < programItemDetails.size(); i++) {

                //Program Popup Image
                ProgramPopUpImage programpopupimage = new ProgramPopUpImage
                        (programItemDetails.get(i).getProgramPopUpImage().getPopUpImage());
                programpopupimage.save();

                ProgramItemDetail programItemDetails1 = new ProgramItemDetail
                        (programItemDetails.get(i).getProgramID(),
                                programItemDetails.get(i).getProgramName(),
                                programItemDetails.get(i).getProgramLink(),
                                programpopupimage,
                                programItemDetails.get(i).getDescription(),
                                programItemDetails.get(i).getChannelType(),
                                programItemDetails.get(i).getProgramEngagementSlots());
                programItemDetails1.save();


                //Engagement Slots
                objSDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // Engagement rows are saved per slot after their program detail; a program with an
                // empty slot list gets its detail row and no engagement rows.
                for (int j = 0; j < programItemDetails.get(i).getProgramEngagementSlots().size(); j++) {
                    long endTimeInMillis = 0;

                    // Converting end time to Millis

                    String endTime = programItemDetails.get(i).getProgramEngagementSlots().get(j).getEngagementEndTime();
                    try {
                        Date en = objSDF.parse(endTime);
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(en);
                        endTimeInMillis = cal.getTimeInMillis();
                        Log.d("GcmIntentService::", "TimeinMillis converted end time::" + endTimeInMillis);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    //Start Time
                    long startTimeInMillis = 0;
                    String startTime = programItemDetails.get(i).getProgramEngagementSlots().get(j).getEngagementStartTime();

                    try {
                        Date st = objSDF.parse(startTime);
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(st);
                        startTimeInMillis = cal.getTimeInMillis();
                        Log.d("GcmIntentService::", "TimeinMillis converted end time::" + endTimeInMillis);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    EngagementTable engagementTable = new EngagementTable(
                            startTimeInMillis,
                            endTimeInMillis,
                            programItemDetails.get(i).getProgramEngagementSlots().get(j).getEngagementLink(),
                            programItemDetails.get(i).getProgramEngagementSlots().get(j).getSlotId(),
                            programItemDetails.get(i).getProgramID(),
                            programItemDetails.get(i).getProgramEngagementSlots().get(j).getEngagementPopUpImage().getEngagementPopUpImage(),
                            programItemDetails.get(i).getProgramName());
                    Log.d("GcmIntentService::", "Engagement pop up image" + programItemDetails.get(i).getProgramEngagementSlots().get(j).getEngagementPopUpImage().getEngagementPopUpImage());
                    engagementTable.save();
                }

                Log.d("GcmIntentService::", "getChannelType::" + programItemDetails.get(i).getChannelType());
            }

        }
    }

}
