/*
 * Request body serialized by Gson to JSON for a media-mark call on the streaming API: top-level
 * media, file, device, email and client IP values plus a nested initObj with API credentials,
 * device identifier, platform, domain, site GUID and locale. Callers create an InitObj (and, if
 * wanted, a Locale), fill it through setters, attach it with setInitObj and set the top-level
 * fields. Nothing here sends the request or checks any value. Every JSON key comes from a
 * @SerializedName annotation, so renaming a Java field does not change the wire format.
 */
package com.ia.cinepolisklic.model.apistream;

import com.google.gson.annotations.SerializedName;

public class GetMediaMark {

    /**
     * Media and file identifiers are kept as strings, so their JSON values appear quoted rather
     * than as numbers.
     */
    @SerializedName("iMediaID")
    private String iMediaID;
    @SerializedName("iFileID")
    private String iFileID;
    /**
     * A primitive int, so an unset device is serialized as 0 rather than left out.
     */
    @SerializedName("iDevice")
    private int iDevice;
    @SerializedName("Email")
    private String email;
    @SerializedName("user_ip")
    private String userip;
    /**
     * Left null until setInitObj is called; with Gson's default settings a null field is omitted,
     * so the nested object only appears once attached.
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
     * Static nested class, so it can be built without a GetMediaMark instance; its field
     * initializers give the values sent when a setter is never called.
     */
    public static class InitObj {


        /**
         * Credentials default to the empty string, so they are sent as "" rather than dropped when
         * not set.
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

        @SerializedName("UDID")
        private String uDID;

        /**
         * This default platform label differs from the one in MediaHitRequest's InitObj, so the
         * two request types report different platform strings unless overridden.
         */
        @SerializedName("Platform")
        private String platform = "Android Smart Phone";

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
         * No Locale is created by default; without setLocale the Locale block is absent from the
         * JSON under Gson's default null handling.
         */
        @SerializedName("Locale")
        private Locale locale;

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
             * These defaults are the four-letter text "null", sent as a quoted JSON string and not
             * as a JSON null, so checks for an unset value must compare against that text.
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
