/*
 * Holds four image strings that Gson reads from fixed JSON keys, and copies them to and from an
 * Android Parcel. The public no-argument constructor lets Gson build an instance directly, and
 * CREATOR uses the protected Parcel constructor.
 */
package com.ia.cinepolisklic.model.movie.channel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Pictures implements Parcelable {

    @SerializedName("182X273")
    private String mImageCartel;

    @SerializedName("315X221")
    private String mImageCartelGrid;

    @SerializedName("1200X675")
    private String mImageDetail;

    @SerializedName("538X377")
    private String imageChromeCast;

    /**
     * Lets an object be built without a Parcel, for example by Gson. Every field starts null until
     * it is set.
     */
    public Pictures() {
    }


    /**
     * Reads mImageCartel, mImageCartelGrid, mImageDetail and imageChromeCast in the order
     * writeToParcel writes them. A field written as null comes back null.
     */
    protected Pictures(Parcel in) {
        mImageCartel = in.readString();
        mImageCartelGrid = in.readString();
        mImageDetail = in.readString();
        imageChromeCast = in.readString();
    }

    public static final Creator<Pictures> CREATOR = new Creator<Pictures>() {
        @Override
        public Pictures createFromParcel(Parcel in) {
            return new Pictures(in);
        }

        @Override
        public Pictures[] newArray(int size) {
            return new Pictures[size];
        }
    };

    public String getmImageCartel() {
        return mImageCartel;
    }

    public void setmImageCartel(String mImageCartel) {
        this.mImageCartel = mImageCartel;
    }

    public String getmImageDetail() {
        return mImageDetail;
    }

    public void setmImageDetail(String mImageDetail) {
        this.mImageDetail = mImageDetail;
    }

    public String getmImageCartelGrid() {
        return mImageCartelGrid;
    }

    public void setmImageCartelGrid(String mImageCartelGrid) {
        this.mImageCartelGrid = mImageCartelGrid;
    }

    public String getImageChromeCast() {
        return imageChromeCast;
    }

    public void setImageChromeCast(String imageChromeCast) {
        this.imageChromeCast = imageChromeCast;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order in step with the Parcel constructor. Swapping two lines would silently
        // swap the images after a round trip.
        dest.writeString(mImageCartel);
        dest.writeString(mImageCartelGrid);
        dest.writeString(mImageDetail);
        dest.writeString(imageChromeCast);
    }
}
