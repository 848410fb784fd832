/*
 * Answers the app's HTTP calls from static in-memory maps and the Catalogue data. serve computes
 * the answer while holding the Backend class lock, so every map is read and changed by one call at
 * a time, and it writes the reply after releasing the lock. answer routes by path in a fixed
 * order: the authorization endpoint and the approval redirect, then the fixed HTML pages, then the
 * regex-matched catalogue paths, and last the switch on whatever follows "/prod/". The helpers
 * build the JSON shapes the app reads, and the shared maps connect them. For example, rent adds a
 * rental that rented() later finds for playback, download, license and authorization checks.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's backend (its four API hosts, HBO's authorization service and the web
 * pages its WebViews open). Users, devices, favourites, ratings, viewing positions, payment
 * methods and rentals live in memory; the catalogue comes from {@link Catalogue}. Sign-in is a
 * plain stand-in: it accepts a user that registered here with that email and password. Billing is
 * a stand-in too: the rent call and the payment handshakes (PayPal, coupons, club card
 * points) answer unpaid, unless a test sets {@link #paid}.
 */
public class Backend {

    /** The billing stand-in's answer; only tests set it, to reach what follows a payment. */
    public static volatile boolean paid;

    /**
     * Used for the expiration date that rent stores and in the help page text. An active rental
     * lasts 48 × 3,600,000 ms from the moment of the rent call.
     */
    private static final int RENTAL_HOURS = 48;
    /**
     * This limit applies per account domain, not per user id. addDevice refuses a sixth new device
     * ID but still accepts any device already registered.
     */
    private static final int MAX_DEVICES = 5;
    /**
     * This counts devices, not calls. concurrency lets a device in when it is already counted or
     * when fewer than two devices are counted for the user.
     */
    private static final int MAX_STREAMS = 2;
    /**
     * A device counts as streaming while its last recorded hit is no more than 120 seconds old.
     * Older entries are pruned on every concurrency call.
     */
    private static final long STREAM_SECONDS = 120;
    /**
     * isVersionUpdated reports updated for versions from 67 up. Parsing gives 0 for a missing
     * version, so that case is never updated.
     */
    private static final int LATEST_VERSION = 67;
    /**
     * A version below 60 is reported as strict. For example, version 63 gives updated false and
     * strict false, while a missing version gives strict true.
     */
    private static final int OLDEST_ALLOWED_VERSION = 60;
    /**
     * addPaymentMethod accepts only these types, and it also excludes CUPON, which method() gives
     * a fixed id instead.
     */
    private static final String[] METHOD_TYPES = {"VISA-MC", "PAYPAL", "CINECASH", "CLUBCINEPOLIS", "CUPON"};

    /**
     * Keyed by user id, in registration order. Ids are 1001 plus the map size at registration and
     * users are never removed here, so every id is unique.
     */
    private static final Map<Integer, JsonObject> users = new LinkedHashMap<>();
    /**
     * Maps a social-login token to a user id. Only facebookMerge adds entries, and facebookLogin
     * and facebookRegister only look tokens up.
     */
    private static final Map<String, Integer> facebookTokens = new HashMap<>();
    /**
     * Maps an account domain to its device IDs in the order they were added. addDevice creates an
     * empty set even for a domain no user has.
     */
    private static final Map<Integer, Set<String>> devices = new HashMap<>();
    /**
     * Maps a user id to a LinkedHashSet of media ids. Adding a duplicate or removing an absent id
     * reports false through the response.
     */
    private static final Map<Integer, Set<Integer>> favourites = new HashMap<>();
    /**
     * Maps a media id to a map from user id to a rating of 1 to 5. A user's later rating replaces
     * their earlier one.
     */
    private static final Map<Integer, Map<Integer, Integer>> ratings = new HashMap<>();
    /**
     * Rentals are appended and never removed. getRentals returns them all, while rented() keeps
     * only those whose expirationDate string is later than now.
     */
    private static final Map<Integer, List<JsonObject>> rentals = new HashMap<>();
    /**
     * The key is "userId:mediaId" and the value is a position in seconds. MediaMark and MediaHit
     * overwrite it, and GetMediaMark and episodesViews read it with 0 as default.
     */
    private static final Map<String, Integer> positions = new HashMap<>();
    /**
     * Maps a user id to a map from device UDID to the millisecond time of its last counted hit.
     */
    private static final Map<Integer, Map<String, Long>> streams = new HashMap<>();
    private static final Map<Integer, List<JsonObject>> methods = new HashMap<>();
    /**
     * The key is the userId string as sent, so GetProfileImage finds an image only when its
     * user_id query matches that text exactly.
     */
    private static final Map<String, String> images = new HashMap<>();
    /**
     * The leading .* lets any prefix come before the five alternatives, and matches() needs the
     * whole path to fit. For example, "/x/search/vod/text/amor/" sets group 3 to "amor", and
     * ".../contents/12/similar/vod" sets group 5 to "12".
     */
    private static final Pattern PATHS = Pattern.compile(".*/(?:ovp/vodURL/([^/]+)/([^/]+)|search/vod/text/([^/]+)/?"
            + "|stars/([^/]+)/filmography/?|contents/(\\d+)/similar/vod)");

    /**
     * Returns false when no route matched, which tells the caller that this call was not answered
     * here.
     */
    static boolean serve(StubServers.Call call) throws IOException {
        JsonElement answer;
        synchronized (Backend.class) {
            answer = answer(call);
        }
        if (answer == null) {
            return false;
        }
        // A string that starts with "<" is an HTML page. The reply is 302 only when answer() has
        // set a Location header, which only the approval route does.
        if (answer.isJsonPrimitive() && answer.getAsJsonPrimitive().isString() && answer.getAsString().startsWith("<")) {
            call.reply(call.exchange.getResponseHeaders().containsKey("Location") ? 302 : 200, "text/html; charset=utf-8", answer.getAsString());
        } else if (answer.isJsonNull()) {
            // billing's refusal: an HTTP error with its message, as a failed call of the app's API
            call.reply(402, "application/json; charset=utf-8", "{\"message\":\"Pago no autorizado\"}");
        } else {
            // Any other answer, including bare strings and booleans, goes out as JSON.
            call.json(answer);
        }
        return true;
    }

