/*
 * Gson-mapped push payload naming a channel type, with "" when the key is missing.
 */
package com.draratro.setindia.models;

import com.google.gson.annotations.SerializedName;

/**
 * The EPG-update push: which channel's EPG changed.
 */
public class EpgType {

    @SerializedName("channel_type")
    String channelType;

    public String getChannelType() {
        return channelType == null ? "" : channelType;
    }
}
