// Stand-in for the repackaged ExoPlayer v1 XML helper (com.google.android.exoplayer.util.ParserUtil)
// that the download SDK's DASH parser calls; written here from its callers.
package com.briridor.exoplayer.com.google.android.exoplayer.util;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ParserUtil {

    /** xs:duration, such as PT1H2M3.5S or P1DT30S. */
    private static final Pattern DURATION = Pattern.compile(
            "^(-)?P(?:(\\d+(?:\\.\\d+)?)Y)?(?:(\\d+(?:\\.\\d+)?)M)?(?:(\\d+(?:\\.\\d+)?)D)?"
            + "(?:T(?:(\\d+(?:\\.\\d+)?)H)?(?:(\\d+(?:\\.\\d+)?)M)?(?:(\\d+(?:\\.\\d+)?)S)?)?$");

    private ParserUtil() {}

    public static boolean isStartTag(XmlPullParser xpp) throws XmlPullParserException {
        return xpp.getEventType() == XmlPullParser.START_TAG;
    }

    public static boolean isStartTag(XmlPullParser xpp, String name) throws XmlPullParserException {
        return isStartTag(xpp) && name.equals(xpp.getName());
    }

    public static boolean isEndTag(XmlPullParser xpp, String name) throws XmlPullParserException {
        return xpp.getEventType() == XmlPullParser.END_TAG && name.equals(xpp.getName());
    }

    public static boolean isTextTag(XmlPullParser xpp) throws XmlPullParserException {
        return xpp.getEventType() == XmlPullParser.TEXT;
    }

    public static int parseInt(XmlPullParser xpp, String name) {
        return parseInt(xpp, name, -1);
    }

    public static int parseInt(XmlPullParser xpp, String name, int defaultValue) {
        String value = xpp.getAttributeValue(null, name);
        return value == null ? defaultValue : Integer.parseInt(value.trim());
    }

    public static long parseLong(XmlPullParser xpp, String name) {
        return parseLong(xpp, name, -1);
    }

    public static long parseLong(XmlPullParser xpp, String name, long defaultValue) {
        String value = xpp.getAttributeValue(null, name);
        return value == null ? defaultValue : Long.parseLong(value.trim());
    }

    public static String parseString(XmlPullParser xpp, String name, String defaultValue) {
        String value = xpp.getAttributeValue(null, name);
        return value == null ? defaultValue : value;
    }

    /** Reads an xs:duration attribute as milliseconds; months count 30 days and years 365. */
    public static long parseDuration(XmlPullParser xpp, String name, long defaultValue) {
        String value = xpp.getAttributeValue(null, name);
        if (value == null) {
            return defaultValue;
        }
        Matcher m = DURATION.matcher(value.trim());
        if (!m.matches()) {
            // a plain number of seconds
            return (long) (Double.parseDouble(value.trim()) * 1000);
        }
        double[] secondsPer = {365 * 86400, 30 * 86400, 86400, 3600, 60, 1};
        double seconds = 0;
        for (int i = 0; i < secondsPer.length; i++) {
            String part = m.group(i + 2);
            if (part != null) {
                seconds += Double.parseDouble(part) * secondsPer[i];
            }
        }
        long ms = Math.round(seconds * 1000);
        return m.group(1) != null ? -ms : ms;
    }
}
