/*
 * Plain holder for the urls and ids of one queued ad. It stores values without checking them, so
 * null urls pass through to whoever reads them.
 */
package com.garlalin.androidsdk.data.model;

/**
 * One row of ad_trigger: the tracking and click urls of a queued ad.
 */
public class AdIndexRecord {

    /**
     * A long, like AdIndex's id, while adId stays an int as in AdIndex.
     */
    private long adIndexId;
    private int adId;
    private String impressionUrl;
    private String clickUrl;
    private String rvt;

    public long getAdIndexId() {
        return adIndexId;
    }

    public void setAdIndexId(long adIndexId) {
        this.adIndexId = adIndexId;
    }

    public int getAdId() {
        return adId;
    }

    public void setAdId(int adId) {
        this.adId = adId;
    }

    public String getImpressionUrl() {
        return impressionUrl;
    }

    public void setImpressionUrl(String impressionUrl) {
        this.impressionUrl = impressionUrl;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public String getRvt() {
        return rvt;
    }

    public void setRvt(String rvt) {
        this.rvt = rvt;
    }
}
