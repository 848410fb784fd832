/*
 * Holds one FileID string that Gson fills from JSON and that can be passed between Android
 * components as a Parcelable.
 */
package com.ia.cinepolisklic.model.movie.channel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Trailer implements Parcelable {

    @SerializedName("FileID")
    private String fileId;

    public String getFileId() {
        return fileId;
    }

    /**
     * Reads fields in the same order writeToParcel writes them, so any new field must be added at
     * the same position in both methods.
     */
    protected Trailer(Parcel in) {
        fileId = in.readString();
    }

    /**
     * Android looks up this static CREATOR by name to rebuild Trailer objects and arrays from a
     * Parcel.
     */
    public static final Creator<Trailer> CREATOR = new Creator<Trailer>() {
        @Override
        public Trailer createFromParcel(Parcel in) {
            return new Trailer(in);
        }

        @Override
        public Trailer[] newArray(int size) {
            return new Trailer[size];
        }
    };

    /**
     * Returning 0 signals that the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileId);
    }
}
