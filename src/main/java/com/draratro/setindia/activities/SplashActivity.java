/*
 * Runs the launch screen: it works out a country code, loads country settings from the server,
 * then shows an upgrade dialog or opens LandingActivity. onCreate starts the chain through
 * getCountryCode, which tries the SIM country first and falls back to device location. When no
 * location provider is enabled, it detours through the system location settings and
 * onActivityResult. setUpDrawable then picks the splash image and fires two independent requests:
 * the first stores settings through SonyDataManager and hands off to checkForUpgrade, the second
 * only stores a message. Fields carry the country and version between these steps, so they must be
 * set before setUpDrawable or onError runs.
 */
package com.draratro.setindia.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.arellomobile.android.push.PushManager;
import com.facebook.AppEventsLogger;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.draratro.setindia.R;
import com.draratro.setindia.Utils.AndroidUtils;
import com.draratro.setindia.Utils.SetRequestQueue;
import com.draratro.setindia.Utils.SonyDataManager;
import com.draratro.setindia.Utils.SonyObjectRequest;
import com.draratro.setindia.models.CountryInfo;
import com.draratro.setindia.models.OnOffState;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Also registered as a MediaPlayer completion and error listener; the error callback repeats the
 * network steps of setUpDrawable.
 */
public class SplashActivity extends Activity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private final static String APP_ID = "YOUR_FACEBOOK_APP_ID";

    HashMap<String, String> menu = new HashMap<String, String>();
    private String countryCode;
    /**
     * Raw country code from the SIM or from geocoding the location; getCountryCodeFromPLace writes
     * it as well as returning it.
     */
    private String countryCodeForText;
    /**
     * App version number sent to the upgrade endpoint together with the country code.
     */
    private String versionCode;
    private boolean alertDisplayed;
    private AlertDialog.Builder alertGpsStatus;
    /**
     * Parsed response of fetchFirstApi; checkForUpgrade reads it, so it must be set before that
     * call.
     */
    private CountryInfo countryInfo;
    /**
     * Last location returned by AndroidUtils.getCurrentLocation.
     */
    private LatLng place;

    @InjectView(R.id.splash_screen)
    ImageView mSplashScreen;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Must follow setContentView so the splash image view exists when it is bound.
        ButterKnife.inject(this);
        Log.d("SplashActivity", "CountryCode" + SonyDataManager.init(this).getConutryCode());
        PushManager pushManager = PushManager.getInstance(this);
        // Push startup failures are swallowed so they cannot stop the splash flow; registration
        // below still runs.
        try {
            pushManager.onStartup(this);

        } catch (Exception e) {

        }
        pushManager.registerForPushNotifications();
        AppEventsLogger.activateApp(this, APP_ID);
        // Starts country detection, which ends in setUpDrawable or in a detour through the
        // location settings.
        getCountryCode();
    }


    private String getVersionNumber() {
        return AndroidUtils.getAppVersionNumber(this);
    }


    /**
     * Prefers the SIM country: for example, a SIM reporting "in" goes straight to setUpDrawable,
     * while an empty result switches to location lookup.
     */
    private void getCountryCode() {
        countryCodeForText = getCountryFromTelephony();
        if (!countryCodeForText.isEmpty()) {
            // versionCode must be set here because setUpDrawable sends it to the server.
            versionCode = getVersionNumber();
            countryCode = countryCodeForText;
            SonyDataManager.init(this).saveCountryCode(countryCode);
            setUpDrawable();
        } else {
            getCountryFromLatLng();
        }
    }

    /**
     * Sets the splash image and starts both server calls; without a connection it shows a toast
     * and closes the activity instead.
     */
    private void setUpDrawable() {
        if (!AndroidUtils.isNetworkOnline(getApplicationContext())) {
            Toast.makeText(getApplicationContext(), "Sorry! No Internet Connection", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            Log.d("SplashActivityFirstApi", "vidCompleted" + countryCode + versionCode);

            if (countryCode != null && !countryCode.isEmpty()) {
                // Case-insensitive, so "IN" and "in" both get the home splash image; every other
                // code gets the foreign one.
                if (countryCode.equalsIgnoreCase("in")) {
                    mSplashScreen.setBackgroundResource(R.drawable.splash_screen);
                } else
                    mSplashScreen.setBackgroundResource(R.drawable.splash_foreign);
                SonyDataManager.init(this).saveCountryCode(countryCode);
                fetchFirstApi(countryCode, versionCode);

            } else {
                Toast.makeText(this, "Sorry, Unable to fetch Location", Toast.LENGTH_SHORT).show();
                finish();

            }
            // The second-screen request runs independently of the first request and of its
            // outcome.
            fetchSecondScreenMessage();
        }
    }

    /**
     * Uses location only when some provider is enabled; otherwise it asks the user to enable one
     * and waits for onActivityResult.
     */
    private void getCountryFromLatLng() {
        if (!CheckEnableGPS()) {
            showAlertForGps();
        } else {
            countryCode = getCountryCodeFromPLace();
            SonyDataManager.init(this).saveCountryCode(countryCode);
            versionCode = getVersionNumber();
            setUpDrawable();

        }

    }

    private boolean CheckEnableGPS() {
        // LOCATION_PROVIDERS_ALLOWED is a comma-separated list of enabled providers, so any
        // non-empty value counts as enabled, even a network-only list with GPS itself off.
        String provider = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        if (!provider.equals("")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reverse-geocodes the current location into a country code through AndroidUtils, which needs
     * a connection.
     */
    private String getCountryCodeFromPLace() {
        if (AndroidUtils.isNetworkOnline(this)) {
            place = AndroidUtils.getCurrentLocation(this);
            countryCodeForText = AndroidUtils.getCountryCode(this, place.latitude, place.longitude);
            // A position of exactly 0.0, 0.0 is treated as no fix: the previously saved country
            // code is used instead, or the activity closes if none was saved.
            if (place.latitude == 0.0 && place.longitude == 0.0) {
                if (SonyDataManager.init(this).getConutryCode().isEmpty()) {
                    Toast.makeText(this, "Sorry, Unable to fetch your current location.", Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    countryCodeForText = SonyDataManager.init(this).getConutryCode();
                }
            }
        } else {
            Toast.makeText(this, "Please check your internet connection and try later.", Toast.LENGTH_SHORT).show();
            finish();
        }
        return countryCodeForText;
    }

    //Shows Alert For GPS
    private void showAlertForGps() {
        alertGpsStatus = new AlertDialog.Builder(this);
        alertGpsStatus.setTitle("Sony Entertainment Television").setMessage("GPS is off, please turn it on.").setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens the system location settings with request code 101, which onActivityResult
                // watches in order to retry detection.
                Intent callGPSSettingIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(callGPSSettingIntent, 101);
            }
        }).show();
    }

    private String getCountryFromTelephony() {
        TelephonyManager tm = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
        String countryCode;
        // An empty SIM country yields an empty string, which getCountryCode takes as the signal to
        // use location instead.
        if (!tm.getSimCountryIso().isEmpty()) {
            countryCode = tm.getSimCountryIso();
        }else
            countryCode ="";
        return countryCode;

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 101 from the location settings prompt is handled; the check reruns two
        // seconds after returning, and if still no provider is on, the prompt appears again.
        switch (requestCode) {
            case 101:
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getCountryFromLatLng();

                    }
                }, 2000);
                break;

        }

    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // Runs the same server steps as setUpDrawable, but without the connection check or the
        // choice of splash image.
        Log.d("SplashActivityFirstApi", "vidError" + countryCode + versionCode);

        if (countryCode != null && !countryCode.isEmpty()) {
            SonyDataManager.init(this).saveCountryCode(countryCode);
            fetchFirstApi(countryCode, versionCode);
        } else {
            Toast.makeText(this, "Unable to fetch Location", Toast.LENGTH_SHORT).show();
            finish();
        }
        fetchSecondScreenMessage();
        // Returning false makes the player also call onCompletion, which does nothing here.
        return false;
    }


    private void checkForUpgrade() {
        String forceUpgrade = countryInfo.getForceUpgrade();
        // Only the first message entry is read for the upgrade text.
        String message = countryInfo.getMessages().getData().get(0).getUpgradeMessage();
        // A message containing "null" in any letter case, even inside longer text, skips both
        // dialogs and launches.
        if (message.trim().toLowerCase().contains("null")) {
            launch();
            return;
        }
        // Worked cases: "1" with text shows the forced dialog, "0" with text shows the optional
        // one, and anything else, such as "1" with empty text or a flag of "2", launches.
        if (forceUpgrade.equals("1") && !message.isEmpty() && message != null) {
            showDialogForForceUpdate(message);
            alertDisplayed = true;
        } else if (forceUpgrade.equals("0") && !message.isEmpty() && message != null) {
            alertDisplayed = true;
            showDialogForUpdate(message);
        } else if (forceUpgrade.equals("0") && message.isEmpty() && message != null) {
            launch();
        } else
            launch();

    }

    /**
     * Resets the four from-menu flags to false before opening LandingActivity, then finishes so
     * back navigation does not return to the splash screen.
     */
    private void launch() {
        SonyDataManager.init(this).savePromosIsFromMenu(false);
        SonyDataManager.init(this).savePrecapsIsFromMenu(false);
        SonyDataManager.init(this).saveSdIsFromMenu(false);
        SonyDataManager.init(this).saveHdIsFromMenu(false);
        Intent intent = new Intent(this, LandingActivity.class);
        startActivity(intent);
        finish();

    }


    private void fetchFirstApi(String countryCode, String versionCode) {
        Log.d("SplashActivityFirstApi", "fetchFirstApicalled");
        // The query carries the version number first and the country code second, matching the
        // order of the format arguments.
        String url = String.format("https://api.tvchannel.example/setindia_api/upgrade/android.json?versionNo=%s&cc=%s", versionCode, countryCode);
        Log.d("SplashActivityFirstApi", "url-" + url);
        SonyObjectRequest request = new SonyObjectRequest(this, url) {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("SplashActivityFirstApi", "response::" + response.toString());
                if (response != null) {
                    // Gson maps the response fields onto CountryInfo by name.
                    countryInfo = new Gson().fromJson(response.toString(), CountryInfo.class);
                    if (countryInfo != null) {

                        String copyrightMsg = countryInfo.getCopyRight().replace("\\u00a9", "");
                        SonyDataManager.init(SplashActivity.this).saveCopyRightText(copyrightMsg);
                        SonyDataManager.init(SplashActivity.this).saveCountryId(countryInfo.getCcid());
                        SonyDataManager.init(SplashActivity.this).saveNoCountryId(countryInfo.getCid());
                        SonyDataManager.init(SplashActivity.this).saveHD(countryInfo.getIsHd());
                        SonyDataManager.init(SplashActivity.this).saveIsFullepisode(countryInfo.getIsFullEpisode());
                        // Each menu item is stored twice: its URL under its title, and its title
                        // under its index as a string. Items can thus be listed in order from 0 to
                        // the saved size minus one, and two items with the same title share one
                        // URL entry.
                        for (int i = 0; i < countryInfo.getMenuItems().size(); i++) {
                            SonyDataManager.init(SplashActivity.this).saveMenuItemUrl(countryInfo.getMenuItems().get(i).getTitle(), countryInfo.getMenuItems().get(i).getUrl());
                            SonyDataManager.init(SplashActivity.this).saveMenuTitle(String.valueOf(i), countryInfo.getMenuItems().get(i).getTitle());
                        }
                        SonyDataManager.init(SplashActivity.this).saveMenuItemsSize(countryInfo.getMenuItems().size());
                        SonyDataManager.init(SplashActivity.this).saveFullEpisodeToken(countryInfo.getFullEpisodeToken().getFullEpisodeToken());
                        SonyDataManager.init(SplashActivity.this).saveDefaultToken(countryInfo.getDefaultToken().getDefaultToken());
                        SonyDataManager.init(SplashActivity.this).savePrideNexCategoryId(countryInfo.getPrideNexCategoryId());
                        // The upgrade check runs only after all settings above are saved, so
                        // LandingActivity can read them.
                        checkForUpgrade();
                    }
                }
            }

            @Override
            public void onError(String error) {
                // Posted to the UI thread because dialogs must be shown there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showServerBusyDialog();
                    }
                });
                Log.d("SplashActivityFirstApi", "error::" + error);

            }
        };
        request.execute();

    }

    private void fetchSecondScreenMessage() {
        // Always queries the android platform variant.
        String url = String.format("https://appcms.tvchannel.example/sony_set/get_second_screen_on_off_status/%s/", "android");
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    OnOffState onOffState = new Gson().fromJson(response.toString(), OnOffState.class);
                    if (onOffState != null) {
                        SonyDataManager.init(SplashActivity.this).saveSecondScreenMessage(onOffState.getMessage());
                    }
                }
            }
        }, new Response.ErrorListener() {
            // Failures are ignored, so the saved second-screen message is not overwritten.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        // Sent through the shared Volley request queue rather than through SonyObjectRequest.
        SetRequestQueue.getInstance(this).getRequestQueue().add(request);
    }

    /**
     * Not cancelable and with only an OK button, so the user can only go to the store page, which
     * also closes this activity.
     */
    private void showDialogForForceUpdate(final String message) {
        alertDisplayed = true;
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Sony Entertainment Television Update");
        alertDialogBuilder.setMessage(message).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                navigateToPlayStore();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Opens the app's store page in whatever app handles the link; the activity finishes whether
     * or not the device is online.
     */
    private void navigateToPlayStore() {
        if (AndroidUtils.isNetworkOnline(this)) {
            String sabPlayStoreLink = "https://play.google.com/store/apps/details?id=com.draratro.setindia";
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sabPlayStoreLink));
            startActivity(intent);
            finish();
        } else {
            Toast.makeText(this, "Please check your internet connection and try again.", Toast.LENGTH_SHORT).show();
            finish();
        }

    }


    /**
     * Optional upgrade: OK opens the store page, Cancel continues with launch, and back cannot
     * dismiss it.
     */
    private void showDialogForUpdate(final String message) {
        alertDisplayed = true;
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setTitle("Sony Entertainment Television Update");
        alertDialogBuilder
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                navigateToPlayStore();
                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                launch();
                            }
                        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        // Skipped while the activity is finishing, so no dialog is attached to a closing window.
        if (!isFinishing())
            alertDialog.show();
    }

    /**
     * Shown when the settings request fails; OK closes the activity, while dismissing it another
     * way leaves the splash screen open.
     */
    public void showServerBusyDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Sony SET");
        alertDialogBuilder.setMessage("Server is busy. Please try after some time.");
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        });

        final AlertDialog dialog = alertDialogBuilder.create();
        if (!isFinishing())
            dialog.show();
    }

}
