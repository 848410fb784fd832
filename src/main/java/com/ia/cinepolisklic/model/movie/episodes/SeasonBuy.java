/*
 * Bundles one movie response and two price responses with an episode number and a media name into
 * a single Parcelable. The three responses are set only by the constructors and have getters but
 * no setters. episodeNumber stays 0 and mediaName stays null until their setters run.
 * writeToParcel and the Parcel constructor share one sequence: three nested Parcelables, then the
 * int, then the string.
 */
package com.ia.cinepolisklic.model.movie.episodes;

import android.os.Parcel;
import android.os.Parcelable;

import com.ia.cinepolisklic.model.movie.GetMovieResponse;
import com.ia.cinepolisklic.model.movie.GetPriceResponse;

public class SeasonBuy implements Parcelable {

    private int episodeNumber;
    private String mediaName;
    private GetMovieResponse movieResponse;
    private GetPriceResponse priceEfectivoResponse;
    private GetPriceResponse priceClubCinepolisResponse;

    /**
     * Stores the references as given, with no null checks. A null response is written by
     * writeParcelable as a null marker, and readParcelable turns it back into null.
     */
    public SeasonBuy(GetMovieResponse movieResponse, GetPriceResponse priceEfectivoResponse, GetPriceResponse priceClubCinepolisResponse){
        this.movieResponse = movieResponse;
        this.priceEfectivoResponse = priceEfectivoResponse;
        this.priceClubCinepolisResponse = priceClubCinepolisResponse;
    }

    /**
     * Each nested object is read with its own class's loader so the Parcel can locate its CREATOR.
     * The order must match writeToParcel exactly, or the int and string are read from the wrong
     * positions.
     */
    protected SeasonBuy(Parcel in) {
        movieResponse = in.readParcelable(GetMovieResponse.class.getClassLoader());
        priceEfectivoResponse = in.readParcelable(GetPriceResponse.class.getClassLoader());
        priceClubCinepolisResponse = in.readParcelable(GetPriceResponse.class.getClassLoader());
        episodeNumber = in.readInt();
        mediaName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Passes flags on so the nested objects are written under the same context as this one.
        dest.writeParcelable(movieResponse, flags);
        dest.writeParcelable(priceEfectivoResponse, flags);
        dest.writeParcelable(priceClubCinepolisResponse, flags);
        dest.writeInt(episodeNumber);
        dest.writeString(mediaName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SeasonBuy> CREATOR = new Creator<SeasonBuy>() {
        @Override
        public SeasonBuy createFromParcel(Parcel in) {
            return new SeasonBuy(in);
        }

        @Override
        public SeasonBuy[] newArray(int size) {
            return new SeasonBuy[size];
        }
    };

    public int getEpisodeNumber() {
        return episodeNumber;
    }

    public void setEpisodeNumber(int episodeNumber) {
        this.episodeNumber = episodeNumber;
    }

    public String getMediaName() {
        return mediaName;
    }

    public void setMediaName(String mediaName) {
        this.mediaName = mediaName;
    }

    public GetMovieResponse getMovieResponse() {
        return movieResponse;
    }

    public GetPriceResponse getPriceEfectivoResponse() {
        return priceEfectivoResponse;
    }

    public GetPriceResponse getPriceClubCinepolisResponse() {
        return priceClubCinepolisResponse;
    }
}
