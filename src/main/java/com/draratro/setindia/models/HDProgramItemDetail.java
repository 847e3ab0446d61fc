/*
 * Holds one program's details as Gson parses them from JSON, stores them as a Sugar ORM row, and
 * passes them between Android components as a Parcelable. Gson fills the fields by the JSON keys
 * in the annotations, and the string getters turn null into an empty string. writeToParcel and the
 * private Parcel constructor must move the fields in the same order so the CREATOR can rebuild the
 * object. The pop-up image travels as its own Parcelable, while the slot list goes through Java
 * serialization.
 */
package com.draratro.setindia.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;

import java.io.Serializable;
import java.util.ArrayList;

public class HDProgramItemDetail extends SugarRecord<HDProgramItemDetail> implements Parcelable, Serializable {
    @Expose
    @SerializedName("program_id")
    private String programID;

    @Expose
    @SerializedName("program_name")
    private String programName;

    @Expose
    @SerializedName("program_link")
    private String programLink;

    /**
     * Starts as an empty image so getProgramPopUpImage is non-null on a default-built object, but
     * the seven-argument constructor or the setter stores whatever they get, null included.
     */
    @Expose
    @SerializedName("popup_image")
    HDProgramPopUpImage hdProgramPopUpImage = new HDProgramPopUpImage();

    @Expose
    private String description;

    @Expose
    @SerializedName("channel_type")
    private String channelType;

    /**
     * Starts empty, so a default-built object or JSON without engagement_slot yields an empty list
     * rather than null.
     */
    @Expose
    @SerializedName("engagement_slot")
    ArrayList<HDProgramEngagementSlot> programEngagementSlots = new ArrayList<>();

    public HDProgramItemDetail() {
    }

    public HDProgramItemDetail(String programID, String programName, String programLink, HDProgramPopUpImage programPopUpImage, String description, String channelType, ArrayList<HDProgramEngagementSlot> programEngagementSlot) {
        this.programID = programID;
        this.programName = programName;
        this.programLink = programLink;
        this.hdProgramPopUpImage = programPopUpImage;
        this.description = description;
        this.channelType = channelType;
        this.programEngagementSlots = programEngagementSlot;
    }

    /**
     * Like the other string getters, maps null to "" so callers can display or compare without
     * null checks, while the stored field itself stays null.
     */
    public String getProgramName() {
        return programName == null ? "" : programName;
    }

    public void setProgramName(String programName) {
        this.programName = programName;
    }

    public String getProgramID() {
        return programID == null ? "" : programID;
    }

    public void setProgramID(String programID) {
        this.programID = programID;
    }

    public String getProgramLink() {
        return programLink == null ? "" : programLink;
    }

    public void setProgramLink(String programLink) {
        this.programLink = programLink;
    }

    public HDProgramPopUpImage getProgramPopUpImage() {
        return hdProgramPopUpImage;
    }

    public void setProgramPopUpImage(HDProgramPopUpImage programPopUpImage) {
        this.hdProgramPopUpImage = programPopUpImage;
    }

    public String getDescription() {
        return description == null ? "" : description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getChannelType() {
        return channelType == null ? "" : channelType;
    }

    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }

    public ArrayList<HDProgramEngagementSlot> getProgramEngagementSlots() {
        return programEngagementSlots;
    }

    public void setProgramEngagementSlots(ArrayList<HDProgramEngagementSlot> programEngagementSlots) {
        this.programEngagementSlots = programEngagementSlots;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order here must match the private Parcel constructor exactly: three strings, the nested
     * Parcelable, two strings, then the serialized list. Adding or moving a field on one side only
     * shifts every later read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.programID);
        dest.writeString(this.programName);
        dest.writeString(this.programLink);
        dest.writeParcelable(this.hdProgramPopUpImage, 0);
        dest.writeString(this.description);
        dest.writeString(this.channelType);
        dest.writeSerializable(this.programEngagementSlots);
    }

    /**
     * Reads back in write order; the pop-up image needs its class loader to be resolved, and the
     * list returns through readSerializable with an unchecked cast.
     */
    private HDProgramItemDetail(Parcel in) {
        this.programID = in.readString();
        this.programName = in.readString();
        this.programLink = in.readString();
        this.hdProgramPopUpImage = in.readParcelable(HDProgramPopUpImage.class.getClassLoader());
        this.description = in.readString();
        this.channelType = in.readString();
        this.programEngagementSlots = (ArrayList<HDProgramEngagementSlot>) in.readSerializable();
    }

    /**
     * createFromParcel delegates to the private constructor, and newArray returns an array of
     * nulls of the requested size.
     */
    public static final Parcelable.Creator<HDProgramItemDetail> CREATOR = new Parcelable.Creator<HDProgramItemDetail>() {
        public HDProgramItemDetail createFromParcel(Parcel source) {
            return new HDProgramItemDetail(source);
        }

        public HDProgramItemDetail[] newArray(int size) {
            return new HDProgramItemDetail[size];
        }
    };
}
