/*
 * Groups two file entries from the JSON, stored under the keys "Web" and "CTV PR HD", and carries
 * them between Android components as a Parcelable. Each nested object is written with
 * writeParcelable and read back with its own class's loader. EpisodeInfo nests one instance of
 * this type.
 */
package com.ia.cinepolisklic.model.movie.episodes;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Files implements Parcelable {
    @SerializedName("Web")
    private Web web;

    @SerializedName("CTV PR HD")
    private CtvPrHd ctvPrHd;

    /**
     * Reads web before ctvPrHd, the same order writeToParcel uses; changing the order on only one
     * side corrupts both values.
     */
    protected Files(Parcel in) {
        web = in.readParcelable(Web.class.getClassLoader());
        ctvPrHd = in.readParcelable(CtvPrHd.class.getClassLoader());
    }

    public static final Creator<Files> CREATOR = new Creator<Files>() {
        @Override
        public Files createFromParcel(Parcel in) {
            return new Files(in);
        }

        @Override
        public Files[] newArray(int size) {
            return new Files[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeParcelable(web, i);
        parcel.writeParcelable(ctvPrHd, i);
    }

    public Web getWeb() {
        return web;
    }

    public void setWeb(Web web) {
        this.web = web;
    }

    public CtvPrHd getCtvPrHd() {
        return ctvPrHd;
    }

    public void setCtvPrHd(CtvPrHd ctvPrHd) {
        this.ctvPrHd = ctvPrHd;
    }

}