    /**
     * The order of the checks matters. The authorization and approval routes work from the path
     * and query alone, the pages are matched by exact path, and the JSON body is read only after
     * those checks.
     */
    private static JsonElement answer(StubServers.Call call) {
        String base = call.base();
        // Reads only the query string, and authorize takes the class lock again, which Java allows
        // because the monitor is reentrant.
        if (call.path.endsWith("/drmhub/Authorization/Authorize")) {
            return authorize(call.query, base);
        }
        if (call.path.equals("/paypal/approve")) {
            // PayPal's approval page: approved at once, it sends the browser to the store's return page
            call.exchange.getResponseHeaders().set("Location", "https://www.movie-store.example/?token=" + call.query.get("token"));
            // Because this string starts with "<", serve treats it as HTML and sends it with
            // status 302, since Location is now set.
            return new JsonPrimitive("<p>Aprobado</p>");
        }
        // page() returns null for every path except its four fixed ones.
        JsonElement page = page(call.path);
        if (page != null) {
            return page;
        }
        JsonObject body = call.json();
        // object() gives an empty object for a missing or non-object field, so the reads below get
        // "" or 0 instead of failing.
        JsonObject header = object(body, "header");
        JsonObject p = object(body, "params");
        Matcher m = PATHS.matcher(call.path);
        if (m.matches()) {
            // Group 1 is the slug from the vodURL path, and vodUrl falls back to mediaID in the
            // body when that slug is unknown.
            if (m.group(1) != null) {
                return vodUrl(m.group(1), body, base);
            } else if (m.group(3) != null) {
                return contents("contents", Catalogue.search(m.group(3)), base);
            } else if (m.group(4) != null) {
                // A title counts as a star's film when the folded star name appears inside its
                // folded actors and directors text. This is a substring test, so a short name can
                // match longer ones.
                List<JsonObject> films = new ArrayList<>();
                for (JsonObject t : Catalogue.titles()) {
                    if (Catalogue.fold(t.get("actors").getAsString() + ", " + t.get("directors").getAsString()).contains(Catalogue.fold(m.group(4)))) {
                        films.add(t);
                    }
                }
                return wrap("filmography", contents("contents", films, base));
            }
            // Only group 5 can be left when the pattern matched, so this is the similar-titles
            // route.
            return similar(m.group(5), base);
        }
        // Any path that matched nothing above and has no "/prod/" is not handled here. The null
        // makes serve return false.
        int at = call.path.indexOf("/prod/");
        if (at < 0) {
            return null;
        }
        // The key is the text after "/prod/" with at most one of these prefixes removed. For
        // example, "/prod/internal/api/concurrents/MediaMark" gives "MediaMark", and the full path
        // still holds "/concurrents/", which the playback cases test.
        switch (call.path.substring(at + "/prod/".length()).replaceFirst("^(internal/api(/concurrents)?|external(/ovp|/geoBlocking|/recommendationengine)?)/", "")) {
            // users and devices
            case "login":
                // On a failed sign-in, login() returns an empty object, so the response carries no
                // userId.
                return wrap("response", login(user(string(p, "email")), string(p, "password")));
            case "newUser":
                return wrap("response", newUser(p));
            case "getUDID":
                // A new random UDID is returned on each call and nothing is stored. A device is
                // only recorded later, through addDevice.
                return wrap("response", wrap("udid", new JsonPrimitive(UUID.randomUUID().toString())));
            case "addDevice":
                return status(addDevice(integer(p, "domain"), string(p, "deviceId")));
            case "forgottenPassword":
                return wrap("response", forgotten(string(p, "userName")));
            case "facebookRegister":
                return wrap("response", facebookRegister(string(p, "token")));
            case "facebookMerge":
                return wrap("response", facebookMerge(p));
            case "facebookLogin":
                return wrap("response", facebookLogin(string(p, "token")));
            case "setUserData":
                return status(setUserData(p));
            case "changePassword":
                // Success gives status 0 and failure gives 1, the reverse of the boolean statuses
                // used elsewhere.
                return wrap("response", wrap("status", new JsonPrimitive(changePassword(p) ? 0 : 1)));
            case "isVersionUpdated":
                JsonObject version = new JsonObject();
                version.addProperty("updated", integer(p, "version") >= LATEST_VERSION);
                version.addProperty("strict", integer(p, "version") < OLDEST_ALLOWED_VERSION);
                return wrap("response", version);
            case "getClientIP":
                // Returned as a bare JSON string, not wrapped in a response object.
                return new JsonPrimitive(call.exchange.getRemoteAddress().getAddress().getHostAddress());
            case "SetProfileImage":
                // Reads userId and imageBase64 from the top level of the body, not from params. A
                // userId that does not parse, and so gives 0, is never known.
                boolean known = users.containsKey(integer(body, "userId"));
                if (known) {
                    images.put(string(body, "userId"), string(body, "imageBase64"));
                }
                return status(known);
            case "GetProfileImage":
                // Gives an empty string when that user has no image stored.
                return wrap("imageBase64", new JsonPrimitive(images.getOrDefault(call.query.get("user_id"), "")));

            // catalogue
            case "getBanners":
                // An empty or missing type falls back to the principal banners.
                return wrap("response", banners(string(p, "type").isEmpty() ? "principal" : string(p, "type"), base));
            case "channelListBySection":
                return sections(string(p, "section"));
            case "getChannel":
            case "getRelatedMedias":
                // getRelatedMedias sends a mediaId, which makes channel() list titles of the same
                // genre in place of the channel's titles.
                return channel(p, base);
            case "getMovie":
                JsonObject title = Catalogue.find(string(p, "ref"));
                // An unknown ref still succeeds, with an empty object as its response.
                return wrap("response", title == null ? new JsonObject() : media(title, base));
            case "getMovies":
                return movies(body, base);
            case "getMenu":
            case "generos/smarttv/TVOD":
                return menu(base);
            case "getPrice":
                return prices(integer(p, "mediaId"), string(p, "labelType"));
            case "canPlay":
                // showPlayButton is true only when rented() finds an active rental that covers the
                // media, including an episode through its season.
                return wrap("response", wrap("showPlayButton", new JsonPrimitive(rented(integer(p, "userId"), integer(p, "mediaId")) != null)));
            case "getSeasonsInfo":
                return seasons(string(p, "mediaId"), base);
            case "getEpisodsInfo":
                return episodes(string(p, "mediaId"), base);
            case "canPlayEpisods":
            case "episodesViews":
                // The user id comes from the header here. The path suffix chooses between the
                // play-button form and the watched-position form.
                return episodeStates(string(p, "mediaId"), integer(header, "userId"), call.path.endsWith("canPlayEpisods"));
            case "wishes/vod/":
            case "themes/vod/":
                // The path holds "wishes" for wishes/vod/, so every other path here gives the
                // themes list.
                return choices(call.path.contains("wishes") ? "wishes" : "themes");
            case "search/vod/":
                return advancedSearch(call.query, base);
            case "searchnetwork":
                return searchNetwork(call.query.getOrDefault("criteria", ""));

            // the user's lists
            case "addToFavorites":
            case "removeFromFavorites":
                // computeIfAbsent creates the user's set on first use. The response reports
                // whether the set changed, so adding a favourite twice gives false the second
                // time.
                Set<Integer> list = favourites.computeIfAbsent(integer(p, "userId"), k -> new LinkedHashSet<>());
                boolean changed = call.path.endsWith("addToFavorites") ? list.add(integer(p, "mediaId")) : list.remove(integer(p, "mediaId"));
                return wrap("response", new JsonPrimitive(changed));
            case "getFavorites":
                JsonArray favs = new JsonArray();
                // Each favourite goes out as {"id": n}, in the order it was added.
                favourites.getOrDefault(integer(p, "userId"), new LinkedHashSet<>()).forEach(id -> favs.add(wrap("id", new JsonPrimitive(id))));
                return wrap("response", favs);
            case "rateMovie":
                // The rating must be 1 to 5 and the media must be in the catalogue. A missing
                // rating parses as 0 and is refused.
                boolean rateable = integer(p, "rating") >= 1 && integer(p, "rating") <= 5 && Catalogue.find(string(p, "media")) != null;
                if (rateable) {
                    ratings.computeIfAbsent(integer(p, "media"), k -> new HashMap<>()).put(integer(p, "userId"), integer(p, "rating"));
                }
                return wrap("response", new JsonPrimitive(rateable));
            case "getRentals":
                JsonArray history = new JsonArray();
                // Expired rentals are included too, in the order they were rented.
                rentals.getOrDefault(integer(p, "userId"), new ArrayList<>()).forEach(history::add);
                return wrap("response", history);

            // playback
            case "IsItemPurchased":
                // File ids are the media id × 10 plus 1, 2 or 3, as media() builds them, so
                // dividing by 10 recovers the media. For example, 4012 gives 401. Only an active
                // HD rental answers true.
                JsonObject hd = rented(integer(body, "sUserGuid"), integer(body, "iFileID") / 10);
                return new JsonPrimitive(hd != null && hd.get("quality").getAsString().equals("HD"));
            case "GetMediaLicenseLink":
                // Uses the same division by 10. The caller's baseLink is sent back when the user
                // is entitled, and an empty string when not.
                boolean entitled = rented(integer(object(body, "initObj"), "SiteGuid"), integer(body, "mediaFileID") / 10) != null;
                return new JsonPrimitive(entitled ? string(body, "baseLink") : "");
            case "GetMediaMark":
                // On the concurrent-streams path, GetMediaMark only checks the limit and records
                // nothing.
                if (call.path.contains("/concurrents/")) {
                    return concurrency(body, false);
                }
                // Returns the last position stored for this user and media, or 0 when none was
                // stored.
                return wrap("nLocationSec", new JsonPrimitive(positions.getOrDefault(
                        integer(object(body, "initObj"), "SiteGuid") + ":" + string(body, "iMediaID"), 0)));
            case "MediaMark":
            case "MediaHit":
                // On the concurrent-streams path, a hit both checks the limit and records this
                // device as streaming.
                if (call.path.contains("/concurrents/")) {
                    return concurrency(body, true);
                }
                // Overwrites any earlier position for the same user and media.
                positions.put(integer(object(body, "initObj"), "SiteGuid") + ":" + string(body, "iMediaID"), integer(body, "iLocation"));
                // Echoes the Action field, or "hit" when none was sent.
                return new JsonPrimitive(string(body, "Action").isEmpty() ? "hit" : string(body, "Action"));
            case "isProxy":
                return ipInfo(call);
            case "liveURL":
                return liveUrl(body, base);
            case "timemx":
                // The current time in Mexico City, in the same format as the rental dates.
                return new JsonPrimitive(date(System.currentTimeMillis()));
            case "canDownload":
                JsonObject download = rented(integer(body, "userId"), integer(body, "mediaId"));
                // Downloading needs an active rental, and a live title never qualifies. A media id
                // not in the catalogue counts as not live.
                return wrap("canDownload", new JsonPrimitive(download != null && !live(Catalogue.find(string(body, "mediaId")))));
            case "downloadinfo":
                // Reports only whether the header's userId is a registered user.
                return wrap("response", new JsonPrimitive(users.containsKey(integer(header, "userId"))));

            // payment methods and billing
            case "paymentmethodlist":
                return paymentMethodList(p);
            case "getPaymentMethod":
                JsonObject mine = new JsonObject();
                mine.add("methods", registered(integer(p, "userId")));
                return wrap("response", mine);
            case "addPaymentMethod":
                return wrap("response", addPaymentMethod(p));
            case "removePaymentMethod":
            case "editPaymentExpiration":
                // The path suffix chooses between removing the method and changing its expiration.
                // Status is false when no method has that paymentId.
                return status(editPaymentMethod(p, call.path.endsWith("removePaymentMethod")));
            case "getPointsClubCinepolis":
                return wrap("response", points(integer(p, "userId")));
            case "checkCoupon":
                return wrap("response", coupon(p));
            case "paypalGetToken":
                // JsonNull makes serve reply 402 with the refusal message. Without paid, no token
                // is ever issued.
                if (!paid) {
                    return com.google.gson.JsonNull.INSTANCE;
                }
                JsonObject token = new JsonObject();
                // The token is "EC-" plus the first 17 characters of a random UUID in upper case,
                // which include two of its hyphens.
                token.addProperty("token", "EC-" + UUID.randomUUID().toString().substring(0, 17).toUpperCase(Locale.ROOT));
                // Points to this server's own approval route, which redirects back to the store's
                // page with the same token.
                token.addProperty("toPaypal", base + "/paypal/approve?token=" + token.get("token").getAsString());
                return wrap("response", token);
            case "paypalGetPayer":
                // The payer ID is "PAYER-" plus the absolute hash of the email, given only when
                // paid is set and the token has the "EC-" form. addPaymentMethod needs that prefix
                // to register this payment method.
                return wrap("response", wrap("payerID", new JsonPrimitive(paid && string(p, "token").startsWith("EC-") ? "PAYER-" + Math.abs(string(p, "email").hashCode()) : "")));
            case "rentMovie":
                return wrap("response", rent(p));
            default:
                // An unknown suffix gives null, so serve returns false.
                return null;
        }
    }

