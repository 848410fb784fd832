/*
 * Holds one price option that Gson fills from a JSON object with the keys ppv, price, button_label
 * and priority, all kept as strings. It also moves between Android components through a Parcel.
 * The Parcel constructor reads the four strings in the same order that writeToParcel writes them,
 * and Android rebuilds instances through CREATOR.
 */
package com.ia.cinepolisklic.model.movie.prices;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ResponsePrice implements Parcelable {

    /**
     * Reads must stay in the order ppv, price, buttonLabel, priority to mirror writeToParcel;
     * swapping two lines would silently put each value in the wrong field.
     */
    protected ResponsePrice(Parcel in) {
        ppv = in.readString();
        price = in.readString();
        buttonLabel = in.readString();
        priority = in.readString();
    }

    public static final Creator<ResponsePrice> CREATOR = new Creator<ResponsePrice>() {
        @Override
        public ResponsePrice createFromParcel(Parcel in) {
            return new ResponsePrice(in);
        }

        @Override
        public ResponsePrice[] newArray(int size) {
            return new ResponsePrice[size];
        }
    };

    @SerializedName("ppv")
    private String ppv;

    @SerializedName("price")
    private String price;

    @SerializedName("button_label")
    private String buttonLabel;

    @SerializedName("priority")
    private String priority;

    /**
     * Returns 0 because no file descriptors are written into the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ppv);
        dest.writeString(price);
        dest.writeString(buttonLabel);
        dest.writeString(priority);
    }

    public String getPpv() {
        return ppv;
    }

    public void setPpv(String ppv) {
        this.ppv = ppv;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getButtonLabel() {
        return buttonLabel;
    }

    public void setButtonLabel(String buttonLabel) {
        this.buttonLabel = buttonLabel;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }
}
