package com.branovex.android.drm;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Configures DRMToday.
 */
public class DrmTodayConfiguration extends DrmConfiguration implements Parcelable {

    /**
     * DRMtoday production environment
     */
    public static final String DRMTODAY_PRODUCTION = "https://lic.drmtoday.com";
    /**
     * DRMtoday test environment
     */
    public static final String DRMTODAY_TEST = "https://lic.test.drmtoday.com";
    /**
     * DRMtoday staging environment
     */
    public static final String DRMTODAY_STAGING = "https://lic.staging.drmtoday.com";

    /**
     * License paths on the DRMtoday Onboard server, per DRM.
     */
    public static final Map<Drm,String> DRMTODAY_ONBOARD_PATHS = new HashMap<>();

    static {
        // getUrl appends these fragments to the ROAP URL in DRMtoday mobile mode. The map is
        // public and mutable, so getUrl falls back to these same literals if an entry has been
        // removed.
        DRMTODAY_ONBOARD_PATHS.put(Drm.Oma, "cmlaoma/");
        DRMTODAY_ONBOARD_PATHS.put(Drm.Widevine, "widevine/");
        DRMTODAY_ONBOARD_PATHS.put(Drm.Playready, "Rightsmanager.asmx");
    }

    /**
     * Number of random bytes in a generated request id.
     */
    private static final int REQUEST_ID_SIZE = 16;

    /**
     * The user id.
     */
    @NonNull
    public final String userId;

    /**
     * The session id.
     */
    @NonNull
    public final String sessionId;

    /**
     * The merchant.
     */
    @NonNull
    public final String merchant;

    /**
     * The asset id.
     * Can be NULL in which case DRMToday will try to find the asset id in the provided sessionID.
     */
    @Nullable
    public final String assetId;

    /**
     * The request id.
     */
    @NonNull
    public final String requestId;

    /**
     * The authentication token.
     */
    @Nullable
    public final String authToken;

    /**
     * The variant id.
     */
    @Nullable
    public final String variantId;

    /**
     * Denotes if DRMtoday mobile mode is being used.
     */
    public final boolean isDRMTodayMobile;

    /**
     * The ROAP DRMtoday url used in DRMtoday mobile mode.
     */
    @Nullable
    public final String drmTodayMobileRoapUrl;

    /**
     * The OMA specific activation server url
     */
    @Nullable
    private final String omaActivationServerUrl;

    /**
     * May be null. writeStringList and createStringArrayList carry a null list through a parcel as
     * null.
     */
    @Nullable
    public final List<String> additionalAssetIds;


    @Override
    public int describeContents() {
        // No file descriptors are written to the parcel, so no CONTENTS_FILE_DESCRIPTOR flag is
        // set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in exactly the order the Parcel constructor reads them. Any new field
        // must go at the same position in both places, or every later value shifts.
        dest.writeString(this.userId);
        dest.writeString(this.sessionId);
        dest.writeString(this.merchant);
        dest.writeString(this.url);
        dest.writeString(this.assetId);
        // Enums are stored as ordinals and read back through Drm.values(), so writer and reader
        // must share the same Drm constant order.
        dest.writeInt(this.drm.ordinal());
        dest.writeInt(this.audioDrm.ordinal());
        dest.writeString(this.requestId);
        dest.writeString(this.authToken);
        dest.writeString(this.variantId);
        // Booleans go out as a byte 1 or 0 and are read back with readByte() == 1.
        dest.writeByte((byte) (this.playClearSamplesWithoutKeys ? 1 : 0));
        dest.writeString(this.offlineId);
        dest.writeBundle(this.requestParameters);
        dest.writeByte((byte) (this.isDRMTodayMobile ? 1 : 0));
        dest.writeStringList(this.additionalAssetIds);
        dest.writeString(this.drmTodayMobileRoapUrl);
        dest.writeString(this.omaActivationServerUrl);
        // Unlike the other flags, keyRotation is written as an int, so the reader must use readInt
        // for it.
        dest.writeInt(keyRotation ? 1 : 0);
    }

