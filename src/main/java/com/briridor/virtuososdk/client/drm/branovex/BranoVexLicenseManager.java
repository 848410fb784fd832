package com.briridor.virtuososdk.client.drm.branovex;

import android.annotation.TargetApi;
import android.media.MediaDrm;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.briridor.exoplayer.com.google.android.exoplayer.util.Util;
import com.briridor.virtuososdk.client.drm.LicenseManager;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * License manager for BranoVex DRM. Subclasses supply the license request base url and the
 * user, session and merchant ids that are sent with each license request.
 */
public abstract class BranoVexLicenseManager extends LicenseManager {
    private static final String logTag = BranoVexLicenseManager.class.getSimpleName();

    /** Method exposed for supplying the base url of the license request
     * @return the base url, without query parameters
     */
    protected abstract String getLicenseRequestBaseUrl();
    /** Method exposed for getting the user id for drm branovex criteria
     * @param uuid the asset id
     * @return the user id
     */
    protected abstract String getUserId(String uuid);
    /** Method exposed for getting the merchant id for drm branovex criteria
     * @param uuid the asset id
     * @return the merchant id
     */
    protected abstract String getMerchantId(String uuid);
    /** Method exposed for getting the session id for drm branovex criteria
     * @param uuid the asset id
     * @return the session id
     */
    protected abstract String getSessionId(String uuid);

    /**
     * Posts the key request to the license acquisition url and extracts the license
     * from the JSON response.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public byte[] executeKeyRequest(UUID uuid, MediaDrm.KeyRequest request) throws IOException {

        // The url is rebuilt on every call, so each key request carries a newly generated request
        // id.
        String licenseServerUrl = getLicenseAcquistionUrl();

        Log.d(logTag, "executeKeyRequest " + licenseServerUrl + " , uuid:" + uuid.toString());

        // The raw key request bytes are posted as the body, with the header from
        // getKeyRequestProperties. The response body is read as JSON.
        String resp = new String(Util.executePost(licenseServerUrl, request.getData(), getKeyRequestProperties()));
        byte[] result = null;
        try
        {
            JSONObject json = new JSONObject(resp);
            result = processJSONResponse(json);
        } catch (JSONException e1) {
            // A response that is not JSON gives a null license rather than an exception. An
            // IOException from the post still reaches the caller.
            Log.w(logTag, "Failed to parse response as JSON");
            result = null;
        }
        return result;
    }

    /** Method exposed for re-usage in subclasses
     * @param json the license server response
     * @return the decoded license if the status is OK, otherwise null
     */
    protected byte[] processJSONResponse(JSONObject json) throws JSONException {
        // getString throws JSONException when status is missing, which executeKeyRequest turns
        // into a null license.
        String status = json.getString("status");
        String licenseData = null;
        if (!(TextUtils.isEmpty(status))) {
            // The status is compared case-insensitively. Any other status leaves the license null.
            if ("OK".equalsIgnoreCase(status)) {
                licenseData = json.getString("license");
            }
        }
        byte[] result = null;
        // An empty license string returns null rather than an empty array.
        if (!(TextUtils.isEmpty(licenseData))) {
            result = Base64.decode(licenseData, Base64.DEFAULT);
        }
        return result;
    }

    @Override
    public String getLicenseAcquistionUrl() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = new Date();
        cal.setTime(date);
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'T'HHmmss.SSS'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String branoVexLicenseUrl = String.format("%1s?logRequestId=%2s&sessionId=%3s&userId=%4s&drmTime=%4s&assetId=%5s",
                getLicenseRequestBaseUrl(),
                generateRequestId(),
                getSessionId(mAssetId),
                getUserId(mAssetId),
                sdf.format(cal.getTime()), mAssetId);
        Log.d(logTag, "license aquisition url: " + branoVexLicenseUrl);
        return branoVexLicenseUrl;
    }

    @Override
    public Map<String, String> getKeyRequestProperties() {
        Map<String, String> requestProperties = new HashMap<String, String>();
        String drmJsonData = String.format("{\"userId\":\"%1s\",\"sessionId\":\"%2s\",\"merchant\":\"%3s\"}",
                getUserId(mAssetId),
                getSessionId(mAssetId),
                getMerchantId(mAssetId));
        // NO_WRAP keeps the encoded value on one line, as a header value must be. URL_SAFE avoids
        // '+' and '/'.
        String drmData = Base64.encodeToString(drmJsonData.getBytes(),
                Base64.URL_SAFE | Base64.NO_WRAP );
        // The body is the binary key request, not JSON, hence octet-stream.
        requestProperties.put("Content-Type", "application/octet-stream");
        requestProperties.put("x-dt-custom-data", drmData);

        return requestProperties;
    }

    /**
     * Request an id in order to track the BranoVex REST call if needed
     * @return a random id as 32 hex characters
     */
    private static String generateRequestId()   {
        // 16 random bytes give a 32-character hex id.
        byte[] bytes = new byte[16];
        Random random = new Random();
        random.nextBytes(bytes);

        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 0xFF makes a negative byte such as -1 print as "ff" instead of a
            // sign-extended value.
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }
}
