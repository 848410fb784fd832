/*
 * Asks the backplane to deregister a device, naming it in the header under "deregister_device_id"
 * when an id is given. With a null id only the base header is posted.
 */
package com.briridor.virtuososdk.backplane;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Removes a device of the user from the backplane (this device when none is named).
 */
public class DeregisterDeviceRequest extends Request {

    private final String deviceId;

    public DeregisterDeviceRequest(Context context, String authority, String deviceId) {
        super(context, authority);
        this.deviceId = deviceId;
    }

    @Override
    protected String endpoint() {
        return "client/deregisterDevice";
    }

    @Override
    protected String category() {
        return "Registration";
    }

    @Override
    public JSONObject getHeader(Context context, Bundle extras) {
        JSONObject header = super.getHeader(context, extras);
        try {
            // Without an id the key is left out, and the header's device_id comes from the extras
            // or the stored settings.
            if (deviceId != null) {
                header.put("deregister_device_id", deviceId);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return header;
    }
}
