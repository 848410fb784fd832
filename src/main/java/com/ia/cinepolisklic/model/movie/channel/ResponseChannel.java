/*
 * Represents one media item as Gson reads it from JSON, with nested Tags, Metas, Files, Pictures
 * and Prices objects. The whole tree travels through an Android Parcel: each nested object is
 * written with writeParcelable and read back with its class's loader. Static helpers classify an
 * item: isMovie by its type string, isTrailer by whether a trailer file exists, and isSubtitles by
 * the subtitles tag. An instance helper checks the distributor tag. The rating and the view, total
 * and like counts are primitives, so they default to 0 when missing from the JSON.
 */
package com.ia.cinepolisklic.model.movie.channel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ResponseChannel implements Parcelable {


    @SerializedName("MediaID")
    private String mediaID;

    @SerializedName("MediaName")
    private String mediaName;

    /**
     * Rating is a float while the counters below are ints; Parcel stores them with writeFloat and
     * writeInt respectively.
     */
    @SerializedName("Rating")
    private float rating;

    @SerializedName("ViewCounter")
    private int ViewCounter;

    @SerializedName("Description")
    private String description;

    @SerializedName("CreationDate")
    private String creationDate;

    @SerializedName("LastWatchDate")
    private String lastWatchDate;

    @SerializedName("StartDate")
    private String startDate;

    @SerializedName("CatalogStartDate")
    private String catalogStartDate;

    @SerializedName("URL")
    private String url;

    @SerializedName("Duration")
    private String duration;

    @SerializedName("FileID")
    private String fileID;

    @SerializedName("TotalItems")
    private int TotalItems;

    @SerializedName("like_counter")
    private int likeCounter;

    @SerializedName("EntryId")
    private String entryId;

    @SerializedName("Tags")
    private Tags tags;

    @SerializedName("NetworkId")
    private String networkId;

    @SerializedName("Metas")
    private Metas metas;

    @SerializedName("Files")
    private Files files;

    @SerializedName("Pictures")
    private Pictures pictures;

    @SerializedName("prices")
    private Prices prices;

    /**
     * Defaults to empty so that isMovie can call isEmpty when the JSON has no Type key. The Parcel
     * constructor overwrites it with whatever was written.
     */
    @SerializedName("Type")
    private String type = "";


    /**
     * Gson can use this constructor, so field initializers such as type = "" take effect for
     * parsed items.
     */
    public ResponseChannel() {
    }

    /**
     * Read order must mirror writeToParcel field for field, and it is not the declaration order.
     * Type is read between tags and networkId, and metas, files, pictures and prices come last.
     * Nested objects written as null come back as null.
     */
    protected ResponseChannel(Parcel in) {
        mediaID = in.readString();
        mediaName = in.readString();
        rating = in.readFloat();
        ViewCounter = in.readInt();
        description = in.readString();
        creationDate = in.readString();
        lastWatchDate = in.readString();
        startDate = in.readString();
        catalogStartDate = in.readString();
        url = in.readString();
        duration = in.readString();
        fileID = in.readString();
        TotalItems = in.readInt();
        likeCounter = in.readInt();
        entryId = in.readString();
        tags = in.readParcelable(Tags.class.getClassLoader());
        type = in.readString();
        networkId = in.readString();
        metas = in.readParcelable(Metas.class.getClassLoader());
        files = in.readParcelable(Files.class.getClassLoader());
        pictures = in.readParcelable(Pictures.class.getClassLoader());
        prices = in.readParcelable(Prices.class.getClassLoader());
    }

    public static final Creator<ResponseChannel> CREATOR = new Creator<ResponseChannel>() {
        @Override
        public ResponseChannel createFromParcel(Parcel in) {
            return new ResponseChannel(in);
        }

        @Override
        public ResponseChannel[] newArray(int size) {
            return new ResponseChannel[size];
        }
    };

    public String getMediaID() {
        return mediaID;
    }

    public void setMediaID(String mediaID) {
        this.mediaID = mediaID;
    }

    public String getMediaName() {
        return mediaName;
    }

    public void setMediaName(String mediaName) {
        this.mediaName = mediaName;
    }

    public float getRating() {
        return rating;
    }

    /**
     * Takes an int although the field is a float, so a value set here has no fractional part.
     * Parsed or parceled ratings keep theirs, for example 3.5.
     */
    public void setRating(int rating) {
        this.rating = rating;
    }

    public int getViewCounter() {
        return ViewCounter;
    }

    public void setViewCounter(int viewCounter) {
        ViewCounter = viewCounter;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    public String getLastWatchDate() {
        return lastWatchDate;
    }

    public void setLastWatchDate(String lastWatchDate) {
        this.lastWatchDate = lastWatchDate;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getCatalogStartDate() {
        return catalogStartDate;
    }

    public void setCatalogStartDate(String catalogStartDate) {
        this.catalogStartDate = catalogStartDate;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getFileID() {
        return fileID;
    }

    public void setFileID(String fileID) {
        this.fileID = fileID;
    }

    public int getTotalItems() {
        return TotalItems;
    }

    public void setTotalItems(int totalItems) {
        TotalItems = totalItems;
    }

    public int getLikeCounter() {
        return likeCounter;
    }

    public void setLikeCounter(int likeCounter) {
        this.likeCounter = likeCounter;
    }

    public String getEntryId() {
        return entryId;
    }

    public void setEntryId(String entryId) {
        this.entryId = entryId;
    }

    public Tags getTags() {
        return tags;
    }

    public void setTags(Tags tags) {
        this.tags = tags;
    }

    public Metas getMetas() {
        return metas;
    }

    public void setMetas(Metas metas) {
        this.metas = metas;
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

    public Prices getPrices() {
        return prices;
    }

    public void setPrices(Prices prices) {
        this.prices = prices;
    }

    public String getNetworkId() {
        return networkId;
    }

    public void setNetworkId(String networkId) {
        this.networkId = networkId;
    }

    /**
     * Any subtitles value other than the exact string "Ninguno" counts as having subtitles,
     * including null, because the constant is the receiver of equals. The Tags argument itself
     * must be non-null.
     */
    public static boolean isSubtitles(Tags response){
        return  !"Ninguno".equals(response.getSubtitles());
    }

    /**
     * Requires the item's Files to be non-null. Returns true exactly when a Trailer entry was
     * parsed or parceled in.
     */
    public static boolean isTrailer(ResponseChannel response){
        return  response.getFiles().getTrailer()!=null;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * A null item or an empty type counts as a movie. Only the exact type "season" gives false, so
     * "movie", "Season" or any other value gives true. getType must not return null when the item
     * is non-null.
     */
    public static boolean isMovie(ResponseChannel responseChannel){
        if (responseChannel != null){
            if (!responseChannel.getType().isEmpty()){
                return  !responseChannel.getType().equals("season");
            }else {
                return true;
            }
        }

        return true;

    }

    /**
     * Null tags give false. Otherwise the distributor string must be non-null, and it is compared
     * case-sensitively to a fixed value.
     */
    public boolean isHBO(Tags tags){
        if(tags!=null) {
            return tags.getDistribuidor().equals("HBO");
        }
        return false;

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Any field added to the class must be written here and read in the constructor at the same
     * position. Otherwise every later value is read from the wrong bytes.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mediaID);
        dest.writeString(mediaName);
        dest.writeFloat(rating);
        dest.writeInt(ViewCounter);
        dest.writeString(description);
        dest.writeString(creationDate);
        dest.writeString(lastWatchDate);
        dest.writeString(startDate);
        dest.writeString(catalogStartDate);
        dest.writeString(url);
        dest.writeString(duration);
        dest.writeString(fileID);
        dest.writeInt(TotalItems);
        dest.writeInt(likeCounter);
        dest.writeString(entryId);
        // writeParcelable records the class name before the contents, and readParcelable uses it
        // with the given class loader to rebuild the object.
        dest.writeParcelable(tags, flags);
        dest.writeString(type);
        dest.writeString(networkId);
        dest.writeParcelable(metas, flags);
        dest.writeParcelable(files, flags);
        dest.writeParcelable(pictures, flags);
        dest.writeParcelable(prices, flags);
    }
}
