/*
 * Holds the settings for playing one item under DRM (license server URL, resolved video and audio
 * DRM, optional offline ID, extra license request parameters and two flags) and carries them
 * between components as a Parcelable. Every shorter constructor fills in null, a new Bundle or
 * false and ends in the seven-argument constructor, which resolves the DRM choices through
 * DrmUtils. writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.branovex.android.drm;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Object of this class contains information on how to launch video with a
 * certain DRM.
 */
public class DrmConfiguration implements Parcelable {

    /**
     * The URL to the DRM server.
     */
    @NonNull
    public final String url;

    /**
     * Set to true in order to play clear samples when the DRM session keys are
     * still being loaded.
     */
    public final boolean playClearSamplesWithoutKeys;

    /**
     * The DRM that should be used.
     */
    @NonNull
    public final Drm drm;

    /**
     * Derived by DrmUtils.selectAudioDrm from the already resolved video DRM and the audio DRM
     * passed in.
     */
    @NonNull
    public final Drm audioDrm;

    @Nullable
    public final String offlineId;

    /**
     * Any service specific request parameters for the licence query.
     */
    @NonNull
    public final Bundle requestParameters;

    /**
     * False in every shorter constructor; crosses a parcel as the int 1 or 0.
     */
    public final boolean keyRotation;

    public DrmConfiguration(@NonNull String url, boolean playClearSamplesWithoutKeys) {
        // The String cast picks the offlineId overload, since a bare null would match both
        // three-argument constructors.
        this(url, playClearSamplesWithoutKeys, (String) null);
    }

    public DrmConfiguration(@NonNull String url, boolean playClearSamplesWithoutKeys,
                            @Nullable String offlineId) {
        this(url, playClearSamplesWithoutKeys, null, offlineId);
    }

    public DrmConfiguration(@NonNull String url, boolean playClearSamplesWithoutKeys,
                            @Nullable Drm drm) {

        this(url, playClearSamplesWithoutKeys, drm, null);
    }

    public DrmConfiguration(
            @NonNull String url, boolean playClearSamplesWithoutKeys, @Nullable Drm drm,
            @Nullable String offlineId) {

        this(url, playClearSamplesWithoutKeys, drm, null, offlineId);
    }

    public DrmConfiguration(
            @NonNull String url, boolean playClearSamplesWithoutKeys, @Nullable Drm drm,
            @Nullable Drm audioDrm, @Nullable String offlineId) {

        this(url, playClearSamplesWithoutKeys, drm, audioDrm, offlineId, new Bundle());
    }

    public DrmConfiguration(
            @NonNull String url, boolean playClearSamplesWithoutKeys, @Nullable Drm drm,
            @Nullable Drm audioDrm, @Nullable String offlineId, @NonNull Bundle requestParameters) {

        this(url, playClearSamplesWithoutKeys, drm, audioDrm, offlineId, requestParameters, false);
    }

    public DrmConfiguration(
            @NonNull String url, boolean playClearSamplesWithoutKeys, @Nullable Drm drm,
            @Nullable Drm audioDrm, @Nullable String offlineId, @NonNull Bundle requestParameters, boolean keyRotation) {

        this.url = url;
        this.playClearSamplesWithoutKeys = playClearSamplesWithoutKeys;
        // The requested DRM, possibly null, is replaced by what DrmUtils.selectBestDrm returns;
        // the audio choice on the next line reads this resolved value, so the two lines must stay
        // in this order.
        this.drm = DrmUtils.selectBestDrm(drm);
        this.audioDrm = DrmUtils.selectAudioDrm(this.drm, audioDrm);
        this.offlineId = offlineId;
        // A null bundle becomes an empty one so readers never need a null check.
        this.requestParameters = requestParameters == null ? new Bundle() : requestParameters;
        this.keyRotation = keyRotation;
    }

    protected DrmConfiguration(Parcel in) {
        url = in.readString();
        playClearSamplesWithoutKeys = in.readByte() != 0;
        // DRM values travel as enum ordinals, so ordinal 1 decodes to whichever constant is
        // declared second; reordering Drm changes what existing parcels decode to.
        drm = Drm.values()[in.readInt()];
        audioDrm = Drm.values()[in.readInt()];
        offlineId = in.readString();
        // The class loader is passed so Parcelable values stored inside the bundle can be
        // recreated.
        requestParameters = in.readBundle(getClass().getClassLoader());
        keyRotation = in.readInt() == 1;
    }

    /**
     * @return the device security level, or SOFTWARE if it is not known
     */
    @NonNull
    public SecurityLevel getSecurityLevel() {
        SecurityLevel hw = DrmUtils.getDeviceSecurityLevel(drm);
        // A null level from DrmUtils, meaning unknown, falls back to SOFTWARE.
        return hw == null ? SecurityLevel.SOFTWARE : hw;
    }

    @Override
    public String toString() {
        return "DrmConfiguration {drm=" + drm + ", url='" + url + "'}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must mirror the Parcel constructor: url, flag byte, video ordinal, audio ordinal,
        // offlineId, bundle, key rotation int.
        dest.writeString(url);
        dest.writeByte((byte)(playClearSamplesWithoutKeys ? 1 : 0));
        dest.writeInt(drm.ordinal());
        dest.writeInt(audioDrm.ordinal());
        dest.writeString(offlineId);
        dest.writeBundle(requestParameters);
        dest.writeInt(keyRotation ? 1 : 0);
    }

    public static final Creator<DrmConfiguration> CREATOR = new Creator<DrmConfiguration>() {
        @Override
        public DrmConfiguration createFromParcel(Parcel in) {
            return new DrmConfiguration(in);
        }

        @Override
        public DrmConfiguration[] newArray(int size) {
            return new DrmConfiguration[size];
        }
    };
}
