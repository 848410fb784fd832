/*
 * Describes one episode as delivered in JSON and mapped by Gson through the SerializedName keys,
 * plus client-side state that is filled through setters: the play-button flag, progress, status,
 * and a cursor with its position. The object travels between Android components as a Parcelable:
 * the Parcel constructor reads fields in exactly the order writeToParcel writes them, and CREATOR
 * rebuilds instances from that stream. The nested Files, Pictures and Tags objects and the prices
 * list go through their own Parcelable code.
 */
package com.ia.cinepolisklic.model.movie.episodes;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EpisodeInfo implements Parcelable {
    @SerializedName("MediaID")
    private String mediaId;

    @SerializedName("Slug")
    private String slug;

    @SerializedName("Type")
    private String type;

    @SerializedName("Episode_Number")
    private int episodeNumber;

    @SerializedName("MediaName")
    private String mediaName;

    @SerializedName("Distribuidor")
    private String dealer;

    @SerializedName("Clasificacion")
    private String clasification;

    @SerializedName("Ano")
    private String year;

    /**
     * Several JSON keys contain spaces, such as "CL content id"; Gson matches them literally, so
     * they must not be rewritten to look like Java names.
     */
    @SerializedName("CL content id")
    private String clContentId;

    @SerializedName("Synopsis corta")
    private String shortSynopsis;

    @SerializedName("Description")
    private String description;

    @SerializedName("IMDB rating")
    private String imdbRating;

    /**
     * Unlike imdbRating, which is kept as text, this value is parsed into a float, so a
     * non-numeric JSON value under "Rating" fails deserialization.
     */
    @SerializedName("Rating")
    private float rating;

    @SerializedName("Score de titulo")
    private String titleScore;

    @SerializedName("Duration")
    private String duration;

    @SerializedName("Duration Trailer")
    private String trailerDuration;

    /**
     * These times are kept as raw strings: GetInfoMovie parses introStart and introEnd as whole
     * seconds, and the credits start as HH:mm:ss text.
     */
    @SerializedName("Inicio Creditos")
    private String creditsStartTime;

    @SerializedName("IntroStart")
    private String introStartTime;

    @SerializedName("IntroEnd")
    private String introEndTime;

    @SerializedName("Files")
    private Files files;

    @SerializedName("Pictures")
    private Pictures pictures;

    @SerializedName("Tags")
    private Tags tags;

    @SerializedName("prices")
    private List<Prices> pricesList;

    @SerializedName("TotalItems")
    private int totalItems;

    /**
     * showPlayButton, progressEpisod and status have no SerializedName, so Gson matches them by
     * field name; all three are also written to the Parcel.
     */
    private boolean showPlayButton;

    private int progressEpisod;

    /**
     * Starts at -1. Gson builds instances through the public no-arg constructor, so -1 remains
     * when the JSON lacks a status key, and the value survives a Parcel round trip.
     */
    private int status = -1;


    /**
     * cursor and positionCursor are never written to the Parcel, so an instance rebuilt from a
     * Parcel has a null cursor and position 0.
     */
    private Cursor cursor;
    private int positionCursor;

    @SerializedName("NetworkId")
    private String networkId;

    /**
     * Leaves every field at its default, with status at -1; GetInfoMovie returns such empty
     * instances when there is no previous or next episode.
     */
    public EpisodeInfo() {
    }

    /**
     * Reads fields in the exact order writeToParcel wrote them; a field added to one method must
     * be added at the same position in the other.
     */
    protected EpisodeInfo(Parcel in) {
        mediaId = in.readString();
        slug = in.readString();
        type = in.readString();
        episodeNumber = in.readInt();
        mediaName = in.readString();
        dealer = in.readString();
        clasification = in.readString();
        year = in.readString();
        clContentId = in.readString();
        shortSynopsis = in.readString();
        description = in.readString();
        imdbRating = in.readString();
        rating = in.readFloat();
        titleScore = in.readString();
        duration = in.readString();
        trailerDuration = in.readString();
        creditsStartTime = in.readString();
        introStartTime = in.readString();
        introEndTime = in.readString();
        // Each nested object is read with its own class's loader, matching the writeParcelable
        // calls; a null written there reads back as null.
        files = in.readParcelable(Files.class.getClassLoader());
        pictures = in.readParcelable(Pictures.class.getClassLoader());
        tags = in.readParcelable(Tags.class.getClassLoader());
        // Rebuilt through Prices.CREATOR to match writeTypedList; a null list written there comes
        // back as null.
        pricesList = in.createTypedArrayList(Prices.CREATOR);
        totalItems = in.readInt();
        networkId = in.readString();
        // The boolean travels as a byte: 1 is written for true and 0 for false, and any nonzero
        // byte reads back as true.
        showPlayButton = in.readByte() != 0;
        progressEpisod = in.readInt();
        status = in.readInt();
    }

    /**
     * Lets Android rebuild single EpisodeInfo objects and arrays of them from a Parcel through the
     * Parcel constructor.
     */
    public static final Creator<EpisodeInfo> CREATOR = new Creator<EpisodeInfo>() {
        @Override
        public EpisodeInfo createFromParcel(Parcel in) {
            return new EpisodeInfo(in);
        }

        @Override
        public EpisodeInfo[] newArray(int size) {
            return new EpisodeInfo[size];
        }
    };

    /**
     * Returns 0 because no file descriptors are written into the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order is the format shared with the Parcel constructor: the strings and rating
     * first, then the nested parcelables, the prices list, totalItems and networkId, and the
     * client state last.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mediaId);
        dest.writeString(slug);
        dest.writeString(type);
        dest.writeInt(episodeNumber);
        dest.writeString(mediaName);
        dest.writeString(dealer);
        dest.writeString(clasification);
        dest.writeString(year);
        dest.writeString(clContentId);
        dest.writeString(shortSynopsis);
        dest.writeString(description);
        dest.writeString(imdbRating);
        dest.writeFloat(rating);
        dest.writeString(titleScore);
        dest.writeString(duration);
        dest.writeString(trailerDuration);
        dest.writeString(creditsStartTime);
        dest.writeString(introStartTime);
        dest.writeString(introEndTime);
        // The flags are passed on so that nested objects are written under the same conditions as
        // this one.
        dest.writeParcelable(files, flags);
        dest.writeParcelable(pictures, flags);
        dest.writeParcelable(tags, flags);
        dest.writeTypedList(pricesList);
        dest.writeInt(totalItems);
        dest.writeString(networkId);
        // Parcel carries this boolean as a single byte, 1 or 0, which the constructor turns back
        // into a boolean.
        dest.writeByte((byte) (showPlayButton ? 1 : 0));
        dest.writeInt(progressEpisod);
        dest.writeInt(status);
    }

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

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

    public String getDealer() {
        return dealer;
    }

    public void setDealer(String dealer) {
        this.dealer = dealer;
    }

    public String getClasification() {
        return clasification;
    }

    public void setClasification(String clasification) {
        this.clasification = clasification;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getClContentId() {
        return clContentId;
    }

    public void setClContentId(String clContentId) {
        this.clContentId = clContentId;
    }

    public String getShortSynopsis() {
        return shortSynopsis;
    }

    public void setShortSynopsis(String shortSynopsis) {
        this.shortSynopsis = shortSynopsis;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImdbRating() {
        return imdbRating;
    }

    public void setImdbRating(String imdbRating) {
        this.imdbRating = imdbRating;
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public String getTitleScore() {
        return titleScore;
    }

    public void setTitleScore(String titleScore) {
        this.titleScore = titleScore;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getTrailerDuration() {
        return trailerDuration;
    }

    public void setTrailerDuration(String trailerDuration) {
        this.trailerDuration = trailerDuration;
    }

    public String getCreditsStartTime() {
        return creditsStartTime;
    }

    public void setCreditsStartTime(String creditsStartTime) {
        this.creditsStartTime = creditsStartTime;
    }

    public String getIntroStartTime() {
        return introStartTime;
    }

    public void setIntroStartTime(String introStartTime) {
        this.introStartTime = introStartTime;
    }

    public String getIntroEndTime() {
        return introEndTime;
    }

    public void setIntroEndTime(String introEndTime) {
        this.introEndTime = introEndTime;
    }

    public Files getFiles() {
        return files;
    }

    public void setFiles(Files files) {
        this.files = files;
    }

    public Pictures getPictures() {
        return pictures;
    }

    public void setPictures(Pictures pictures) {
        this.pictures = pictures;
    }

    public Tags getTags() {
        return tags;
    }

    public void setTags(Tags tags) {
        this.tags = tags;
    }

    public List<Prices> getPricesList() {
        return pricesList;
    }

    public void setPricesList(List<Prices> pricesList) {
        this.pricesList = pricesList;
    }

    public int getTotalItems() {
        return totalItems;
    }

    public void setTotalItems(int totalItems) {
        this.totalItems = totalItems;
    }

    public boolean isShowPlayButton() {
        return showPlayButton;
    }

    public void setShowPlayButton(boolean showPlayButton) {
        this.showPlayButton = showPlayButton;
    }

    public int getProgressEpisod() {
        return progressEpisod;
    }

    public void setProgressEpisod(int progressEpisod) {
        this.progressEpisod = progressEpisod;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Cursor getCursor() {
        return cursor;
    }

    /**
     * Only the reference is stored; this object never moves, reads or closes the cursor.
     */
    public void setCursor(Cursor cursor) {
        this.cursor = cursor;
    }

    public int getPositionCursor() {
        return positionCursor;
    }

    /**
     * The position is stored apart from the cursor and is not checked against the cursor's row
     * count.
     */
    public void setPositionCursor(int positionCursor) {
        this.positionCursor = positionCursor;
    }

    public String getNetworkId() {
        return networkId;
    }

    public void setNetworkId(String networkId) {
        this.networkId = networkId;
    }
}
