/*
 * Sugar ORM row type: each field becomes a column, and the record's save and listAll calls store
 * and load rows.
 */
package com.draratro.setindia.models;

import com.orm.SugarRecord;

/**
 * One stored engagement slot of a program, its times in milliseconds.
 */
public class EngagementTable extends SugarRecord<EngagementTable> {
    private long startTime;
    private long endTime;
    private String engagementLink;
    private String slotId;
    private String programId;
    private String engagementPopUpImage;
    private String programName;

    /**
     * Sugar needs this empty constructor to build rows when loading; the full one is for creating
     * new rows before saving.
     */
    public EngagementTable() {
    }

    public EngagementTable(long startTime, long endTime, String engagementLink, String slotId, String programId, String engagementPopUpImage, String programName) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.engagementLink = engagementLink;
        this.slotId = slotId;
        this.programId = programId;
        this.engagementPopUpImage = engagementPopUpImage;
        this.programName = programName;
    }
}
