/*
 * Carries a single FileID string that Gson fills from JSON and that can be sent across Android
 * components as a Parcelable.
 */
package com.ia.cinepolisklic.model.movie.channel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Web implements Parcelable {

    @SerializedName("FileID")
    private String fileId;

    public String getFileId() {
        return fileId;
    }

    protected Web(Parcel in) {
        fileId = in.readString();
    }

    /**
     * Android finds this static CREATOR field to rebuild Web instances and arrays from a Parcel.
     */
    public static final Creator<Web> CREATOR = new Creator<Web>() {
        @Override
        public Web createFromParcel(Parcel in) {
            return new Web(in);
        }

        @Override
        public Web[] newArray(int size) {
            return new Web[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes only fileId; the Parcel constructor reads it back with readString, so the two methods
     * must stay in step.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileId);
    }
}
