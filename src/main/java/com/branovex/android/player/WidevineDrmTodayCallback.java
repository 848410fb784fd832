/*
 * Performs Widevine provisioning and license HTTP POSTs for the media DRM layer, passing each
 * request and each response through optional chains of modifiers. Key requests use the URL
 * supplied by the DRM framework, or build one from the configuration when it is empty, then parse
 * a JSON reply whose base64 "license" field becomes the returned bytes. Across calls the instance
 * keeps three pieces of state: a tracking token from response headers that is resent on later key
 * requests, the key IDs listed in the last reply, and the server time from the last reply's Date
 * header. reset() clears the token and the key IDs but not the server time.
 */
package com.branovex.android.player;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;

import com.branovex.android.drm.DrmTodayConfiguration;
import com.branovex.android.drm.DrmTodayException;
import com.branovex.android.drm.DrmTodayUriFactory;
import com.branovex.android.drm.DrmUtils;
import com.branovex.android.network.Request;
import com.branovex.android.network.RequestModifier;
import com.branovex.android.network.Response;
import com.branovex.android.network.ResponseModifier;
import com.branovex.utils.Log;
import com.google.android.exoplayer2.drm.ExoMediaDrm;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
class WidevineDrmTodayCallback implements ExtendedMediaDrmCallback {
    /**
     * Appended only when no license URL was supplied and the configuration is not the mobile
     * variant; appendEncodedPath adds it without escaping, so the slash stays a path separator.
     */
    public static final String DRMTODAY_WIDEVINE_LICENSE_BASE_PATH = "license-proxy-widevine/cenc/";
    static final String KEY_VARIANT_ID = "variantId";
    static final String KEY_ASSET_ID = "assetId";
    static final String KEY_LOG_REQUEST_ID = "logRequestId";

    /**
     * Shared by all instances, so every parse is synchronized on it because SimpleDateFormat keeps
     * mutable parse state; Locale.US lets English day and month names parse whatever the device
     * locale is.
     */
    public static final SimpleDateFormat DATE_FORMAT_SERVER_DATE = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
    public static final String LICENSE_NOT_FOUND = "License Key not found";
    private static final String TAG = "DRMTodayCallback";

    // CSL CDM specific header; X-DT-CSL-Tracking-Token
    private static final String DRMTODAY_CSL_TRACKING_TOKEN_HEADER = "x-dt-csl-tracking-token";

    private final DrmTodayConfiguration configuration;
    @Nullable
    private final List<RequestModifier> requestModifiers;
    @Nullable
    private final List<ResponseModifier> responseModifiers;

    /**
     * Null until a key response carries the tracking header, and null again after reset().
     */
    @Nullable
    private String cslTrackingToken;
    /**
     * Null until the first reply is parsed; after that it is emptied, not nulled, by reset() or by
     * a failed extraction.
     */
    private List<UUID> keyIdsFromLastRequest;

    /**
     * Epoch milliseconds from the last parseable Date header; -1 means none has been seen yet, and
     * reset() does not restore it.
     */
    private long serverTimeLastRequest;

    WidevineDrmTodayCallback(DrmTodayConfiguration configuration,
                             @Nullable List<RequestModifier> requestModifiers,
                             @Nullable List<ResponseModifier> responseModifiers) {
        this.configuration = configuration;
        this.requestModifiers = requestModifiers;
        this.responseModifiers = responseModifiers;
        this.serverTimeLastRequest = -1;
    }

