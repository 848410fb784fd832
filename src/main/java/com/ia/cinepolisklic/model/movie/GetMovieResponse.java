/*
 * Wraps the single ResponseChannel found under the JSON key response and lets it travel between
 * Android components as a Parcelable.
 */
package com.ia.cinepolisklic.model.movie;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.ia.cinepolisklic.model.movie.channel.ResponseChannel;

public class GetMovieResponse implements Parcelable {

    @SerializedName("response")
    private ResponseChannel responses;

    /**
     * Reads back exactly the one value writeToParcel writes; a new field must be written and read
     * in the same order in both places.
     */
    protected GetMovieResponse(Parcel in) {
        // ResponseChannel's class loader is needed so the nested Parcelable can be recreated.
        responses = in.readParcelable(ResponseChannel.class.getClassLoader());
    }

    public ResponseChannel getResponses() {
        return responses;
    }

    public void setResponses(ResponseChannel responses) {
        this.responses = responses;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(responses, flags);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    public static final Parcelable.Creator<GetMovieResponse> CREATOR = new Creator<GetMovieResponse>() {
        @Override
        public GetMovieResponse createFromParcel(Parcel in) {
            return new GetMovieResponse(in);
        }

        @Override
        public GetMovieResponse[] newArray(int size) {
            return new GetMovieResponse[size];
        }
    };
}
