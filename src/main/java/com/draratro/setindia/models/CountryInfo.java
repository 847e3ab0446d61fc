package com.draratro.setindia.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The per-country config of the upgrade API. String getters return "" instead of null.
 */
public class CountryInfo {

    /**
     * "1" forces the upgrade, "0" does not.
     */
    @SerializedName("force_upgrade")
    String forceUpgrade;

    /**
     * No default is set and the getter passes it through, so it is null when the response has no
     * "messages".
     */
    @SerializedName("messages")
    UpdateInfo messages;

    @SerializedName("copyright")
    String copyRight;

    @SerializedName("ccid")
    String ccid;

    @SerializedName("cid")
    String cid;

    @SerializedName("is_hd")
    String isHd;

    @SerializedName("is_full_episode")
    String isFullEpisode;

    /**
     * Starts empty, so a missing key gives an empty list rather than null.
     */
    @SerializedName("menu_items")
    ArrayList<CountryMenuItem> menuItems = new ArrayList<>();

    /**
     * Both token fields, like the menu list, default to an empty object when their key is missing.
     */
    @SerializedName("full_episode_token")
    FullEpisodeToken fullEpisodeToken = new FullEpisodeToken();

    @SerializedName("default_token")
    DefaultToken defaultToken = new DefaultToken();

    @SerializedName("pridenex_category_id")
    String prideNexCategoryId;

    public String getForceUpgrade() {
        return forceUpgrade == null ? "" : forceUpgrade;
    }

    public UpdateInfo getMessages() {
        return messages;
    }

    public String getCopyRight() {
        return copyRight == null ? "" : copyRight;
    }

    public String getCcid() {
        return ccid == null ? "" : ccid;
    }

    public String getCid() {
        return cid == null ? "" : cid;
    }

    public String getIsHd() {
        return isHd == null ? "" : isHd;
    }

    public String getIsFullEpisode() {
        return isFullEpisode == null ? "" : isFullEpisode;
    }

    public ArrayList<CountryMenuItem> getMenuItems() {
        return menuItems;
    }

    public FullEpisodeToken getFullEpisodeToken() {
        return fullEpisodeToken;
    }

    public DefaultToken getDefaultToken() {
        return defaultToken;
    }

    public String getPrideNexCategoryId() {
        return prideNexCategoryId == null ? "" : prideNexCategoryId;
    }
}
