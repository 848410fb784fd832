/*
 * Runs the network side of Playready provisioning and license acquisition for ExoPlayer's DRM
 * session. License requests go to a URI and headers built from a DrmTodayConfiguration, while
 * provisioning requests go to the URL the platform supplies. Both paths wrap the outgoing bytes in
 * a Request and pass it through every RequestModifier in list order. They then POST with
 * DrmUtils.executePost, wrap the reply in a Response, pass it through every ResponseModifier and
 * return the final payload. The two modifier lists are fixed at construction and shared by both
 * calls; a null list skips that interception stage entirely. Network IO failures are rethrown as
 * DrmTodayException with different codes per path.
 */
package com.branovex.android.player;

import android.annotation.TargetApi;
import android.net.Uri;
import android.support.annotation.Nullable;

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
import com.google.android.exoplayer2.drm.MediaDrmCallback;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

@TargetApi(18)
class PlayreadyDrmTodayCallback implements MediaDrmCallback {

    /**
     * Public so callers can match the message of the exception thrown when the license request
     * ends in FileNotFoundException.
     */
    public static final String LICENSE_NOT_FOUND = "License Key not found";
    private static final String TAG = "PR-DRMTodayCallback";
    private final DrmTodayConfiguration configuration;
    /**
     * Appended with appendEncodedPath, so its slashes are kept as path separators instead of being
     * escaped.
     */
    private static final String DRMTODAY_PLAYREADY_LICENSE_BASE_PATH = "license-proxy-headerauth/drmtoday/RightsManager.asmx";
    /**
     * Null and empty lists differ: null skips building the Request object at all, empty builds it
     * and passes it through unchanged.
     */
    @Nullable private final List<RequestModifier> requestModifiers;
    @Nullable private final List<ResponseModifier> responseModifiers;

    public PlayreadyDrmTodayCallback(DrmTodayConfiguration configuration,
                                     @Nullable List<RequestModifier> requestModifiers,
                                     @Nullable List<ResponseModifier> responseModifiers) {
        this.configuration = configuration;
        this.requestModifiers = requestModifiers;
        this.responseModifiers = responseModifiers;
    }

    /**
     * Provisioning adds no configuration headers. Without request modifiers headers stays null,
     * and the platform URL and data are posted as they are.
     */
    @Override
    public byte[] executeProvisionRequest(UUID uuid, ExoMediaDrm.ProvisionRequest provisionRequest) throws Exception {
        try {
            byte[] data = provisionRequest.getData();
            String url = provisionRequest.getDefaultUrl();
            Uri uri;
            Map<String, String> headers = null;
            if (requestModifiers != null) {
                // Forge a new Request to hold the data
                Request request = new Request(
                        3,
                        Uri.parse(url),
                        null, // That's a provisioning request.
                        data
                );

                // Give the interceptors the opportunity to modify the Request
                for (RequestModifier modifier : requestModifiers) {
                    // Each modifier receives the previous one's result, so list order matters and
                    // a modifier may return a different Request object that replaces the old one
                    // for all later steps.
                    request = modifier.onRequest(request);
                }

                // Modify required parameters
                data = request.getData(); // Modifiers are allowed to change the payload
                // Headers, URI and payload are all read back from the last Request, so any
                // modifier change reaches the POST; url is rebuilt from the URI because
                // executePost takes a string.
                headers = request.headers;
                uri = request.getUri();
                url = uri.toString();
            }

            // executePost fills this map with the reply headers, which are then handed to the
            // response modifiers.
            HashMap<String, List<String>> responseHeaders = new HashMap<>();
            byte[] responseData = DrmUtils.executePost(url, data, headers, responseHeaders);

            if (responseModifiers != null) {
                // Forge a new Response to hold the data
                Response response = new Response(
                        3,
                        Uri.parse(url),
                        responseHeaders,
                        responseData
                );

                // Give the interceptors the opportunity to modify the Response
                for (ResponseModifier modifier : responseModifiers) {
                    // Chained like the requests: each ResponseModifier sees the previous one's
                    // output, and only the last payload is returned.
                    response = modifier.onResponse(response);
                }

                // Modify required parameters
                responseData = response.getData(); // Modifiers are allowed to change the payload

            }
            return responseData;
        } catch (IOException e) {
            // Only IOException is wrapped; any other exception, including one thrown by a
            // modifier, leaves the method unchanged.
            throw new DrmTodayException("Provisioning failed", 5, e);
        }
    }

    @Override
    public byte[] executeKeyRequest(UUID uuid, ExoMediaDrm.KeyRequest request) throws Exception {
        // The builder starts from the configuration-derived license base, and the Playready path
        // is added after it.
        Uri.Builder builder = DrmTodayUriFactory.createLicenseUri(configuration);

        // Adapt to PlayReady
        builder.appendEncodedPath(DRMTODAY_PLAYREADY_LICENSE_BASE_PATH);

        Uri licenseUri = builder.build();

        Map<String, String> additionalRequestProperties = new HashMap<>();
        // The configuration's request properties become the POST headers, and modifiers receive
        // this same map as the Request headers.
        DrmTodayUriFactory.appendRequestProperties(configuration, additionalRequestProperties);
        byte[] data = request.getData();

        // Defaults used when there are no request modifiers: the built URI and the configuration
        // headers.
        Uri uri = licenseUri;
        Map<String, String> headers = additionalRequestProperties;
        // The modifiers run outside the try below, so their exceptions are not turned into
        // DrmTodayException.
        if (requestModifiers != null) {
            // Forge a new Request to hold the data
            Request movRequest = new Request(
                    4,
                    licenseUri,
                    additionalRequestProperties,
                    data
            );

            // Give the interceptors the opportunity to modify the Request
            for (RequestModifier modifier : requestModifiers) {
                movRequest = modifier.onRequest(movRequest);
            }

            // Modify required parameters
            data = movRequest.getData(); // Modifiers are allowed to change the payload
            headers = movRequest.headers;
            uri = movRequest.getUri();
        }

        // Logs the URI after modifiers have run, so it shows the address actually posted to.
        Log.i(TAG, "Executing DRMToday request to : " + uri);
        try {
            HashMap<String, List<String>> responseHeaders = new HashMap<>();
            byte[] response = DrmUtils.executePost(uri.toString(), data, headers, responseHeaders);

            // Give the interceptors the opportunity to modify the Response
            if (responseModifiers != null) {
                // Forge a new Response to hold the data
                Response movResponse = new Response(
                        4,
                        uri,
                        responseHeaders,
                        response
                );

                for (ResponseModifier modifier : responseModifiers) {
                    movResponse = modifier.onResponse(movResponse);
                }

                // Modify required parameters
                response = movResponse.getData(); // Modifiers are allowed to change the payload
            }
            return response;
        } catch (FileNotFoundException e) {
            // FileNotFoundException is a subclass of IOException, so this catch must come first to
            // get its own message and code; no cause is attached.
            throw new DrmTodayException(LICENSE_NOT_FOUND, 3);
        } catch (IOException ex) {
            throw new DrmTodayException("Error during license acquisition", 4, ex);
        }
    }
}