    /**
     * The argument order mirrors the private constructor's parameters. The fourth string read is
     * the URL, which fills the environment position. This constructor runs no validation, so
     * values are taken as they were parceled.
     */
    DrmTodayConfiguration(Parcel in) {
        this(in.readString(),
                in.readString(),
                in.readString(),
                in.readString(),
                in.readString(),
                Drm.values()[in.readInt()],
                Drm.values()[in.readInt()],
                in.readString(),
                in.readString(),
                in.readString(),
                in.readByte() == 1,
                in.readString(),
                in.readBundle(DrmTodayConfiguration.class.getClassLoader()),
                in.readByte() == 1,
                in.createStringArrayList(),
                in.readString(),
                in.readString(),
                in.readInt() == 1);
    }

    /**
     * A builder for {@link DrmTodayConfiguration}s.
     */
    public static class Builder {
        private final String uri;
        private final String userId;
        private final String sessionId;
        private final String merchant;
        private final Drm drm;

        private Drm audioDrm;
        private String assetId;
        private String authToken;
        private boolean playClearSamplesWithoutKeys;
        private SecurityLevel securityLevel;
        private String variantId;
        private boolean isDRMTodayMobile;
        private String drmTodayMobileRoapUrl;
        private List<String> additionalAssetIds;
        private String offlineId;
        private String omaActivationServerUrl;
        private boolean keyRotation;

        /**
         * Creates a new builder for a {@link DrmTodayConfiguration}.
         *  @param uri      The Uri for the specified DRMToday instance.
         * @param userId   The userId associated with the merchant.
         * @param sessionId  The sessionID associated with the userID and merchant.
         * @param merchant The merchant.
         * @param assetId  The assetID (can be null)
         * @param drm      The DRM technology to use.
         */
        public Builder(@NonNull String uri, @NonNull String userId, @NonNull String sessionId, @NonNull String merchant, @Nullable String assetId, @NonNull Drm drm) {
            // Each check rejects null and anything whose toString() is blank after trim(). For drm
            // this tests the enum name.
            assertNotNullOrEmpty("Environment URI", uri);
            assertNotNullOrEmpty("User ID", userId);
            assertNotNullOrEmpty("Session ID", sessionId);
            assertNotNullOrEmpty("Merchant", merchant);
            assertNotNullOrEmpty("DRM", drm);

            this.uri = uri;
            this.userId = userId;
            this.sessionId = sessionId;
            this.merchant = merchant;
            this.drm = drm;
            this.assetId = assetId;
            // Defaults: software security level, clear samples are played, and mobile mode is off.
            // audioDrm stays null and keyRotation stays false unless set.
            securityLevel = SecurityLevel.SOFTWARE;
            playClearSamplesWithoutKeys = true;
            isDRMTodayMobile = false;
        }

        /**
         * Sets the asset id.
         *
         * @param assetId The asset id.
         * @return The builder.
         */
        public Builder assetId(@NonNull String assetId) {
            // Unlike the constructor argument, this setter rejects both null and whitespace-only
            // ids.
            assertNotNullOrEmpty("Asset ID", assetId);
            this.assetId = assetId;
            return this;
        }

        /**
         * Sets the isDRMtodayMobile property
         *
         * @param isDRMTodayMobile The initial value.
         * @return The builder.
         */
        public Builder drmTodayMobile(boolean isDRMTodayMobile) {
            this.isDRMTodayMobile = isDRMTodayMobile;
            return this;
        }

        /**
         * Sets the DRMToday Mobile ROAP URl.
         *
         * @param drmTodayMobileRoapUrl The initial value.
         * @return The builder.
         */
        public Builder drmTodayMobileUrl(String drmTodayMobileRoapUrl) {
            this.drmTodayMobileRoapUrl = drmTodayMobileRoapUrl;
            return this;
        }

        /**
         * Sets the additional asset ID's.
         *
         * @param additionalAssetIds The initial value.
         * @return The builder.
         */
        public Builder additionalAssetIds(@Nullable List<String> additionalAssetIds) {
            this.additionalAssetIds = additionalAssetIds;
            return this;
        }

