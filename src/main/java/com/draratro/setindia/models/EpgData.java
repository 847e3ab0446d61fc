/*
 * Gson target for an EPG response: the "epg" array becomes ProgramItem entries and the "program"
 * array becomes ProgramItemDetail entries. Both lists start empty, so a response that omits a key
 * leaves that list empty instead of null. Parcelling writes each list as one serialized value.
 */
package com.draratro.setindia.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class EpgData implements Parcelable {

    @SerializedName("epg")
    ArrayList<ProgramItem> programItems;

    @SerializedName("program")
    ArrayList<ProgramItemDetail> programItemDetails;

    public EpgData() {
        programItems = new ArrayList<ProgramItem>();
        programItemDetails = new ArrayList<ProgramItemDetail>();
    }

    public ArrayList<ProgramItem> getProgramItems() {
        // Returns the live list, not a copy.
        return programItems;
    }

    public void setProgramItems(ArrayList<ProgramItem> programItems) {
        this.programItems = programItems;
    }

    public ArrayList<ProgramItemDetail> getProgramItemDetails() {
        return programItemDetails;
    }

    public void setProgramItemDetails(ArrayList<ProgramItemDetail> programItemDetails) {
        this.programItemDetails = programItemDetails;
    }

    private EpgData(Parcel in) {
        // Reads in the same order writeToParcel writes. Swapping either pair would cast the wrong
        // list, and the first element access would then throw ClassCastException.
        programItems = (ArrayList<ProgramItem>) in.readSerializable();
        programItemDetails = (ArrayList<ProgramItemDetail>) in.readSerializable();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeSerializable(programItems);
        out.writeSerializable(programItemDetails);
    }

    public static final Parcelable.Creator<EpgData> CREATOR = new Parcelable.Creator<EpgData>() {
        public EpgData createFromParcel(Parcel in) {
            return new EpgData(in);
        }

        public EpgData[] newArray(int size) {
            return new EpgData[size];
        }
    };

}
