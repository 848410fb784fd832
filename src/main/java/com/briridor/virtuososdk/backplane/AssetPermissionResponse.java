/*
 * Wraps a download permission answer from the backplane as an IAssetPermission. fromJson reads
 * limits and counts from the JSON body, with a fallback for missing keys, while the response code
 * comes separately from the caller. getPermission maps that code onto a PermissionCode value.
 * isPermitted, isDenied, friendlyName and getAssetStatus are all derived from that mapping.
 * Per-device breakdowns are not carried and come back as empty lists.
 */
package com.briridor.virtuososdk.backplane;

import com.briridor.virtuososdk.client.IAssetPermission;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

/**
 * The backplane's answer to a download permission request: its response code (0 permitted; -61
 * account, -62 asset, -64 copies limit reached; -63 or a positive code an external policy), the
 * limits and the download counts it reports.
 */
public class AssetPermissionResponse implements IAssetPermission {

    private static final long serialVersionUID = 1L;

    private final int responseCode;
    private final int maxDownloadsPerAccount;
    private final int maxAssetDownloads;
    /**
     * Not final because fromJson sets them after construction. A response built with the
     * constructor alone reports VALUE_NOT_SET_OR_UNKNOWN.
     */
    private int totalDownloadsOnAccount = VALUE_NOT_SET_OR_UNKNOWN;
    private int totalDownloadsOfAsset = VALUE_NOT_SET_OR_UNKNOWN;

    public AssetPermissionResponse(int responseCode, int maxDownloadsPerAccount, int maxAssetDownloads) {
        this.responseCode = responseCode;
        this.maxDownloadsPerAccount = maxDownloadsPerAccount;
        this.maxAssetDownloads = maxAssetDownloads;
    }

    public static AssetPermissionResponse fromJson(JSONObject json, int responseCode) throws JSONException {
        // optInt returns the fallback when a key is absent or its value can't be read as a number,
        // so a body of {} gives VALUE_NOT_SET_OR_UNKNOWN for all four numbers.
        AssetPermissionResponse response = new AssetPermissionResponse(responseCode,
                json.optInt("mda", VALUE_NOT_SET_OR_UNKNOWN), json.optInt("mad", VALUE_NOT_SET_OR_UNKNOWN));
        response.totalDownloadsOnAccount = json.optInt("downloads_for_account", VALUE_NOT_SET_OR_UNKNOWN);
        response.totalDownloadsOfAsset = json.optInt("downloads_for_asset", VALUE_NOT_SET_OR_UNKNOWN);
        return response;
    }

    @Override
    public int getPermission() {
        switch (responseCode) {
            // 0, -1, -2 and Integer.MAX_VALUE pass through unchanged. Whether they count as
            // permitted or denied depends on the PermissionCode values they match.
            case 0:
            case -1:
            case -2:
            case Integer.MAX_VALUE:
                return responseCode;
            case -61:
                return PermissionCode.PERMISSION_DENIED_ACCOUNT;
            case -62:
                return PermissionCode.PERMISSION_DENIED_ASSET;
            case -64:
                return PermissionCode.PERMISSION_DENIED_COPIES;
            // Every other code, such as -63 or 5, becomes an external policy denial.
            default:
                return PermissionCode.PERMISSION_DENIED_EXTERNAL_POLICY;
        }
    }

    @Override
    public boolean isPermitted() {
        // True only when the mapped code equals one of these two PermissionCode values.
        return getPermission() == PermissionCode.PERMISION_OKAY || getPermission() == PermissionCode.PERMISSION_NOT_REQUIRED;
    }

    @Override
    public boolean isDenied() {
        int permission = getPermission();
        // Only the four mapped denial values count, so a code that passes through unchanged may be
        // neither permitted nor denied.
        return permission == PermissionCode.PERMISSION_DENIED_ACCOUNT || permission == PermissionCode.PERMISSION_DENIED_ASSET
                || permission == PermissionCode.PERMISSION_DENIED_COPIES || permission == PermissionCode.PERMISSION_DENIED_EXTERNAL_POLICY;
    }

    @Override
    public String friendlyName() {
        return PermissionCode.friendlyName(getPermission());
    }

    @Override
    public int getResponseCode() {
        return responseCode;
    }

    /**
     * @return the asset status that a denial gives the asset (13, 14, 16 or 17)
     */
    @Override
    public int getAssetStatus() {
        // The asset status is the mapped permission code itself.
        return getPermission();
    }

    @Override
    public int getTotalDownloadsOnAccount() {
        return totalDownloadsOnAccount;
    }

    @Override
    public int getTotalDownloadsOfAssetAcrossAccount() {
        return totalDownloadsOfAsset;
    }

    @Override
    public int getResponseMaxDownloadsPerAccount() {
        return maxDownloadsPerAccount;
    }

    @Override
    public int getResponseMaxAssetDownloads() {
        return maxAssetDownloads;
    }

    @Override
    public List<IAssetDownloadsPerDevice> getAssetDownloadsPerDevice() {
        // Always empty, as is the account list below.
        return Collections.emptyList();
    }

    @Override
    public List<IDownloadsPerDevice> getAccountDownloadsPerDevice() {
        return Collections.emptyList();
    }

    @Override
    public String toString() {
        // Shows the friendly name of the mapped code beside the raw code.
        return "{permission=" + friendlyName() + ", code=" + responseCode + "}";
    }
}
