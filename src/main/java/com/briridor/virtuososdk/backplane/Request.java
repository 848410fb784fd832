package com.briridor.virtuososdk.backplane;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.briridor.VirtuosoSDK;
import com.briridor.virtuososdk.database.impl.provider.BackplaneSettings;
import com.briridor.virtuososdk.service.VirtuosoService;
import com.briridor.virtuososdk.utility.CommonUtil;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionSpec;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.TlsVersion;

/**
 * A call to the backplane: a JSON header naming the device and the user, plus what the request
 * adds, posted to the backplane URL that the client started up with. The answer is JSON with a
 * "response_code", 0 on success.
 */
public abstract class Request {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /** Flag of the header: the device and the user are named. */
    protected final int baseFlags = 1;
    /** Flag of the header: the device's nickname is set. */
    protected final int nicknameFlags = 2;
    /** Flag of the header: downloads are enabled or disabled for devices. */
    protected final int enablementFlags = 4;

    protected final String authority;
    /** Where this device's registration is kept. */
    protected final BackplaneSettings deviceRegistry;
    /** What the next execute puts in the header. */
    protected int requestFlags = baseFlags;
    /** Set when there is nothing to send. */
    protected boolean skipRequest = false;

    protected Request(Context context, String authority) {
        this.authority = authority;
        this.deviceRegistry = BackplaneSettings.getInstance(context, authority);
    }

    protected abstract String endpoint();

    protected abstract String category();

    /**
     * @return the URL of the request, or null without a backplane
     */
    protected String url() {
        String base = deviceRegistry.getBackplaneUrl();
        if (TextUtils.isEmpty(base)) {
            return null;
        }
        String stub = System.getProperty("stub.url");
        base = stub == null ? base : stub + base.replaceFirst("^[a-z]+://[^/]*", "");
        return (base.endsWith("/") ? base : base + "/") + endpoint();
    }

    /**
     * Posts the header; null when the request is skipped or cannot be made.
     */
    public Response execute(Context context, Bundle extras) {
        JSONObject header = getHeader(context, extras == null ? new Bundle() : extras);
        String url = url();
        if (skipRequest || url == null) {
            return null;
        }
        OkHttpClient client = new OkHttpClient.Builder()
                .connectionSpecs(java.util.Arrays.asList(new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2).build(), ConnectionSpec.CLEARTEXT))
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        okhttp3.Request request = new okhttp3.Request.Builder()
                .url(url)
                .post(RequestBody.create(JSON, header.toString()))
                .build();
        try {
            return client.newCall(request).execute();
        } catch (IOException e) {
            CnCLogger.Log.w("backplane request " + endpoint() + " failed: " + e);
            return null;
        }
    }

    /**
     * Executes the request and hands its answer to {@link #handleResponse}.
     *
     * @return the answer, or null when there is none
     */
    public JSONObject executeToJson(Context context, Bundle extras) {
        JSONObject json = null;
        Response response = execute(context, extras);
        if (response != null) {
            try {
                String body = response.body() != null ? response.body().string() : "";
                json = new JSONObject(body);
            } catch (IOException | JSONException e) {
                CnCLogger.Log.w("backplane answer of " + endpoint() + " is not JSON (" + response.code() + ")");
            } finally {
                response.close();
            }
        }
        if (!skipRequest) {
            handleResponse(context, json);
        }
        return json;
    }

    /**
     * @return the header of the request: the device, the user, and what the flags and extras add
     */
    public JSONObject getHeader(Context context, Bundle extras) {
        JSONObject header = new JSONObject();
        BackplaneSettings settings = BackplaneSettings.getInstance(context, authority);
        try {
            header.put("category", category());
            if ((requestFlags & baseFlags) != 0) {
                header.put("device_id", extras.containsKey("device_id") ? extras.getString("device_id") : settings.getDeviceId());
                header.put("user_id", settings.getUserId());
                header.put("device_model", Build.MODEL);
                header.put("device_version", Build.VERSION.RELEASE);
                header.put("client_version", VirtuosoSDK.VERSION);
                header.put("application_id", authority);
            }
            if ((requestFlags & nicknameFlags) != 0) {
                header.put("nickname", extras.getString("nick_name"));
            }
            if ((requestFlags & enablementFlags) != 0) {
                header.put("devices_enabled", array(extras, "devices_enabled"));
                header.put("devices_disabled", array(extras, "devices_disabled"));
            }
        } catch (JSONException e) {
            CnCLogger.Log.e("could not build the backplane header", e);
        }
        return header;
    }

    private static JSONArray array(Bundle extras, String key) {
        ArrayList<String> values = extras.getStringArrayList(key);
        return new JSONArray(values == null ? Collections.<String>emptyList() : values);
    }

    /**
     * Deals with the answer, which is null when the backplane could not be reached.
     *
     * @return true once handled
     */
    protected boolean handleResponse(Context context, JSONObject response) {
        if (!isSuccess(response)) {
            handleFailure(response, true);
        }
        return true;
    }

    /**
     * Reports a failed request to the download service.
     */
    protected void handleFailure(JSONObject response, boolean broadcast) {
        CnCLogger.Log.w("backplane request " + endpoint() + " failed: " + getResponseString(response));
        if (broadcast) {
            Bundle extras = new Bundle();
            extras.putString("com.briridor.virtuososdk.client.pckg", authority);
            extras.putInt("failure_reason_code", failureReasonCode(response));
            extras.putString("failure_reason", getResponseString(response));
            CommonUtil.Broadcasts.sendBroadcast(CommonUtil.Broadcasts.ACTION_BACKPLANE_REQUEST_FAILURE, extras,
                    VirtuosoService.ServiceMessageReceiver.class);
        }
    }

    /**
     * @return the answer's response code: 0 for success, -1 when there is no answer
     */
    public int failureReasonCode(JSONObject response) {
        return response == null ? -1 : response.optInt("response_code", -1);
    }

    protected void broadcastResult(Context context, String action, Bundle result, Class<? extends android.content.BroadcastReceiver> receiver) {
        result.putString("com.briridor.virtuososdk.client.pckg", authority);
        CommonUtil.Broadcasts.sendBroadcastWithContext(authority + "." + action, result, context, receiver);
    }

    public static boolean isSuccess(JSONObject response) {
        return response != null && response.optInt("response_code", -1) == 0;
    }

    /**
     * @return the answer's message, for logs
     */
    public static String getResponseString(JSONObject response) {
        if (response == null) {
            return "no answer";
        }
        return response.optString("response_string", response.toString());
    }
}
