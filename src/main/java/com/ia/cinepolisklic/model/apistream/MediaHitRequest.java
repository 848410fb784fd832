/*
 * Gson request body for a media-hit call to the streaming API, holding media and file IDs, device
 * number, email and client IP at the top level and an initObj with credentials, UDID, platform,
 * domain, site GUID and locale. It uses the same JSON keys as GetMediaMark, with "Android" as the
 * default platform in place of that class's longer label. The two types are separate, so an
 * instance of one cannot be passed where the other is expected. Callers fill a Locale, put it in
 * an InitObj, attach that with setInitObj and set the top-level values; no validation happens
 * here.
 */
package com.ia.cinepolisklic.model.apistream;

import com.google.gson.annotations.SerializedName;

public class MediaHitRequest {

    @SerializedName("iMediaID")
    private String iMediaID;
    @SerializedName("iFileID")
    private String iFileID;
    /**
     * Primitive int: an unset device goes out as 0 and is never omitted.
     */
    @SerializedName("iDevice")
    private int iDevice;
    @SerializedName("Email")
    private String email;
    /**
     * Serialized under the key user_ip, which differs from the Java name.
     */
    @SerializedName("user_ip")
    private String userip;
    /**
     * Null until set; Gson by default skips null fields, so no initObj key appears when it is
     * missing.
     */
    @SerializedName("initObj")
    private InitObj initObj;

    public InitObj getInitObj() {
        return initObj;
    }

    public void setInitObj(InitObj initObj) {
        this.initObj = initObj;
    }

    public String getiMediaID() {
        return iMediaID;
    }

    public void setiMediaID(String iMediaID) {
        this.iMediaID = iMediaID;
    }

    public String getiFileID() {
        return iFileID;
    }

    public void setiFileID(String iFileID) {
        this.iFileID = iFileID;
    }

    public int getiDevice() {
        return iDevice;
    }

    public void setiDevice(int iDevice) {
        this.iDevice = iDevice;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getUserip() {
        return userip;
    }

    public void setUserip(String userip) {
        this.userip = userip;
    }

    /**
     * Static nested class, built on its own and attached to the request; field initializers supply
     * what is sent when a setter is never called.
     */
    public static class InitObj {

        @SerializedName("UDID")
        private String uDID;

        /**
         * Default platform value; setPlatform replaces it for this request only.
         */
        @SerializedName("Platform")
        private String platform = "Android";

        public String getuDID() {
            return uDID;
        }

        public void setuDID(String uDID) {
            this.uDID = uDID;
        }

        public String getPlatform() {
            return platform;
        }

        public void setPlatform(String platform) {
            this.platform = platform;
        }

        @SerializedName("DomainID")
        private String domainID;
        @SerializedName("SiteGuid")
        private String siteGuid;
        /**
         * No default Locale is created, so setLocale must be called for any locale fields to be
         * sent.
         */
        @SerializedName("Locale")
        private Locale locale;
        /**
         * Credentials start as empty strings and are sent as "" until set, unlike the null-default
         * fields around them.
         */
        @SerializedName("ApiUser")
        private String apiUser = "";

        @SerializedName("ApiPass")
        private String apiPass = "";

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

        public String getDomainID() {
            return domainID;
        }

        public void setDomainID(String domainID) {
            this.domainID = domainID;
        }

        public String getSiteGuid() {
            return siteGuid;
        }

        public void setSiteGuid(String siteGuid) {
            this.siteGuid = siteGuid;
        }

        public Locale getLocale() {
            return locale;
        }

        public void setLocale(Locale locale) {
            this.locale = locale;
        }

        public static class Locale {
            /**
             * Unset locale values are the literal text "null", quoted in the JSON, and the user
             * state defaults to "Unknown".
             */
            @SerializedName("LocaleDevice")
            private String localeDevice = "null";
            @SerializedName("LocaleUserState")
            private String localeUserState = "Unknown";
            @SerializedName("LocaleCountry")
            private String localeCountry = "null";
            @SerializedName("LocaleLanguage")
            private String localeLanguage = "null";

            public String getLocaleDevice() {
                return localeDevice;
            }

            public void setLocaleDevice(String localeDevice) {
                this.localeDevice = localeDevice;
            }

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

            public String getLocaleLanguage() {
                return localeLanguage;
            }

            public void setLocaleLanguage(String localeLanguage) {
                this.localeLanguage = localeLanguage;
            }
        }
    }
}
