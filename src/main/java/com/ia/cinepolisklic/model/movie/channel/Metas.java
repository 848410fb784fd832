/*
 * Holds the string metadata of one title as Gson reads it from the JSON keys on its fields, and
 * copies every field through an Android Parcel in a fixed order. A few getters reshape raw values:
 * getMmsHD removes the dot before "Manifest", getDashSD turns "&lt;" back into "<", and
 * getScoreTitulo falls back to "0" unless containsDigit finds a digit. isLive and isMovie classify
 * the record passed to them by its live field.
 */
package com.ia.cinepolisklic.model.movie.channel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Metas implements Parcelable{

  @SerializedName("Nombre original")
  private String NombreOriginal;

  @SerializedName("Slug")
  private String slug;

  @SerializedName("Synopsis corta")
  private String SynopsisCorta;

  @SerializedName("Duracion")
  private String duracion;

  @SerializedName("Ano")
  private String ano;

  @SerializedName("Score de titulo")
  private String ScoreTitulo;

  @SerializedName("IMDB rating")
  private String ratingCinepolis;

  /**
   * The DASH values are stored raw. Only getDashSD post-processes its string, while getDashHD
   * returns dashHD untouched.
   */
  @SerializedName("DASH HD")
  private String dashHD;

    @SerializedName("DASH SD")
    private String dashSD;

  /**
   * getMmsHD calls replace on this value and gives an empty string when it is null.
   */
  @SerializedName("MMS HD")
  private String mmsHD = "";

  @SerializedName("CL content id")
  private String contentId;

  @SerializedName("Inicio Creditos")
  private String duration;

  @SerializedName("isLive")
  private String live;

  @SerializedName("liveURL")
  private String liveURL;

  @SerializedName("liveStartTime")
  private String liveStartTime;

  @SerializedName("liveCT")
  private String liveCT;

  @SerializedName("liveCID")
  private String liveCID;


  @SerializedName("Duracion Trailer")
  private String duracionTrailer;


  /**
   * Read order must match writeToParcel exactly, and it differs from declaration order: mmsHD is
   * read after liveCID rather than after dashSD. A new field has to be inserted at the same
   * position in both methods.
   */
  protected Metas(Parcel in) {
    NombreOriginal = in.readString();
    slug = in.readString();
    SynopsisCorta = in.readString();
    duracion = in.readString();
    ano = in.readString();
    ScoreTitulo = in.readString();
    ratingCinepolis = in.readString();
    dashHD = in.readString();
    dashSD = in.readString();
    contentId = in.readString();
    duration = in.readString();
    live = in.readString();
    liveURL = in.readString();
    liveStartTime = in.readString();
    liveCT = in.readString();
    liveCID = in.readString();
    mmsHD = in.readString();
    duracionTrailer = in.readString();
  }

  public static final Creator<Metas> CREATOR = new Creator<Metas>() {
    @Override
    public Metas createFromParcel(Parcel in) {
      return new Metas(in);
    }

    @Override
    public Metas[] newArray(int size) {
      return new Metas[size];
    }
  };

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(NombreOriginal);
    dest.writeString(slug);
    dest.writeString(SynopsisCorta);
    dest.writeString(duracion);
    dest.writeString(ano);
    dest.writeString(ScoreTitulo);
    dest.writeString(ratingCinepolis);
    dest.writeString(dashHD);
    dest.writeString(dashSD);
    dest.writeString(contentId);
    dest.writeString(duration);
    dest.writeString(live);
    dest.writeString(liveURL);
    dest.writeString(liveStartTime);
    dest.writeString(liveCT);
    dest.writeString(liveCID);
    // Written between liveCID and duracionTrailer to mirror the read side.
    dest.writeString(mmsHD);
    dest.writeString(duracionTrailer);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public String getMmsHD() {


    // Replaces every occurrence, so "x.Manifest" becomes "xManifest". A value without ".Manifest"
    // is returned unchanged.
    return mmsHD == null ? "" : mmsHD.replace(".Manifest","Manifest");
  }

  public void setMmsHD(String mmsHD) {
    this.mmsHD = mmsHD;
  }

  public String getContentId() {
    return contentId;
  }

  public void setContentId(String contentId) {
    this.contentId = contentId;
  }

  public String getDashHD() {
    return dashHD;
  }

  public void setDashHD(String dashHD) {
    this.dashHD = dashHD;
  }

  public String getDashSD() {
    // Only "&lt;" is turned back into "<". Other entities such as "&gt;" or "&amp;" stay as they
    // are. dashSD must be non-null here.
    return dashSD.replace("&lt;","<");
  }

  public void setDashSD(String dashSD) {
    this.dashSD = dashSD;
  }

  public String getRatingCinepolis() {
    return ratingCinepolis;
  }

  public void setRatingCinepolis(String ratingCinepolis) {
    this.ratingCinepolis = ratingCinepolis;
  }

  public String getNombreOriginal() {
    return NombreOriginal;
  }

  public void setNombreOriginal(String nombreOriginal) {
    NombreOriginal = nombreOriginal;
  }

  public String getSlug() {
    return slug;
  }

  public void setSlug(String slug) {
    this.slug = slug;
  }

  public String getSynopsisCorta() {
    return SynopsisCorta;
  }

  public void setSynopsisCorta(String synopsisCorta) {
    SynopsisCorta = synopsisCorta;
  }

  public String getDuracion() {
    return duracion;
  }

  public void setDuracion(String duracion) {
    this.duracion = duracion;
  }

  public String getAno() {
    return ano;
  }

  public void setAno(String ano) {
    this.ano = ano;
  }

  public String getScoreTitulo() {

      // Returns the raw string whenever any character is a digit, without parsing it. So "7.5" and
      // "7/10" come back as they are, while null, "" or "N/A" give "0".
      if(containsDigit(ScoreTitulo))return ScoreTitulo;

    return "0";
  }

  public void setScoreTitulo(String scoreTitulo) {
    ScoreTitulo = scoreTitulo;
  }

  public String getDuration() {
    return duration;
  }

  public void setDuration(String duration) {
    this.duration = duration;
  }

  public String getLive() {
    return live;
  }

  public void setLive(String live) {
    this.live = live;
  }

  public String getLiveURL() {
    return liveURL;
  }

  public void setLiveURL(String liveURL) {
    this.liveURL = liveURL;
  }

  public String getLiveStartTime() {
    return liveStartTime;
  }

  public void setLiveStartTime(String liveStartTime) {
    this.liveStartTime = liveStartTime;
  }

  public String getLiveCT() {
    return liveCT;
  }

  public void setLiveCT(String liveCT) {
    this.liveCT = liveCT;
  }

  public String getLiveCID() {
    return liveCID;
  }

  public void setLiveCID(String liveCID) {
    this.liveCID = liveCID;
  }



  /**
   * Reads the live field of the argument, not of this object. Only the exact string "true" counts
   * as live; null or any other value, such as "movie", gives false.
   */
  public boolean isLive(Metas response){
    if (response.getLive()==null){return false;}
    return response.getLive().equals("true");
  }

  /**
   * Also uses the argument's field. A null live value counts as a movie, as does "movie"; "true"
   * or any other string gives false. A record with no live value is therefore a movie but not
   * live.
   */
  public boolean isMovie(Metas response){
    if (response.getLive()==null){return true;}
    return response.getLive().equals("movie");
  }

  public String getDuracionTrailer() {
    return duracionTrailer;
  }

  public void setDuracionTrailer(String duracionTrailer) {
    this.duracionTrailer = duracionTrailer;
  }

  /**
   * Scans characters until the first digit and stops there; the assignment inside the if both
   * records the result and ends the loop. Null or empty input skips the scan and returns false.
   * Character.isDigit also accepts non-ASCII digits.
   */
  public  final boolean  containsDigit(String s) {
    boolean containsDigit = false;

    if (s != null && !s.isEmpty()) {
      for (char c : s.toCharArray()) {
        if (containsDigit = Character.isDigit(c)) {
          break;
        }
      }
    }
    return containsDigit;
  }





}
