/*
 * Gson-mapped wrapper of a single string value, read through a getter that returns "" for a
 * missing key.
 */
package com.draratro.setindia.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One item of Concept's "und" list. Serializable because Concept parcels the list as one
 * Serializable.
 */
public class ConceptValue implements Serializable {

    @SerializedName("value")
    String value;

    public String getValue() {
        return value == null ? "" : value;
    }
}
