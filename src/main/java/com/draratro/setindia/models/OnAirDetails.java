/*
 * Holds the single "value" string of one item, which Gson fills. getValue returns "" when the key
 * was absent.
 */
package com.draratro.setindia.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One item of OnAirDuration's "und" list. Serializable because OnAirDuration parcels the list as
 * one Serializable.
 */
public class OnAirDetails implements Serializable {

    @SerializedName("value")
    String value;

    public String getValue() {
        return value == null ? "" : value;
    }
}
