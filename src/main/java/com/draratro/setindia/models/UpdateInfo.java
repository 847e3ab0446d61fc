/*
 * Maps the JSON und array to a list of UpdateData entries; data has no default, so it stays null
 * when the key is absent.
 */
package com.draratro.setindia.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class UpdateInfo {

    @SerializedName("und")
    ArrayList<UpdateData> data;

    public ArrayList<UpdateData> getData() {
        return data;
    }

    public void setData(ArrayList<UpdateData> data) {
        this.data = data;
    }

}