        /**
         * Controls if unprotected segments should be played.
         *
         * @param playClearSamplesWithoutKeys <code>true</code> to allow playing unprotected segments.
         * @return The builder.
         */
        public Builder playClearSamplesWithoutKeys(boolean playClearSamplesWithoutKeys) {
            this.playClearSamplesWithoutKeys = playClearSamplesWithoutKeys;
            return this;
        }

        /**
         * Sets the variant ID.
         *
         * @param variantId The variant id.
         * @return The builder.
         */
        public Builder variantId(String variantId) {
            this.variantId = variantId;
            return this;
        }

        /**
         * Sets the authentication token - custom property for authenticating content access.
         *
         * @param authToken The authentication token.
         * @return The builder.
         */
        public Builder authToken(String authToken) {
            this.authToken = authToken;
            return this;
        }

        /**
         * Sets an identifier to download content for offline usage.
         *
         * @param offlineId an identifier to download content for offline usage
         * @return The builder.
         */
        public Builder offlineId(@Nullable String offlineId) {
            this.offlineId = offlineId;
            return this;
        }

        /**
         * Sets a separate audio Drm.
         *
         * @param audioDrm The AudioDrm.
         * @return The builder.
         */
        public Builder audioDrm(Drm audioDrm) {
            this.audioDrm = audioDrm;
            return this;
        }

        /**
         * Sets the OMA Onboard custom URL.
         *
         * @param omaActivationServerUrl The OMA onboarding URL to use.
         * @return The builder.
         */
        public Builder omaActivationServerUrl(String omaActivationServerUrl) {
            this.omaActivationServerUrl = omaActivationServerUrl;
            return this;
        }

        /**
         * Enables/ disables periodic key rotation using a new licence session.
         *
         * @param rotation denotes whether key rotation should be enabled
         * @return The builder.
         */
        public Builder keyRotation(boolean rotation){
            this.keyRotation = rotation;
            return this;
        }

        /**
         * Creates a new {@link DrmTodayConfiguration} using the values associated with this
         * builder.
         *
         * @return A new configuration using the values associated with this builder.
         */
        public DrmTodayConfiguration get() {
            // OMA requires an asset id
            if (drm == Drm.Oma || audioDrm == Drm.Oma) {
                // The OMA rule applies when OMA is used for either video or audio. Only null is
                // rejected here, so an empty assetId passed to the constructor still gets through.
                if (assetId == null) {
                    throw new NullPointerException("NULL assetID is not permitted for OMA-DRM");
                }
            }
            // Every get() call draws a new request id and a new empty Bundle. Two configurations
            // built from the same builder therefore differ in requestId and never share request
            // parameters.
            return new DrmTodayConfiguration(
                    userId,
                    sessionId,
                    merchant,
                    uri,
                    assetId,
                    drm,
                    audioDrm,
                    generateRequestId(),
                    authToken,
                    variantId,
                    playClearSamplesWithoutKeys,
                    offlineId,
                    new Bundle(),
                    isDRMTodayMobile,
                    additionalAssetIds,
                    drmTodayMobileRoapUrl,
                    omaActivationServerUrl, keyRotation);
        }

        /**
         * Produces REQUEST_ID_SIZE bytes as lowercase hex, two characters per byte. 16 bytes give
         * a 32-character id.
         */
        private String generateRequestId() {
            byte[] bytes = new byte[REQUEST_ID_SIZE];
            new Random().nextBytes(bytes);
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // Masking with 0xff keeps a negative byte at two digits. Byte -1 becomes "ff", not
                // "ffffffff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        }

        /**
         * Throws NullPointerException for null and IllegalArgumentException for an empty or
         * whitespace-only value such as "  ". The name is used only in the message.
         */
        private static void assertNotNullOrEmpty(String name, Object o) {
            if (o == null) {
                throw new NullPointerException("NULL " + name + " not permitted");
            }
            if (o.toString().trim().isEmpty()) {
                throw new IllegalArgumentException("Empty " + name + " not permitted");
            }
        }
    }

