/*
 * Refreshes the locally cached programme-guide data for an SD feed and an HD feed each time the
 * service handles an intent. onHandleIntent clears a shared "done" flag, then fetchSdJson queues
 * one Volley request per feed that returns a JSON file path and a last-update stamp. A background
 * thread compares that stamp with the one stored through SonyDataManager and calls downloadFile
 * when they differ or the cached file is missing. downloadFile writes the JSON to external storage
 * and passes it to storeToDb, which parses it with Gson and hands the list to sdChannel or
 * hdChannel; these wipe and refill their tables and set the done flag again.
 */
package com.draratro.setindia.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.draratro.setindia.Utils.SetRequestQueue;
import com.draratro.setindia.Utils.SonyDataManager;
import com.draratro.setindia.models.EngagementTable;
import com.draratro.setindia.models.EpgData;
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
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * As an IntentService it runs onHandleIntent on a worker thread and stops once that returns, but
 * the responses arrive through Volley listeners and the downloads run on threads this class
 * starts, so the work can continue after onHandleIntent has finished.
 */
public class EpgService extends IntentService {

    public EpgService(String name) {
        // The name argument is not used; the worker thread always gets a one-space name.
        super(" ");
    }

    public EpgService() {
        // Android needs this no-argument constructor to create the service from its manifest
        // entry.
        super(EpgService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Log.d("EpgService::", "OnHandleIntent");
        // The flag is cleared before any request is queued, so anything reading it sees false
        // until one of the feed branches or a table rebuild sets it back to true.
        SonyDataManager.init(EpgService.this).saveEpgStuffDone(false);
        // The two requests are queued independently and their responses can come back in either
        // order.
        fetchSdJson("Sony SD");
        fetchSdJson("Sony HD");

    }

    private void fetchSdJson(final String type) {
        // Spaces are replaced only after formatting, so a two-word type such as "A B" ends the
        // path as A%20B.
        String url = String.format("http://content.example/sony_set/get_epg/%s", type).replaceAll(" ", "%20");
        Log.d("EpgService::", "URL::" + url);
        JsonObjectRequest req = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("EpgService::", "Response::" + response.toString());
                        try {
                            // getString throws JSONException if either key is absent; the catch
                            // below then only prints it, and nothing is downloaded for this feed.
                            final String jsonFilePath = response.getString("json_file");
                            final String lastUpdated = response.getString("last_update");

                            // Volley delivers responses on the main thread by default, and
                            // downloadFile does blocking network and file I/O, so that work is
                            // moved to its own thread.
                            Thread t = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d("EpgService", "LastUpdate"+SonyDataManager.init(EpgService.this).getSdEpgLastUpdated());
                                    Log.d("EpgService", "LastUpdate"+lastUpdated);
                                    // The feed is picked by a lower-case substring test, with "hd"
                                    // tested first, so a type containing both substrings takes the
                                    // HD path.
                                    if (type.toLowerCase().contains("hd")) {
                                        // The stamp is saved only when downloadFile returns true,
                                        // so after a failed download the old stamp stays and the
                                        // next run tries again.
                                        if (!SonyDataManager.init(EpgService.this).getHdEpgLastUpdated().equals(lastUpdated)) {
                                            String absolutePath = "http://content.example" + jsonFilePath;
                                            if (downloadFile(absolutePath, type)) SonyDataManager.init(EpgService.this).saveHdEpgLastUpdated(lastUpdated);
                                        } else {
                                            // An unchanged stamp means the tables were already
                                            // filled by an earlier run, so the flag is set at once
                                            // without reparsing.
                                            SonyDataManager.init(EpgService.this).saveEpgStuffDone(true);
                                            String name1 = "/Sony/SonyHD.json";
                                            final File file1 = new File(Environment.getExternalStorageDirectory(), name1);
                                            final File foldername = new File(Environment.getExternalStorageDirectory(), "/Sony");
                                            // Re-download if the cached file is missing even though the data is up to date
                                            if (!foldername.exists()) {
                                                String absolutePath = "http://content.example" + jsonFilePath;
                                                downloadFile(absolutePath, type);
                                            } else {
                                                // A missing folder implies a missing file, so both
                                                // checks lead to the same download; its result is
                                                // ignored because the stored stamp already matches.
                                                if (!file1.exists()) {
                                                    String absolutePath = "http://content.example" + jsonFilePath;
                                                    downloadFile(absolutePath, type);
                                                }
                                            }
                                        }

                                    } else if (type.toLowerCase().contains("sd")) {
                                        // Same steps as the HD branch, but using the SD stamp and
                                        // the SD file.
                                        if (!SonyDataManager.init(EpgService.this).getSdEpgLastUpdated().equals(lastUpdated)) {
                                            final String absolutePath = "http://content.example" + jsonFilePath;
                                            if (downloadFile(absolutePath, type)) SonyDataManager.init(EpgService.this).saveSdEpgLastUpdated(lastUpdated);
                                        } else {
                                            SonyDataManager.init(EpgService.this).saveEpgStuffDone(true);
                                            String name1 = "/Sony/SonySD.json";
                                            final File file1 = new File(Environment.getExternalStorageDirectory(), name1);
                                            final File foldername = new File(Environment.getExternalStorageDirectory(), "/Sony");
                                            if (!foldername.exists()) {
                                                String absolutePath = "http://content.example" + jsonFilePath;
                                                downloadFile(absolutePath, type);
                                            } else {
                                                if (!file1.exists()) {
                                                    String absolutePath = "http://content.example" + jsonFilePath;
                                                    downloadFile(absolutePath, type);
                                                }
                                            }

                                        }

                                    }
                                }
                            });
                            // The thread is not joined, so onResponse returns straight away and
                            // logs the path below while the download may still be running.
                            t.start();


