package com.branovex.utils;

import static java.util.concurrent.TimeUnit.HOURS;
import static java.util.concurrent.TimeUnit.MICROSECONDS;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.MINUTES;
import static java.util.concurrent.TimeUnit.SECONDS;

public class TimeUtils {

    /**
     * Converts string formatted time to milliseconds.
     *
     * @param input string formatted time
     * @return time in milliseconds.
     */
    public static long timeToMilliseconds(String input) {
        // One field is seconds, two are minutes and seconds, three are hours, minutes and seconds.
        // For example, "90" and "1:30" both give 90000, and "1:02:03" gives 3723000. Fields are
        // not range-checked, so "0:90" also gives 90000. split drops trailing empty fields, so
        // "1:30:" reads as "1:30".
        final String[] elements = input.split(":");
        try {
            if (elements.length == 1) {
                return MILLISECONDS.convert(Long.parseLong(elements[0]), SECONDS);
            } else if (elements.length == 2) {
                long milliseconds = 0;
                milliseconds += MILLISECONDS.convert(Long.parseLong(elements[0]), MINUTES);
                milliseconds += MILLISECONDS.convert(Long.parseLong(elements[1]), SECONDS);
                return milliseconds;
            } else if (elements.length == 3) {
                long milliseconds = 0;
                milliseconds += MILLISECONDS.convert(Long.parseLong(elements[0]), HOURS);
                milliseconds += MILLISECONDS.convert(Long.parseLong(elements[1]), MINUTES);
                milliseconds += MILLISECONDS.convert(Long.parseLong(elements[2]), SECONDS);
                return milliseconds;
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Error while parsing " + input + " to milliseconds: " + e.getMessage());
        }
        // Reached for four or more fields.
        throw new IllegalArgumentException("Unable to parse " + input + " to milliseconds");
    }

    /**
     * Converts milliseconds to micro seconds.
     *
     * @param milliseconds time in milliseconds.
     * @return time in microseconds.
     */
    public static long ms2us(long milliseconds) {
        // TimeUnit.convert saturates at Long.MAX_VALUE or Long.MIN_VALUE instead of wrapping.
        return MICROSECONDS.convert(milliseconds, MILLISECONDS);
    }

    /**
     * Converts microseconds to milliseconds.
     *
     * @param microseconds time in microseconds.
     * @return time in milliseconds.
     */
    public static long us2ms(long microseconds) {
        // Truncates toward zero, so 1999 µs gives 1 ms.
        return MILLISECONDS.convert(microseconds, MICROSECONDS);
    }

}
