package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The backend stand-in's catalogue, read from stubs/data/catalogue.json: titles, episodes,
 * channels (a filter and an order over the titles), home sections, menus and banners, with the
 * lookups and searches the endpoints of {@link Backend} compute their answers from.
 */
class Catalogue {

    private static JsonObject data;

    static synchronized JsonObject data() {
        if (data == null) {
            try {
                data = new JsonParser().parse(new String(Files.readAllBytes(StubServers.data("catalogue.json")), StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return data;
    }

    /** The movies, and each season of a series as a title of its own (type "season"). */
    static List<JsonObject> titles() {
        List<JsonObject> titles = new ArrayList<>();
        for (JsonElement t : data().getAsJsonArray("titles")) {
            JsonObject title = t.getAsJsonObject();
            if (!title.has("seasons")) {
                titles.add(title);
                continue;
            }
            for (JsonElement s : title.getAsJsonArray("seasons")) {
                JsonObject season = inherit(title, s.getAsJsonObject(), "seasons");
                season.addProperty("series", title.get("id").getAsInt());
                season.addProperty("type", "season");
                season.addProperty("name", title.get("name").getAsString() + ": Temporada " + season.get("number").getAsInt());
                titles.add(season);
            }
        }
        return titles;
    }

    /** The episodes of a season, in order, each numbered and typed "episode". */
    static List<JsonObject> episodes(JsonObject season) {
        List<JsonObject> episodes = new ArrayList<>();
        if (season.has("episodes")) {
            for (JsonElement e : season.getAsJsonArray("episodes")) {
                JsonObject episode = inherit(season, e.getAsJsonObject(), "episodes");
                episode.addProperty("type", "episode");
                episode.addProperty("number", episodes.size() + 1);
                episode.addProperty("season", season.get("id").getAsInt());
                episode.addProperty("seasonName", season.get("name").getAsString());
                episodes.add(episode);
            }
        }
        return episodes;
    }

    /** A copy of the parent less its list of children, overlaid with what the child states. */
    private static JsonObject inherit(JsonObject parent, JsonObject child, String children) {
        JsonObject merged = parent.deepCopy();
        merged.remove(children);
        child.entrySet().forEach(e -> merged.add(e.getKey(), e.getValue().deepCopy()));
        return merged;
    }

    /** The seasons of the series a season belongs to. */
    static List<JsonObject> seasons(JsonObject season) {
        List<JsonObject> seasons = new ArrayList<>();
        for (JsonObject title : titles()) {
            if (title.has("series") && title.get("series").equals(season.get("series"))) {
                seasons.add(title);
            }
        }
        return seasons;
    }

    /** A title, season or episode by its id or slug, or null. */
    static JsonObject find(String ref) {
        for (JsonObject title : titles()) {
            if (matches(title, ref)) {
                return title;
            }
            for (JsonObject episode : episodes(title)) {
                if (matches(episode, ref)) {
                    return episode;
                }
            }
        }
        return null;
    }

    private static boolean matches(JsonObject title, String ref) {
        return title.get("id").getAsString().equals(ref) || title.get("slug").getAsString().equals(ref);
    }

    static JsonObject channel(int id) {
        for (JsonElement c : data().getAsJsonArray("channels")) {
            if (c.getAsJsonObject().get("id").getAsInt() == id) {
                return c.getAsJsonObject();
            }
        }
        return null;
    }

    /** The titles a channel lists: those matching its genre or distributor, in its order or the one asked. */
    static List<JsonObject> list(JsonObject channel, String orderBy, String orderDir) {
        List<JsonObject> titles = new ArrayList<>();
        for (JsonObject title : titles()) {
            if (same(channel, title, "genre") && same(channel, title, "distributor")) {
                titles.add(title);
            }
        }
        String order = orderBy == null || orderBy.isEmpty() ? channel.get("order").getAsString() : orderBy;
        Comparator<JsonObject> comparator;
        boolean byName = order.equalsIgnoreCase("name") || order.equalsIgnoreCase("ABC");
        if (byName) {
            comparator = Comparator.comparing(t -> fold(t.get("name").getAsString()));
        } else if (order.equalsIgnoreCase("views")) {
            comparator = Comparator.comparing((JsonObject t) -> t.get("views").getAsInt()).reversed();
        } else if (order.equalsIgnoreCase("added") || order.equalsIgnoreCase("date")) {
            comparator = Comparator.comparing((JsonObject t) -> t.get("added").getAsString()).reversed();
        } else if (order.equalsIgnoreCase("year")) {
            comparator = Comparator.comparing((JsonObject t) -> t.get("year").getAsInt()).reversed();
        } else {
            comparator = Comparator.comparing((JsonObject t) -> Integer.parseInt(t.get("score").getAsString())).reversed();
        }
        // names go A to Z unless "Desc" is asked, the other orders highest first unless "Asc" is
        titles.sort((byName ? "desc" : "asc").equalsIgnoreCase(orderDir) ? comparator.reversed() : comparator);
        return titles;
    }

    private static boolean same(JsonObject channel, JsonObject title, String key) {
        return !channel.has(key) || channel.get(key).getAsString().equals(title.get(key).getAsString());
    }

    /** Titles whose name, original name, people, genre or keywords hold every word of the text. */
    static List<JsonObject> search(String text) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject title : titles()) {
            String haystack = fold(String.join(" ", title.get("name").getAsString(), title.get("original").getAsString(),
                    title.get("directors").getAsString(), title.get("actors").getAsString(), title.get("genre").getAsString(),
                    title.get("subgenre").getAsString(), title.get("keywords").getAsString()));
            boolean all = true;
            for (String word : fold(text).split("\\s+")) {
                all &= haystack.contains(word);
            }
            if (all) {
                found.add(title);
            }
        }
        return found;
    }

    /** Lower case without accents, for matching what is typed. */
    static String fold(String s) {
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT).trim();
    }
}