                            Log.d("EpgService::", "Base path::" + "http://content.example" + jsonFilePath);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are only logged; no retry is made, and the done flag stays as set by the
                // other feed or by onHandleIntent.
                Log.d("EpgService::", "Error::" + error.toString());

            }
        });

        // Adding request to request queue
        SetRequestQueue.getInstance(this).getRequestQueue().add(req);
    }

    /**
     * Returns true only after the whole body has been written to the fixed path for this type and
     * storeToDb has returned; any exception gives false.
     */
    public boolean downloadFile(String url, String type) {

        String name = "";
        if (type.toLowerCase().contains("hd")) {
            name = "/Sony/SonyHD.json";

        } else if (type.toLowerCase().contains("sd")) {
            name = "/Sony/SonySD.json";

        }
        final File foldername = new File(Environment.getExternalStorageDirectory(), "/Sony");
        // The return value of mkdirs is not checked; if the folder cannot be made, createNewFile
        // throws and the catch handles it.
        if (!foldername.exists()) {
            foldername.mkdirs();
        }
        File file = new File(Environment.getExternalStorageDirectory(), name);

        InputStream in = null;
        FileOutputStream out = null;
        Log.d("EpgService::", "Url path" + url);
        Log.d("EpgService::", "File path" + Environment.getExternalStorageDirectory() + name);
        // The old file is deleted before the download starts, so a failed download leaves no
        // cached file, and the existence checks in fetchSdJson then force a download on the next
        // run.
        if (file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
            URL url1 = new URL(url);
            URLConnection conn = url1.openConnection();
            in = conn.getInputStream();
            out = new FileOutputStream(file.getPath());
            int c;
            // Copies the stream one byte at a time until read returns -1 at end of stream.
            while ((c = in.read()) != -1) {
                out.write(c);
            }
            Log.d("EpgService::", "Downloaded successfully");

            // FileOutputStream has no buffer of its own, so every byte is already in the file when
            // storeToDb reads it, even though the stream is closed only in the finally block.
            storeToDb(name,type);
            return true;
        } catch (Exception e) {
            Log.d("EpgService::","Exception::"+e.toString());
            // Retry by fetching the EPG metadata again
            if (type.equalsIgnoreCase("Sony SD")) {
                fetchSdJson("Sony SD");
            } else if (type.equalsIgnoreCase("Sony HD")) {
                fetchSdJson("Sony HD");
            }
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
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
        return false;
    }

    /**
     * Parses the whole file into a JsonElement tree, serializes it back to a string, and lets Gson
     * map it to a list of the feed's model type through a TypeToken. Only FileNotFoundException is
     * caught here; Gson syntax errors are unchecked and reach the catch in downloadFile.
     */
    private void storeToDb(String fileName, String type) {
        JsonParser parser = new JsonParser();


        FileReader reader = null;
        try {
            reader = new FileReader(Environment.getExternalStorageDirectory()+fileName);
            JsonElement obj = parser.parse(reader);
            Gson gson = new Gson();
            // Here "sd" is tested before "hd", the reverse of downloadFile; a type matching
            // neither is parsed and then dropped.
            if (type.toLowerCase().contains("sd")) {
                // Gson builds an ArrayList for a List target by default, which is why the result
                // can be assigned to an ArrayList.
                ArrayList<EpgData> channels = gson.fromJson(obj.toString(),
                        new TypeToken<List<EpgData>>() {
                        }.getType());
                sdChannel(channels);
            } else if (type.toLowerCase().contains("hd")) {
                ArrayList<HDEpgData> channels = gson.fromJson(obj.toString(),
                        new TypeToken<List<HDEpgData>>() {
                        }.getType());
                hdChannel(channels);
            }
        } catch (FileNotFoundException e1) {
            Log.d("EpgService::", "Download file::");
            e1.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }

    }


    /**
     * Both rebuild methods are synchronized instance methods, so they share the service's lock and
     * the SD and HD threads never rebuild at the same time. Element 0 of the list holds the
     * schedule entries and element 1 holds the programme details.
     */
    public synchronized void sdChannel(ArrayList<EpgData> channels) {
        SonyDataManager.init(this).saveEpgStuffDone(false);
        // With a null or empty list nothing is deleted or inserted, yet the flag is still set true
        // at the end.
        if (channels != null && channels.size() != 0) {
            ArrayList<ProgramItem> programItems = channels.get(0).getProgramItems();
            Log.d("EpgService::", "programItems" + programItems.size());
            // All four tables are cleared before any row goes in, so while the flag is false they
            // are empty or only partly filled.
            ProgramItem.deleteAll(ProgramItem.class);
            ProgramItemDetail.deleteAll(ProgramItemDetail.class);
            ProgramPopUpImage.deleteAll(ProgramPopUpImage.class);
            EngagementTable.deleteAll(EngagementTable.class);
            // Times are parsed in the device's default time zone and turned into epoch
            // milliseconds.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            for (int i = 0; i < programItems.size(); i++) {
                // Stays 0 when parsing fails, and the item is then saved with the string "0" as
                // its end time.
                long lTimeInMilliseconds = 0;
                String timeFromApi = programItems.get(i).getEndTime();
                Date dateTime;
                try {
                    dateTime = formatter.parse(timeFromApi);
                    // The Calendar round trip gives the same value as dateTime.getTime().
                    Calendar calendarTime = Calendar.getInstance();
                    calendarTime.setTime(dateTime);
                    lTimeInMilliseconds = calendarTime.getTimeInMillis();
                    Log.d("EpgService::", "TimeinMillis converted end time::" + lTimeInMilliseconds);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                long lTimeInMilliseconds2 = 0;
                timeFromApi = programItems.get(i).getStartTime();

                try {
                    dateTime = formatter.parse(timeFromApi);
                    Calendar calendarTime = Calendar.getInstance();
                    calendarTime.setTime(dateTime);
                    lTimeInMilliseconds2 = calendarTime.getTimeInMillis();
                    Log.d("EpgService::", "TimeinMillis converted end time::" + lTimeInMilliseconds);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                Log.d("EpgService::", "getProgram::" + programItems.get(i).getProgram());
                // The constructor takes the end time before the start time, both as decimal
                // strings of milliseconds.
                ProgramItem programItem = new ProgramItem(programItems.get(i).getProgram(), String.valueOf(lTimeInMilliseconds), String.valueOf(lTimeInMilliseconds2), programItems.get(i).getGenre());
                programItem.save();
            }
        }
        // Details are stored only when the list has exactly two elements; with three or more, only
        // the schedule from element 0 is kept.
        if (channels != null && channels.size() > 1 && channels.size() < 3) {

            ArrayList<ProgramItemDetail> programItemDetails = channels.get(1).getProgramItemDetails();

            for (int i = 0; i < programItemDetails.size(); i++) {

                // The pop-up image is saved first so that the detail row refers to an image record
                // that has already been saved.
                ProgramPopUpImage programPopUpImage = new ProgramPopUpImage(programItemDetails.get(i).getProgramPopUpImage().getPopUpImage());
                programPopUpImage.save();
                ProgramItemDetail programItemDetail = new ProgramItemDetail(programItemDetails.get(i).getProgramID(), programItemDetails.get(i).getProgramName(), programItemDetails.get(i).getProgramLink(), programPopUpImage, programItemDetails.get(i).getDescription(), programItemDetails.get(i).getChannelType(), programItemDetails.get(i).getProgramEngagementSlots());
                programItemDetail.save();
                Log.d("EpgService::", "getChannelType::" + programItemDetails.get(i).getChannelType());
            }
            Log.d("EpgService::", "EPG STUFF DONE");
        }
        // Set on every call, whether or not any rows were written.
        SonyDataManager.init(this).saveEpgStuffDone(true);
    }

    /**
     * Mirrors sdChannel step for step on the HD model classes and tables, taking the same lock.
     */
    private synchronized void hdChannel(ArrayList<HDEpgData> channels) {

        SonyDataManager.init(this).saveEpgStuffDone(false);
        if (channels != null && channels.size() != 0) {
            ArrayList<HDProgramItem> programItems = channels.get(0).getProgramItems();
            Log.d("EpgService::", "programItems" + programItems.size());
            HDProgramItem.deleteAll(HDProgramItem.class);
            HDProgramItemDetail.deleteAll(HDProgramItemDetail.class);
            HDProgramPopUpImage.deleteAll(HDProgramPopUpImage.class);
            HDEngagementTable.deleteAll(HDEngagementTable.class);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            for (int i = 0; i < programItems.size(); i++) {
                long lTimeInMilliseconds = 0;
                String timeFromApi = programItems.get(i).getEndTime();
                Date dateTime;
                try {
                    dateTime = formatter.parse(timeFromApi);
                    Calendar calendarTime = Calendar.getInstance();
                    calendarTime.setTime(dateTime);
                    lTimeInMilliseconds = calendarTime.getTimeInMillis();
                    Log.d("EpgService::", "TimeinMillis converted end time::" + lTimeInMilliseconds);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                long lTimeInMilliseconds2 = 0;
                timeFromApi = programItems.get(i).getStartTime();

                try {
                    dateTime = formatter.parse(timeFromApi);
                    Calendar calendarTime = Calendar.getInstance();
                    calendarTime.setTime(dateTime);
                    lTimeInMilliseconds2 = calendarTime.getTimeInMillis();
                    Log.d("EpgService::", "TimeinMillis converted end time::" + lTimeInMilliseconds);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                Log.d("EpgService::", "getProgram::" + programItems.get(i).getProgram());
                HDProgramItem programItem = new HDProgramItem(programItems.get(i).getProgram(), String.valueOf(lTimeInMilliseconds), String.valueOf(lTimeInMilliseconds2), programItems.get(i).getGenre());
                programItem.save();
            }
        }
        // As in sdChannel, details are read from element 1 only when the list has exactly two
        // elements.
        if (channels != null && channels.size() > 1 && channels.size() < 3) {

            ArrayList<HDProgramItemDetail> programItemDetails = channels.get(1).getProgramItemDetails();

            for (int i = 0; i < programItemDetails.size(); i++) {

                HDProgramPopUpImage programPopUpImage = new HDProgramPopUpImage(programItemDetails.get(i).getProgramPopUpImage().getPopUpImage());
                programPopUpImage.save();
                HDProgramItemDetail programItemDetail = new HDProgramItemDetail(programItemDetails.get(i).getProgramID(), programItemDetails.get(i).getProgramName(), programItemDetails.get(i).getProgramLink(), programPopUpImage, programItemDetails.get(i).getDescription(), programItemDetails.get(i).getChannelType(), programItemDetails.get(i).getProgramEngagementSlots());
                programItemDetail.save();
                Log.d("EpgService::", "getChannelType::" + programItemDetails.get(i).getChannelType());
            }
            Log.d("EpgService::", "EPG STUFF DONEEEEEEEEEE");
        }
        SonyDataManager.init(EpgService.this).saveEpgStuffDone(true);
    }

    @Override
    public void onDestroy() {
        // Called once the IntentService has handled its queued intents; threads started by
        // fetchSdJson are not stopped here and may still be running.
        Log.d("EpgService::", "EpgService Destroyed");
        super.onDestroy();
    }
}
