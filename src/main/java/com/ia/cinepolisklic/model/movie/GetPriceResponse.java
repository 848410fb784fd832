/*
 * Price reply that Gson fills from JSON and that Android can pass between components as a
 * Parcelable: a type string and the list of ResponsePrice entries under the key response.
 */
package com.ia.cinepolisklic.model.movie;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.ia.cinepolisklic.model.movie.prices.ResponsePrice;

import java.util.List;

public class GetPriceResponse implements Parcelable {

    /**
     * No annotation: by default Gson matches a key named type, otherwise callers set it.
     */
    private String type;

    @SerializedName("response")
    private List<ResponsePrice> responseList;

    /**
     * Reads type and then the list, matching the order writeToParcel writes them; changing one
     * side without the other corrupts the data.
     */
    protected GetPriceResponse(Parcel in) {
        type = in.readString();
        // Uses ResponsePrice.CREATOR to rebuild each element; a null list written by
        // writeTypedList comes back as null.
        responseList = in.createTypedArrayList(ResponsePrice.CREATOR);
    }

    public static final Creator<GetPriceResponse> CREATOR = new Creator<GetPriceResponse>() {
        @Override
        public GetPriceResponse createFromParcel(Parcel in) {
            return new GetPriceResponse(in);
        }

        @Override
        public GetPriceResponse[] newArray(int size) {
            return new GetPriceResponse[size];
        }
    };

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<ResponsePrice> getResponseList() {
        return responseList;
    }

    public void setResponseList(List<ResponsePrice> responseList) {
        this.responseList = responseList;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeTypedList(responseList);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
