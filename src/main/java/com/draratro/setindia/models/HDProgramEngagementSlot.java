/*
 * Describes one engagement slot with its id, start and end time strings, link and popup image,
 * filled by Gson and storable through Sugar ORM. Every String getter maps null to an empty string,
 * so unset or missing values read as "". The times stay as raw strings, and nothing here parses or
 * compares them.
 */
package com.draratro.setindia.models;

import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;

import java.io.Serializable;

public class HDProgramEngagementSlot extends SugarRecord<HDProgramEngagementSlot> implements Serializable {

    @SerializedName("slot_id")
    private String slotId = null;
    @SerializedName("engagement_start_time")
    private String engagementStartTime = null;
    @SerializedName("engagement_end_time")
    private String engagementEndTime = null;
    @SerializedName("engagement_link")
    private String engagementLink;
    @SerializedName("engagement_popup_image")
    HDEngagementPopUpImage engagementPopUpImage = new HDEngagementPopUpImage();

    public HDProgramEngagementSlot() {
    }

    /**
     * Stores each argument as given, including nulls; the getters map null Strings to "" but
     * return a null image unchanged.
     */
    public HDProgramEngagementSlot(String slotId, String engagementStartTime, String engagementEndTime, String engagementLink, HDEngagementPopUpImage engagementPopUpImage) {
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

    public String getEngagementStartTime() {
        return engagementStartTime == null ? "" : engagementStartTime;
    }

    public void setEngagementStartTime(String engagementStartTime) {
        this.engagementStartTime = engagementStartTime;
    }

    public String getEngagementEndTime() {
        return engagementEndTime == null ? "" : engagementEndTime;
    }

    public void setEngagementEndTime(String engagementEndTime) {
        this.engagementEndTime = engagementEndTime;
    }

    public String getEngagementLink() {
        return engagementLink == null ? "" : engagementLink;
    }

    public void setEngagementLink(String engagementLink) {
        this.engagementLink = engagementLink;
    }

    public HDEngagementPopUpImage getEngagementPopUpImage() {
        return engagementPopUpImage;
    }

    public void setEngagementPopUpImage(HDEngagementPopUpImage engagementPopUpImage) {
        this.engagementPopUpImage = engagementPopUpImage;
    }
}
