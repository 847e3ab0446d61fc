/*
 * Typed get and save calls over one private SharedPreferences file, with every key fixed as a
 * constant below except menu URLs, which use the title as key. init builds a fresh wrapper on
 * every call and nothing is cached here, so any number of instances read and write the same file.
 * Saves go through apply, which updates the in-memory values at once and writes to disk in the
 * background, so a get right after a save already sees the new value.
 */
package com.draratro.setindia.Utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings store: one SharedPreferences file, "sony_pref", the same file CalenderShows
 * writes its reminder ids to.
 */
public class SonyDataManager {

    /**
     * MODE_PRIVATE below keeps this file readable only by the app itself.
     */
    private static final String PREF_NAME = "sony_pref";

    private static final String COUNTRY_CODE = "country_code";
    private static final String COPYRIGHT_TEXT = "copyright_text";
    private static final String COUNTRY_ID = "country_id";
    private static final String NO_COUNTRY_ID = "no_country_id";
    private static final String IS_HD = "is_hd";
    private static final String IS_FULL_EPISODE = "is_full_episode";
    /**
     * A prefix completed by saveMenuTitle's index, e.g. index "2" gives the key "menu_title_2".
     */
    private static final String MENU_TITLE = "menu_title_";
    private static final String MENU_ITEMS_SIZE = "menu_items_size";
    private static final String FULL_EPISODE_TOKEN = "full_episode_token";
    private static final String DEFAULT_TOKEN = "default_token";
    private static final String PRIDENEX_CATEGORY_ID = "pridenex_category_id";
    private static final String PROMOS_IS_FROM_MENU = "promos_is_from_menu";
    private static final String PRECAPS_IS_FROM_MENU = "precaps_is_from_menu";
    private static final String SD_IS_FROM_MENU = "sd_is_from_menu";
    private static final String HD_IS_FROM_MENU = "hd_is_from_menu";
    private static final String SECOND_SCREEN_MESSAGE = "second_screen_message";
    private static final String EPG_STUFF_DONE = "epg_stuff_done";
    private static final String SD_EPG_LAST_UPDATED = "sd_epg_last_updated";
    private static final String HD_EPG_LAST_UPDATED = "hd_epg_last_updated";
    private static final String AD_DETAILS = "ad_details";
    private static final String HAS_DETECTED = "has_detected";
    private static final String SD_OR_HD = "sd_or_hd";
    /**
     * A prefix joined to a nid, e.g. nid "45" gives the key "reminder_45".
     */
    private static final String REMINDER = "reminder_";
    private static final String HELP_SHOWN = "help_shown";

    private SharedPreferences preferences;

