package com.ia.cinepolisklic.domain.repository.user;

/**
 * User Local Repository interface
 */
public interface UserLocalRepository {

    /**
     * Returns if the session was opened or is the first time that the app is executed.
     *
     * @return boolean value, if is false; is the first time that the application is executed.
     */
    boolean isIntroApp();

    /**
     * Set If is not the first time that the application is executed
     *
     * @param introApp boolean true if already has watched app tutorial, false if else
     */
    void saveIntroApp(boolean introApp);

    /**
     * Set if the download tutorial was already watched
     *
     * @param introDownload boolean true if already has watched download tutorial, false if else
     */
    void saveIntroDownload(boolean introDownload);


    /**
     * Set if the download menu tutorial was already watched
     *
     * @param introDownload boolean true if already has watched download menu tutorial, false if else
     */
    void saveIntroDownloadMenu(boolean introDownload);


    /**
     * Returns boolean value for check is intro download is seened
     */
    boolean isIntroDownload();


    /**
     * Returns boolean value for check is intro download menu is seened
     */
    boolean isIntroDownloadMenu();



    /**
     * Counterpart of saveIP below, which stores the client address.
     */
    String getIp();

    /**
     * Get The Udid of the device
     *
     * @return string with the Udid of the device
     */
    String getUDID();

    /**
     * Set The UDID for the device
     */
    void saveUdid(String udid);


    /**
     * There is no matching setter in this interface, so how this value becomes true is up to the
     * implementation.
     */
    boolean isRegisterDevice();

    /**
     * @return true once a user id is stored
     */
    boolean isUserLogged();

    /**
     * Get the email of the logged in user
     *
     * @return String with the email of the logged in user
     */
    String getUserEmail();

    /**
     * Save UserEmail into Session Preferences
     *
     * @param emailAddress string with the email of the logged in user
     */
    void saveUserEmail(String emailAddress);

    /**
     * The user id is kept as a String, separate from the int domain id saved by saveDomainId. The
     * two are not interchangeable.
     */
    void saveUserId(String userId);

    /**
     * Pairs with saveUserId. Before anything is saved, the result depends on the implementation's
     * default.
     */
    String getUserId();

    /**
     * Get the UserName of the logged in user
     *
     * @return String with the UserName of the logged in user
     */
    String getUserName();

    /**
     * Set the UserName of the logged in user
     *
     * @param userName of the logged in user
     */
    void saveUserName(String userName);

    /**
     * Get the UserId from Domain of the logged in user
     *
     * @return int with the UserId from Domain of the logged in user
     */
    int getUserDomainId();


    /**
     * Set the UserId from Domain of the logged in user
     *
     * @param userDomainId UserId from Domain of the logged in user
     */
    void saveDomainId(int userDomainId);

    /**
     * Get the UserLastName of the logged in user
     *
     * @return String with the UserLastName of the logged in user
     */
    String getUserLastName();

    /**
     * Set the UserLastName of the logged in user
     *
     * @param userLastName of the logged in user
     */
    void saveUserLastName(String userLastName);

    /**
     * What gets cleared is defined by the implementation. Check it before relying on the tutorial,
     * promo, subtitle or wifi values surviving this call.
     */
    void clearData();

    /**
     * Get the UrlImageProfile of the logged in user
     *
     * @return String with the UrlImageProfile of the logged in user
     */
    String getUrlImageProfile();

    /**
     * Set the UrlImageProfile of the logged in user
     *
     * @param urlImageProfile of the logged in user
     */
    void saveUrlImageProfile(String urlImageProfile);




    /**
     * Returns if the promotion was already watched.
     *
     * @return boolean value, true if the promotion was already watched.
     */
    boolean isPromo();

    /**
     * Set if the promotion was already watched
     *
     * @param promo boolean true if already has watched the promotion, false if else
     */
    void savePromo(boolean promo);





    /**
     * Set if the Club Cinepolis promotion was already watched
     *
     * @param promo boolean true if already has watched the promotion, false if else
     */
    void savePromoClubCinepolis(boolean promo);


    /**
     * Returns the saved wifi setting
     */
    boolean getWifi();



    /**
     * Set If wifi is enable or disable
     *
     * @param enable boolean true if wifi is enable or false if wifi is disable
     */
    void saveWifi(boolean enable);


    /**
     * Returns int value with size subtitles.
     *
     * @return intValue, value of the size
     */
    int getSizeSubtitles();

    /**
     * Set int value of the size subtitles.
     *
     * @param sizeSubtitles int value of the size subtitles
     */
    void saveSizeSubtitles(int sizeSubtitles);


    /**
     * Returns int value with color subtitles.
     *
     * @return int, value of the color subtitles
     */
    int getColorSubtitles();

    /**
     * Set color value of the subtitles
     *
     * @param colorSubtitles int value of the color subtitles
     */
    void saveColorSubtitles(int colorSubtitles);

    /**
     * Returns the background color.
     *
     * @return String, value of the background color
     */
    String getBackgroundColor();


    /**
     * The capitalisation differs from getIp, so search for both names when tracing the stored
     * client address.
     */
    void saveIP(String ipClient);

}
