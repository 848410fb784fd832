package stubserver;

import java.io.IOException;

/**
 * Stand-in for the licence servers: DRMtoday's Widevine and PlayReady proxies, HBO's licence URL
 * (the one {@link Backend} hands out with an authorization) and the player SDK's registration
 * call. No key or entitlement is known here, so every request is refused: the registry answers 412
 * without a user id (as the SDK expects) and 403 otherwise, the licence proxies 403.
 */
class Licences {

    static boolean serve(StubServers.Call call) throws IOException {
        if (call.path.endsWith("/r/register/")) {
            boolean noUser = call.header("CL-USER-ID") == null || call.header("CL-USER-ID").isEmpty();
            call.reply(noUser ? 412 : 403, "text/plain", noUser ? "UserID is required" : "licence key not registered");
        } else if (call.path.contains("/license-proxy-widevine/") || call.path.contains("/license-proxy-headerauth/")
                || call.path.startsWith("/hbo/license")) {
            call.reply(403, "application/json", "{\"status\":\"ERROR\",\"message\":\"no entitlement for this asset\"}");
        } else {
            return false;
        }
        return true;
    }
}
