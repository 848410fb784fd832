package com.briridor.virtuososdk.hlsm3u8.impl;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Reads the attribute lists of m3u8 tags, such as
 * {@code #EXT-X-STREAM-INF:BANDWIDTH=800000,CODECS="avc1.4d401f,mp4a.40.2"}.
 */
public final class M3u8ParseUtils {

    private M3u8ParseUtils() {}

    /** The attributes of an #EXT-X-MEDIA line, keyed by lower case name, values unquoted. */
    public static Map<String, String> parseMediaInfLine(String line) {
        return parseAttributes(line);
    }

    /** The attributes of an #EXT-X-STREAM-INF line, keyed by lower case name, values unquoted. */
    public static Map<String, String> parseStreamInfLine(String line) {
        return parseAttributes(line);
    }

    /** The attributes after the first ':' of a tag line. Commas inside quotes don't split. */
    static Map<String, String> parseAttributes(String line) {
        Map<String, String> attributes = new LinkedHashMap<String, String>();
        int colon = line.indexOf(':');
        String list = colon < 0 ? "" : line.substring(colon + 1);
        int i = 0;
        while (i < list.length()) {
            int equals = list.indexOf('=', i);
            if (equals < 0) {
                break;
            }
            String name = list.substring(i, equals).trim().toLowerCase(Locale.US);
            int end;
            String value;
            if (equals + 1 < list.length() && list.charAt(equals + 1) == '"') {
                int close = list.indexOf('"', equals + 2);
                close = close < 0 ? list.length() : close;
                value = list.substring(equals + 2, close);
                end = list.indexOf(',', close);
            } else {
                end = list.indexOf(',', equals);
                value = list.substring(equals + 1, end < 0 ? list.length() : end).trim();
            }
            attributes.put(name, value);
            i = end < 0 ? list.length() : end + 1;
        }
        return attributes;
    }
}
