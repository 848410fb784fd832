/*
 * Asks "client/checkPermissionPreDownloadStart" whether one asset may start downloading. getHeader
 * adds the asset, an optional uuid and, when it is non-negative, a download limit as asset_mad.
 * handleResponse stores the failure reason code and builds an IAssetPermission. It parses the
 * permission from the response for 0, -61 to -64 or any positive code. For any other code it uses
 * a fixed response of -2 with Integer.MAX_VALUE limits and hands the response to handleFailure.
 * downloadPermitted and getPermissionResponseCode both read the stored code.
 */
package com.briridor.virtuososdk.backplane;

import android.content.Context;
import android.os.Bundle;

import com.briridor.virtuososdk.client.IAssetPermission;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadStartPermissionRequest extends Request {
    final String asset;
    final String uuid;
    final Integer assetDownloadLimit;
    private IAssetPermission assetPermission;
    int responseCode;

    public DownloadStartPermissionRequest(Context context, String authority, String asset, String uuid, Integer assetDownloadLimit) {
        super(context, authority);
        this.asset = asset;
        this.uuid = uuid;
        this.assetDownloadLimit = assetDownloadLimit;
    }

    @Override
    protected String endpoint() {
        return "client/checkPermissionPreDownloadStart";
    }

    @Override
    protected String category() {
        return "Subscriptions";
    }

    @Override
    public Response execute(Context context, Bundle extras) {
        requestFlags = baseFlags;
        return super.execute(context, extras);
    }

    @Override
    public JSONObject getHeader(Context context, Bundle extras) {
        JSONObject headerJson = super.getHeader(context, extras);
        try {
            headerJson.put("asset", asset);
            if (uuid != null) {
                headerJson.put("uuid", uuid);
            }
            // e.g. a null or -1 limit leaves asset_mad out, while 0 is sent.
            if ((assetDownloadLimit != null) && (assetDownloadLimit >= 0)) {
                headerJson.put("asset_mad", assetDownloadLimit);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return headerJson;
    }

    /**
     * Determine whether permission to start a download has been allowed or refused.
     * @return  True if a download is allowed, otherwise false.
     */
    public boolean downloadPermitted() {
        return responseCode == 0;
    }

    /**
     * Get the permission response code
     * @return  the response code for permission, -300 for any other positive code, otherwise -1
     */
    public int getPermissionResponseCode() {
        // 0 and -61 to -64 pass through unchanged; any positive code becomes -300 and every other
        // negative becomes -1, e.g. 5 gives -300 and -8 gives -1.
        if (responseCode == 0 ||
                responseCode == -61 ||
                responseCode == -62 ||
                responseCode == -63 ||
                responseCode == -64)
            return responseCode;
        else if (responseCode > 0)
            return -300;
        else
            return -1;
    }

    private boolean isAcceptableResponse(int responseCode) {

        // Positive codes count as acceptable here, so they get a parsed permission instead of the
        // fixed fallback.
        return (responseCode == 0) || (responseCode == -61)
                ||(responseCode == -62)|| (responseCode == -63)
                ||(responseCode == -64) || (responseCode > 0);
    }

    @Override
    protected boolean handleResponse(Context context, JSONObject response) {
        responseCode = failureReasonCode(response);
        if (isAcceptableResponse(responseCode)) {
            try {
                CnCLogger.Log.d("backplane permission start Response: " + response.toString(1));
                // If toString or fromJson throws JSONException, assetPermission keeps its previous
                // value, which is null on first use.
                assetPermission = AssetPermissionResponse.fromJson(response, responseCode);
            } catch (JSONException e) {
                CnCLogger.Log.e("json issue in request response",e);
            }
        } else {
            this.assetPermission = new AssetPermissionResponse(-2, Integer.MAX_VALUE, Integer.MAX_VALUE);
            handleFailure(response, true);
        }
        return true;
    }

    /**
     * Null until handleResponse has run.
     */
    public IAssetPermission getAssetPermission() {
        return assetPermission;
    }
}
