/*
 * Plain holder for the fields of one queued ad, set and read by the database code. Nothing is
 * checked, so each field keeps whatever was last set, and unset fields keep Java's defaults.
 */
package com.garlalin.androidsdk.data.model;

/**
 * One row of ad_index: an ad queued for an alias.
 */
public class AdIndex {

    private long id;
    private int adId;
    private String adType;
    private String keyword;
    private String alias;
    private String cookie;
    /**
     * New objects start untracked, with numeric fields at 0 and strings at null.
     */
    private boolean tracked;
    private long dtc;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getAdId() {
        return adId;
    }

    public void setAdId(int adId) {
        this.adId = adId;
    }

    public String getAdType() {
        return adType;
    }

    /**
     * setType is the setter for adType, read back by getAdType.
     */
    public void setType(String adType) {
        this.adType = adType;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getCookie() {
        return cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public boolean isTracked() {
        return tracked;
    }

    public void setTracked(boolean tracked) {
        this.tracked = tracked;
    }

    public long getDtc() {
        return dtc;
    }

    public void setDtc(long dtc) {
        this.dtc = dtc;
    }
}
