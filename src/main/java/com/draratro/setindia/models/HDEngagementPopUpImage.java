/*
 * Holds one image string that Gson reads from "engagement_popup_image". It can be stored through
 * Sugar ORM and parcelled, and the parcel carries only that string.
 */
package com.draratro.setindia.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;

import java.io.Serializable;

public class HDEngagementPopUpImage extends SugarRecord<HDEngagementPopUpImage>  implements Parcelable, Serializable {

    /**
     * There is no Expose annotation here, so a Gson instance that requires Expose would skip this
     * field and leave it null.
     */
    @SerializedName("engagement_popup_image")
    private String engagementPopUpImage;

    public String getEngagementPopUpImage() {
        // Null becomes "", so callers see an empty string when the key was missing.
        return engagementPopUpImage == null ? "" : engagementPopUpImage;
    }

    public void setEngagementPopUpImage(String engagementPopUpImage) {
        this.engagementPopUpImage = engagementPopUpImage;
    }

    public HDEngagementPopUpImage() {
    }

    public HDEngagementPopUpImage(String engagementPopUpImage) {
        this.engagementPopUpImage = engagementPopUpImage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(engagementPopUpImage);
    }

    private HDEngagementPopUpImage(Parcel in) {
        // Reads the single string that writeToParcel wrote; a null written there comes back as
        // null, which the getter then shows as "".
        engagementPopUpImage = in.readString();
    }

    public static final Parcelable.Creator<HDEngagementPopUpImage> CREATOR = new Parcelable.Creator<HDEngagementPopUpImage>() {
        public HDEngagementPopUpImage createFromParcel(Parcel in) {
            return new HDEngagementPopUpImage(in);
        }

        public HDEngagementPopUpImage[] newArray(int size) {
            return new HDEngagementPopUpImage[size];
        }
    };
}
