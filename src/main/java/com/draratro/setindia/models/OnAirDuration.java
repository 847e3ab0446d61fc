/*
 * Holds the list found under the JSON key und and passes it between Android components as a
 * Parcelable, sending the whole list through Java serialization in one write and reading it back
 * with an unchecked cast.
 */
package com.draratro.setindia.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class OnAirDuration implements Parcelable {
    /**
     * Starts empty, so a default-built object or JSON lacking und gives an empty list; reading
     * from a Parcel replaces it with whatever readSerializable returns, null included.
     */
    @SerializedName("und")
    ArrayList<OnAirDetails> onAirDetailses = new ArrayList<>();

    public OnAirDuration() {

    }

    public ArrayList<OnAirDetails> getOnAirDetailses() {
        return onAirDetailses;
    }

    public void setOnAirDetailses(ArrayList<OnAirDetails> onAirDetailses) {
        this.onAirDetailses = onAirDetailses;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this.onAirDetailses);
    }

    private OnAirDuration(Parcel in) {
        this.onAirDetailses = (ArrayList<OnAirDetails>) in.readSerializable();
    }

    public static final Creator<OnAirDuration> CREATOR = new Creator<OnAirDuration>() {
        @Override
        public OnAirDuration createFromParcel(Parcel source) {
            return new OnAirDuration(source);
        }

        @Override
        public OnAirDuration[] newArray(int size) {
            return new OnAirDuration[size];
        }
    };
}
