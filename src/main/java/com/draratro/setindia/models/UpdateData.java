/*
 * Carries one upgrade message that Gson reads from the value key of each entry in UpdateInfo's und
 * list; the getter may return null.
 */
package com.draratro.setindia.models;

import com.google.gson.annotations.SerializedName;

public class UpdateData {

    @SerializedName("value")
    String upgradeMessage;


    public String getUpgradeMessage() {
        return upgradeMessage;
    }

    public void setUpgradeMessage(String upgradeMessage) {
        this.upgradeMessage = upgradeMessage;
    }
}
