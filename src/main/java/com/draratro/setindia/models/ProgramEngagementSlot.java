/*
 * Describes one engagement slot of a program: an id, start and end times and a link kept as
 * strings, plus a nested pop-up image. Gson fills it by the annotated JSON keys and Sugar ORM
 * persists it. Serializable lets it travel as part of a serialized ProgramItemDetail, and unlike
 * the HD classes it has no Parcel code.
 */
package com.draratro.setindia.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;

import java.io.Serializable;

public class ProgramEngagementSlot extends SugarRecord<ProgramEngagementSlot> implements Serializable {
    @Expose
    @SerializedName("slot_id")
    private String slotId;

    /**
     * Times stay raw strings; nothing here parses them or checks that start comes before end.
     */
    @Expose
    @SerializedName("engagement_start_time")
    private String engagementStartTime;

    @Expose
    @SerializedName("engagement_end_time")
    private String engagementEndTime;

    @Expose
    @SerializedName("engagement_link")
    private String engagementLink;

    /**
     * Starts as an empty image object so the getter is non-null by default, though the constructor
     * and setter assign whatever they receive.
     */
    @Expose
    @SerializedName("engagement_popup_image")
    EngagementPopUpImage engagementPopUpImage = new EngagementPopUpImage();



    public ProgramEngagementSlot(){

    }

    public ProgramEngagementSlot(String slotId, String engagementStartTime, String engagementEndTime, String engagementLink, EngagementPopUpImage engagementPopUpImage) {
        this.slotId = slotId;
        this.engagementStartTime = engagementStartTime;
        this.engagementEndTime = engagementEndTime;
        this.engagementLink = engagementLink;
        this.engagementPopUpImage = engagementPopUpImage;
    }

    public String getSlotId() {
        return slotId == null ? "" : slotId;
    }

    public void setSlotId(String slotId) {
        this.slotId = slotId;
    }

    /**
     * Same null-to-empty rule as getSlotId, so callers cannot tell a missing start time from an
     * empty one.
     */
    public String getEngagementStartTime() { return engagementStartTime == null ? "" : engagementStartTime; }

    public void setEngagementStartTime(String engagementStartTime) {
        this.engagementStartTime = engagementStartTime;
    }

    public String getEngagementEndTime() { return engagementEndTime == null ? "" : engagementEndTime; }

    public void setEngagementEndTime(String engagementEndTime) {
        this.engagementEndTime = engagementEndTime;
    }

    public String getEngagementLink() { return engagementLink == null ? "" : engagementLink; }

    public void setEngagementLink(String engagementLink) {
        this.engagementLink = engagementLink;
    }

    public EngagementPopUpImage getEngagementPopUpImage() {
        return engagementPopUpImage;
    }

    public void setEngagementPopUpImage(EngagementPopUpImage engagementPopUpImage) {
        this.engagementPopUpImage = engagementPopUpImage;
    }
}
