/*
 * Syncs this device's settings from the backplane. commit takes the answer as a parameter, for
 * example the JSON returned by executeToJson. On success it copies each key listed in SETTINGS
 * that the answer holds into BackplaneSettings, and collects delete_assets into a string array. In
 * every case it broadcasts a sync-complete bundle with success, failure code and licence failure
 * reason.
 */
package com.briridor.virtuososdk.backplane;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;

import com.briridor.virtuososdk.database.impl.provider.BackplaneSettings;
import com.briridor.virtuososdk.service.VirtuosoService;
import com.briridor.virtuososdk.utility.CommonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches what the backplane holds for this device (whether it may download, the download and
 * expiry limits, assets to delete) and keeps it.
 */
public class SyncRequest extends Request {

    /**
     * Pairs of answer key and settings column; a key missing from the answer is left out of the
     * values given to setFromBackplane.
     */
    private static final String[][] SETTINGS = {
            {"download_enabled", BackplaneSettings.Columns.DOWNLOAD_ENABLED},
            {"max_offline", BackplaneSettings.Columns.MAX_OFFLINE},
            {"eap", BackplaneSettings.Columns.EXPIRY_AFTER_PLAY},
            {"ead", BackplaneSettings.Columns.EXPIRY_AFTER_DOWNLOAD},
            {"mpd", BackplaneSettings.Columns.MAX_PERMITTED_DOWNLOADS},
            {"mda", BackplaneSettings.Columns.MAX_DOWNLOADS_PER_ACCOUNT},
            {"mad", BackplaneSettings.Columns.MAX_DOWNLOADS_PER_ASSET},
            {"mca", BackplaneSettings.Columns.MAX_COPIES_PER_ASSET},
            {"require_permission_when_queued", BackplaneSettings.Columns.REQUIRE_PERMISSION_WHEN_QUEUED}};

    public SyncRequest(Context context, String authority) {
        super(context, authority);
    }

    @Override
    protected String endpoint() {
        return "client/sync";
    }

    @Override
    protected String category() {
        return "Registration";
    }

    /**
     * Keeps what a successful sync answered and tells the download service.
     */
    public void commit(Context context, String authority, JSONObject response) {
        // The authority argument, not the field, is used for the bundle, the settings lookup and
        // the broadcast action.
        Bundle result = new Bundle();
        result.putString("com.briridor.virtuososdk.client.pckg", authority);
        result.putBoolean("did_fail", !isSuccess(response));
        result.putInt("failure_reason_code", failureReasonCode(response));
        // 0 when there is no answer, and also, through optInt, when the key is missing.
        result.putInt(CommonUtil.LICENSE_FAILURE_REAON, response == null ? 0 : response.optInt(CommonUtil.LICENSE_FAILURE_REAON));
        if (isSuccess(response)) {
            ContentValues values = new ContentValues();
            for (String[] setting : SETTINGS) {
                if (response.has(setting[0])) {
                    Object value = response.opt(setting[0]);
                    // Booleans become 1 or 0; other values go through optLong, so 3.7 becomes 3
                    // and a non-numeric string becomes 0.
                    values.put(setting[1], value instanceof Boolean ? ((Boolean) value ? 1L : 0L) : response.optLong(setting[0]));
                }
            }
            BackplaneSettings.getInstance(context, authority).setFromBackplane(values).save();
            // Only success answers reach this, so failed syncs never carry delete_asset_arr.
            JSONArray deletes = response.optJSONArray("delete_assets");
            if (deletes != null) {
                String[] assets = new String[deletes.length()];
                for (int i = 0; i < assets.length; i++) {
                    assets[i] = deletes.optString(i);
                }
                result.putStringArray("delete_asset_arr", assets);
            }
        }
        // Sent after failures as well, with did_fail set and no settings saved.
        CommonUtil.Broadcasts.sendBroadcastWithContext(authority + "." + CommonUtil.Broadcasts.ACTION_BACKPLANE_SYNC_COMPLETE,
                result, context, VirtuosoService.ServiceMessageReceiver.class);
    }
}
