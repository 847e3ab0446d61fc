/*
 * Holds one popup image string from the JSON key "popup_image". It can be saved through Sugar ORM
 * as a SugarRecord, and it can be passed between Android components as a Parcelable that carries
 * only that string.
 */
package com.draratro.setindia.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;

import java.io.Serializable;

public class EngagementPopUpImage extends SugarRecord<EngagementPopUpImage>  implements Parcelable, Serializable {

    /**
     * Expose only has an effect when Gson is built to exclude fields that lack it; in that case
     * this field is still read and written.
     */
    @Expose
    @SerializedName("popup_image")
    private String engagementPopUpImage;

    public String getEngagementPopUpImage() {
        return engagementPopUpImage == null ? "" : engagementPopUpImage;
    }

    public void setEngagementPopUpImage(String engagementPopUpImage) {
        this.engagementPopUpImage = engagementPopUpImage;
    }

    public EngagementPopUpImage() {
    }

    public EngagementPopUpImage(String engagementPopUpImage) {
        this.engagementPopUpImage = engagementPopUpImage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Only the image string is parcelled, so inherited record state such as the Sugar id is
        // not carried to the rebuilt object.
        out.writeString(engagementPopUpImage);
    }

    private EngagementPopUpImage(Parcel in) {
        engagementPopUpImage = in.readString();
    }

    public static final Parcelable.Creator<EngagementPopUpImage> CREATOR = new Parcelable.Creator<EngagementPopUpImage>() {
        public EngagementPopUpImage createFromParcel(Parcel in) {
            return new EngagementPopUpImage(in);
        }

        public EngagementPopUpImage[] newArray(int size) {
            return new EngagementPopUpImage[size];
        }
    };
}
