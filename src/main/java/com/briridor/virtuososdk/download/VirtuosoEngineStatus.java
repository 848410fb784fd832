/*
 * Holds the download engine's status code and its explanatory extras, and writes both to a Parcel
 * so the status can cross process boundaries.
 */
package com.briridor.virtuososdk.download;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.briridor.virtuososdk.internal.interfaces.IVirtuosoDownloadEngineStatus;

/**
 * The download engine's status (0 downloading, 1 idle, 2 paused, 3 disabled, 4 blocked, 5 error,
 * 6 authentication failure) with the extras that explain it.
 */
public class VirtuosoEngineStatus implements IVirtuosoDownloadEngineStatus, Parcelable {

    /**
     * A new status starts at 1, which is idle.
     */
    private int status = 1;
    /**
     * setExtras may replace this with null, and writeToParcel then writes a null Bundle.
     */
    private Bundle extras = new Bundle();

    public VirtuosoEngineStatus() {
    }

    protected VirtuosoEngineStatus(Parcel in) {
        status = in.readInt();
        // Fields are read in the order writeToParcel writes them: the int first, then the Bundle,
        // using this class's loader for its contents.
        extras = in.readBundle(getClass().getClassLoader());
    }

    @Override
    public int status() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public Bundle extras() {
        return extras;
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(status);
        dest.writeBundle(extras);
    }

    /**
     * Parcelable requires a static CREATOR to rebuild instances from a Parcel.
     */
    public static final Creator<VirtuosoEngineStatus> CREATOR = new Creator<VirtuosoEngineStatus>() {
        @Override
        public VirtuosoEngineStatus createFromParcel(Parcel in) {
            return new VirtuosoEngineStatus(in);
        }

        @Override
        public VirtuosoEngineStatus[] newArray(int size) {
            return new VirtuosoEngineStatus[size];
        }
    };
}
