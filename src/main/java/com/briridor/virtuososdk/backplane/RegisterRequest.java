/*
 * Registers or unregisters this device. The register flag picks both the endpoint and the
 * completion broadcast. After a successful registration handleResponse stores the device_id that
 * the backplane returned. Whatever the outcome, it then broadcasts a result bundle with success,
 * failure code, callback type and the remoteWipe flag to the service's message receiver.
 */
package com.briridor.virtuososdk.backplane;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;

import com.briridor.virtuososdk.Common;
import com.briridor.virtuososdk.database.impl.provider.BackplaneSettings;
import com.briridor.virtuososdk.service.VirtuosoService;
import com.briridor.virtuososdk.utility.CommonUtil;

import org.json.JSONObject;

/**
 * Registers this device with the backplane, or unregisters it (also after a remote wipe), and
 * tells the download service how it went.
 */
public class RegisterRequest extends Request {

    private final boolean register;
    /**
     * Only passed through in the broadcast; it changes neither the endpoint nor the header.
     */
    private final boolean remoteWipe;

    public RegisterRequest(Context context, String authority, boolean register, boolean remoteWipe) {
        super(context, authority);
        this.register = register;
        this.remoteWipe = remoteWipe;
    }

    @Override
    protected String endpoint() {
        return register ? "client/register" : "client/unregister";
    }

    @Override
    protected String category() {
        return "Registration";
    }

    @Override
    protected boolean handleResponse(Context context, JSONObject response) {
        boolean success = isSuccess(response);
        if (success && register) {
            ContentValues device = new ContentValues();
            // A success answer without device_id stores null.
            device.put(BackplaneSettings.Columns.DEVICE_ID, response.optString("device_id", null));
            BackplaneSettings.getInstance(context, authority).setFromBackplane(device).save();
        }
        Bundle result = new Bundle();
        result.putString("com.briridor.virtuososdk.client.pckg", authority);
        result.putBoolean("did_fail", !success);
        // -1 when there was no answer, 0 on success.
        result.putInt("failure_reason_code", failureReasonCode(response));
        result.putInt("backplane_callback_type", register ? Common.BackplaneCallbackType.REGISTER : Common.BackplaneCallbackType.UNREGISTER);
        result.putBoolean("virtuoso.intent.action.BACKPLANE_REMOTE_WIPE.remote", remoteWipe);
        String action = register ? CommonUtil.Broadcasts.ACTION_BACKPLANE_REGISTRATION_COMPLETE
                : CommonUtil.Broadcasts.ACTION_BACKPLANE_UNREGISTRATION_COMPLETE;
        // Sent on failure too. handleFailure is not called here, so this broadcast, with did_fail
        // set, is the only failure report.
        CommonUtil.Broadcasts.sendBroadcastWithContext(authority + "." + action, result, context, VirtuosoService.ServiceMessageReceiver.class);
        return true;
    }
}
