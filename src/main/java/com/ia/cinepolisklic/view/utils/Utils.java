package com.ia.cinepolisklic.view.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.model.paymentmethod.PaymentMethodListResponse;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

/**
 * Static helpers shared by the screens and presenters: network state, dates, DRM custom data,
 * payment method lists and small UI tasks.
 */
public class Utils {

    /**
     * Dates sent by the server (the timemx clock and the live start time).
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final Locale SPANISH = new Locale("es", "MX");
    private static final String CARD_TYPE = "VISA-MC";
    private static final String AMEX = "AMEX";

    public static boolean isNetworkAvailableCompat(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static Snackbar showSnackbar(View view, String message) {
        return Snackbar.make(view, message, Snackbar.LENGTH_LONG);
    }

    /**
     * A snackbar that stays until the user takes its action, which links the Facebook account.
     */
    public static Snackbar showSnackbarfusion(Context context, View view, String message, View.OnClickListener listener) {
        return Snackbar.make(view, message, Snackbar.LENGTH_INDEFINITE)
                .setAction(context.getString(R.string.snackbar_fusion_action), listener);
    }

    public static void hideErrorTextInputLayout(TextInputLayout textInputLayout) {
        textInputLayout.setError(null);
        textInputLayout.setErrorEnabled(false);
    }

    public static void setEditTextFocus(Activity activity, EditText editText) {
        editText.requestFocus();
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideSoftKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static void assertNotNull(Object object, String name) {
        if (object == null) {
            throw new IllegalArgumentException(name + " must not be null");
        }
    }

    /**
     * The methods of one type, the default one first. Cards are grouped: "VISA-MC" also takes
     * AMEX.
     */
    public static List<PaymentMethodListResponse.Response.MethodsItem> orderPaymentMethodList(
            List<PaymentMethodListResponse.Response.MethodsItem> methods, String type) {
        List<PaymentMethodListResponse.Response.MethodsItem> ordered = new ArrayList<>();
        if (methods == null) {
            return ordered;
        }
        for (PaymentMethodListResponse.Response.MethodsItem method : methods) {
            if (type.equals(method.getType()) || (CARD_TYPE.equals(type) && AMEX.equals(method.getType()))) {
                if (isDefault(method)) {
                    ordered.add(0, method);
                } else {
                    ordered.add(method);
                }
            }
        }
        return ordered;
    }

    /**
     * Every method, those of the given type first (as orderPaymentMethodList orders them).
     */
    public static List<PaymentMethodListResponse.Response.MethodsItem> orderPaymentList(
            List<PaymentMethodListResponse.Response.MethodsItem> methods, String type) {
        List<PaymentMethodListResponse.Response.MethodsItem> ordered = orderPaymentMethodList(methods, type);
        if (methods != null) {
            for (PaymentMethodListResponse.Response.MethodsItem method : methods) {
                if (!ordered.contains(method)) {
                    ordered.add(method);
                }
            }
        }
        return ordered;
    }

    private static boolean isDefault(PaymentMethodListResponse.Response.MethodsItem method) {
        return "1".equals(method.getJsonMemberDefault()) || Boolean.parseBoolean(method.getJsonMemberDefault());
    }

    /**
     * DRMtoday's custom data: the user, the session (the user's domain) and the merchant, as
     * Base64 JSON.
     */
    public static String getDrmConfig(String userId, String domainId, String merchant) {
        JSONObject config = new JSONObject();
        try {
            config.put("userId", userId);
            config.put("sessionId", domainId);
            config.put("merchant", merchant);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return encodeBase64String(config.toString());
    }

    public static String generateSessionId() {
        return UUID.randomUUID().toString();
    }

    /**
     * A local key such as "favorite-517", its number drawn from min to max.
     */
    public static String generatePrimaryKey(String prefix, int min, int max) {
        return prefix + "-" + (min + new Random().nextInt(max - min + 1));
    }

    public static String encodeBase64String(String text) {
        return Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
    }

    /**
     * Free bytes on the storage that holds downloads.
     */
    public static long getTotalSizeDevice() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return stat.getAvailableBytes();
    }

    public static String getCurrentTimeStamp() {
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new Date());
    }

    /**
     * The server's dates, such as "2024-05-01 20:30:00"; null when the text is no such date.
     */
    public static Date parseDate(String date) {
        try {
            return new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(date);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    /**
     * A duration as "HH:mm:ss" (or "mm:ss", or plain seconds) in seconds.
     */
    public static long getSeconds(String duration) {
        long seconds = 0;
        if (TextUtils.isEmpty(duration)) {
            return seconds;
        }
        for (String part : duration.trim().split(":")) {
            seconds = seconds * 60 + Long.parseLong(part.trim());
        }
        return seconds;
    }

    /**
     * The number ("03") of a month name as the month spinner shows it ("Marzo"); other text is
     * returned as it is.
     */
    public static String getDateFormat(String month) {
        try {
            Date date = new SimpleDateFormat("MMMM", SPANISH).parse(month);
            return new SimpleDateFormat("MM", Locale.US).format(date);
        } catch (ParseException e) {
            return month;
        }
    }

    /**
     * Birth years for the registration spinner: its placeholder, then this year back 100 years.
     */
    public static List<String> getYears(Context context) {
        List<String> years = new ArrayList<>();
        years.add(context.getString(R.string.registro_ano));
        int year = Calendar.getInstance().get(Calendar.YEAR);
        for (int i = year; i >= year - 100; i--) {
            years.add(String.valueOf(i));
        }
        return years;
    }

    /**
     * Card expiry years: the placeholder, then this year and the next ten.
     */
    public static List<String> getYearsCardExpiration(Context context) {
        List<String> years = new ArrayList<>();
        years.add(context.getString(R.string.registro_ano));
        int year = Calendar.getInstance().get(Calendar.YEAR);
        for (int i = year; i <= year + 10; i++) {
            years.add(String.valueOf(i));
        }
        return years;
    }

    /**
     * The day of a live start time, such as "viernes 3 de mayo".
     */
    public static String getDayLive(String startTime) {
        Date date = parseDate(startTime);
        return date == null ? "" : new SimpleDateFormat("EEEE d 'de' MMMM", SPANISH).format(date);
    }

    /**
     * The hour of a live start time, such as "20:30".
     */
    public static String getHrLive(String startTime) {
        Date date = parseDate(startTime);
        return date == null ? "" : new SimpleDateFormat("HH:mm", SPANISH).format(date);
    }

    /**
     * Downloads an image; null when it can't be read. Call it off the main thread.
     */
    public static Bitmap getImageBitmapFromUrl(URL url) {
        try (InputStream input = url.openStream()) {
            return BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Shows a card number in groups of four digits ("4111 1111 1111 1111") as it is typed.
     */
    public static class FourDigitCardFormatWatcher implements TextWatcher {

        private static final char SPACE = ' ';

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            for (int i = 0; i < s.length(); i++) {
                boolean spacePlace = (i + 1) % 5 == 0;
                char c = s.charAt(i);
                if (spacePlace && c != SPACE) {
                    if (Character.isDigit(c)) {
                        s.insert(i, String.valueOf(SPACE));
                    } else {
                        s.delete(i, i + 1);
                        i--;
                    }
                } else if (!spacePlace && c == SPACE) {
                    s.delete(i, i + 1);
                    i--;
                }
            }
        }
    }
}