    // ---- users and devices ----

    private static JsonObject user(String email) {
        // The email match ignores case, and the first match in registration order wins. A null
        // email matches nobody.
        for (JsonObject u : users.values()) {
            if (u.get("email").getAsString().equalsIgnoreCase(email)) {
                return u;
            }
        }
        return null;
    }

    private static JsonObject login(JsonObject user, String password) {
        // Failure gives an empty object, and other methods test that emptiness to check a
        // password: facebookMerge, changePassword and facebookLogin.
        if (user == null || password == null || !user.get("password").getAsString().equals(password)) {
            return new JsonObject();
        }
        JsonObject answer = new JsonObject();
        // userId goes out as a string, while domainId keeps the number stored for the user.
        answer.addProperty("userId", user.get("id").getAsString());
        answer.add("email", user.get("email"));
        answer.add("domainId", user.get("domain"));
        answer.add("name", user.get("firstname"));
        answer.add("lastname", user.get("lastname"));
        JsonObject data = new JsonObject();
        data.add("firstName", user.get("firstname"));
        data.add("lastName", user.get("lastname"));
        answer.add("userData", data);
        return answer;
    }

    private static JsonObject newUser(JsonObject p) {
        JsonObject answer = new JsonObject();
        String email = string(p, "email");
        // kCode 1: the email is taken; 2: the email or password is unusable
        int code = user(email) != null ? 1 : !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || string(p, "password").length() < 6 ? 2 : 0;
        if (code == 0) {
            // The first user gets id 1001 and domain 501001, and each later user takes the next
            // id.
            int id = 1001 + users.size();
            JsonObject user = new JsonObject();
            user.addProperty("id", id);
            user.addProperty("domain", 500000 + id);
            user.addProperty("email", email);
            user.addProperty("password", string(p, "password"));
            user.addProperty("firstname", string(p, "firstname"));
            user.addProperty("lastname", string(p, "lastname"));
            // dynamicData is kept only when sent and is stored as given.
            if (p.has("dynamicData")) {
                user.add("dynamicData", p.get("dynamicData"));
            }
            users.put(id, user);
        }
        // status is true only for kCode 0.
        answer.addProperty("status", code == 0);
        answer.addProperty("kCode", code);
        return answer;
    }

    private static boolean addDevice(int domain, String deviceId) {
        boolean known = false;
        for (JsonObject u : users.values()) {
            // The domain counts as known when any user has it. A domain that does not parse gives
            // 0, which no user has, since domains start at 501001.
            known |= u.get("domain").getAsInt() == domain;
        }
        Set<String> registered = devices.computeIfAbsent(domain, k -> new LinkedHashSet<>());
        // The conditions short-circuit, so registered.add runs only for a new device when fewer
        // than five are stored. A device already in the set is accepted again without being added.
        return known && !deviceId.isEmpty() && (registered.contains(deviceId) || registered.size() < MAX_DEVICES && registered.add(deviceId));
    }

    private static JsonObject forgotten(String email) {
        JsonObject answer = new JsonObject();
        // Only reports whether an account with that email exists. No mail is sent from here.
        answer.addProperty("status", user(email) != null);
        answer.addProperty("message", user(email) != null ? "Te enviamos un correo para restablecer tu contraseña." : "No hay una cuenta con ese correo.");
        return answer;
    }

