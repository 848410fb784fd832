/*
 * Gson target for a "themes" array of code/display pairs, each with a select flag. select is the
 * only field with a setter, so code can toggle an item after parsing; the change lives only in the
 * parsed object.
 */
package com.ia.cinepolisklic.model.movie;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ThemesResponse {

    @SerializedName("themes")
    private List<Theme> themes;

    public List<Theme> getThemes() {
        return themes;
    }

    public static class Theme {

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
