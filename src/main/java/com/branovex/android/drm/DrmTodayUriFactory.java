package com.branovex.android.drm;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.Base64;

import com.branovex.utils.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Builds DRMtoday license request URLs and the request headers that go with them.
 */
public class DrmTodayUriFactory {

    private static final String TAG = "DrmTodayUriFactory";

    /**
     * Playready content type.
     */
    private static final String DRMTODAY_CONTENT_TYPE_PLAYREADY = "text/xml";

    /**
     * Widevine content type.
     */
    private static final String DRMTODAY_CONTENT_TYPE_WIDEVINE = "application/octet-stream";

    /**
     * The log request id URL parameter.
     */
    private static final String DRMTODAY_LOG_REQUEST_ID_PARAM = "logRequestId";

    /**
     * The session id URL parameter.
     */
    private static final String DRMTODAY_SESSION_ID_PARAM = "sessionId";

    /**
     * The user id URL parameter.
     */
    private static final String DRMTODAY_USER_ID_PARAM = "userId";

    /**
     * The asset id URL parameter.
     */
    private static final String DRMTODAY_ASSET_ID_PARAM = "assetId";

    /**
     * The variant id  URL parameter.
     */
    private static final String DRMTODAY_VARIANT_ID_PARAM = "variantId";

    /**
     * The drm time URL parameter.
     */
    private static final String DRMTODAY_DRM_TIME_PARAM = "drmTime";

    /**
     * ISO-8601 format.
     */
    public static final DateFormat TIME_FORMAT = new SimpleDateFormat(
            "yyyyMMdd'T'HHmmss.SSS'Z'", Locale.US);
    static {
        // UTC makes the literal 'Z' in the pattern true. Locale.US keeps the digits ASCII
        // regardless of the device locale.
        TIME_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Append the request properties to enable DRMToday to the specified request settings.
     * @param cfg  The configuration.
     * @param requestSettings The request settings.
     */
    public static void appendRequestProperties(@NonNull DrmTodayConfiguration cfg, @NonNull Map<String, String> requestSettings) {
        String customData = cfg.getCustomDataJSON();
        Log.d(TAG, "DRMToday Custom data: " + customData);
        // NO_WRAP keeps the Base64 on one line, since a line break would split the header value.
        requestSettings.put("dt-custom-data", Base64.encodeToString(customData.getBytes(), Base64.NO_WRAP));
        // Add authentication token if set
        if (cfg.authToken != null) {
            Log.d(TAG, "Adding authToken to request properties");
            requestSettings.put("x-dt-auth-token", cfg.authToken);
        }
        // Only PlayReady and Widevine get a Content-Type. Other DRMs leave whatever the caller
        // already set.
        switch (cfg.drm) {
            // Set the content type for PlayReady to text/xml
            case Playready:
                Log.d(TAG, "Setting content-type to " + DRMTODAY_CONTENT_TYPE_PLAYREADY);
                requestSettings.put("Content-Type", DRMTODAY_CONTENT_TYPE_PLAYREADY);
                break;
            // Set the content type for Widevine to application/octet-stream
            case Widevine:
                Log.d(TAG, "Setting content-type to " + DRMTODAY_CONTENT_TYPE_WIDEVINE);
                requestSettings.put("Content-Type", DRMTODAY_CONTENT_TYPE_WIDEVINE);
                break;
            default:
                break;
        }
        // For PlayReady, use SOAP action
        if (cfg.drm == Drm.Playready) {
            Log.d(TAG, "Setting SOAPAction for PlayReady request");
            requestSettings.put("SOAPAction", "http://schemas.microsoft.com/DRM/2007/03/protocols/AcquireLicense");
        }
    }

    /**
     * Create the url for the request with the currently set time stamp.
     * @param cfg  The configuration.
     * @return The parameters.
     */
    public static Uri.Builder createLicenseUri(@NonNull final DrmTodayConfiguration cfg) {
        return createLicenseUri(cfg, getTimeStampInISO8601Format());
    }

    /**
     * Create the url for the request.
     *
     * @param config The configuration.
     * @param timestmap The timestamp
     *
     * @return The parameters.
     *
     * @exception NullPointerException Thrown if no DRMtoday server url specified.
     */
    public static Uri.Builder createLicenseUri(@NonNull final DrmTodayConfiguration config, String timestmap) {
        // Sanity check.
        if (config == null) {
            throw new NullPointerException("No DRMToday configuration specified");
        }
        // This checks url even in mobile mode, where getUrl builds from the ROAP URL instead.
        if (config.url == null) {
            throw new NullPointerException("No DRMToday URL specified in configuration");
        }

        // appendQueryParameter encodes each value, so ids containing '&' or '=' cannot split
        // parameters.
        Uri.Builder uri = Uri.parse(config.getUrl()).buildUpon();

        // Append parameters.
        uri
                .appendQueryParameter(DRMTODAY_LOG_REQUEST_ID_PARAM, config.requestId)
                .appendQueryParameter(DRMTODAY_SESSION_ID_PARAM, config.sessionId)
                .appendQueryParameter(DRMTODAY_USER_ID_PARAM, config.userId)
                .appendQueryParameter(DRMTODAY_DRM_TIME_PARAM, timestmap);

        // Null and empty ids are both omitted, not sent as blank parameters.
        if (config.assetId != null && !config.assetId.isEmpty()) {
            uri.appendQueryParameter(DRMTODAY_ASSET_ID_PARAM, config.assetId);
        }
        if (config.variantId != null && !config.variantId.isEmpty()) {
            uri.appendQueryParameter(DRMTODAY_VARIANT_ID_PARAM, config.variantId);
        }

        return uri;
    }

    /**
     * Retrieve the current time in ISO 8601 format.
     *
     * @return The current time.
     */
    @NonNull
    private static String getTimeStampInISO8601Format() {
        Date now = new Date();
        now.setTime(System.currentTimeMillis());
        // The result is an 8-digit date, 'T', a 6-digit time, '.', 3-digit milliseconds and a
        // literal 'Z', all in UTC.
        String timestamp;
        synchronized (TIME_FORMAT) {
            timestamp = TIME_FORMAT.format(now);
        }
        return timestamp;
    }
}