    /** No Facebook token can be verified here: only one linked by a merge is known. */
    private static JsonObject facebookRegister(String token) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", facebookTokens.containsKey(token) ? "1" : "0");
        answer.addProperty("message", facebookTokens.containsKey(token) ? "" : "No se pudo verificar la cuenta de Facebook.");
        return answer;
    }

    private static JsonObject facebookMerge(JsonObject p) {
        JsonObject user = user(string(p, "usuario"));
        // The user named by "usuario" must pass login with this password and the token must not be
        // empty. An unknown user fails the check in login(), so user.get below is never reached
        // with null.
        boolean merged = !login(user, string(p, "password")).entrySet().isEmpty() && !string(p, "token").isEmpty();
        if (merged) {
            // After this, facebookLogin with the same token signs this user in, and
            // facebookRegister accepts it.
            facebookTokens.put(string(p, "token"), user.get("id").getAsInt());
            user.addProperty("facebookID", string(p, "facebookID"));
        }
        return wrap("status", new JsonPrimitive(merged ? "1" : "0"));
    }

    private static JsonObject facebookLogin(String token) {
        // An unknown token, including a missing one, finds no user, and the answer then holds only
        // status "0".
        JsonObject user = users.get(facebookTokens.get(token));
        // Reuses login() with the stored password so the answer has the same fields as a normal
        // sign-in.
        JsonObject answer = user == null ? new JsonObject() : login(user, user.get("password").getAsString());
        answer.addProperty("status", user == null ? "0" : "1");
        return answer;
    }

    private static boolean setUserData(JsonObject p) {
        JsonObject user = users.get(integer(p, "userId"));
        // The key is lowercased so it matches the stored field names. For example, "firstName"
        // updates "firstname".
        String key = string(p, "key").toLowerCase(Locale.ROOT);
        // The password, id and domain fields cannot be changed through this method.
        boolean ok = user != null && !key.isEmpty() && !key.equals("password") && !key.equals("id") && !key.equals("domain");
        if (ok) {
            // A new email already used by any account, the same one included, is refused. user()
            // ignores case when it compares.
            if (key.equals("email") && user(string(p, "value")) != null) {
                return false;
            }
            user.addProperty(key, string(p, "value"));
        }
        return ok;
    }

    private static boolean changePassword(JsonObject p) {
        JsonObject user = user(string(p, "username"));
        // The username is the account's email. The old password must pass login(), and the new one
        // needs at least 6 characters, as at registration.
        boolean ok = !login(user, string(p, "old")).entrySet().isEmpty() && string(p, "newPass").length() >= 6;
        if (ok) {
            user.addProperty("password", string(p, "newPass"));
        }
        return ok;
    }

    // ---- catalogue ----

    private static String date(long millis) {
        // The fixed-width, most-significant-first pattern makes the formatted strings sort in time
        // order. rented() depends on that when it compares expirationDate with now.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("America/Mexico_City"));
        return format.format(new Date(millis));
    }

    private static String clock(int seconds) {
        // Formats seconds as hours, minutes and seconds. For example, 3725 gives "01:02:05".
        return String.format(Locale.ROOT, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    private static boolean live(JsonObject title) {
        // A title is live exactly when it has liveStartsInMinutes, and a null title is not live.
        return title != null && title.has("liveStartsInMinutes");
    }

    private static String picture(JsonObject title, String size, String base) {
        // Builds base/img/<id>/<size>.png. Banners and the menu send paths relative to base +
        // "/img/" in the same layout.
        return base + "/img/" + title.get("id").getAsString() + "/" + size + ".png";
    }

    private static String manifest(JsonObject title, String quality, String base) {
        // A null quality leaves out the query. authorize() reads the slug back from the
        // "/content/<slug>/" part of this URL.
        return base + "/content/" + title.get("slug").getAsString() + "/manifest.mpd" + (quality == null ? "" : "?quality=" + quality);
    }

    /** The users' average rating out of 5, or the title's score out of 100 as a start. */
    private static float rating(JsonObject title) {
        Map<Integer, Integer> given = ratings.getOrDefault(title.get("id").getAsInt(), new HashMap<>());
        // With no user ratings, score/20 is used. For example, a score of "80" gives 4.0. User
        // ratings of 5 and 3 also average to 4.0.
        return given.isEmpty() ? Integer.parseInt(title.get("score").getAsString()) / 20f
                : (float) given.values().stream().mapToInt(Integer::intValue).average().orElse(0);
    }

    /** A title as the app's channel item (ResponseChannel) reads it. */
    static JsonObject media(JsonObject t, String base) {
        int id = t.get("id").getAsInt();
        int seconds = t.get("minutes").getAsInt() * 60;
        JsonObject m = new JsonObject();
        // MediaID and FileID go out as strings. The FileIDs are id × 10 plus 1 for Web, 2 for CTV
        // PR HD and 3 for Trailer. For example, id 401 gives 4011, 4012 and 4013.
        m.addProperty("MediaID", String.valueOf(id));
        m.add("MediaName", t.get("name"));
        m.addProperty("Rating", rating(t));
        m.add("ViewCounter", t.get("views"));
        m.add("Description", t.get("synopsis"));
        m.add("CreationDate", t.get("added"));
        m.addProperty("LastWatchDate", "");
        m.add("StartDate", t.get("added"));
        m.add("CatalogStartDate", t.get("added"));
        m.addProperty("URL", manifest(t, null, base));
        m.addProperty("Duration", String.valueOf(seconds));
        m.addProperty("FileID", String.valueOf(id * 10 + 1));
        m.add("like_counter", t.get("likes"));
        m.add("EntryId", t.get("slug"));
        m.addProperty("NetworkId", "");
        // A title with no type is sent as a movie.
        m.addProperty("Type", t.has("type") ? t.get("type").getAsString() : "movie");
        JsonObject tags = new JsonObject();
        tags.add("Clasificacion", t.get("rating"));
        tags.add("Genre", t.get("genre"));
        tags.add("Sub-Genre", t.get("subgenre"));
        tags.add("Pais", t.get("country"));
        tags.addProperty("Business Model", "TVOD");
        tags.add("Directors", t.get("directors"));
        tags.add("Actors", t.get("actors"));
        tags.add("Palabras Clave", t.get("keywords"));
        tags.add("Distribuidor", t.get("distributor"));
        tags.add("Subtitles", t.get("subtitles"));
        tags.add("Audio Version", t.get("audio"));
        m.add("Tags", tags);
        JsonObject metas = new JsonObject();
        metas.add("Nombre original", t.get("original"));
        metas.add("Slug", t.get("slug"));
        // Cuts after the first ., ! or ? that a space follows. For example, "Uno. Dos." gives
        // "Uno.", and a text with no such break is kept whole.
        metas.addProperty("Synopsis corta", t.get("synopsis").getAsString().replaceFirst("([.!?]) .*", "$1"));
        metas.addProperty("Duracion", clock(seconds));
        metas.addProperty("Ano", t.get("year").getAsString());
        metas.add("Score de titulo", t.get("score"));
        metas.add("IMDB rating", t.get("imdb"));
        metas.addProperty("DASH HD", manifest(t, "ALTA", base));
        metas.addProperty("DASH SD", manifest(t, "BAJA", base));
        metas.addProperty("MMS HD", "");
        metas.add("CL content id", t.get("slug"));
        // Credits start 300 seconds before the end, as plain seconds. episodeInfo uses a clock
        // string 60 seconds before the end instead.
        metas.addProperty("Inicio Creditos", String.valueOf(seconds - 300));
        // A live title is sent as "true", and any other title as "movie".
        metas.addProperty("isLive", live(t) ? "true" : "movie");
        if (live(t)) {
            metas.addProperty("liveURL", manifest(t, null, base));
            // The live start is computed fresh on each call as now plus liveStartsInMinutes, so it
            // is always the same distance ahead.
            metas.addProperty("liveStartTime", date(System.currentTimeMillis() + t.get("liveStartsInMinutes").getAsLong() * 60_000));
            metas.add("liveCT", t.get("slug"));
            metas.addProperty("liveCID", String.valueOf(id));
        }
        metas.addProperty("Duracion Trailer", clock(120));
        m.add("Metas", metas);
        JsonObject files = new JsonObject();
        files.add("Web", wrap("FileID", new JsonPrimitive(String.valueOf(id * 10 + 1))));
        files.add("CTV PR HD", wrap("FileID", new JsonPrimitive(String.valueOf(id * 10 + 2))));
        files.add("Trailer", wrap("FileID", new JsonPrimitive(String.valueOf(id * 10 + 3))));
        m.add("Files", files);
        JsonObject pictures = new JsonObject();
        // These four poster sizes are the ones the channel item reads. episodeInfo sends eight
        // sizes.
        for (String size : new String[] {"182X273", "315X221", "1200X675", "538X377"}) {
            pictures.addProperty(size, picture(t, size, base));
        }
        m.add("Pictures", pictures);
        JsonObject prices = new JsonObject();
        // Rent prices come straight from the title's sd and hd values. Purchase prices appear only
        // in prices().
        prices.add("SD", t.get("sd"));
        prices.add("HD", t.get("hd"));
        m.add("prices", prices);
        return m;
    }

    /** A season or an episode as the app's EpisodeInfo reads it. */
    private static JsonObject episodeInfo(JsonObject t, String base) {
        JsonObject e = new JsonObject();
        // Seasons and episodes share this shape. The type field comes from the catalogue entry.
        int seconds = t.get("minutes").getAsInt() * 60;
        e.addProperty("MediaID", t.get("id").getAsString());
        e.add("Slug", t.get("slug"));
        e.add("Type", t.get("type"));
        e.add("Episode_Number", t.get("number"));
        e.add("MediaName", t.get("name"));
        e.add("Distribuidor", t.get("distributor"));
        e.add("Clasificacion", t.get("rating"));
        e.addProperty("Ano", t.get("year").getAsString());
        e.add("CL content id", t.get("slug"));
        e.add("Synopsis corta", t.get("synopsis"));
        e.add("Description", t.get("synopsis"));
        e.add("IMDB rating", t.get("imdb"));
        e.addProperty("Rating", rating(t));
        e.add("Score de titulo", t.get("score"));
        e.addProperty("Duration", String.valueOf(seconds));
        e.addProperty("Duration Trailer", "120");
        // Unlike media(), this is a clock string 60 seconds before the end. For example, 45
        // minutes gives "00:44:00".
        e.addProperty("Inicio Creditos", clock(seconds - 60));
        e.addProperty("IntroStart", "0");
        e.addProperty("IntroEnd", "30");
        // Only the Web and CTV PR HD files are listed here, with no trailer file.
        JsonObject files = new JsonObject();
        files.add("Web", wrap("FileID", new JsonPrimitive(String.valueOf(t.get("id").getAsInt() * 10 + 1))));
        files.add("CTV PR HD", wrap("FileID", new JsonPrimitive(String.valueOf(t.get("id").getAsInt() * 10 + 2))));
        e.add("Files", files);
        JsonObject pictures = new JsonObject();
        for (String size : new String[] {"315X221", "182X273", "404X283", "192X288", "250X375", "538X377", "1200X675", "1920X1080"}) {
            pictures.addProperty(size, picture(t, size, base));
        }
        e.add("Pictures", pictures);
        JsonObject tags = new JsonObject();
        // Unlike media(), these tags are arrays split from the catalogue's comma lists.
        tags.add("Actors", split(t.get("actors").getAsString()));
        tags.add("Audio Version", split(t.get("audio").getAsString()));
        tags.add("Directors", split(t.get("directors").getAsString()));
        tags.add("Genre", split(t.get("genre").getAsString()));
        tags.add("Pais", t.get("country"));
        tags.add("Palabras Clave", split(t.get("keywords").getAsString()));
        tags.add("Subtitles", split(t.get("subtitles").getAsString()));
        tags.add("Distribuidor", t.get("distributor"));
        e.add("Tags", tags);
        // Uses the cash price list. For an episode, prices() numbers each ppv with the season's
        // id.
        e.add("prices", prices(t.get("id").getAsInt(), "efectivo").getAsJsonArray("response"));
        e.add("NetworkId", new JsonPrimitive(""));
        return e;
    }

    private static JsonArray split(String list) {
        JsonArray items = new JsonArray();
        // Splits on commas and the spaces after them. For example, "a, b,c" gives ["a","b","c"],
        // and an empty string gives [""].
        for (String item : list.split(",\\s*")) {
            items.add(item);
        }
        return items;
    }

    private static JsonObject banners(String type, String base) {
        JsonObject answer = new JsonObject();
        answer.addProperty("baseURL", base + "/img/");
        JsonArray banners = new JsonArray();
        // A banner type that the catalogue does not have yields no banners.
        JsonArray refs = Catalogue.data().getAsJsonObject("banners").getAsJsonArray(type);
        for (JsonElement ref : refs == null ? new JsonArray() : refs) {
            // An object entry is a promo that links to a page on this server. Any other entry must
            // be numeric, since getAsInt is called on it.
            if (ref.isJsonObject()) {
                // a promo: a link to a page served here
                String page = ref.getAsJsonObject().get("promo").getAsString();
                JsonObject promo = wrap("bannerAction", new JsonPrimitive("Promo"));
                promo.addProperty("picture", page + "/1200X675.png");
                promo.add("message", ref.getAsJsonObject().get("message"));
                promo.addProperty("link", base + "/" + page);
                banners.add(promo);
                continue;
            }
            JsonObject title = Catalogue.find(ref.getAsString());
            // A numeric entry is looked up both as a title and as a channel, and a title takes
            // precedence.
            JsonObject channel = Catalogue.channel(ref.getAsInt());
            JsonObject banner = new JsonObject();
            banner.addProperty("picture", ref.getAsString() + "/1200X675.png");
            banner.addProperty("reference", title != null ? title.get("slug").getAsString() : ref.getAsString());
            // The action is "Película" when the entry is a title and "Canal" otherwise. The
            // reference is the title's slug or the entry itself.
            banner.addProperty("bannerAction", title != null ? "Película" : "Canal");
            banner.add("message", (title != null ? title : channel).get("name"));
            banner.addProperty("link", "");
            banners.add(banner);
        }
        answer.add("banners", banners);
        return answer;
    }

    private static JsonObject sections(String section) {
        JsonObject answer = new JsonObject();
        JsonArray list = new JsonArray();
        // An unknown section gives an empty list.
        JsonArray ids = Catalogue.data().getAsJsonObject("sections").getAsJsonArray(section);
        for (JsonElement id : ids == null ? new JsonArray() : ids) {
            JsonObject channel = Catalogue.channel(id.getAsInt());
            JsonObject item = new JsonObject();
            item.add("name", channel.get("name"));
            item.add("ref", channel.get("id"));
            item.addProperty("source", "channel");
            // priority is the item's position, counting from 0.
            item.addProperty("priority", list.size());
            list.add(item);
        }
        // The section name's hash keeps only its low 16 bits, so the id is always 0 to 65535 and
        // stays the same for the same name.
        answer.addProperty("idPrimary", section.hashCode() & 0xffff);
        answer.add("response", list);
        return answer;
    }

    /** One page of a channel's titles (pageIndex from 0), each carrying the channel's total. */
    private static JsonObject channel(JsonObject p, String base) {
        JsonObject channel = Catalogue.channel(integer(p, "ref"));
        List<JsonObject> titles = channel == null ? new ArrayList<>() : Catalogue.list(channel, string(p, "orderBy"), string(p, "orderDir"));
        // A mediaId replaces the channel's list with the titles of that media's genre by score,
        // with the media itself left out. An unknown mediaId gives no titles.
        if (p.has("mediaId")) {
            JsonObject of = Catalogue.find(string(p, "mediaId"));
            titles = of == null ? new ArrayList<>() : Catalogue.list(wrap("genre", of.get("genre")), "score", null);
            titles.removeIf(t -> t.get("id").equals(of.get("id")));
        }
        // A pageSize of 0 or less means the whole list comes as a single page.
        int size = integer(p, "pageSize") > 0 ? integer(p, "pageSize") : titles.size();
        JsonArray page = new JsonArray();
        // pageIndex selects a slice of the list. For example, 25 titles with a pageSize of 10 and
        // pageIndex 2 give items 20 to 24, and a page past the end is empty.
        for (int i = integer(p, "pageIndex") * size; i < titles.size() && i < (integer(p, "pageIndex") + 1) * size; i++) {
            JsonObject item = media(titles.get(i), base);
            // Each item carries the full count, not the count for the page.
            item.addProperty("TotalItems", titles.size());
            page.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.add("response", page);
        JsonArray extras = new JsonArray();
        extras.add(wrap("promo", new JsonPrimitive(false)));
        answer.add("extras", extras);
        return answer;
    }

    private static JsonObject movies(JsonObject body, String base) {
        JsonObject map = new JsonObject();
        JsonObject p = object(body, "params");
        // The map is keyed by each requested ref as sent, and refs that are not in the catalogue
        // are left out.
        for (JsonElement ref : p.has("refList") ? p.getAsJsonArray("refList") : new JsonArray()) {
            JsonObject title = Catalogue.find(ref.getAsString());
            if (title != null) {
                map.add(ref.getAsString(), media(title, base));
            }
        }
        JsonObject answer = new JsonObject();
        JsonArray extras = new JsonArray();
        extras.add(wrap("promo", new JsonPrimitive(false)));
        answer.add("extras", extras);
        // The request's seccion is sent back unchanged.
        answer.addProperty("seccion", string(body, "seccion"));
        answer.add("response", map);
        return answer;
    }

    private static JsonObject menu(String base) {
        JsonArray genres = new JsonArray();
        // Every id in the catalogue's main menu must name a channel, since the channel's fields
        // are read directly.
        for (JsonElement id : Catalogue.data().getAsJsonObject("menus").getAsJsonArray("main")) {
            JsonObject channel = Catalogue.channel(id.getAsInt());
            JsonObject genre = new JsonObject();
            genre.add("name", channel.get("name"));
            // The genre slug is the folded channel name with spaces turned into hyphens.
            genre.addProperty("slug", Catalogue.fold(channel.get("name").getAsString()).replace(' ', '-'));
            genre.addProperty("link", "");
            genre.add("reference", channel.get("id"));
            genre.addProperty("picture", channel.get("id").getAsString() + "/315X221.png");
            genres.add(genre);
        }
        JsonObject entry = new JsonObject();
        // A single "Géneros" entry holds every main-menu channel as a sub-genre.
        entry.addProperty("name", "Géneros");
        entry.addProperty("slug", "generos");
        entry.addProperty("link", "");
        entry.addProperty("reference", 0);
        entry.add("subGeneros", genres);
        JsonArray response = new JsonArray();
        response.add(entry);
        JsonObject answer = new JsonObject();
        answer.add("extras", wrap("URL Base", wrap("url", new JsonPrimitive(base + "/img/"))));
        answer.add("response", response);
        answer.addProperty("idPrimary", "main");
        return answer;
    }

    /** Cash prices (pesos) or club card prices (a point a peso): rents SD then HD, then purchases. */
    private static JsonObject prices(int mediaId, String labelType) {
        // The amounts are read from this entry even when it is an episode. Only the ppv numbers
        // switch to the season's id.
        JsonObject title = Catalogue.find(String.valueOf(mediaId));
        if (title != null && string(title, "type").equals("episode")) {
            // an episode is rented with its season
            mediaId = title.get("season").getAsInt();
        }
        JsonArray list = new JsonArray();
        // Club card labels show points, with one point per peso. The cash label and the points
        // label are both always filled.
        boolean points = "club cinepolis".equalsIgnoreCase(labelType);
        if (title != null) {
            int priority = 1;
            // priority keeps counting across both kinds: 1 is the SD rent, 2 the HD rent, 3 the SD
            // purchase and 4 the HD purchase. A title without buy_sd gets only 1 and 2.
            for (String kind : new String[] {"Renta", "Compra"}) {
                // a title with "buy_sd" and "buy_hd" is also sold, after its rents
                String key = kind.equals("Renta") ? "" : "buy_";
                // When a "<key>sd" price exists, the matching "<key>hd" price must exist as well,
                // since it is read straight after.
                for (String quality : title.has(key + "sd") ? new String[] {"SD", "HD"} : new String[0]) {
                    int pesos = title.get(key + quality.toLowerCase(Locale.ROOT)).getAsInt();
                    JsonObject price = new JsonObject();
                    // The ppv is the media id × 10 plus the priority. For example, media 40 gives
                    // 401 for the SD rent and 402 for the HD rent. rent() reads a final 2 as HD.
                    price.addProperty("ppv", String.valueOf(mediaId * 10 + priority));
                    price.addProperty("price", String.valueOf(pesos));
                    price.addProperty("button_label", kind + " " + quality + (points ? " " + pesos + " Puntos" : " $" + pesos));
                    price.addProperty("button_label_puntos", kind + " " + quality + " " + pesos + " Puntos");
                    price.addProperty("pcc_price", String.valueOf(pesos));
                    price.addProperty("priority", String.valueOf(priority++));
                    list.add(price);
                }
            }
        }
        JsonObject answer = new JsonObject();
        // The label type is sent back as the type field.
        answer.addProperty("type", labelType);
        answer.add("response", list);
        return answer;
    }

    private static JsonObject seasons(String mediaId, String base) {
        JsonObject season = Catalogue.find(mediaId);
        JsonArray list = new JsonArray();
        // Only an entry with a series field gets its seasons listed. The list comes from
        // Catalogue.seasons for that entry.
        if (season != null && season.has("series")) {
            Catalogue.seasons(season).forEach(s -> list.add(episodeInfo(s, base)));
        }
        return wrap("response", list);
    }

    private static JsonObject episodes(String mediaId, String base) {
        JsonObject season = Catalogue.find(mediaId);
        JsonArray list = new JsonArray();
        if (season != null) {
            Catalogue.episodes(season).forEach(e -> list.add(episodeInfo(e, base)));
        }
        return wrap("response", list);
    }

    /** Per episode of a season, in order: whether the user may play it, or how far they watched. */
    private static JsonObject episodeStates(String mediaId, int userId, boolean canPlay) {
        JsonObject season = Catalogue.find(mediaId);
        JsonArray list = new JsonArray();
        // A single check for the id as given applies to every episode, so showPlayButton is the
        // same for all of them.
        boolean rented = rented(userId, parse(mediaId)) != null;
        for (JsonObject episode : season == null ? new ArrayList<JsonObject>() : Catalogue.episodes(season)) {
            JsonObject state = new JsonObject();
            if (canPlay) {
                state.add("EpisodeId", episode.get("id"));
                state.add("episodeNumber", episode.get("number"));
                state.addProperty("showPlayButton", rented);
            } else {
                state.addProperty("duration", String.valueOf(episode.get("minutes").getAsInt() * 60));
                state.addProperty("episodeId", episode.get("id").getAsString());
                state.add("episodeNumber", episode.get("number"));
                // Each episode's watched position comes from the key user:episodeId, with 0 when
                // nothing was recorded.
                state.addProperty("location", positions.getOrDefault(userId + ":" + episode.get("id").getAsString(), 0));
            }
            list.add(state);
        }
        JsonObject answer = wrap("response", list);
        // An empty extras array is always added.
        answer.add("extras", new JsonArray());
        return answer;
    }

    // ---- search ----

    private static JsonObject contents(String key, List<JsonObject> titles, String base) {
        JsonArray list = new JsonArray();
        for (JsonObject t : titles) {
            JsonObject item = new JsonObject();
            item.addProperty("id", t.get("id").getAsString());
            item.add("slug", t.get("slug"));
            item.add("title", t.get("name"));
            // Every search result uses the 182X273 poster as its cover.
            item.addProperty("coverURL", picture(t, "182X273", base));
            list.add(item);
        }
        return wrap(key, list);
    }

    private static JsonObject similar(String id, String base) {
        JsonObject title = Catalogue.find(id);
        List<JsonObject> like = new ArrayList<>();
        if (title != null) {
            like = Catalogue.list(wrap("genre", title.get("genre")), "score", null);
            // Leaves out the title itself and any other entry of the same series. The rest of the
            // same genre follows in score order.
            like.removeIf(t -> t.get("id").equals(title.get("id")) || t.has("series") && t.get("series").equals(title.get("series")));
        }
        JsonObject answer = new JsonObject();
        // An unknown id gives code 404 with an empty list, and a known one gives 0.
        answer.addProperty("code", title == null ? 404 : 0);
        answer.add("similar", contents("contents", like, base));
        return answer;
    }

    /** Wishes are the genres (what one wants to feel), themes the sub-genres. */
    private static JsonObject choices(String kind) {
        Set<String> names = new LinkedHashSet<>();
        for (JsonObject t : Catalogue.titles()) {
            // The LinkedHashSet keeps each name once, in the order it first appears in the
            // catalogue.
            names.add(t.get(kind.equals("wishes") ? "genre" : "subgenre").getAsString());
        }
        JsonArray list = new JsonArray();
        for (String name : names) {
            JsonObject choice = new JsonObject();
            // The code is the folded name. chosen() compares folded forms, so a code sent back in
            // a search matches its name.
            choice.addProperty("code", Catalogue.fold(name));
            choice.addProperty("display", name);
            choice.addProperty("select", false);
            list.add(choice);
        }
        return wrap(kind, list);
    }

    private static JsonObject advancedSearch(Map<String, String> query, String base) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject t : Catalogue.titles()) {
            // A title must pass both filters. A missing or empty filter lets every title through.
            if (chosen(query.get("wishes"), t.get("genre").getAsString()) && chosen(query.get("themes"), t.get("subgenre").getAsString())) {
                found.add(t);
            }
        }
        int skip = query.containsKey("skip") ? Integer.parseInt(query.get("skip")) : 0;
        // A missing limit, or one of 0 or less, means no limit.
        int limit = query.containsKey("limit") && Integer.parseInt(query.get("limit")) > 0 ? Integer.parseInt(query.get("limit")) : found.size();
        // Both ends are clamped to the list size. For example, 7 results with skip 5 and limit 5
        // give results 5 and 6, and any skip of 7 or more gives an empty list.
        return contents("contents", found.subList(Math.min(skip, found.size()), Math.min(skip + limit, found.size())), base);
    }

    /** True when nothing was chosen or the value is one of the comma-separated codes. */
    private static boolean chosen(String codes, String value) {
        if (codes == null || codes.isEmpty()) {
            return true;
        }
        for (String code : codes.split(",")) {
            // Codes are compared in folded form. For example, the codes "accion,drama" accept a
            // title whose genre folds to "drama".
            if (Catalogue.fold(code).equals(Catalogue.fold(value))) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject searchNetwork(String criteria) {
        Map<String, JsonArray> groups = new LinkedHashMap<>();
        // Blank criteria give no groups at all.
        for (JsonObject t : criteria.trim().isEmpty() ? new ArrayList<JsonObject>() : Catalogue.search(criteria)) {
            JsonObject item = new JsonObject();
            item.addProperty("mediaId", t.get("id").getAsString());
            item.add("title", t.get("name"));
            // Titles with a series field go under "Series" and all others under "Películas".
            // Groups appear in the order their first title is found.
            groups.computeIfAbsent(t.has("series") ? "Series" : "Películas", k -> new JsonArray()).add(item);
        }
        JsonArray results = new JsonArray();
        groups.forEach((name, items) -> {
            JsonObject group = new JsonObject();
            group.addProperty("name", name);
            group.add("items", items);
            results.add(group);
        });
        return wrap("results", results);
    }

    // ---- playback ----

    /** The user's active rental that covers a media (a movie, a season or one of its episodes), or null. */
    private static JsonObject rented(int userId, int mediaId) {
        JsonObject title = Catalogue.find(String.valueOf(mediaId));
        // An episode is covered by its season, so a season is rented under its own id, and the
        // rental then covers each of its episodes.
        int covered = title != null && title.has("season") && title.get("type").getAsString().equals("episode") ? title.get("season").getAsInt() : mediaId;
        // Expiry is a string comparison against this timestamp in the same format. That works
        // because date() uses a fixed-width pattern.
        String now = date(System.currentTimeMillis());
        JsonObject best = null;
        for (JsonObject rental : rentals.getOrDefault(userId, new ArrayList<>())) {
            // The first active rental is kept until a later active HD rental replaces it. The
            // result is the last active HD rental, or else the first active SD one.
            if (rental.get("media").getAsInt() == covered && rental.get("expirationDate").getAsString().compareTo(now) > 0
                    && (best == null || rental.get("quality").getAsString().equals("HD"))) {
                best = rental;
            }
        }
        return best;
    }

    private static JsonElement vodUrl(String slug, JsonObject body, String base) {
        JsonObject title = Catalogue.find(slug);
        if (title == null) {
            title = Catalogue.find(string(body, "mediaID"));
        }
        // A trailer request is allowed without a rental.
        boolean trailer = string(body, "streaming").toLowerCase(Locale.ROOT).contains("trailer");
        boolean entitled = title != null && (trailer || rented(integer(body, "site"), title.get("id").getAsInt()) != null);
        String quality = string(body, "quality").toUpperCase(Locale.ROOT);
        // Quality is sent in upper case, and an empty value or AUTO gives the manifest with no
        // quality parameter. For example, "alta" gives "?quality=ALTA". A request without
        // entitlement gets an empty URL.
        return wrap("url", new JsonPrimitive(entitled ? manifest(title, quality.isEmpty() || quality.equals("AUTO") ? null : quality, base) : ""));
    }

    /** Streams of a user on other devices in the last two minutes, up to {@link #MAX_STREAMS}. */
    private static JsonObject concurrency(JsonObject body, boolean hit) {
        JsonObject init = object(body, "initObj");
        int userId = integer(init, "SiteGuid");
        String device = string(init, "UDID");
        Map<String, Long> seen = streams.computeIfAbsent(userId, k -> new HashMap<>());
        long now = System.currentTimeMillis();
        // Pruning comes first, so a device whose last hit is more than 120 seconds old no longer
        // holds a slot.
        seen.values().removeIf(at -> now - at > STREAM_SECONDS * 1000);
        // For example, with a phone and a TV counted, the phone is still allowed but a tablet is
        // refused until one of the two has gone quiet for 2 minutes.
        boolean allowed = seen.containsKey(device) || seen.size() < MAX_STREAMS;
        // Only an allowed hit records or refreshes the device's time, and a check never does.
        if (hit && allowed) {
            seen.put(device, now);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", allowed);
        answer.addProperty("message", allowed ? "" : "Tienes el máximo de " + MAX_STREAMS + " reproducciones simultáneas.");
        return answer;
    }

    /** Geo-blocking: loopback and private addresses are taken to be in Mexico, where the titles are sold. */
    private static JsonObject ipInfo(StubServers.Call call) {
        JsonObject body = call.json();
        // An ip in the body overrides the caller's own address.
        String ip = string(body, "ip").isEmpty() ? call.exchange.getRemoteAddress().getAddress().getHostAddress() : string(body, "ip");
        // Only these prefixes count as local: 127., 10. and 192.168. for IPv4, and the loopback
        // forms for IPv6. Every other address gets country ZZ and allow_play false.
        boolean local = ip.startsWith("127.") || ip.startsWith("10.") || ip.startsWith("192.168.") || ip.equals("::1") || ip.startsWith("0:0:0:0:0:0:0:1");
        JsonObject answer = new JsonObject();
        answer.addProperty("country", local ? "MX" : "ZZ");
        answer.addProperty("status", "success");
        answer.addProperty("allow_play", local);
        answer.addProperty("conectionType", "residential");
        answer.addProperty("client_ip", ip);
        answer.addProperty("anonymous_IP", "false");
        return answer;
    }

    private static JsonObject liveUrl(JsonObject body, String base) {
        JsonObject title = Catalogue.find(string(body, "mediaID"));
        JsonObject answer = new JsonObject();
        // Only a live title gets status OK and a slug. An unknown mediaID counts as not live.
        boolean ok = live(title);
        answer.addProperty("geoblock", false);
        answer.addProperty("configType", "dash");
        answer.addProperty("slug", ok ? title.get("slug").getAsString() : "");
        answer.addProperty("drm", ok && title.get("drm").getAsBoolean());
        answer.addProperty("liveMedia", string(body, "mediaID"));
        answer.addProperty("status", ok ? "OK" : "ERROR");
        // The stream URL is filled only for a live title that the site user has rented.
        answer.addProperty("url", ok && rented(integer(body, "site"), title.get("id").getAsInt()) != null ? manifest(title, null, base) : "");
        return answer;
    }

    /** HBO's authorization: a token for a user who rented the title at contentURL. */
    private static JsonObject authorize(Map<String, String> query, String base) {
        String content = query.getOrDefault("contentURL", "");
        // The slug is taken from the "/content/<slug>/" segment that manifest() writes into every
        // stream URL.
        Matcher slug = Pattern.compile(".*/content/([^/]+)/.*").matcher(content);
        JsonObject title = slug.matches() ? Catalogue.find(slug.group(1)) : null;
        boolean ok;
        synchronized (Backend.class) {
            ok = title != null && rented(parse(query.get("userID")), title.get("id").getAsInt()) != null;
        }
        JsonObject authz = new JsonObject();
        authz.addProperty("Status", ok ? "Success" : "Failure");
        authz.addProperty("ErrorDescription", ok ? "" : "The user is not entitled to this content");
        // The token is a name-based UUID of userID plus contentURL, so the same user and content
        // always get the same token.
        authz.addProperty("Token", ok ? UUID.nameUUIDFromBytes((query.get("userID") + content).getBytes()).toString() : "");
        authz.addProperty("ErrorCode", ok ? 0 : 401);
        JsonObject context = new JsonObject();
        context.addProperty("ContentURL", content);
        context.addProperty("LicenseURL", base + "/hbo/license");
        JsonObject answer = new JsonObject();
        answer.add("AuthzResponse", authz);
        answer.add("PlaybackCtx", context);
        return answer;
    }

    // ---- payment methods and billing ----

    private static JsonArray registered(int userId) {
        JsonArray list = new JsonArray();
        // Lists the user's methods in the order they were registered, and an empty array when
        // there are none.
        methods.getOrDefault(userId, new ArrayList<>()).forEach(list::add);
        return list;
    }

    /** The user's registered methods, with the price split in pesos and in Club points. */
    private static JsonObject paymentMethodList(JsonObject p) {
        JsonArray list = registered(integer(p, "userId"));
        // A missing price counts as 0.
        float price = p.has("price") ? p.get("price").getAsFloat() : 0;
        JsonObject response = new JsonObject();
        response.add("noPoints", pointsSplit(price, 0));
        // The points part is capped at the price. For example, a price of 59 with a balance of 0
        // gives 0 puntos and $59.00, and with paid set and a club card it gives 59 puntos and
        // $0.00.
        response.add("partialPoints", pointsSplit(price, Math.min(price, points(integer(p, "userId")).get("balance").getAsInt())));
        response.add("methods", list);
        JsonObject answer = wrap("response", response);
        answer.add("extras", new JsonArray());
        return answer;
    }

    private static JsonObject pointsSplit(float price, float pesosInPoints) {
        JsonObject split = new JsonObject();
        split.addProperty("couponText", "");
        split.addProperty("pointsText", Math.round(pesosInPoints) + " puntos");
        // Pesos are the price minus the pesos covered by points. The text form keeps two decimals
        // and the points are rounded to an integer.
        split.addProperty("pesosValue", price - pesosInPoints);
        split.addProperty("pesosText", String.format(Locale.ROOT, "$%.2f", price - pesosInPoints));
        split.addProperty("puntosValue", Math.round(pesosInPoints));
        return split;
    }

    private static JsonObject method(String type, String ref, String registered, String points) {
        JsonObject m = new JsonObject();
        // A coupon, or a method that is not registered, uses its type as its id. addPaymentMethod
        // always passes "1", so each registered method gets a random UUID that the remove and edit
        // calls match against.
        m.addProperty("id", type.equals("CUPON") || registered.equals("0") ? type : UUID.randomUUID().toString());
        m.addProperty("type", type);
        m.addProperty("ref", ref);
        m.addProperty("is_enable", "1");
        m.addProperty("registered", registered);
        m.addProperty("default", "0");
        // Only VISA-MC sets a length of 16 and asks for a CVV, and every other type leaves these
        // fields empty or 0.
        m.addProperty("length", type.equals("VISA-MC") ? 16 : 0);
        m.addProperty("verification_req", type.equals("VISA-MC") ? "1" : "0");
        m.addProperty("type_verification", type.equals("VISA-MC") ? "cvv" : "");
        m.addProperty("verfication_des", type.equals("VISA-MC") ? "Código de seguridad" : "");
        m.addProperty("points", points);
        JsonObject images = new JsonObject();
        images.addProperty("type1", "");
        images.addProperty("type2", "");
        m.add("images", images);
        return m;
    }

    /** Registers a method; a card keeps only its last four digits. */
    private static JsonObject addPaymentMethod(JsonObject p) {
        int userId = integer(p, "userId");
        String type = string(p, "type");
        // A card keeps only its digits. PayPal uses the email, CINECASH its cinecashId, and any
        // other type the clubCinepolis field.
        String ref = type.equals("VISA-MC") ? string(p, "cardID").replaceAll("\\D", "")
                : type.equals("PAYPAL") ? string(p, "email") : type.equals("CINECASH") ? string(p, "cinecashId") : string(p, "clubCinepolis");
        // A card needs 13 to 19 digits and year × 100 + month no earlier than the current yyyyMM
        // in Mexico City, so a two-digit year is refused. PayPal needs a "PAYER-" payer ID, which
        // only paypalGetPayer gives.
        boolean ok = users.containsKey(userId) && java.util.Arrays.asList(METHOD_TYPES).contains(type) && !type.equals("CUPON")
                && !ref.isEmpty() && (!type.equals("PAYPAL") || string(p, "payerId").startsWith("PAYER-"))
                && (!type.equals("VISA-MC") || ref.length() >= 13 && ref.length() <= 19
                        && (integer(p, "year") * 100 + integer(p, "month")) >= Integer.parseInt(date(System.currentTimeMillis()).substring(0, 7).replace("-", "")));
        if (ok) {
            // A card is stored by its last four digits, so "1234 5678 9012 3456" becomes "3456".
            methods.computeIfAbsent(userId, k -> new ArrayList<>()).add(method(type,
                    type.equals("VISA-MC") ? ref.substring(Math.max(0, ref.length() - 4)) : ref, "1", "0"));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", ok);
        answer.addProperty("message", ok ? "Método de pago agregado" : "No se pudo agregar el método de pago");
        return answer;
    }

    private static boolean editPaymentMethod(JsonObject p, boolean remove) {
        // Matches the method by the id that method() assigned.
        for (JsonObject m : methods.getOrDefault(integer(p, "userId"), new ArrayList<>())) {
            if (m.get("id").getAsString().equals(string(p, "paymentId"))) {
                if (remove) {
                    // Returning right after removing the method keeps the loop from going on over
                    // the changed list.
                    methods.get(integer(p, "userId")).remove(m);
                } else {
                    // The expiration is stored as "month/year" exactly as sent, with no check.
                    m.addProperty("expiration", string(p, "month") + "/" + string(p, "year"));
                }
                return true;
            }
        }
        return false;
    }

    /** The balance of the user's club card: none is paid in here unless billing is paid. */
    private static JsonObject points(int userId) {
        JsonObject club = null;
        for (JsonObject m : methods.getOrDefault(userId, new ArrayList<>())) {
            // When several club cards are registered, the last one wins.
            club = m.get("type").getAsString().equals("CLUBCINEPOLIS") ? m : club;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", club != null);
        answer.addProperty("id", club == null ? "" : club.get("id").getAsString());
        answer.addProperty("card", club == null ? "" : club.get("ref").getAsString());
        // The balance is the string "100000" only when a club card exists and paid is set, and "0"
        // otherwise.
        answer.addProperty("balance", club != null && paid ? "100000" : "0");
        return answer;
    }

    private static JsonObject coupon(JsonObject p) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", paid && !string(p, "coupon").isEmpty());
        // When unpaid, the given price is echoed with each character other than a digit or a dot
        // turned into "0". For example, "$59.00" becomes "059.00", which reads as 59.0. When paid,
        // the price is 0.
        answer.addProperty("price", paid ? 0f : p.has("price") ? Float.parseFloat(string(p, "price").replaceAll("[^0-9.]", "0")) : 0f);
        answer.addProperty("ppv", String.valueOf(integer(p, "file")));
        answer.addProperty("message", paid ? "" : "Cupón no válido");
        return answer;
    }

    /** The rent call: refused as unpaid unless billing is paid, then the rental runs 48 hours. */
    private static JsonObject rent(JsonObject p) {
        int userId = integer(p, "userId");
        int media = integer(p, "iMedia");
        // The rent needs paid, a registered user and a media in the catalogue. iMedia is stored as
        // given, so renting a season by its id covers its episodes.
        boolean ok = paid && users.containsKey(userId) && Catalogue.find(String.valueOf(media)) != null;
        if (ok) {
            long now = System.currentTimeMillis();
            JsonObject rental = new JsonObject();
            rental.addProperty("media", media);
            rental.addProperty("purchaseDate", date(now));
            // Expires 48 hours after the rent call, in the same text format that rented()
            // compares.
            rental.addProperty("expirationDate", date(now + RENTAL_HOURS * 3_600_000L));
            // HD when the ppv or the file id ends in 2. That is the HD rent from prices(),
            // priority 2, or the CTV PR HD file, id × 10 + 2. For example, ppv 402 gives HD.
            rental.addProperty("quality", (integer(p, "ppv") % 10 == 2 || integer(p, "fileId") % 10 == 2) ? "HD" : "SD");
            rentals.computeIfAbsent(userId, k -> new ArrayList<>()).add(rental);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", ok);
        answer.addProperty("transactionId", ok ? UUID.randomUUID().toString() : "");
        answer.addProperty("message", ok ? "Renta exitosa" : "El pago no fue autorizado");
        return answer;
    }

    // ---- the web pages the WebViews open ----

    private static JsonElement page(String path) {
        String title;
        StringBuilder text = new StringBuilder();
        // The path must match exactly, with no trailing slash or query, for a page to be served.
        switch (path) {
            case "/ayuda":
                title = "Ayuda";
                text.append("<p>Renta una película, elige SD o HD y tienes ").append(RENTAL_HOURS).append(" horas para verla.</p>");
                break;
            case "/aviso-de-privacidad":
                title = "Aviso de privacidad";
                text.append("<p>Tus datos se usan sólo para tu cuenta, tus rentas y tus pagos.</p>");
                break;
            case "/terminos-de-uso":
                title = "Términos de uso";
                text.append("<p>Puedes registrar hasta ").append(MAX_DEVICES).append(" dispositivos y ver ")
                        .append(MAX_STREAMS).append(" títulos a la vez.</p>");
                break;
            case "/editorial":
                title = "Detrás del cine";
                // The editorial page lists every catalogue title with its synopsis.
                for (JsonObject t : Catalogue.titles()) {
                    text.append("<p><a href=\"https://www.cinepolisklic.com/pelicula/").append(t.get("slug").getAsString()).append("\">")
                            .append(t.get("name").getAsString()).append("</a>: ").append(t.get("synopsis").getAsString()).append("</p>");
                }
                break;
            default:
                return null;
        }
        // The page goes out as one string starting with "<", which serve sends as text/html with
        // status 200.
        return new JsonPrimitive("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><header>"
                + title + "</header><main>" + text + "</main><footer></footer><footer></footer></body></html>");
    }

    // ---- JSON helpers ----

    private static JsonObject wrap(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    private static JsonObject status(boolean status) {
        // This is the {"response":{"status":bool}} shape that several of the calls share.
        return wrap("response", wrap("status", new JsonPrimitive(status)));
    }

    private static JsonObject object(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonObject() ? o.getAsJsonObject(key) : new JsonObject();
    }

    private static String string(JsonObject o, String key) {
        // A missing field or a JSON null reads as "", so callers can test isEmpty instead of
        // checking for null.
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static int integer(JsonObject o, String key) {
        // A missing or non-numeric field reads as 0. No user has id 0, since ids start at 1001.
        return parse(string(o, key));
    }

    private static int parse(String s) {
        try {
            // Surrounding spaces are trimmed before parsing, so " 1001" gives 1001. Null, empty or
            // non-numeric text gives 0.
            return Integer.parseInt(s == null ? "" : s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
