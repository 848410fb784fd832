package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the download SDK's backplane (its {@code client/...} calls): it keeps in memory
 * the devices that called (by user), the events they logged and each user's downloads out per
 * asset, and answers in the JSON the SDK reads ({@code response_code} 0 on success). A download
 * start is refused with -62 once the asset has as many copies out as the request's
 * {@code asset_mad} allows, and with -61 once the account has {@link #MAX_ACCOUNT_DOWNLOADS}.
 * It also stands for the SDK vendor's licence check of the client keys: a device validation,
 * registration or sync is always refused with 5, the code the SDK reads as an invalid licence,
 * and {@code license_failure_reason} 4, its code for no licence.
 */
public class Backplane {

    /** The device validations, registrations and syncs refused so far. */
    public static volatile int refused;
    private static final int MAX_ACCOUNT_DOWNLOADS = 25;
    private static final Map<String, JsonObject> devices = new HashMap<>();
    private static final Map<String, Map<String, Integer>> downloads = new HashMap<>();
    private static int events;

    static boolean serve(StubServers.Call call) throws IOException {
        int at = call.path.indexOf("/client/");
        if (at < 0) {
            return false;
        }
        JsonObject request = call.json();
        JsonObject answer = new JsonObject();
        int code = 0;
        synchronized (devices) {
            String user = string(request, "user_id");
            JsonObject device = devices.computeIfAbsent(string(request, "device_id"), id -> {
                JsonObject d = new JsonObject();
                d.addProperty("device_id", id);
                d.addProperty("download_enabled", true);
                return d;
            });
            for (String key : new String[] {"user_id", "device_model", "device_version", "client_version", "nickname"}) {
                if (request.has(key)) {
                    device.add(key, request.get(key));
                }
            }
            Map<String, Integer> out = downloads.computeIfAbsent(user, u -> new HashMap<>());
            switch (call.path.substring(at + "/client/".length())) {
                case "device":
                    JsonArray mine = new JsonArray();
                    for (JsonObject d : devices.values()) {
                        if (string(d, "user_id").equals(user)) {
                            enable(d, request, "devices_enabled", true);
                            enable(d, request, "devices_disabled", false);
                            mine.add(d);
                        }
                    }
                    answer.add("devices", mine);
                    answer.add("device_information", device);
                    break;
                case "logevents":
                    events += request.has("events") ? request.getAsJsonArray("events").size() : 0;
                    answer.addProperty("events_logged", events);
                    break;
                case "checkPermissionPreDownloadStart":
                    String asset = string(request, "asset");
                    int ofAsset = out.getOrDefault(asset, 0);
                    int onAccount = out.values().stream().mapToInt(Integer::intValue).sum();
                    if (request.has("asset_mad") && ofAsset >= request.get("asset_mad").getAsInt()) {
                        code = -62;
                    } else if (onAccount >= MAX_ACCOUNT_DOWNLOADS) {
                        code = -61;
                    } else {
                        out.put(asset, ++ofAsset);
                        onAccount++;
                    }
                    answer.addProperty("mda", MAX_ACCOUNT_DOWNLOADS);
                    if (request.has("asset_mad")) {
                        answer.add("mad", request.get("asset_mad"));
                    }
                    answer.addProperty("downloads_for_account", onAccount);
                    answer.addProperty("downloads_for_asset", ofAsset);
                    break;
                case "checkPermissionOnDownloadComplete":
                    answer.add("completion_list", request.has("completion_list") ? request.get("completion_list") : new JsonArray());
                    break;
                case "validate":
                case "register":
                case "sync":
                    code = 5;
                    answer.addProperty("license_failure_reason", 4);
                    refused++;
                    break;
                case "downloadsRemoved":
                    for (JsonElement removed : request.has("assets") ? request.getAsJsonArray("assets") : new JsonArray()) {
                        out.computeIfPresent(removed.getAsString(), (k, n) -> n > 1 ? n - 1 : null);
                    }
                    break;
                default:
                    code = -1;
            }
        }
        answer.addProperty("response_code", code);
        answer.addProperty("response_string", code == 0 ? "OK" : code == -62 ? "asset download limit reached"
                : code == -61 ? "account download limit reached"
                : code == 5 ? "no licence for the keys of " + string(request, "application_id") : "unknown request");
        call.json(answer);
        return true;
    }

    private static void enable(JsonObject device, JsonObject request, String list, boolean enabled) {
        if (request.has(list) && request.getAsJsonArray(list).contains(device.get("device_id"))) {
            device.addProperty("download_enabled", enabled);
        }
    }

    private static String string(JsonObject json, String key) {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : "";
    }
}
