/*
 * Central set of constants for the app. It holds a base address for the service, the preference
 * keys stored under one preference file name, and relative endpoint paths grouped by area. It also
 * holds small code tables for payment methods and purchase labels. Every field is public static
 * final, so other classes read these values directly by qualified name, such as
 * Constants.MovieApi.GET_MOVIE; nothing here holds state or needs calls in any order.
 */
package com.ia.cinepolisklic.data;

/**
 * This class contains Preference field keys and other constants.
 */
public class Constants {

    /**
     * Ends with a slash, while the relative paths below start without one, so plain concatenation
     * of the two gives exactly one separator. A few constants further down are absolute addresses
     * and do not go through this base.
     */
    public static final String BASE_URL = "https://api.movie-service.example/api/v1/prod/";

    /**
     * Keys for the values kept in the preference file named by FILE_USER_DATA. Changing a key
     * string leaves any value already saved under the old string unreachable through the new one.
     */
    public static class Preferences {

        public static final String FILE_USER_DATA = "UserData";
        public static final String DEVICE_UDID = "udid";
        public static final String WIFI = "wifi";
        public static final String USER_ID = "user_id";
        public static final String USER_NAME = "user_name";
        public static final String USER_LASTNAME = "user_lastname";
        public static final String USER_EMAIL = "user_email";
        public static final String USER_DOMAIN_ID = "user_domain_id";
        public static final String USER_URL_IMAGE_PROFILE = "user_url_image_profile";
        public static final String SIZE_SUBTITLE = "size_subtitle";
        public static final String COLOR_SUBTITLE = "color_subtitle";
        public static final String BACKGROUND_COLOR = "background_color";
        public static final String INTRO_APP = "intro_app";
        public static final String PROMO = "promo";
        public static final String PROMO_CLUB_CINEPOLIS = "promo_club_cinepolis";
        public static final String IP = "ip";
        public static final String INTRO_DOWNLOAD = "intro_download";
        public static final String INTRO_DOWNLOAD_MENU = "intro_download_menu";
        public static final String DEFAULT = "";
        public static final int DEFAULT_INT = 0;
    }

    /**
     * Account, device and session paths; every entry here sits under the internal/api prefix.
     */
    public static class UserApi{

        public static final String LOGIN = "internal/api/login";
        public static final String NEW_USER = "internal/api/newUser";
        public static final String FACEBOOK_LOGIN = "internal/api/facebookLogin";
        public static final String FACEBOOK_MERGE = "internal/api/facebookMerge";
        public static final String FACEBOOK_REGISTER = "internal/api/facebookRegister";
        public static final String SET_USER_DATA = "internal/api/setUserData";
        public static final String GET_CLIENT_IP = "internal/api/getClientIP";
        public static final String FORGOTTEN_PASSWORD = "internal/api/forgottenPassword";
        public static final String CHANGE_PASSWORD = "internal/api/changePassword";
        public static final String GET_UDID = "internal/api/getUDID";
        public static final String ADD_DEVICE = "internal/api/addDevice";
        public static final String GET_IMAGE_PROFILE = "internal/api/GetProfileImage";
        public static final String SET_IMAGE_PROFILE = "internal/api/SetProfileImage";
        public static final String IS_VERSION_UPDATE = "internal/api/isVersionUpdated";
    }

    /**
     * Catalogue, favourites, playback and recommendation paths; this class mixes internal/api and
     * external paths, so the prefix rather than the class tells which group a path belongs to.
     */
    public static class MovieApi{

        public static final String GET_GENEROS = "internal/api/generos/smarttv/TVOD";
        public static final String GET_MOVIES = "internal/api/getMovies";
        public static final String GET_MOVIE = "internal/api/getMovie";
        public static final String ADD_TO_FAVORITES = "internal/api/addToFavorites";
        public static final String REMOVE_FROM_FAVORITES = "internal/api/removeFromFavorites";
        public static final String GET_FAVORITES = "internal/api/getFavorites";

        public static final String GET_PRICE = "internal/api/getPrice";
        public static final String GET_RENTALS = "internal/api/getRentals";

        public static final String GET_MENU = "internal/api/getMenu";
        public static final String GET_CHANNEL = "internal/api/getChannel";

        public static final String GET_RELATE_MEDIAS = "internal/api/getRelatedMedias";
        public static final String GET_BANNERS = "internal/api/getBanners";

        /**
         * Paths with a brace-delimited segment such as {params} are templates: the segment has to
         * be substituted before use, and if the string is concatenated unfilled the braces are
         * sent literally.
         */
        public static final String SEARCH_MOVIE = "external/recommendationengine/search/vod/text/{params}/";
        public static final String SEARCH_ADVANCED = "external/recommendationengine/search/vod/";
        public static final String SEARCH_MOVIE_STARS = "external/recommendationengine/stars/{params}/filmography/";
        public static final String SEARCH_NETWORK = "external/recommendationengine/searchnetwork";

