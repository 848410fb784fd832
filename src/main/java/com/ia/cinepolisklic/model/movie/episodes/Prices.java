/*
 * Carries six string fields that Gson maps from the JSON keys named in each SerializedName, and
 * can be written to and rebuilt from an Android Parcel. Every value stays a String, including
 * those whose keys suggest amounts or priorities, and nothing here parses or validates them.
 */
package com.ia.cinepolisklic.model.movie.episodes;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Prices implements Parcelable {

    @SerializedName("button_label")
    private String mButtonLabel;

    @SerializedName("button_label_puntos")
    private String mButtonLabelPuntos;

    @SerializedName("pcc_price")
    private String mPccPrice;

    @SerializedName("ppv")
    private String mPpv;

    @SerializedName("price")
    private String mPrice;

    @SerializedName("priority")
    private String mPriority;

    /**
     * The six readString calls mirror the six writeString calls in writeToParcel, in the same
     * order. The two methods must change together, or values land in the wrong fields.
     */
    protected Prices(Parcel in) {
        mButtonLabel = in.readString();
        mButtonLabelPuntos = in.readString();
        mPccPrice = in.readString();
        mPpv = in.readString();
        mPrice = in.readString();
        mPriority = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mButtonLabel);
        dest.writeString(mButtonLabelPuntos);
        dest.writeString(mPccPrice);
        dest.writeString(mPpv);
        dest.writeString(mPrice);
        dest.writeString(mPriority);
    }

    /**
     * Returns 0 because the parceled data holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires this field. Android finds it by name and calls createFromParcel, which
     * uses the protected Parcel constructor.
     */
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

    /**
     * These getters and setters pass values straight through, so a null from a missing JSON key
     * reaches callers unchanged.
     */
    public String getButtonLabel() {
        return mButtonLabel;
    }

    public void setButtonLabel(String buttonLabel) {
        mButtonLabel = buttonLabel;
    }

    public String getButtonLabelPuntos() {
        return mButtonLabelPuntos;
    }

    public void setButtonLabelPuntos(String buttonLabelPuntos) {
        mButtonLabelPuntos = buttonLabelPuntos;
    }

    public String getPccPrice() {
        return mPccPrice;
    }

    public void setPccPrice(String pccPrice) {
        mPccPrice = pccPrice;
    }

    public String getPpv() {
        return mPpv;
    }

    public void setPpv(String ppv) {
        mPpv = ppv;
    }

    public String getPrice() {
        return mPrice;
    }

    public void setPrice(String price) {
        mPrice = price;
    }

    public String getPriority() {
        return mPriority;
    }

    public void setPriority(String priority) {
        mPriority = priority;
    }
}
