/*
 * Maps a JSON object of metadata onto fields through Gson and parcels them for Android. Keys such
 * as "Audio Version" and "Palabras Clave" contain spaces, so SerializedName supplies them. Most
 * entries are string lists, but "Genre" is an untyped List<Object>, "Pais" and "Distribuidor" are
 * single strings, and "Tags" nests another Tags of the same shape. writeToParcel and the Parcel
 * constructor handle the nine fields in one shared order, so any change must be made in both.
 */
package com.ia.cinepolisklic.model.movie.episodes;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Tags implements Parcelable {

    @SerializedName("Actors")
    private List<String> mActors;

    @SerializedName("Audio Version")
    private List<String> mAudioVersion;

    @SerializedName("Directors")
    private List<String> mDirectors;

    /**
     * Typed as List<Object> so Gson accepts whatever element types the JSON holds. Those elements
     * must also be types that Parcel.writeList can write.
     */
    @SerializedName("Genre")
    private List<Object> mGenre;

    @SerializedName("Pais")
    private String mPais;

    @SerializedName("Palabras Clave")
    private List<String> mPalabrasClave;

    @SerializedName("Subtitles")
    private List<String> mSubtitles;

    /**
     * This field makes the class recursive. A nested Tags is parceled through this same code, and
     * a null value ends the chain.
     */
    @SerializedName("Tags")
    private Tags mTags;

    @SerializedName("Distribuidor")
    private String distribuidor;

    /**
     * createStringArrayList returns null when writeStringList was given null, so a missing list
     * stays null instead of becoming empty.
     */
    protected Tags(Parcel in) {
        mActors = in.createStringArrayList();
        mAudioVersion = in.createStringArrayList();
        mDirectors = in.createStringArrayList();
        // readArrayList needs a class loader to resolve element types, and the loader of Tags
        // itself is supplied.
        mGenre = in.readArrayList(Tags.class.getClassLoader());
        mPais = in.readString();
        mPalabrasClave = in.createStringArrayList();
        mSubtitles = in.createStringArrayList();
        // When a nested Tags was written, this call re-enters this constructor through CREATOR.
        mTags = in.readParcelable(Tags.class.getClassLoader());
        distribuidor = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(mActors);
        dest.writeStringList(mAudioVersion);
        dest.writeStringList(mDirectors);
        dest.writeList(mGenre);
        dest.writeString(mPais);
        dest.writeStringList(mPalabrasClave);
        dest.writeStringList(mSubtitles);
        dest.writeParcelable(mTags, flags);
        dest.writeString(distribuidor);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Tags> CREATOR = new Creator<Tags>() {
        @Override
        public Tags createFromParcel(Parcel in) {
            return new Tags(in);
        }

        @Override
        public Tags[] newArray(int size) {
            return new Tags[size];
        }
    };

    public List<String> getActors() {
        return mActors;
    }

    public void setActors(List<String> actors) {
        mActors = actors;
    }

    public List<String> getAudioVersion() {
        return mAudioVersion;
    }

    public void setAudioVersion(List<String> audioVersion) {
        mAudioVersion = audioVersion;
    }

    public List<String> getDirectors() {
        return mDirectors;
    }

    public void setDirectors(List<String> directors) {
        mDirectors = directors;
    }

    public List<Object> getGenre() {
        return mGenre;
    }

    public void setGenre(List<Object> genre) {
        mGenre = genre;
    }

    public String getPais() {
        return mPais;
    }

    public void setPais(String pais) {
        mPais = pais;
    }

    public List<String> getPalabrasClave() {
        return mPalabrasClave;
    }

    public void setPalabrasClave(List<String> palabrasClave) {
        mPalabrasClave = palabrasClave;
    }

    public List<String> getSubtitles() {
        return mSubtitles;
    }

    public void setSubtitles(List<String> subtitles) {
        mSubtitles = subtitles;
    }

    public Tags getTags() {
        return mTags;
    }

    public void setTags(Tags tags) {
        mTags = tags;
    }

    public String getDistribuidor() {
        return distribuidor;
    }

    public void setDistribuidor(String distribuidor) {
        this.distribuidor = distribuidor;
    }
}
