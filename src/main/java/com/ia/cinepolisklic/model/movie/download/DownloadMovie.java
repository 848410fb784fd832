/*
 * Read-only download entry filled by Gson. It holds the strings id, contentId, name and imagen;
 * the ints progres and status; a boxed Long size; a long time; and two flags, selected and hd.
 * Getters are the only accessors, so every value comes from JSON deserialization.
 */
package com.ia.cinepolisklic.model.movie.download;

import com.google.gson.annotations.SerializedName;

public class DownloadMovie {

    @SerializedName("id")
    private String id;

    @SerializedName("contentId")
    private String contentId;

    @SerializedName("name")
    private String name;

    @SerializedName("imagen")
    private String imagen;

    @SerializedName("progres")
    private int progres;

    /**
     * size is a boxed Long, so it is null when the key is absent. Callers need a null check before
     * unboxing, unlike time, which defaults to 0.
     */
    @SerializedName("size")
    private Long size;

    @SerializedName("status")
    private int status;

    @SerializedName("time")
    private long time;

    @SerializedName("selected")
    private boolean selected;

    @SerializedName("hd")
    private boolean hd;

    public String getId() {
        return id;
    }

    public String getContentId() {
        return contentId;
    }

    public String getName() {
        return name;
    }

    public String getImagen() {
        return imagen;
    }

    public int getProgres() {
        return progres;
    }

    public Long getSize() {
        return size;
    }

    public int getStatus() {
        return status;
    }

    public long getTime() {
        return time;
    }

    public boolean getSelected() {
        return selected;
    }

    public boolean isHd() {
        return hd;
    }
}
