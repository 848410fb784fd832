/*
 * Performs the HTTP POSTs for DRM provisioning and license requests through DrmUtils.executePost,
 * shaping each request from the DrmConfiguration and the scheme type. Before sending, the request
 * modifiers are applied in list order, each receiving the previous one's result, and may replace
 * the body, headers and URI. After receiving, the response modifiers are chained the same way over
 * the body. For Widevine licenses, an unmodified response that parses as JSON with a "license"
 * field is decoded from Base64 into the raw license bytes.
 */
package com.branovex.android.drm;

import android.annotation.TargetApi;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;

import com.branovex.android.network.Request;
import com.branovex.android.network.RequestModifier;
import com.branovex.android.network.Response;
import com.branovex.android.network.ResponseModifier;
import com.branovex.utils.Log;
import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.MediaDrmCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * MediaDrmCallback that uses a DRM configuration and can pre/post process DRM requests
 */
@TargetApi(18)
public class SimpleMediaDrmCallback implements MediaDrmCallback {

    private static final String TAG = "DrmCallback";
    @Nullable
    private final List<ResponseModifier> responseModifiers;
    @Nullable
    private final List<RequestModifier> requestModifiers;

    private final DrmConfiguration configuration;

    public SimpleMediaDrmCallback(DrmConfiguration configuration, @Nullable List<RequestModifier> requestModifiers, @Nullable List<ResponseModifier> responseModifiers) {
        this.configuration = configuration;
        this.requestModifiers = requestModifiers;
        this.responseModifiers = responseModifiers;
    }

    @Override
    public byte[] executeProvisionRequest(UUID uuid, ExoMediaDrm.ProvisionRequest request) throws Exception {
        String urlString = request.getDefaultUrl();
        // For Widevine the provisioning data travels in the query string as a signedRequest
        // parameter, so the POST body below is null; other schemes send the data as the body.
        if (configuration.drm == Drm.Widevine) {
            urlString += "&signedRequest=" + new String(request.getData());
        }
        byte[] data = configuration.drm == Drm.Widevine ? null : request.getData();
        // Stays null when there are no request modifiers, so provisioning is then posted without
        // extra headers.
        Map<String, String> requestHeaders = null;
        if (requestModifiers != null) {
            Request r = new Request(3, Uri.parse(urlString), null, data);
            for (RequestModifier m : requestModifiers) {
                r = m.onRequest(r);
            }
            data = r.getData();
            requestHeaders = r.headers;
            urlString = r.getUri().toString();
        }
        // Filled by executePost with the server's response headers so the response modifiers can
        // inspect them.
        HashMap<String, List<String>> responseHeaders = new HashMap<>();
        byte[] result = DrmUtils.executePost(urlString, data, requestHeaders, responseHeaders);
        if (responseModifiers != null) {
            Response r = new Response(3, Uri.parse(urlString), responseHeaders, result);
            for (ResponseModifier m : responseModifiers) {
                r = m.onResponse(r);
            }
            result = r.getData();
        }
        return result;
    }

    @Override
    public byte[] executeKeyRequest(UUID uuid, ExoMediaDrm.KeyRequest request) throws Exception {
        String url = request.getDefaultUrl();

        // The key request's own URL wins; the configured license server URL is used only when that
        // is null or empty.
        if (TextUtils.isEmpty(url)) {
            url = configuration.url;
        }

        Log.i(TAG, "Executing DRM request to : " + url);

        Map<String, String> requestProperties = new HashMap<>();
        // PlayReady requests get an XML content type and a SOAPAction header, Widevine ones a
        // binary content type; any other scheme gets no default headers.
        if (configuration.drm == Drm.Playready) {
            requestProperties.put("Content-Type", "text/xml");
            requestProperties.put("SOAPAction", "http://schemas.microsoft.com/DRM/2007/03/protocols/AcquireLicense");
        } else if (configuration.drm == Drm.Widevine) {
            requestProperties.put("Content-Type", "application/octet-stream");
        }

        // add request parameters from configuration
        if (configuration.requestParameters != null) {
            // Configuration parameters are sent as request headers via toString, added after the
            // defaults, so a parameter named Content-Type replaces the default one; null values
            // are skipped.
            for (String name : configuration.requestParameters.keySet()) {
                Object value = configuration.requestParameters.get(name);
                if (value != null) {
                    requestProperties.put(name, value.toString());
                }
            }
        }

        byte[] data = request.getData();
        Uri uri = Uri.parse(url);
        if (requestModifiers != null) {
            Request req = new Request(4, uri, requestProperties, data);
            for (RequestModifier m : requestModifiers) {
                req = m.onRequest(req);
            }
            // get updated DRM request
            data = req.getData();
            // The headers returned by the last modifier replace requestProperties entirely.
            requestProperties = req.headers;
            uri = req.getUri();
        }
        HashMap<String, List<String>> responseHeaders = new HashMap<>();
        byte[] result = DrmUtils.executePost(uri.toString(), data, requestProperties, responseHeaders);
        // Kept to detect, by reference, whether a response modifier replaced the body array.
        byte[] originalResult = result;
        if (responseModifiers != null) {
            Response r = new Response(4, uri, responseHeaders, result);
            for (ResponseModifier m : responseModifiers) {
                r = m.onResponse(r);
            }
            result = r.getData();
        }
        if (configuration.drm == Drm.Widevine) {
            // Only the untouched server body is checked for JSON; if a modifier returned a
            // different array, its output is taken as final. Example: a body such as
            // {"license":"AAEC"} becomes the three decoded bytes, while a binary body fails
            // parsing and is returned unchanged.
            if (result != null && result == originalResult) {
                // check if widevine response is in JSON
                String jsonString = new String(result);
                try {
                    JSONObject json = new JSONObject(jsonString);
                    // getString throws JSONException when the field is missing, so JSON without a
                    // license field also falls through and is returned as is.
                    String license = json.getString("license");
                    result = Base64.decode(license, Base64.DEFAULT);
                } catch (JSONException e) {
                    Log.w(TAG, "DRM response is not in JSON format!");
                    // assume response is already binary
                }
            }
        }
        return result;
    }
}
