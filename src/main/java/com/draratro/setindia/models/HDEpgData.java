/*
 * Gson target for an HD EPG response: "epg" maps to HDProgramItem entries and "program" maps to
 * HDProgramItemDetail entries. The constructor starts both lists empty, so an omitted key leaves
 * an empty list rather than null. Parcelling writes each list as one serialized value and reads
 * both back in the same order.
 */
package com.draratro.setindia.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class HDEpgData implements Parcelable {

    @SerializedName("epg")
    ArrayList<HDProgramItem> hdProgramItemList;
    @SerializedName("program")
    ArrayList<HDProgramItemDetail> programItemDetails;


    public HDEpgData() {
        hdProgramItemList = new ArrayList<HDProgramItem>();
        programItemDetails = new ArrayList<HDProgramItemDetail>();
    }

    /**
     * The accessor names drop the HD prefix and differ from the field name hdProgramItemList, but
     * they read and write that list.
     */
    public ArrayList<HDProgramItem> getProgramItems() {
        return hdProgramItemList;
    }

    public void setProgramItems(ArrayList<HDProgramItem> programItems) {
        this.hdProgramItemList = programItems;
    }

    public ArrayList<HDProgramItemDetail> getProgramItemDetails() {
        return programItemDetails;
    }

    public void setProgramItemDetails(ArrayList<HDProgramItemDetail> programItemDetails) {
        this.programItemDetails = programItemDetails;
    }

    private HDEpgData(Parcel in) {
        // The order must match writeToParcel: program items first, then details.
        hdProgramItemList = (ArrayList<HDProgramItem>) in.readSerializable();
        programItemDetails = (ArrayList<HDProgramItemDetail>) in.readSerializable();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeSerializable(hdProgramItemList);
        out.writeSerializable(programItemDetails);
    }

    public static final Parcelable.Creator<HDEpgData> CREATOR = new Parcelable.Creator<HDEpgData>() {
        public HDEpgData createFromParcel(Parcel in) {
            return new HDEpgData(in);
        }

        public HDEpgData[] newArray(int size) {
            return new HDEpgData[size];
        }
    };
}
