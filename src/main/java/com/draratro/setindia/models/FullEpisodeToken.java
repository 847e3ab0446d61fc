/*
 * Receives the string under the JSON key "token" through Gson; the getter returns an empty string
 * when that key was absent.
 */
package com.draratro.setindia.models;

import com.google.gson.annotations.SerializedName;

public class FullEpisodeToken {

    @SerializedName("token")
    private String fullEpisodeToken;

    public String getFullEpisodeToken() {
        return fullEpisodeToken == null ? "" : fullEpisodeToken;
    }

    public void setFullEpisodeToken(String fullEpisodeToken) {
        this.fullEpisodeToken = fullEpisodeToken;
    }
}
