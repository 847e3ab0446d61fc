/*
 * Wraps a list of ConceptValue entries that Gson fills from the JSON key "und", and parcels that
 * whole list as a single Java-serialized value.
 */
package com.draratro.setindia.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Concept implements Parcelable {

    @SerializedName("und")
    ArrayList<ConceptValue> values;

    public Concept() {
        values = new ArrayList<ConceptValue>();
    }

    public ArrayList<ConceptValue> getValues() {
        // Returns the live list, not a copy, so edits by callers change this object.
        return values;
    }

    public void setValues(ArrayList<ConceptValue> values) {
        this.values = values;
    }

    private Concept(Parcel in) {
        values = (ArrayList<ConceptValue>) in.readSerializable();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Java serialization of an ArrayList also serializes every element, so this write fails
        // unless each ConceptValue is serializable.
        out.writeSerializable(values);
    }

    public static final Parcelable.Creator<Concept> CREATOR = new Parcelable.Creator<Concept>() {
        public Concept createFromParcel(Parcel in) {
            return new Concept(in);
        }

        public Concept[] newArray(int size) {
            return new Concept[size];
        }
    };
}
