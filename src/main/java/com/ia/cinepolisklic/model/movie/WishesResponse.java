/*
 * Same shape as ThemesResponse but keyed "wishes". Each Wishe has a code, a display and a select
 * flag that starts as the parsed value, or false if absent. setSelect can change that flag
 * afterwards without affecting anything outside this object.
 */
package com.ia.cinepolisklic.model.movie;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WishesResponse {

    @SerializedName("wishes")
    private List<Wishe> wishes;

    public List<Wishe> getWishes() {
        return wishes;
    }

    public static class Wishe {

        @SerializedName("code")
        private String code;

        @SerializedName("display")
        private String display;

        @SerializedName("select")
        private boolean select;

        public String getCode() {
            return code;
        }

        public String getDisplay() {
            return display;
        }

        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }
    }
}
