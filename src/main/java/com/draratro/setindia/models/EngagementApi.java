/*
 * Gson target for one program's engagement record: name, id, description, slot id, two links, two
 * popup image strings and a default flag. Each String getter turns a missing value into an empty
 * string, so callers can use the result without null checks. The int fields read as 0 when their
 * key is absent, and the Boolean flag stays null.
 */
package com.draratro.setindia.models;

import com.google.gson.annotations.SerializedName;

public class EngagementApi {

    @SerializedName("program_name")
    String pgmName;
    @SerializedName("program_id")
    int pgmId;
    @SerializedName("description")
    String pgmDesc;
    @SerializedName("slot_id")
    int slotId;
    @SerializedName("engagement_link")
    String engagementLink;
    @SerializedName("program_link")
    String pgmLink;
    @SerializedName("popup_image")
    String popUpImg;
    @SerializedName("engagement_popup_image")
    String engagementPopupImg;
    /**
     * A boxed Boolean, so an absent "default" key stays null; unboxing it directly in a condition
     * would then throw NullPointerException.
     */
    @SerializedName("default")
    Boolean defaultBool;

    public Boolean getDefaultBool() {
        return defaultBool;
    }

    public void setDefaultBool(Boolean defaultBool) {
        this.defaultBool = defaultBool;
    }

    public String getPgmName() {
        // Example: a response without "program_name" yields "" here rather than null.
        return pgmName == null ? "" : pgmName;
    }

    public void setPgmName(String pgmName) {
        this.pgmName = pgmName;
    }

    public int getPgmId() {
        // Returns 0 both when the id is 0 and when "program_id" is missing, so the two cases
        // cannot be told apart.
        return pgmId;
    }

    public void setPgmId(int pgmId) {
        this.pgmId = pgmId;
    }

    public String getPgmDesc() {
        return pgmDesc == null ? "" : pgmDesc;
    }

    public void setPgmDesc(String pgmDesc) {
        this.pgmDesc = pgmDesc;
    }

    public int getSlotId() {
        return slotId;
    }

    public void setSlotId(int slotId) {
        this.slotId = slotId;
    }

    public String getEngagementLink() {
        return engagementLink == null ? "" : engagementLink;
    }

    public void setEngagementLink(String engagementLink) {
        this.engagementLink = engagementLink;
    }

    public String getPgmLink() {
        return pgmLink == null ? "" : pgmLink;
    }

    public void setPgmLink(String pgmLink) {
        this.pgmLink = pgmLink;
    }

    public String getEngagementPopupImg() {
        return engagementPopupImg == null ? "" : engagementPopupImg;
    }

    public void setEngagementPopupImg(String engagementPopupImg) {
        this.engagementPopupImg = engagementPopupImg;
    }

    public String getPopUpImg() {
        return popUpImg == null ? "" : popUpImg;
    }

    public void setPopUpImg(String popUpImg) {
        this.popUpImg = popUpImg;
    }
}
