/*
 * Wraps one pop-up image string from the popup_image key; it is persisted by Sugar ORM and is both
 * Parcelable and Serializable, though ProgramItemDetail only holds it as a field.
 */
package com.draratro.setindia.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;

import java.io.Serializable;

public class ProgramPopUpImage extends SugarRecord<ProgramPopUpImage> implements Parcelable, Serializable {
    @SerializedName("popup_image")
    private String popUpImage;

    /**
     * Null turns into "" here, while a null passes unchanged through writeString and readString.
     */
    public String getPopUpImage() {
        return popUpImage == null ? "" : popUpImage;
    }

    public void setPopUpImage(String popUpImage) {
        this.popUpImage = popUpImage;
    }

    public ProgramPopUpImage(){

    }

    public ProgramPopUpImage(String popUpImage) {
        this.popUpImage = popUpImage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes exactly one string, matched by the single readString in the private constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.popUpImage);
    }

    private ProgramPopUpImage(Parcel in) {
        this.popUpImage = in.readString();
    }

    public static final Parcelable.Creator<ProgramPopUpImage> CREATOR = new Parcelable.Creator<ProgramPopUpImage>() {
        @Override
        public ProgramPopUpImage createFromParcel(Parcel source) {
            return new ProgramPopUpImage(source);
        }

        @Override
        public ProgramPopUpImage[] newArray(int size) {
            return new ProgramPopUpImage[size];
        }
    };
}
