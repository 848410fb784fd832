/*
 * Holds eight string values that Gson fills from a JSON object by the key named in each
 * SerializedName, and makes them Parcelable for Android. writeToParcel writes the eight strings in
 * one fixed order, and the Parcel constructor reads them back in that same order, so CREATOR can
 * rebuild an equal copy. The getters and setters pass values through with no checks, so any field
 * may be null.
 */
package com.ia.cinepolisklic.model.movie.episodes;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Pictures implements Parcelable
{
    /**
     * Java field names cannot begin with a digit, so each field carries a p prefix and
     * SerializedName binds it to the raw JSON key.
     */
    @SerializedName("315X221")
    private String p315X221;

    @SerializedName("182X273")
    private String p182X273;

    @SerializedName("404X283")
    private String p404X283;

    @SerializedName("192X288")
    private String p192X288;

    @SerializedName("250X375")
    private String p250X375;

    @SerializedName("538X377")
    private String p538X377;

    @SerializedName("1200X675")
    private String p1200X675;

    @SerializedName("1920X1080")
    private String p1920X1080;

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding, removing or
     * reordering a field in one method but not the other shifts every later value into the wrong
     * field. A null written by writeString comes back as null.
     */
    protected Pictures(Parcel in) {
        p315X221 = in.readString();
        p182X273 = in.readString();
        p404X283 = in.readString();
        p192X288 = in.readString();
        p250X375 = in.readString();
        p538X377 = in.readString();
        p1200X675 = in.readString();
        p1920X1080 = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(p315X221);
        dest.writeString(p182X273);
        dest.writeString(p404X283);
        dest.writeString(p192X288);
        dest.writeString(p250X375);
        dest.writeString(p538X377);
        dest.writeString(p1200X675);
        dest.writeString(p1920X1080);
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this field by its exact name when unparceling, so it must stay public, static
     * and named CREATOR.
     */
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

    public String getP315X221() {
        return p315X221;
    }

    public void setP315X221(String p315X221) {
        this.p315X221 = p315X221;
    }

    public String getP182X273() {
        return p182X273;
    }

    public void setP182X273(String p182X273) {
        this.p182X273 = p182X273;
    }

    public String getP404X283() {
        return p404X283;
    }

    public void setP404X283(String p404X283) {
        this.p404X283 = p404X283;
    }

    public String getP192X288() {
        return p192X288;
    }

    public void setP192X288(String p192X288) {
        this.p192X288 = p192X288;
    }

    public String getP250X375() {
        return p250X375;
    }

    public void setP250X375(String p250X375) {
        this.p250X375 = p250X375;
    }

    public String getP538X377() {
        return p538X377;
    }

    public void setP538X377(String p538X377) {
        this.p538X377 = p538X377;
    }

    public String getP1200X675() {
        return p1200X675;
    }

    public void setP1200X675(String p1200X675) {
        this.p1200X675 = p1200X675;
    }

    public String getP1920X1080() {
        return p1920X1080;
    }

    public void setP1920X1080(String p1920X1080) {
        this.p1920X1080 = p1920X1080;
    }
}
