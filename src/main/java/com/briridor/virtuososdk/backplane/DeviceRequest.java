/*
 * Sends device requests to the "client/device" endpoint, and the int type picks one of three jobs:
 * rename, change download enablement, or list devices. The static devices helper builds a LISTING
 * request, runs it through executeToJson with an empty Bundle, and turns the reply's "devices"
 * array into device objects. For the other two types, execute ORs type-specific flags into
 * requestFlags before delegating, and handleResponse broadcasts a Bundle holding the outcome, the
 * failure code and the parsed device or devices under a per-type action. A parsed device whose id
 * equals the registry's device id is marked current.
 */
package com.briridor.virtuososdk.backplane;

import android.content.Context;
import android.os.Bundle;

import com.briridor.virtuososdk.Common;
import com.briridor.virtuososdk.client.IBackplaneDevice;
import com.briridor.virtuososdk.interfaces.toolkit.VirtuosoContentBox;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceRequest extends Request {

    /**
     * Request types for backplane calls
     */
    public static final class RequestType {
        /**
         * Request to change the nickname of this device
         */
        public static final int NICKNAME = 0;
        /**
         * Request to change download enablement of this device
         */
        public static final int ENABLEMENT = 1;
        /**
         * Request to get a list of this user's backplane devices
         */
        public static final int LISTING = 2;

        private RequestType() {}
    }

    /**
     * Yields a zero-length array when the reply is null or has no "devices" array; see
     * devicesFromJson.
     */
    public static IBackplaneDevice[] devices(Context context, String authority) {
        DeviceRequest request = new DeviceRequest(context, authority, RequestType.LISTING);
        JSONObject responseJson = request.executeToJson(context, new Bundle());
        return request.devicesFromJson(context, responseJson);
    }

    /**
     * One of the RequestType constants. It chooses the extra flags in execute and the broadcast
     * branch in handleResponse; any other value gets only baseFlags and no broadcast.
     */
    int requestType;
    public DeviceRequest(Context context, String authority, int type) {
        super(context, authority);
        requestType = type;
    }

    @Override
    protected String endpoint() {
        return "client/device";
    }

    @Override
    protected String category() {
        return "Analytics";
    }

    @Override
    public Response execute(Context context, Bundle extras) {
        // requestFlags is reset to baseFlags on each call, so flags from an earlier execution of
        // the same object never carry over. At most one type-specific set is then ORed in.
        requestFlags = baseFlags;
        if (requestType == RequestType.NICKNAME) {
            requestFlags |= nicknameFlags;
        }
        if (requestType == RequestType.ENABLEMENT) {
            requestFlags |= enablementFlags;
        }
        return super.execute(context, extras);
    }

    @Override
    protected boolean handleResponse(Context context, JSONObject response) {
        Bundle result = new Bundle();
        // did_fail and failure_reason_code are filled for every type, LISTING included, even
        // though only NICKNAME and ENABLEMENT results are broadcast.
        result.putBoolean("did_fail", !isSuccess(response));
        result.putInt("failure_reason_code", failureReasonCode(response));
        if (isSuccess(response)) {
            try {
                CnCLogger.Log.d("backplane Device Response: " + response.toString(1));
            } catch (JSONException e) {
                CnCLogger.Log.e("json issue in request response",e);
            }
        }
        String action = null;
        if (requestType == RequestType.NICKNAME) {
            result.putInt("backplane_callback_type", Common.BackplaneCallbackType.NAME_CHANGE);
            action = "virtuoso.intent.action.BACKPLANE_DEVICE_NICKNAME_COMPLETE";
            JSONObject deviceToParse = null;
            // A null response, or one without a device_information object, stores a null
            // backplane_device in the result.
            if (response != null) {
                deviceToParse = response.optJSONObject("device_information");
            }
            result.putParcelable("backplane_device", deviceFromJson(context, deviceToParse));
        } else if (requestType == RequestType.ENABLEMENT) {
            result.putInt("backplane_callback_type", Common.BackplaneCallbackType.DOWNLOAD_ENABLEMENT_CHANGE);
            action = "virtuoso.intent.action.BACKPLANE_DEVICE_ENABLE_DOWNLOAD_COMPLETE";
            // Enablement changes send the whole device list from the response rather than a single
            // device, or an empty array if there is none.
            result.putParcelableArray("backplane_device_array", devicesFromJson(context, response));
        }

        // LISTING leaves action null, so nothing is broadcast; listing results reach callers only
        // through devices.
        if (null != action) {
            broadcastResult(context, action, result, VirtuosoContentBox.ClientMessageReceiver.class);
        }

        return true;
    }

    private IBackplaneDevice deviceFromJson(Context context, JSONObject deviceJson) {
        if (null == deviceJson) {
            return null;
        }
        Device device = new Device(deviceJson);
        // Compares the server's id for the device with the local registry's id; a match flags this
        // entry as the local device.
        if (device.id().equals(deviceRegistry.getDeviceId())) {
            device.markCurrent();
        }
        return device;
    }

    private IBackplaneDevice[] devicesFromJson(Context context, JSONObject response) {
        // Starts as a zero-length array so callers never receive null. Entries can still be null
        // where an element of the array is not a JSON object, because deviceFromJson returns null
        // for it.
        IBackplaneDevice[] devices = new IBackplaneDevice[0];
        if (null != response && response.has("devices")) {
            JSONArray deviceArray = response.optJSONArray("devices");
            if (null != deviceArray) {
                int deviceCount = deviceArray.length();
                devices = new IBackplaneDevice[deviceCount];
                for (int loop = 0; loop < deviceCount; loop++) {
                    JSONObject each = deviceArray.optJSONObject(loop);
                    devices[loop] = deviceFromJson(context, each);
                }
            }
        }
        return devices;
    }
}
