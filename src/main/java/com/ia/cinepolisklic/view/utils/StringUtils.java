/*
 * Formats and checks strings for the views. Dates go either through the SimpleDateFormat patterns
 * in DateFormats or through Calendar fields mapped to localized day and month strings from
 * resources; the other methods check e-mails and test or trim numbers. Every method is static and
 * builds a new formatter or Calendar per call, so callers share no formatter state. Calendar
 * fields are read in the default time zone, and patterns format with the default locale.
 */
package com.ia.cinepolisklic.view.utils;

import android.content.Context;

import com.ia.cinepolisklic.R;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class StringUtils {

    /**
     * The SimpleDateFormat patterns here use hh, the 01–12 hour with no AM/PM marker, so 15:07
     * renders as 03:07. In the two textual String.format patterns, the digit after % is a minimum
     * width, not an argument index: %2d pads day 5 to " 5", and arguments are consumed in order.
     */
    public static class DateFormats {
        public final static String SIMPLE_DATE_FORMAT = "yyyy-MM-dd";
        public final static String CONVOY_FORMAT = "MMM dd. yyyy | ";
        public final static String DATE_WITH_TIME_FORMAT = "yyyy-MM-dd hh:mm:ss";
        public final static String TEXTUAL_MONTH_FORMAT = "%1s %2d, %3d";
        public final static String TEXTUAL_MONTH_ABBREVIATION_FORMAT = "%1s %2d %3d | %4s";
        public final static String SIMPLE_TIME_FORMAT = "hh:mm";
    }

    private static final String JPEG_PREFIX = "JPEG";
    /**
     * The whole string must match: a local part of letters, digits, underscore, hyphen or plus in
     * dot-separated runs, then @, then domain labels ending in a label of at least two letters. A
     * domain with no dot fails.
     */
    private static final String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
            + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

    /**
     * Appends the current hh:mm time to JPEG, e.g. JPEG03:07 at 15:07, so calls in the same
     * minute, or twelve hours apart, produce the same name.
     */
    public static String getSimpleImageFileName(){
        String timeStamp = StringUtils.getDateWithFormat(new Date(), StringUtils.DateFormats.SIMPLE_TIME_FORMAT);
        return JPEG_PREFIX + timeStamp;
    }

    /**
     * String.matches anchors the whole input; a null email throws NullPointerException.
     */
    public static boolean isValidEmail(String email){
        return email.matches(EMAIL_PATTERN);
    }

    /**
     * Parses a yyyy-MM-dd hh:mm:ss string and reformats it as abbreviated month, day, a dot, the
     * year and a trailing " | ", ready for a time to be appended. Any failure is logged and the
     * input is returned unchanged.
     */
    public static String getConvoyDateFormat(String time) {
        SimpleDateFormat df = new SimpleDateFormat(StringUtils.DateFormats.DATE_WITH_TIME_FORMAT, Locale.getDefault());
        try {
            Date date  = df.parse(time);
            SimpleDateFormat post = createConvoyDataFormat();
            time = post.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    private static SimpleDateFormat createConvoyDataFormat() {
        return new SimpleDateFormat(DateFormats.CONVOY_FORMAT, Locale.getDefault());
    }

    /**
     * Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday and is mapped to localized
     * abbreviations; the empty default remains only if no case matches.
     */
    public static String getDayOfWeekAbbreviation(Date date, Context context) {
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        String abbreviation = "";

        switch (dayOfWeek) {
            case Calendar.SUNDAY:
                abbreviation = context.getString(R.string.abbreviation_sunday);
                break;
            case Calendar.MONDAY:
                abbreviation = context.getString(R.string.abbreviation_monday);
                break;
            case Calendar.TUESDAY:
                abbreviation = context.getString(R.string.abbreviation_tuesday);
                break;
            case Calendar.WEDNESDAY:
                abbreviation = context.getString(R.string.abbreviation_wednesday);
                break;
            case Calendar.THURSDAY:
                abbreviation = context.getString(R.string.abbreviation_thursday);
                break;
            case Calendar.FRIDAY:
                abbreviation = context.getString(R.string.abbreviation_friday);
                break;
            case Calendar.SATURDAY:
                abbreviation = context.getString(R.string.abbreviation_saturday);
                break;
        }

        return abbreviation;
    }

    /**
     * Returns the day without padding, so the 5th gives "5" where the dd pattern gives "05".
     */
    public static String getDayNumber(Date date) {
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

        return String.valueOf(dayOfMonth);
    }

    /**
     * An invalid pattern makes the SimpleDateFormat constructor throw IllegalArgumentException.
     */
    public static String getDateWithFormat(Date date, String format) {
        SimpleDateFormat df = new SimpleDateFormat(format, Locale.getDefault());
        return df.format(date);
    }

    /**
     * Fills TEXTUAL_MONTH_FORMAT with the full month name, the day and the year. Because %2d pads,
     * day 5 yields the month, two spaces, "5, " and then the year.
     */
    public static String getDateWithTextualFormat(Context context, Date date) {
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);

        int month = calendar.get(Calendar.MONTH);
        String textualMonth = getTextualMonth(context, month);

        return String.format(DateFormats.TEXTUAL_MONTH_FORMAT,
                textualMonth,
                calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.YEAR));
    }

    /**
     * Like getDateWithTextualFormat, but with the abbreviated month and no comma, followed by " |
     * " and the hh:mm time. At 15:07 on day 5 the tail reads "  5 <year> | 03:07".
     */
    public static String getDateWithTextualAbbreviationFormat(Context context, Date date) {
        String timeWithText = getDateWithFormat(date, DateFormats.SIMPLE_TIME_FORMAT);

        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);

        int month = calendar.get(Calendar.MONTH);
        String textualMonth = getTextualMonthAbbreviation(context, month);

        return String.format(DateFormats.TEXTUAL_MONTH_ABBREVIATION_FORMAT,
                textualMonth,
                calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.YEAR),
                timeWithText);
    }

    /**
     * Calendar.MONTH is zero-based (0 to 11), matching the Calendar.JANUARY to DECEMBER constants
     * used by both month lookups. Any other index leaves the empty string.
     */
    private static String getTextualMonthAbbreviation(Context context, int month) {
        String textualMonth = "";

        switch (month) {
            case Calendar.JANUARY:
                textualMonth = context.getString(R.string.text_abbreviation_january);
                break;
            case Calendar.FEBRUARY:
                textualMonth = context.getString(R.string.text_abbreviation_february);
                break;
            case Calendar.MARCH:
                textualMonth = context.getString(R.string.text_abbreviation_march);
                break;
            case Calendar.APRIL:
                textualMonth = context.getString(R.string.text_abbreviation_april);
                break;
            case Calendar.MAY:
                textualMonth = context.getString(R.string.text_abbreviation_may);
                break;
            case Calendar.JUNE:
                textualMonth = context.getString(R.string.text_abbreviation_june);
                break;
            case Calendar.JULY:
                textualMonth = context.getString(R.string.text_abbreviation_july);
                break;
            case Calendar.AUGUST:
                textualMonth = context.getString(R.string.text_abbreviation_august);
                break;
            case Calendar.SEPTEMBER:
                textualMonth = context.getString(R.string.text_abbreviation_september);
                break;
            case Calendar.OCTOBER:
                textualMonth = context.getString(R.string.text_abbreviation_october);
                break;
            case Calendar.NOVEMBER:
                textualMonth = context.getString(R.string.text_abbreviation_november);
                break;
            case Calendar.DECEMBER:
                textualMonth = context.getString(R.string.text_abbreviation_december);
                break;
        }

        return textualMonth;
    }

    private static String getTextualMonth(Context context, int month) {
        String textualMonth = "";

        switch (month) {
            case Calendar.JANUARY:
                textualMonth = context.getString(R.string.text_january);
                break;
            case Calendar.FEBRUARY:
                textualMonth = context.getString(R.string.text_february);
                break;
            case Calendar.MARCH:
                textualMonth = context.getString(R.string.text_march);
                break;
            case Calendar.APRIL:
                textualMonth = context.getString(R.string.text_april);
                break;
            case Calendar.MAY:
                textualMonth = context.getString(R.string.text_may);
                break;
            case Calendar.JUNE:
                textualMonth = context.getString(R.string.text_june);
                break;
            case Calendar.JULY:
                textualMonth = context.getString(R.string.text_july);
                break;
            case Calendar.AUGUST:
                textualMonth = context.getString(R.string.text_august);
                break;
            case Calendar.SEPTEMBER:
                textualMonth = context.getString(R.string.text_september);
                break;
            case Calendar.OCTOBER:
                textualMonth = context.getString(R.string.text_october);
                break;
            case Calendar.NOVEMBER:
                textualMonth = context.getString(R.string.text_november);
                break;
            case Calendar.DECEMBER:
                textualMonth = context.getString(R.string.text_december);
                break;
        }

        return textualMonth;
    }

    @Deprecated
    public static String getDateWithTimeFormat(Date date) {
        SimpleDateFormat df = new SimpleDateFormat(DateFormats.DATE_WITH_TIME_FORMAT, Locale.getDefault());
        return df.format(date);
    }

    @Deprecated
    public static String getSimpleDateFormat(Date date) {
        SimpleDateFormat df = new SimpleDateFormat(DateFormats.SIMPLE_DATE_FORMAT, Locale.getDefault());
        return df.format(date);
    }

    /**
     * BigDecimal parsing avoids binary rounding before trailing zeros are dropped, so "12.500"
     * gives "12.5". toPlainString keeps "100" from printing as "1E+2" after stripping. Non-numeric
     * input throws NumberFormatException.
     */
    public static String stripZeros(String number) {
        return new BigDecimal(number).stripTrailingZeros().toPlainString();
    }

    /**
     * Double.parseDouble accepts surrounding whitespace, exponents such as 1e3, and NaN or
     * Infinity, so these count as numeric even though stripZeros rejects NaN and Infinity. A null
     * argument is not caught and throws NullPointerException.
     */
    public static boolean isNumeric(String str) {
        try {
            Double.parseDouble(str);
        } catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }

}
