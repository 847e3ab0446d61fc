/*
 * Application class that, besides the database startup its SugarApp parent does, hands out
 * analytics Trackers kept in a map keyed by TrackerName, so every screen asking for the same name
 * shares one Tracker.
 */
package com.draratro.setindia;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.orm.SugarApp;

import java.util.HashMap;

/**
 * The Application. SugarApp opens the Sugar ORM database; this adds the analytics trackers.
 */
public class SonySet extends SugarApp {
    private static final String PROPERTY_ID = "YOUR_ANALYTICS_TRACKING_ID";

    public enum TrackerName {
        APP_TRACKER
    }

    /**
     * Only read and written inside the synchronized getTracker, which keeps two threads from
     * creating two Trackers for one name.
     */
    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    /**
     * The first call for a name creates its Tracker, and every later call returns that same one.
     */
    public synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTrackers.put(trackerId, analytics.newTracker(PROPERTY_ID));
        }
        return mTrackers.get(trackerId);
    }
}
