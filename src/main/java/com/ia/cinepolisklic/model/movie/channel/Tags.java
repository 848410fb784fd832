/*
 * Holds eleven descriptive strings of a media item, each read by Gson from the JSON key on its
 * field, and copies them through an Android Parcel in declaration order. ResponseChannel reads two
 * of them: subtitles, tested against "Ninguno" in isSubtitles, and distribuidor, compared in its
 * distributor check.
 */
package com.ia.cinepolisklic.model.movie.channel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Tags implements Parcelable {

    @SerializedName("Clasificacion")
    private String clasificacion;

    @SerializedName("Genre")
    private String genre;

    /**
     * Gson matches keys exactly, including spaces, hyphens and case, so "Sub-Genre" and "Business
     * Model" must appear in the JSON exactly like this.
     */
    @SerializedName("Sub-Genre")
    private String subGenre;

    @SerializedName("Pais")
    private String pais;

    @SerializedName("Business Model")
    private String businessModel;

    @SerializedName("Directors")
    private String directors;

    @SerializedName("Actors")
    private String actors;

    @SerializedName("Palabras Clave")
    private String PalabrasClave;

    /**
     * ResponseChannel's distributor check calls equals on this value whenever the Tags object
     * exists, so it must be non-null in that path.
     */
    @SerializedName("Distribuidor")
    private String distribuidor;

    /**
     * Compared to "Ninguno" by ResponseChannel.isSubtitles, where a null value counts as having
     * subtitles.
     */
    @SerializedName("Subtitles")
    private String subtitles;

    @SerializedName("Audio Version")
    private String AudioVersion;


    /**
     * Lets Gson build the object through a constructor. Every field stays null until its key is
     * found.
     */
    public Tags() {
    }


    /**
     * Reads the eleven strings in declaration order, the same order writeToParcel writes them.
     * Reordering either side without the other shifts every later field.
     */
    protected Tags(Parcel in) {
        clasificacion = in.readString();
        genre = in.readString();
        subGenre = in.readString();
        pais = in.readString();
        businessModel = in.readString();
        directors = in.readString();
        actors = in.readString();
        PalabrasClave = in.readString();
        distribuidor = in.readString();
        subtitles = in.readString();
        AudioVersion = in.readString();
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

    public String getClasificacion() {
        return clasificacion;
    }

    public void setClasificacion(String clasificacion) {
        this.clasificacion = clasificacion;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getSubGenre() {
        return subGenre;
    }

    public void setSubGenre(String subGenre) {
        this.subGenre = subGenre;
    }

    public String getPais() {
        return pais;
    }

    public void setPais(String pais) {
        this.pais = pais;
    }

    public String getBusinessModel() {
        return businessModel;
    }

    public void setBusinessModel(String businessModel) {
        this.businessModel = businessModel;
    }

    public String getDirectors() {
        return directors;
    }

    public void setDirectors(String directors) {
        this.directors = directors;
    }

    public String getActors() {
        return actors;
    }

    public void setActors(String actors) {
        this.actors = actors;
    }

    public String getPalabrasClave() {
        return PalabrasClave;
    }

    public void setPalabrasClave(String palabrasClave) {
        PalabrasClave = palabrasClave;
    }

    public String getDistribuidor() {
        return distribuidor;
    }

    public void setDistribuidor(String distribuidor) {
        this.distribuidor = distribuidor;
    }

    public String getSubtitles() {
        return subtitles;
    }

    public void setSubtitles(String subtitles) {
        this.subtitles = subtitles;
    }

    public String getAudioVersion() {
        return AudioVersion;
    }

    public void setAudioVersion(String audioVersion) {
        AudioVersion = audioVersion;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each writeString accepts null, and readString on the other side then returns null, so
     * missing tags survive a round trip as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(clasificacion);
        dest.writeString(genre);
        dest.writeString(subGenre);
        dest.writeString(pais);
        dest.writeString(businessModel);
        dest.writeString(directors);
        dest.writeString(actors);
        dest.writeString(PalabrasClave);
        dest.writeString(distribuidor);
        dest.writeString(subtitles);
        dest.writeString(AudioVersion);
    }
}