    /**
     * Reached only through Builder.get() and the Parcel constructor. The URL, flags, DRMs, offline
     * id, request parameters and keyRotation are held by the superclass.
     */
    private DrmTodayConfiguration(@NonNull String userId, @NonNull String sessionId, @NonNull String merchant, @NonNull String environment, @Nullable String assetId, @NonNull Drm drm, @Nullable Drm audioDrm, @NonNull String requestId, @Nullable String authToken, @Nullable String variantId, boolean playClearSamplesWithoutKeys, @Nullable String offlineId, @NonNull Bundle requestParameters, boolean isDRMTodayMobile, @Nullable List<String> additionalAssetIds, @Nullable String drmTodayMobileRoapUrl, @Nullable String omaActivationServerUrl, boolean keyRotation) {
        super(environment, playClearSamplesWithoutKeys, drm, audioDrm, offlineId, requestParameters, keyRotation);
        this.userId = userId;
        this.sessionId = sessionId;
        this.merchant = merchant;
        this.assetId = assetId;
        this.requestId = requestId;
        this.authToken = authToken;
        this.variantId = variantId;
        this.isDRMTodayMobile = isDRMTodayMobile;
        this.drmTodayMobileRoapUrl = drmTodayMobileRoapUrl;
        this.additionalAssetIds = additionalAssetIds;
        this.omaActivationServerUrl = omaActivationServerUrl;
    }

    /**
     * Parcelable requires this static CREATOR field to rebuild instances from a parcel.
     */
    public static final Creator<DrmTodayConfiguration> CREATOR = new Creator<DrmTodayConfiguration>() {
        @Override
        public DrmTodayConfiguration createFromParcel(Parcel in) {
            return new DrmTodayConfiguration(in);
        }

        @Override
        public DrmTodayConfiguration[] newArray(int size) {
            return new DrmTodayConfiguration[size];
        }
    };

    @Override
    public String toString() {
        // Only the DRM and the environment URL are included. User, session, merchant and token
        // values are left out.
        return "DrmTodayConfiguration {" +
                "drm=" + drm +
                ", environment='" + url +
                '\'' +
                '}';
    }

    /**
     * @return the custom data JSON object
     */
    public String getCustomDataJSON() {
        // Produces an object with three string members, e.g.
        // {"userId":"u","sessionId":"s","merchant":"m"}. JSONException is rethrown unchecked, so
        // callers need no try block.
        JSONObject jObjectCustomData = new JSONObject();
        try {
            jObjectCustomData.put("userId", this.userId);
            jObjectCustomData.put("sessionId", this.sessionId);
            jObjectCustomData.put("merchant", this.merchant);
            return jObjectCustomData.toString();
        } catch (JSONException e) {
            throw new RuntimeException("Unable to encode request data: " + e.getMessage(), e);
        }
    }

    /**
     * @return the effective URl
     */
    public String getUrl() {
        // Standard mode
        if (!isDRMTodayMobile)
            return this.url;

        // DRMToday mobile mode
        Uri.Builder b = Uri.parse(drmTodayMobileRoapUrl).buildUpon();
        String pathFragment = DRMTODAY_ONBOARD_PATHS.get(this.drm);
        switch (this.drm) {
            case Oma:
                if (pathFragment == null) {
                    pathFragment = "cmlaoma/";
                }
                b.appendEncodedPath(pathFragment);
                break;
            case Widevine:
                if (pathFragment == null) {
                    pathFragment = "widevine/";
                }
                b.appendEncodedPath(pathFragment);
                break;
            case Playready:
                if (pathFragment == null) {
                    pathFragment = "Rightsmanager.asmx";
                }
                b.appendEncodedPath(pathFragment);
                break;
            default:
                // DRMs other than OMA, Widevine and PlayReady have no mobile-mode path, so
                // building the URL fails.
                throw new RuntimeException("DRMtoday Onboard server does not support " + this.drm);
        }
        return b.build().toString();
    }

    /**
     * @return the OMA activation server url - only used if explicitly set and DRMToday mobile mode
     * is being used
     */
    @NonNull
    public String getOmaActivationServerUrl() {
        // Returns "" rather than null when mobile mode is off or no URL was set. Callers test for
        // emptiness, not null.
        if (isDRMTodayMobile && this.omaActivationServerUrl != null) {
            return omaActivationServerUrl;
        }
        return "";
    }

    /**
     * The Drm environment.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Environment {
    }

}
