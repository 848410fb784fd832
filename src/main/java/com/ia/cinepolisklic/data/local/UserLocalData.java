/*
 * Persists the signed-in user's profile, device id, onboarding flags and playback settings in one
 * private SharedPreferences file named "UserData", one key per value. Each save opens an editor,
 * writes a single key and calls apply(). apply() updates the in-memory map at once and writes to
 * disk in the background, so a get right after a save already sees the new value. Getters fall
 * back to fixed defaults when a key is missing. Login and device registration are derived from
 * whether the stored id strings are non-empty, and clearData wipes every key at once.
 */
package com.ia.cinepolisklic.data.local;

import android.content.Context;
import android.content.SharedPreferences;

import com.ia.cinepolisklic.domain.repository.user.UserLocalRepository;

public class UserLocalData implements UserLocalRepository {

    /**
     * Shared by every method here; all keys live in this one file, so clearData affects every one
     * of them.
     */
    SharedPreferences mSharedPreferences;

    public UserLocalData(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app, and the same name yields the same
        // in-process preferences instance for any Context of the app.
        mSharedPreferences = context.getSharedPreferences("UserData", Context.MODE_PRIVATE);
    }

    @Override
    public void saveUserId(String userId) {
        // Passing null removes the key, so getUserId then returns "" and isUserLogged returns
        // false.
        mSharedPreferences.edit().putString("user_id", userId).apply();
    }

    @Override
    public void saveUserEmail(String userEmail) {
        mSharedPreferences.edit().putString("user_email", userEmail).apply();
    }

    @Override
    public void saveUrlImageProfile(final String urlImageProfile) {
        mSharedPreferences.edit().putString("user_url_image_profile", urlImageProfile).apply();
    }

    @Override
    public void saveDomainId(int domainId) {
        mSharedPreferences.edit().putInt("user_domain_id", domainId).apply();
    }

    @Override
    public void saveUserName(String userName) {
        mSharedPreferences.edit().putString("user_name", userName).apply();
    }

    @Override
    public void saveUserLastName(String userLastName) {
        mSharedPreferences.edit().putString("user_lastname", userLastName).apply();
    }

    @Override
    public void saveUdid(String udid) {
        // The stored value decides isRegisterDevice; an empty string counts as not registered.
        mSharedPreferences.edit().putString("udid", udid).apply();
    }

    @Override
    public void saveIntroApp(boolean value) {
        mSharedPreferences.edit().putBoolean("intro_app", value).apply();
    }

    @Override
    public void saveIntroDownload(boolean introDownload) {
        mSharedPreferences.edit().putBoolean("intro_download", introDownload).apply();
    }

    @Override
    public void saveIntroDownloadMenu(boolean introDownload) {
        mSharedPreferences.edit().putBoolean("intro_download_menu", introDownload).apply();
    }

    @Override
    public void savePromoClubCinepolis(boolean promo) {
        mSharedPreferences.edit().putBoolean("promo_club_cinepolis", promo).apply();
    }

    @Override
    public void saveColorSubtitles(int color) {
        mSharedPreferences.edit().putInt("color_subtitle", color).apply();
    }

    @Override
    public void savePromo(boolean promo) {
        mSharedPreferences.edit().putBoolean("promo", promo).apply();
    }

    @Override
    public void saveSizeSubtitles(int size) {
        mSharedPreferences.edit().putInt("size_subtitle", size).apply();
    }

    @Override
    public void saveWifi(boolean wifi) {
        mSharedPreferences.edit().putBoolean("wifi", wifi).apply();
    }

    @Override
    public void saveIP(String ip) {
        mSharedPreferences.edit().putString("ip", ip).apply();
    }

    @Override
    public String getUDID() {
        // Returns "" until saveUdid has stored a value.
        return mSharedPreferences.getString("udid", "");
    }

    @Override
    public String getUserId() {
        return mSharedPreferences.getString("user_id", "");
    }

    @Override
    public int getUserDomainId() {
        // 0 when no domain id has been saved.
        return mSharedPreferences.getInt("user_domain_id", 0);
    }

    @Override
    public String getUserName() {
        return mSharedPreferences.getString("user_name", "");
    }

    @Override
    public String getUserLastName() {
        return mSharedPreferences.getString("user_lastname", "");
    }

    @Override
    public String getUserEmail() {
        return mSharedPreferences.getString("user_email", "");
    }

    @Override
    public String getUrlImageProfile() {
        // Every occurrence of "normal" becomes "large", e.g. a stored .../pic_normal.jpg is
        // returned as .../pic_large.jpg; a missing key yields "".
        return mSharedPreferences.getString("user_url_image_profile", "")
                .replace("normal", "large");
    }

    @Override
    public String getIp() {
        return mSharedPreferences.getString("ip", "1.1.1.1");
    }

    @Override
    public boolean isUserLogged() {
        String userId = mSharedPreferences.getString("user_id", "");
        // Logged in means a non-empty user id, so saving "" is treated the same as never logging
        // in.
        return !userId.isEmpty();
    }

    @Override
    public boolean isRegisterDevice() {
        String udid = mSharedPreferences.getString("udid", "");
        return !udid.isEmpty();
    }

    @Override
    public boolean isIntroApp() {
        return mSharedPreferences.getBoolean("intro_app", false);
    }

    @Override
    public boolean isPromo() {
        return mSharedPreferences.getBoolean("promo", false);
    }

    @Override
    public boolean isIntroDownload() {
        return mSharedPreferences.getBoolean("intro_download", false);
    }

    @Override
    public boolean isIntroDownloadMenu() {
        return mSharedPreferences.getBoolean("intro_download_menu", false);
    }

    @Override
    public String getBackgroundColor() {
        // Unlike the other string getters the default is null, so callers must handle a null
        // result when the key is absent.
        return mSharedPreferences.getString("background_color", null);
    }

    @Override
    public int getColorSubtitles() {
        // Both subtitle getters return 0 when nothing was saved.
        return mSharedPreferences.getInt("color_subtitle", 0);
    }

    @Override
    public int getSizeSubtitles() {
        return mSharedPreferences.getInt("size_subtitle", 0);
    }

    @Override
    public boolean getWifi() {
        // Defaults to true, unlike the other boolean flags here, which default to false.
        return mSharedPreferences.getBoolean("wifi", true);
    }

    @Override
    public void clearData() {
        // Removes every key, including the udid and intro flags, so afterwards isUserLogged and
        // isRegisterDevice both return false and getIp returns its default.
        mSharedPreferences.edit().clear().apply();
    }
}
