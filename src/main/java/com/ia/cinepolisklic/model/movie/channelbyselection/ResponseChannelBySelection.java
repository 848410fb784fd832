/*
 * Gson-mapped entry with name, ref, source and priority. name, ref and source can only be read
 * after parsing, while priority has a setter but no getter, so code can overwrite it but not read
 * it here.
 */
package com.ia.cinepolisklic.model.movie.channelbyselection;

import com.google.gson.annotations.SerializedName;

public class ResponseChannelBySelection {

    @SerializedName("name")
    private String name;

    @SerializedName("ref")
    private int ref;

    @SerializedName("source")
    private String source;

    @SerializedName("priority")
    private int priority;

    public String getName() {
        return name;
    }

    public int getRef() {
        return ref;
    }

    public String getSource() {
        return source;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