        /**
         * Already carries a query string after the placeholder, so any further query parameter has
         * to be appended with an ampersand, not a question mark.
         */
        public static final String GET_CONTENTS_SIMILAR = "external/recommendationengine/contents/{id_movie}/similar/vod?details=true";
        public static final String THEMES = "external/recommendationengine/themes/vod/";
        public static final String WISHES = "external/recommendationengine/wishes/vod/";

        public static final String MEDIA_MARK = "external/ovp/MediaMark";
        public static final String GET_MEDIA_MARK = "external/ovp/GetMediaMark";
        public static final String MEDIA_HIT = "external/ovp/MediaHit";

        /**
         * Two placeholders, {slug} and {quality}, both of which need a value before the path is
         * complete.
         */
        public static final String GET_URL_MOVIE = "external/ovp/vodURL/{slug}/{quality}";
        public static final String GET_MEDIA_LICENSE_LINK = "external/ovp/GetMediaLicenseLink";
        public static final String IS_ITEM_PURCHASED = "external/ovp/IsItemPurchased";
        public static final String RATE_MOVIE = "internal/api/rateMovie";

        /**
         * Absolute address on a different host, so prefixing it with BASE_URL would produce a
         * broken address.
         */
        public static final String AUTHORIZATION_HBO = "https://vode.hbopaseo.com/drmhub/Authorization/Authorize";
        public static final String CHANNEL_LIST_BY_SELECTION = "internal/api/channelListBySection";

        public static final String CAN_PLAY = "internal/api/canPlay";
        public static final String CAN_PLAY_EPISODS = "internal/api/canPlayEpisods";

        public static final String EPISODES_VIEWS = "internal/api/episodesViews";
        public static final String GET_EPISODS_INFO = "internal/api/getEpisodsInfo";
        public static final String GET_SEASONS_INFO = "internal/api/getSeasonsInfo";

        public static final String REPORT_DOWNLOAD_INFO = "internal/api/downloadinfo";
    }

    public static class VerizonApi{

        public static final String GET_DATE_LOCAL = "internal/api/timemx";
        public static final String GET_TOKEN = "external/ovp/liveURL";
    }

    /**
     * Same constant names as MovieApi.GET_MEDIA_MARK and MovieApi.MEDIA_HIT but different paths
     * under internal/api/concurrents, so the enclosing class name decides which endpoint a
     * reference reaches.
     */
    public static class ApiStream{

        public static final String GET_MEDIA_MARK = "internal/api/concurrents/GetMediaMark";
        public static final String MEDIA_HIT = "internal/api/concurrents/MediaHit";
    }

    public static class PaymentMethodApi{

        public static final String GET_PAYMENTMETHOD = "internal/api/getPaymentMethod";
        public static final String PAYMENT_METHOD_LIST = "internal/api/paymentmethodlist";
        public static final String ADD_PAYMENTMETHOD = "internal/api/addPaymentMethod";
        public static final String REMOVE_PAYMENTMETHOD = "internal/api/removePaymentMethod";
        public static final String PAYPAL_GET_TOKEN = "internal/api/paypalGetToken";
        public static final String PAYPAL_GET_PAYER = "internal/api/paypalGetPayer";
        public static final String GET_POINTS_CLUB_CINEPOLIS = "internal/api/getPointsClubCinepolis";
        public static final String EDIT_PAYMENT_EXPERATION = "internal/api/editPaymentExpiration";
        public static final String CHECK_COUPON = "internal/api/checkCoupon";
        /**
         * Absolute, with a v2 segment where BASE_URL has v1, so this one call targets a different
         * API version and must not be prefixed with BASE_URL.
         */
        public static final String RENT_MOVIE = "https://api.movie-service.example/api/v2/prod/internal/api/rentMovie";
        /**
         * SUCCESS and ERROR are full site addresses, not API paths; ERROR is SUCCESS followed by a
         * cancel segment, so a startsWith check against SUCCESS alone also matches ERROR and has
         * to test ERROR first.
         */
        public static final String SUCCESS = "https://www.movie-service.example/";
        public static final String ERROR = "https://www.movie-service.example/cancel";
    }

    /**
     * Integer codes 0 to 3, one per payment option; they are distinct and contiguous, so they also
     * line up with positions 0 to 3 of a four-entry list.
     */
    public static class PaymentMethod{

        public static final int TARJETA_CREDITO = 0;
        public static final int CINE_CASH = 1;
        public static final int PAYPAL = 2;
        public static final int CLUB_CINEPOLIS = 3;
    }

    public static class Purchase{

        public static final String HD = "HD";
        public static final String SD = "SD";
        public static final String RENTA = "Renta";
        public static final String COMPRA = "$";
        /**
         * CLUB_CINEPOLIS and CLUB_CINEPOLIS_COLECCION differ only in the case of the first letter,
         * so only a case-sensitive comparison tells them apart; equalsIgnoreCase would treat them
         * as the same label.
         */
        public static final String CLUB_CINEPOLIS = "puntos";
        public static final String CLUB_CINEPOLIS_COLECCION = "Puntos";
    }

    /**
     * Single path for the proxy check, kept apart from MovieApi although it also uses the external
     * prefix.
     */
    public static class IpInfoApi{

        public static final String IP_INFO = "external/geoBlocking/isProxy";
    }
}