    @Override
    public byte[] executeProvisionRequest(UUID uuid, ExoMediaDrm.ProvisionRequest request) throws Exception {
        // The '&' assumes the default URL already has a query string; the request bytes are turned
        // into text with the platform charset.
        String url = request.getDefaultUrl() + "&signedRequest=" +
                new String(request.getData());
        try {
            Log.i(TAG, "Executing DRMToday Provisioning request to : " + url);
            // Without modifiers both stay null, so the POST goes out with no body and no extra
            // headers.
            byte[] requestData = null;
            Map<String, String> requestProperties = null;

            // Apply request modifiers if present
            if (requestModifiers != null) {
                // Each modifier gets the previous one's output and may replace the URI, body and
                // headers, so the list order decides the final request.
                Request req = new Request(3, Uri.parse(url), null, null);
                for (RequestModifier rm : requestModifiers) {
                    req = rm.onRequest(req);
                }
                requestData = req.getData();
                requestProperties = req.headers;
                url = req.getUri().toString();
            }
            final Map<String, List<String>> responseHeaders = new HashMap<>();
            byte[] data = DrmUtils.executePost(url, requestData, requestProperties, responseHeaders);
            // Apply response modifiers if present
            if (responseModifiers != null) {
                Response response = new Response(3, Uri.parse(url), responseHeaders, data);
                for (ResponseModifier rm : responseModifiers) {
                    response = rm.onResponse(response);
                }
                // Response modifiers may replace the bytes handed back to the DRM framework.
                data = response.getData();
            }
            return data;
        } catch (IOException e) {
            throw new DrmTodayException("Provisioning failed", 5, e);
        }
    }

    @Override
    public byte[] executeKeyRequest(UUID uuid, ExoMediaDrm.KeyRequest request) throws Exception {
        String url = request.getDefaultUrl();
        Map<String, String> requestProperties = null;
        Uri uri;
        // Is licenseUrl set?
        if (TextUtils.isEmpty(url)) {
            Uri.Builder builder = DrmTodayUriFactory.createLicenseUri(configuration);
            if (!configuration.isDRMTodayMobile) {
                // Append the Widevine license path
                builder.appendEncodedPath(DRMTODAY_WIDEVINE_LICENSE_BASE_PATH);
            }
            uri = builder.build();
            // Append mandatory params
            requestProperties = new HashMap<>();
            DrmTodayUriFactory.appendRequestProperties(configuration, requestProperties);
        } else {
            uri = Uri.parse(url);
        }
        Log.i(TAG, "Executing DRMToday request to : " + uri);

        final HashMap<String, List<String>> responseHeaders = new HashMap<>();
        // Attach the CSL tracking token received with a previous response
        if (cslTrackingToken != null){
            Log.d(TAG, "Attaching CSL Tracking token");
            if (requestProperties == null){
                requestProperties = new HashMap<>();
            }
            requestProperties.put(DRMTODAY_CSL_TRACKING_TOKEN_HEADER, cslTrackingToken);
        }

        byte[] payload = request.getData();
        // Apply request modifiers if present
        if(requestModifiers != null){
            // Modifiers run after the token header is attached, so they can see, change or drop
            // it.
            Request req = new Request(4, uri, requestProperties, payload);
            for (RequestModifier rm : requestModifiers) {
                req = rm.onRequest(req);
            }
            payload = req.getData();
            requestProperties = req.headers;
            uri = req.getUri();
        }

        byte[] data;
        try {
            data = DrmUtils.executePost(uri.toString(), payload, requestProperties, responseHeaders);
            // Apply response modifiers if present
            if (responseModifiers != null){
                Response response = new Response(4, uri, responseHeaders, data);
                for (ResponseModifier rm : responseModifiers) {
                    response = rm.onResponse(response);
                }
                data = response.getData();
            }
        } catch (FileNotFoundException e) {
            throw new DrmTodayException(LICENSE_NOT_FOUND, 3);
        } catch (IOException e) {
            // If the IOException wraps a DrmTodayException, that exception is rethrown so its own
            // message and code survive.
            Throwable cause = e.getCause();
            if (cause != null && cause instanceof DrmTodayException) {
                throw (DrmTodayException) cause;
            }
            throw new DrmTodayException("Error during license acquisition", 4, e);
        }

        // Extract time from date header if present
        List<String> serverDate = responseHeaders.get("Date");
        // Only the first Date value is used, and the lookup matches the exact key "Date"; a parse
        // failure keeps the previous server time.
        if (serverDate != null && serverDate.size() > 0) {
            String dateStr = serverDate.get(0);
            try {
                synchronized (DATE_FORMAT_SERVER_DATE) {
                    this.serverTimeLastRequest = DATE_FORMAT_SERVER_DATE.parse(dateStr).getTime();
                }
            }catch (ParseException e) {
                Log.w(TAG, "Could not parse origin Date: " + e);
            }
        }

        String licenseB64;
        try {
            // Key IDs are extracted before "license" is read, so a reply lacking "license" still
            // updates the key IDs and then throws.
            JSONObject licenseResponse = new JSONObject(new String(data));
            extractSupportedKeyIds(licenseResponse);
            licenseB64 = licenseResponse.getString("license");
        } catch (JSONException e) {
            Log.e(TAG, "Error while parsing DRMToday response: " + new String(data), e);
            // Throwing here skips the token extraction below, so headers of an unparseable reply
            // never update the stored token.
            throw new DrmTodayException("Error while parsing response", 0, e);
        }

        // CSL CDM tracking token (get and internally store the token.)
        // The token is attached to ALL subsequent request to DRMToday LA.
        extractCslTrackingToken(responseHeaders);

        // The token is stored only after a reply parsed successfully; Base64.DEFAULT accepts line
        // breaks in the encoded license.
        return Base64.decode(licenseB64, Base64.DEFAULT);
    }

