/*
 * Carries one airing's name, start, end and genre between the JSON reply, the Sugar ORM table and
 * a parcel. No getter ever returns null, so callers can compare or display the values directly.
 */
package com.draratro.setindia.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;

import java.io.Serializable;

/**
 * One airing of the "epg" list, read by Gson and stored by Sugar ORM. Gson reads the times as
 * "yyyy-MM-dd HH:mm:ss" text; the stored rows hold them as milliseconds text. Serializable because
 * HDEpgData parcels its list as one Serializable.
 */
public class HDProgramItem extends SugarRecord<HDProgramItem> implements Serializable {
    @Expose
    @SerializedName("program")
    private String program;

    @Expose
    @SerializedName("start_time")
    private String startTime;

    @Expose
    @SerializedName("end_time")
    private String endTime;

    @Expose
    @SerializedName("genre")
    private String genre;

    /**
     * Sugar ORM needs this constructor, and Gson uses it before filling the fields from the JSON
     * keys.
     */
    public HDProgramItem() {
    }

    /**
     * The end time comes before the start time, as both callers pass them.
     */
    public HDProgramItem(String program, String endTime, String startTime, String genre) {
        this.program = program;
        this.endTime = endTime;
        this.startTime = startTime;
        this.genre = genre;
    }

    /**
     * A field stays null when the JSON had no such key or the row had no value. Each getter then
     * returns "", so callers test isEmpty() rather than null.
     */
    public String getProgram() {
        return program == null ? "" : program;
    }

    public String getStartTime() {
        return startTime == null ? "" : startTime;
    }

    public String getEndTime() {
        return endTime == null ? "" : endTime;
    }

    public String getGenre() {
        return genre == null ? "" : genre;
    }
}
