package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the download SDK's backplane (its {@code client/...} calls): it keeps in memory
 * the devices that called, the events they logged and how many copies of each asset are out,
 * and answers in the JSON the SDK's backplane requests read. A download start is refused with
 * code -62 once an asset has as many copies out as the request's {@code asset_mad} allows.
 */
class Backplane {

    private static final Map<String, JsonObject> devices = new HashMap<>();
    private static final Map<String, Integer> copies = new HashMap<>();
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
            String deviceId = string(request, "device_id");
            JsonObject device = devices.computeIfAbsent(deviceId, id -> {
                JsonObject d = new JsonObject();
                d.addProperty("device_id", id);
                d.addProperty("nickname", string(request, "device_model"));
                d.addProperty("download_enabled", true);
                return d;
            });
            switch (call.path.substring(at + "/client/".length())) {
                case "device":
                    if (request.has("nickname")) {
                        device.add("nickname", request.get("nickname"));
                    }
                    if (request.has("download_enabled")) {
                        device.add("download_enabled", request.get("download_enabled"));
                    }
                    JsonArray all = new JsonArray();
                    devices.values().forEach(all::add);
                    answer.add("devices", all);
                    answer.add("device_information", device);
                    break;
                case "logevents":
                    events += request.has("events") ? request.getAsJsonArray("events").size() : 0;
                    answer.addProperty("events_logged", events);
                    break;
                case "checkPermissionPreDownloadStart":
                    String asset = string(request, "asset");
                    int out = copies.getOrDefault(asset, 0);
                    if (request.has("asset_mad") && out >= request.get("asset_mad").getAsInt()) {
                        code = -62;
                    } else {
                        copies.put(asset, ++out);
                    }
                    answer.addProperty("asset", asset);
                    answer.addProperty("downloads_for_asset", out);
                    break;
                case "checkPermissionOnDownloadComplete":
                    answer.add("completion_list", request.has("completion_list") ? request.get("completion_list") : new JsonArray());
                    break;
                case "downloadsRemoved":
                    if (request.has("assets")) {
                        for (JsonElement removed : request.getAsJsonArray("assets")) {
                            copies.computeIfPresent(removed.getAsString(), (k, n) -> n > 1 ? n - 1 : null);
                        }
                    }
                    break;
                default:
                    call.reply(404, "text/plain", "unknown backplane call");
                    return true;
            }
        }
        answer.addProperty("response_code", code);
        call.json(answer);
        return true;
    }

    private static String string(JsonObject request, String key) {
        return request.has(key) && !request.get(key).isJsonNull() ? request.get(key).getAsString() : "";
    }
}
