/*
 * Builds the initObj block that GetMediaLicenseLinkRequest, GetMediaMarkRequest,
 * IsItemPurchasedRequest and MediaHitRequest each hold in a field of that name. Platform, ApiUser
 * and ApiPass start with fixed strings and the nested Locale starts with its own defaults, so a
 * caller mainly sets the user and device fields before serializing. The locale field itself stays
 * null until setLocale is called, so no Locale block exists before that.
 */
package com.ia.cinepolisklic.model.movie.tvpapi;

import com.google.gson.annotations.SerializedName;

public class InitObj {

    @SerializedName("Locale")
    private Locale locale;

    /**
     * Sent unchanged unless setPlatform replaces it.
     */
    @SerializedName("Platform")
    private String platform = "Android Smart Phone";

    @SerializedName("SiteGuid")
    private String siteGuid;

    @SerializedName("UDID")
    private String uDID;

    /**
     * ApiUser and ApiPass start as fixed strings here and go out with every serialization unless
     * their setters replace them.
     */
    @SerializedName("ApiUser")
    private String apiUser = "YOUR_API_USER";

    @SerializedName("ApiPass")
    private String apiPass = "YOUR_API_PASS";

    /**
     * An int, so an unset domain is written as 0 rather than left out.
     */
    @SerializedName("DomainID")
    private int domainID;

    @SerializedName("userName")
    private String userName;

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public String getuDID() {
        return uDID;
    }

    public void setuDID(String uDID) {
        this.uDID = uDID;
    }

    public int getDomainID() {
        return domainID;
    }

    public void setDomainID(int domainID) {
        this.domainID = domainID;
    }

    public String getSiteGuid() {
        return siteGuid;
    }

    public void setSiteGuid(String siteGuid) {
        this.siteGuid = siteGuid;
    }

    public String getApiUser() {
        return apiUser;
    }

    public void setApiUser(String apiUser) {
        this.apiUser = apiUser;
    }

    public String getApiPass() {
        return apiPass;
    }

    public void setApiPass(String apiPass) {
        this.apiPass = apiPass;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Nested block written under the Locale key. Each field starts with a literal string, and the
     * first three hold the four-letter text null, which Gson writes as a JSON string, not as a
     * JSON null.
     */
    public static class Locale {

        @SerializedName("LocaleCountry")
        private String localeCountry = "null";

        @SerializedName("LocaleLanguage")
        private String localeLanguage = "null";

        @SerializedName("LocaleDevice")
        private String localeDevice = "null";

        @SerializedName("LocaleUserState")
        private String localeUserState = "Unknown";

        public String getLocaleUserState() {
            return localeUserState;
        }

        public void setLocaleUserState(String localeUserState) {
            this.localeUserState = localeUserState;
        }

        public String getLocaleCountry() {
            return localeCountry;
        }

        public void setLocaleCountry(String localeCountry) {
            this.localeCountry = localeCountry;
        }

        public String getLocaleDevice() {
            return localeDevice;
        }

        public void setLocaleDevice(String localeDevice) {
            this.localeDevice = localeDevice;
        }

        public String getLocaleLanguage() {
            return localeLanguage;
        }

        public void setLocaleLanguage(String localeLanguage) {
            this.localeLanguage = localeLanguage;
        }
    }

}
