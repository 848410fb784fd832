/*
 * Groups three Parcelable file entries that Gson fills from the JSON keys on its fields, and lets
 * the group travel through an Android Parcel. Any entry may be absent and stay null.
 */
package com.ia.cinepolisklic.model.movie.channel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Files implements Parcelable {

    @SerializedName("Trailer")
    private Trailer trailer;

    /**
     * This JSON key contains spaces, and Gson matches it exactly, including case.
     */
    @SerializedName("CTV PR HD")
    private Hd hd;

    @SerializedName("Web")
    private Web web;

    /**
     * Reads trailer, hd and web in the same order that writeToParcel writes them. Each class
     * loader must match the type written, and a null entry written by writeParcelable comes back
     * as null.
     */
    protected Files(Parcel in) {
        trailer = in.readParcelable(Trailer.class.getClassLoader());
        hd = in.readParcelable(Hd.class.getClassLoader());
        web = in.readParcelable(Web.class.getClassLoader());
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
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(trailer, flags);
        dest.writeParcelable(hd, flags);
        dest.writeParcelable(web, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Web getWeb() {
        return web;
    }

    public void setWeb(Web web) {
        this.web = web;
    }

    public Hd getHd() {
        return hd;
    }

    public void setHd(Hd hd) {
        this.hd = hd;
    }

    public Trailer getTrailer() {
        return trailer;
    }

    public void setTrailer(Trailer trailer) {
        this.trailer = trailer;
    }
}
