/*
 * Holds one program's details parsed by Gson from JSON and stored as a Sugar ORM row, mirroring
 * HDProgramItemDetail but using ProgramPopUpImage and ProgramEngagementSlot and without Parcel
 * support. String getters give "" for null while the image and list getters return the stored
 * reference. It can move between components only through Java serialization, which is why its
 * image and slot types implement Serializable.
 */
package com.draratro.setindia.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;

import java.io.Serializable;
import java.util.ArrayList;

public class ProgramItemDetail extends SugarRecord<ProgramItemDetail> implements Serializable {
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
     * JSON nests the same key twice here: {"popup_image":{"popup_image":"x"}} gives a
     * ProgramPopUpImage whose getPopUpImage returns "x".
     */
    @Expose
    @SerializedName("popup_image")
    ProgramPopUpImage programPopUpImage = new ProgramPopUpImage();

    @Expose
    private String description;

    @Expose
    @SerializedName("channel_type")
    private String channelType;

    /**
     * Starts empty, so JSON without engagement_slot leaves an empty list instead of null.
     */
    @Expose
    @SerializedName("engagement_slot")
    ArrayList<ProgramEngagementSlot> programEngagementSlots = new ArrayList<>();

    public ProgramItemDetail() {
    }

    /**
     * Keeps the list reference it is given without copying, so later edits by the caller show up
     * here.
     */
    public ProgramItemDetail(String programID, String programName, String programLink, ProgramPopUpImage programPopUpImage, String description, String channelType, ArrayList<ProgramEngagementSlot> programEngagementSlot) {
        this.programID = programID;
        this.programName = programName;
        this.programLink = programLink;
        this.programPopUpImage = programPopUpImage;
        this.description = description;
        this.channelType = channelType;
        this.programEngagementSlots = programEngagementSlot;
    }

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

    public ProgramPopUpImage getProgramPopUpImage() {
        return programPopUpImage;
    }

    public void setProgramPopUpImage(ProgramPopUpImage programPopUpImage) {
        this.programPopUpImage = programPopUpImage;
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

    /**
     * Returns the live list, so adding or removing slots through it changes this object.
     */
    public ArrayList<ProgramEngagementSlot> getProgramEngagementSlots() {
        return programEngagementSlots;
    }

    public void setProgramEngagementSlots(ArrayList<ProgramEngagementSlot> programEngagementSlots) {
        this.programEngagementSlots = programEngagementSlots;
    }

}
