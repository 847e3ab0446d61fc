/*
 * Wraps one pop-up image string read from the popup_image JSON key, stored as a Sugar ORM row and
 * carried in a Parcel as a single string; HDProgramItemDetail nests it under its own popup_image
 * key.
 */
package com.draratro.setindia.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;

import java.io.Serializable;

public class HDProgramPopUpImage extends SugarRecord<HDProgramPopUpImage> implements Parcelable, Serializable {
    @SerializedName("popup_image")
    private String popUpImage;

    /**
     * Returns "" in place of null, including after a Parcel round trip of a null value, since
     * writeString and readString carry null through.
     */
    public String getPopUpImage() {
        return popUpImage == null ? "" : popUpImage;
    }

    public void setPopUpImage(String popUpImage) {
        this.popUpImage = popUpImage;
    }

    public HDProgramPopUpImage(){

    }

    public HDProgramPopUpImage(String popUpImage) {
        this.popUpImage = popUpImage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * One string is written and the private constructor reads one string back, so both sides must
     * change together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.popUpImage);
    }

    private HDProgramPopUpImage(Parcel in) {
        this.popUpImage = in.readString();
    }

    public static final Parcelable.Creator<HDProgramPopUpImage> CREATOR = new Parcelable.Creator<HDProgramPopUpImage>() {
        @Override
        public HDProgramPopUpImage createFromParcel(Parcel source) {
            return new HDProgramPopUpImage(source);
        }

        @Override
        public HDProgramPopUpImage[] newArray(int size) {
            return new HDProgramPopUpImage[size];
        }
    };
}
