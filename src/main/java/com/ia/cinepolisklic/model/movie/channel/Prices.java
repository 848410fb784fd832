/*
 * Holds two integer prices that Gson reads from the "SD" and "HD" keys, and copies them through an
 * Android Parcel.
 */
package com.ia.cinepolisklic.model.movie.channel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Prices implements Parcelable {

    /**
     * These are primitive ints, so a key missing from the JSON leaves the value at 0. A price of 0
     * cannot be told apart from an absent price.
     */
    @SerializedName("SD")
    private int sD;

    @SerializedName("HD")
    private int hd;

    public Prices() {
    }

    /**
     * Reads sD then hd, matching writeToParcel.
     */
    protected Prices(Parcel in) {
        sD = in.readInt();
        hd = in.readInt();
    }

    public static final Creator<Prices> CREATOR = new Creator<Prices>() {
        @Override
        public Prices createFromParcel(Parcel in) {
            return new Prices(in);
        }

        @Override
        public Prices[] newArray(int size) {
            return new Prices[size];
        }
    };

    public int getsD() {
        return sD;
    }

    public void setsD(int sD) {
        this.sD = sD;
    }

    public int getHd() {
        return hd;
    }

    public void setHd(int hd) {
        this.hd = hd;
    }



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(sD);
        dest.writeInt(hd);
    }
}
