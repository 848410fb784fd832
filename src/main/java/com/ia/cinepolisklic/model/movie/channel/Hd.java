/*
 * Carries a single file id string that Gson reads from the "FileID" key, and copies it to and from
 * an Android Parcel.
 */
package com.ia.cinepolisklic.model.movie.channel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Hd implements Parcelable {

    @SerializedName("FileID")
    private String fileId;

    /**
     * Reads the one string that writeToParcel writes. A null fileId is written as null and read
     * back as null.
     */
    protected Hd(Parcel in) {
        fileId = in.readString();
    }

    public static final Creator<Hd> CREATOR = new Creator<Hd>() {
        @Override
        public Hd createFromParcel(Parcel in) {
            return new Hd(in);
        }

        @Override
        public Hd[] newArray(int size) {
            return new Hd[size];
        }
    };

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileId);
    }
}
