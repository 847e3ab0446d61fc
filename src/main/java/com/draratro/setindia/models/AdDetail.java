/*
 * Gson-mapped ad record that LandingActivity receives as a Serializable broadcast extra and reads
 * when its ad pop-up is tapped.
 */
package com.draratro.setindia.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * An ad-detected push. Serializable so it can travel as an Intent extra.
 */
public class AdDetail implements Serializable {

    /**
     * When the ad ran, as "yyyy-MM-dd HH:mm:ss".
     */
    @SerializedName("time")
    String time;

    /**
     * "Sony SD" or "Sony HD".
     */
    @SerializedName("channel")
    String channel;

    @SerializedName("name")
    String name;

    @SerializedName("url")
    String url;

    /**
     * Each getter turns a missing JSON key into "", so callers never receive null from this class.
     */
    public String getTime() {
        return time == null ? "" : time;
    }

    public String getChannel() {
        return channel == null ? "" : channel;
    }

    public String getName() {
        return name == null ? "" : name;
    }

    public String getUrl() {
        return url == null ? "" : url;
    }
}