    private SonyDataManager(Context context) {
        // getSharedPreferences returns the same underlying object for the same name within a
        // process, which is why separate wrappers stay consistent.
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static SonyDataManager init(Context context) {
        return new SonyDataManager(context);
    }

    public String getConutryCode() {
        // An empty default means no code has been saved yet; LandingActivity then shows its
        // foreign layout because "" is not "in".
        return preferences.getString(COUNTRY_CODE, "");
    }

    public void saveCountryCode(String countryCode) {
        // Each save opens its own editor and applies one key, so several saves in a row queue
        // several background writes.
        preferences.edit().putString(COUNTRY_CODE, countryCode).apply();
    }

    public void saveCopyRightText(String copyRightText) {
        preferences.edit().putString(COPYRIGHT_TEXT, copyRightText).apply();
    }

    public void saveCountryId(String countryId) {
        preferences.edit().putString(COUNTRY_ID, countryId).apply();
    }

    public void saveNoCountryId(String noCountryId) {
        preferences.edit().putString(NO_COUNTRY_ID, noCountryId).apply();
    }

    public void saveHD(String isHd) {
        preferences.edit().putString(IS_HD, isHd).apply();
    }

    public void saveIsFullepisode(String isFullEpisode) {
        preferences.edit().putString(IS_FULL_EPISODE, isFullEpisode).apply();
    }

    /**
     * The key is the title itself.
     */
    public void saveMenuItemUrl(String title, String url) {
        // With no prefix, the title shares the key space with the constants above, and two menu
        // items with the same title keep only the last URL saved.
        preferences.edit().putString(title, url).apply();
    }

    /**
     * The key is "menu_title_" plus the index, so it cannot clash with the nid keys of
     * CalenderShows.
     */
    public void saveMenuTitle(String index, String title) {
        preferences.edit().putString(MENU_TITLE + index, title).apply();
    }

    public void saveMenuItemsSize(int size) {
        // Stored as an int, so it must be read back with getInt; reading this key as a String
        // would throw ClassCastException.
        preferences.edit().putInt(MENU_ITEMS_SIZE, size).apply();
    }

    public void saveFullEpisodeToken(String token) {
        preferences.edit().putString(FULL_EPISODE_TOKEN, token).apply();
    }

    public void saveDefaultToken(String token) {
        preferences.edit().putString(DEFAULT_TOKEN, token).apply();
    }

    public void savePrideNexCategoryId(String categoryId) {
        preferences.edit().putString(PRIDENEX_CATEGORY_ID, categoryId).apply();
    }

    public void savePromosIsFromMenu(boolean isFromMenu) {
        preferences.edit().putBoolean(PROMOS_IS_FROM_MENU, isFromMenu).apply();
    }

    public void savePrecapsIsFromMenu(boolean isFromMenu) {
        preferences.edit().putBoolean(PRECAPS_IS_FROM_MENU, isFromMenu).apply();
    }

    public void saveSdIsFromMenu(boolean isFromMenu) {
        preferences.edit().putBoolean(SD_IS_FROM_MENU, isFromMenu).apply();
    }

    public void saveHdIsFromMenu(boolean isFromMenu) {
        preferences.edit().putBoolean(HD_IS_FROM_MENU, isFromMenu).apply();
    }

    public void saveSecondScreenMessage(String message) {
        preferences.edit().putString(SECOND_SCREEN_MESSAGE, message).apply();
    }

    public void saveEpgStuffDone(boolean done) {
        preferences.edit().putBoolean(EPG_STUFF_DONE, done).apply();
    }

    public String getSdEpgLastUpdated() {
        // The empty default marks an EPG that has never been stamped as updated.
        return preferences.getString(SD_EPG_LAST_UPDATED, "");
    }

    public void saveSdEpgLastUpdated(String lastUpdated) {
        preferences.edit().putString(SD_EPG_LAST_UPDATED, lastUpdated).apply();
    }

    public String getHdEpgLastUpdated() {
        return preferences.getString(HD_EPG_LAST_UPDATED, "");
    }

    public void saveHdEpgLastUpdated(String lastUpdated) {
        preferences.edit().putString(HD_EPG_LAST_UPDATED, lastUpdated).apply();
    }

    /**
     * The stored ads as one JSON array text, "" when none was saved.
     */
    public String getAdDetails() {
        return preferences.getString(AD_DETAILS, "");
    }

    public void saveAdDetails(String adDetails) {
        preferences.edit().putString(AD_DETAILS, adDetails).apply();
    }

    /**
     * Whether the channel detection has found a channel.
     */
    public boolean hasDetected() {
        // Defaults to false, so before any detection LandingActivity's onResume shows no programme
        // pop-up.
        return preferences.getBoolean(HAS_DETECTED, false);
    }

    /**
     * The channel the detection found, "Sony SD" or "Sony HD", "" when none.
     */
    public String getSdOrHd() {
        return preferences.getString(SD_OR_HD, "");
    }

    /**
     * Kept under "reminder_" plus the nid, apart from the id list CalenderShows keeps under the
     * nid itself.
     */
    public void saveRemiderForShow(String nid, long time) {
        // The time is kept as a long and overwritten on each save for the same nid, so one show
        // holds one reminder time.
        preferences.edit().putLong(REMINDER + nid, time).apply();
    }

    public boolean hasShownHelp() {
        // False until saveHelpShown(true); LandingActivity sets it the first time it shows the
        // help.
        return preferences.getBoolean(HELP_SHOWN, false);
    }

    public void saveHelpShown(boolean shown) {
        preferences.edit().putBoolean(HELP_SHOWN, shown).apply();
    }
}
