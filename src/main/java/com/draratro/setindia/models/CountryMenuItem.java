/*
 * Gson-mapped title and URL pair, with getters returning "" for keys the JSON leaves out.
 */
package com.draratro.setindia.models;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of CountryInfo's "menu_items".
 */
public class CountryMenuItem {

    @SerializedName("title")
    String title;

    @SerializedName("url")
    String url;

    public String getTitle() {
        return title == null ? "" : title;
    }

    public String getUrl() {
        return url == null ? "" : url;
    }
}
