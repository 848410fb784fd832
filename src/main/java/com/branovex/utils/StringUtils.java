/*
 * Formats durations, byte sizes and bit rates as readable strings, joins strings with a delimiter,
 * and turns XML Schema duration text such as "PT1H2M5S" into clock or minute strings. The
 * overloads of stringForTime and stringForBitrate convert their input and hand it to one core
 * method each. Every call builds its own builder or formatter, so no state is shared between
 * calls.
 */
package com.branovex.utils;

import java.text.DecimalFormat;
import java.util.Collection;
import java.util.Formatter;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.Duration;

public class StringUtils {

    public static String stringForTime(final long time, final TimeUnit current) {
        // Converting to seconds truncates, so 1500 milliseconds becomes 1 second and formats as
        // "00:01".
        return stringForTime(TimeUnit.SECONDS.convert(time, current), false);
    }

    public static String stringForTime(final long timeSeconds) {
        return stringForTime(timeSeconds, false);
    }

    public static String stringForTime(final long timeSeconds, boolean forceHours) {
        StringBuilder mFormatBuilder = new StringBuilder();
        Formatter mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());

        long seconds;

        // The sign is written first and only the magnitude is split into fields, so -75 gives
        // "-01:15".
        if (timeSeconds < 0) {
            mFormatBuilder.append("-");
            seconds = Math.abs(timeSeconds);
        } else {
            seconds = timeSeconds;
        }

        long secs = seconds % 60;
        long mins = (seconds / 60) % 60;
        // Hours never wrap into days, so 90000 seconds gives "25:00:00".
        long hours = (seconds / 3600);
        // With forceHours false, 3725 seconds is 1 h 2 min 5 s and gives "01:02:05", while 125
        // seconds gives "02:05".
        if (forceHours || hours > 0) {
            return mFormatter.format("%02d:%02d:%02d", hours, mins, secs).toString();
        } else {
            return mFormatter.format("%02d:%02d", mins, secs).toString();
        }
    }

    public static String stringForComputerSize(long bytes) {
        DecimalFormat formatter = new DecimalFormat("#.##");
        // Below 1024 the count is shown whole, with no fraction digits.
        if (bytes < 1024) {
            formatter = new DecimalFormat("#");
            return formatter.format(bytes) + " bytes";
        }
        float kb = bytes / 1024f;
        // The threshold is in kilobytes, so 1024 * 1024 KB is one gigabyte. For example, 1536
        // bytes gives 1.5 KB and prints "1.5 KB".
        if (kb >= 1024 * 1024) {
            float gb = kb / 1024f / 1024f;
            return formatter.format(gb) + " GB";
        }
        if (kb >= 1024) {
            float mb = kb / 1024f;
            return formatter.format(mb) + " MB";
        }
        return formatter.format(kb) + " KB";
    }

    public static String stringForBitrate(final int bitrate) {
        return stringForBitrate((long) bitrate);
    }

    public static String stringForBitrate(final long bitrate) {

        // Bit rates use steps of 1000, not 1024. Locale.US keeps the decimal point a dot, so
        // 1500000 gives 1500 Kbps and then "1.5 Mbps".
        if (bitrate < 1000) {
            return bitrate + " bps";
        }

        final float kbps = bitrate / 1000f;
        if (kbps < 1000) {
            return String.format(Locale.US, "%.1f Kbps", kbps);
        }

        final float mbps = kbps / 1000f;
        return String.format(Locale.US, "%.1f Mbps", mbps);
    }

    public static String join(Collection<String> a, String delim) {
        StringBuilder b = new StringBuilder();
        int i = 0;
        int length = a.size();
        for (String token : a) {

            b.append(token);

            // The pre-increment counts tokens already written, so the delimiter goes only between
            // tokens and never after the last one. An empty collection gives "".
            if (++i < length) {
                b.append(delim);
            }
        }

        return b.toString();
    }

    public static String durationStrToTimeString(String contentLength) throws Exception {

        String lengthStr;

        // Only the hours, minutes and seconds fields are read, so days or larger units in the text
        // do not show up. Malformed text makes the parse throw.
        Duration lengthDuration = DatatypeFactory.newInstance().newDuration(contentLength);
        int secondsMod = lengthDuration.getSeconds();
        int minutesMod = lengthDuration.getMinutes();
        int hoursMod = lengthDuration.getHours();

        // Overflowing fields are carried upward, so "PT90S" becomes 1 min 30 s.
        if (secondsMod >= 60) {
            minutesMod += secondsMod / 60;
            secondsMod %= 60;
        }

        if (minutesMod >= 60) {
            hoursMod += minutesMod / 60;
            minutesMod %= 60;
        }

        // Hours are not padded but minutes and seconds are, so "PT90S" gives "0:01:30".
        lengthStr = hoursMod + ":";
        lengthStr = lengthStr + (((minutesMod <= 9) ? "0" + minutesMod : minutesMod) + ":");
        lengthStr = lengthStr + ((secondsMod <= 9) ? "0" + secondsMod : secondsMod);

        return lengthStr;
    }

    public static String durationStrToMinString(String contentLength) throws Exception {

        String lengthStr;

        Duration lengthDuration = DatatypeFactory.newInstance().newDuration(contentLength);
        int secondsMod = lengthDuration.getSeconds();
        int minutesMod = lengthDuration.getMinutes();
        int hoursMod = lengthDuration.getHours();

        if (secondsMod >= 60) {
            minutesMod += secondsMod / 60;
            secondsMod %= 60;
        }

        if (minutesMod >= 60) {
            hoursMod += minutesMod / 60;
            minutesMod %= 60;
        }

        // Hours are folded into minutes, and seconds are dropped once there is any minute:
        // "PT1H5M30S" gives "65 min", while "PT45S" gives "45 sec".
        if (hoursMod > 0 || minutesMod > 0) {
            minutesMod += hoursMod * 60;
            lengthStr = minutesMod + " min";
        } else {
            lengthStr = secondsMod + " sec";
        }
        return lengthStr;
    }

}
