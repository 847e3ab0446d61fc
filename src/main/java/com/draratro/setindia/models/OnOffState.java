/*
 * Gson fills message from the reply's "message" key, and getMessage returns "" when the key is
 * missing.
 */
package com.draratro.setindia.models;

import com.google.gson.annotations.SerializedName;

/**
 * The second-screen status reply.
 */
public class OnOffState {

    @SerializedName("message")
    String message;

    public String getMessage() {
        return message == null ? "" : message;
    }
}
