/*
 * Holds one file id read from the "FileID" JSON key and carries it between Android components as a
 * Parcelable, writing and reading that single string.
 */
package com.ia.cinepolisklic.model.movie.episodes;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CtvPrHd implements Parcelable {
    @SerializedName("FileID")
    private String fileId;


    /**
     * Reads the one string that writeToParcel writes; the two methods must change together or the
     * fields are read out of step.
     */
    protected CtvPrHd(Parcel in) {
        fileId = in.readString();
    }

    public static final Creator<CtvPrHd> CREATOR = new Creator<CtvPrHd>() {
        @Override
        public CtvPrHd createFromParcel(Parcel in) {
            return new CtvPrHd(in);
        }

        @Override
        public CtvPrHd[] newArray(int size) {
            return new CtvPrHd[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(fileId);
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

}