    @Override
    public void reset() {
        // CSL CDM tracking token
        this.cslTrackingToken = null;
        // Clearing rather than nulling makes getSupportedKeyIdsForLastRequest return an empty
        // list, not null, once a list has existed.
        if (this.keyIdsFromLastRequest != null){
            this.keyIdsFromLastRequest.clear();
        }

    }

    @Override
    public List<UUID> getSupportedKeyIdsForLastRequest() {
        // Returns a copy so callers cannot change the stored list; null if no reply has been
        // parsed yet.
        return keyIdsFromLastRequest == null ? null : new ArrayList<>(keyIdsFromLastRequest);
    }

    @Override
    public long getServerDateForLastRequest() {
        return serverTimeLastRequest;
    }

    // Internal helpers
    private void extractCslTrackingToken(HashMap<String, List<String>> responseHeaders) {
        // Looked up by the exact lowercase name, so it is found only if the header map uses that
        // spelling as its key.
        List<String> headerTokens = responseHeaders.get(DRMTODAY_CSL_TRACKING_TOKEN_HEADER);
        // If the header is absent the previous token is kept, so a token persists across replies
        // that do not repeat it.
        if (headerTokens != null){
            if (headerTokens.size() > 1){
                Log.w(TAG, "Found more than one tracking token in response header");
            }
            // With several values the first one wins.
            if (headerTokens.size() >= 1){
                this.cslTrackingToken = headerTokens.get(0);
                Log.d(TAG, "Extracted CSL Tracking token "+  this.cslTrackingToken);
            }
        }
    }

    private void extractSupportedKeyIds(JSONObject licenseResponse) {
        try {
            JSONArray supportedTracksJson = licenseResponse.getJSONArray("supported_tracks");
            // A fresh list replaces the old one before filling. A missing "supported_tracks"
            // throws before this line, so the catch empties the previous list instead. A bad entry
            // midway makes the catch drop the entries already added.
            keyIdsFromLastRequest = new ArrayList<>();
            for (int i=0; i<supportedTracksJson.length(); i++) {
                JSONObject supportedTrack = supportedTracksJson.getJSONObject(i);
                UUID uuid = DrmUtils.createUuid(supportedTrack.getString("key_id"));
                // The "type" field is only logged, but if it is missing the lookup throws and
                // empties the whole list.
                Log.i(TAG, "Found license support for KID: " + uuid + " [" + supportedTrack.getString("type") + "]");
                keyIdsFromLastRequest.add(uuid);
            }
        } catch (Exception e) {
            // On error, reset.
            if (keyIdsFromLastRequest != null){
                keyIdsFromLastRequest.clear();
            }
            Log.w(TAG, "Unable to extract supported track KID(s) from response. Skipping.");
        }
    }


}
