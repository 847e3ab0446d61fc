/*
 * Receives the string under the JSON key "token" through Gson; unlike FullEpisodeToken, this
 * getter can return null.
 */
package com.draratro.setindia.models;

import com.google.gson.annotations.SerializedName;

public class DefaultToken {

    @SerializedName("token")
    private String defaultToken;

    public String getDefaultToken() {
        return defaultToken;
    }

    public void setDefaultToken(String defaultToken) {
        this.defaultToken = defaultToken;
    }

}
