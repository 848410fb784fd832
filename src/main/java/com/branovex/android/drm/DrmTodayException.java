package com.branovex.android.drm;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.branovex.utils.Log;
import com.branovex.utils.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Indicates an error while interacting with DRMtoday.
 */
public class DrmTodayException extends Exception {
    /**
     * An unknown error.
     */
    public static final int ERROR_UNKNOWN = 0;

    /**
     * The request was invalid.
     */
    public static final int ERROR_INVALID_REQUEST = 1;

    /**
     * The request could not be authorized.
     */
    public static final int ERROR_NOT_AUTHORIZED = 2;

    /**
     * The requested key could not be found.
     */
    public static final int ERROR_KEY_NOT_FOUND = 3;

    /**
     * Connecting to the DRMToday service failed.
     */
    public static final int ERROR_IO_ERROR = 4;

    /**
     * The device could not be provisioned.
     */
    public static final int ERROR_PROVISIONING_FAILED = 5;

    /**
     * Too many concurrent sessions.
     */
    public static final int ERROR_TOO_MANY_CONCURRENT_SESSIONS = 6;

    /**
     * The device clock has not been set properly.
     */
    public static final int ERROR_DEVICE_TIME = 7;

    /**
     * Documents that an int holds one of the ERROR_ constants, 0 through 7.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ErrorCode {
    }

    /**
     * These are substrings searched for in server response bodies, so they must match the server
     * text exactly, including case.
     */
    private static final String ERROR_BODY_MERCHANT_NOT_FOUND = "Merchant not found";
    private static final String ERROR_BODY_OMA_MERCHANT_NOT_FOUND = "Could not find merchant";
    private static final String ERROR_BODY_TOO_MANY_CONCURRENT_STREAMS = "Too many concurrent streams";

    /**
     * Header map lookups are case-sensitive, so the response headers must use this lowercase key.
     */
    private final static String HEADER_DT_ERROR_MESSAGE = "x-dt-error-message";

    private int errorCode;
    private String customMessage;

    /**
     * Creates a new DRMtoday exception.
     *
     * @param detailMessage The detail message.
     * @param errorCode     The error code.
     */
    public DrmTodayException(@NonNull String detailMessage, int errorCode) {
        super(detailMessage);
        this.errorCode = errorCode;
    }

    /**
     * Creates a new DRMtoday exception.
     *
     * @param detailMessage The detail message.
     * @param errorCode     The error code.
     * @param cause         The cause, if one exists.
     */
    public DrmTodayException(@NonNull String detailMessage, int errorCode, Exception cause) {
        super(detailMessage, cause);
        this.errorCode = errorCode;
    }

    /**
     * Creates a new DRMtoday exception from a server side error.
     *
     * @param detailMessage The detail message.
     * @param errorCode     The error code.
     * @param customMessage An optional custom message
     */
    public DrmTodayException(@NonNull String detailMessage, int errorCode, @Nullable String customMessage) {
        super(detailMessage);
        this.errorCode = errorCode;
        this.customMessage = customMessage;
    }

    /**
     * Returns the error code.
     *
     * @return The error code.
     */
    @ErrorCode
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Returns an optional custom message or <code>null</code> if none exists.
     *
     * @return the custom message or <code>null</code> if none exists
     */
    @Nullable
    public String getCustomMessage(){
        return customMessage;
    }

    @Override
    public String toString() {
        String s = super.toString();
        if (customMessage != null) {
            s += ": " + customMessage;
        }
        return s;
    }


    /**
     * Creates a new DRMToday exception from the specified http response.
     *
     * @param responseCode The response code.
     * @param responseBody The response body, may be <code>null</code>.
     * @param headers      The header fields obtained from the response.
     */
    @Nullable
    public static DrmTodayException create(int responseCode, @Nullable String responseBody, @Nullable Map<String, List<String>> headers) {
        // A status code not matched below, with no parseable body, yields ERROR_UNKNOWN with
        // "Unknown error". This method always returns an exception and never null.
        int errorCode = ERROR_UNKNOWN;
        String msg = "Unknown error";

        switch (responseCode) {

            // 204 (no content): the requested content could not be found
            case 204:
                msg = "The requested content could not be found";
                errorCode = DrmTodayException.ERROR_KEY_NOT_FOUND;
                break;

            // 403 (forbidden): the request could not be authorized
            case 403:
                msg = "The license request could not be authorized";
                errorCode = DrmTodayException.ERROR_NOT_AUTHORIZED;
                // A 403 is narrowed to the concurrent-session code only when the body contains the
                // exact phrase.
                if (responseBody != null && responseBody.contains(ERROR_BODY_TOO_MANY_CONCURRENT_STREAMS)) {
                    errorCode = DrmTodayException.ERROR_TOO_MANY_CONCURRENT_SESSIONS;
                    msg = "Too many concurrent sessions";
                }
                break;

            // 404 (not found): the license key could not be found
            case 404:
                msg = "License Key not found";
                errorCode = DrmTodayException.ERROR_KEY_NOT_FOUND;
                break;

            // 412 (Precondition failed): the request was invalid (e.g. Merchant not found)
            case 412:
                msg = "The request was invalid";
                errorCode = DrmTodayException.ERROR_INVALID_REQUEST;
                // Either merchant phrase changes only the message. The code stays
                // ERROR_INVALID_REQUEST.
                if (responseBody != null && (responseBody.contains(ERROR_BODY_MERCHANT_NOT_FOUND) || responseBody.contains(ERROR_BODY_OMA_MERCHANT_NOT_FOUND))) {
                    msg = "Merchant not found";
                }
                break;

            default:
                // Take the message from the errorMessage attribute of the XML response body
                if (responseBody != null) {
                    try {
                        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                        dbf.setExpandEntityReferences(false);
                        DocumentBuilder db = dbf.newDocumentBuilder();
                        InputStream is = new ByteArrayInputStream(responseBody.getBytes(Charset.forName("UTF-8")));
                        Document doc = db.parse(is);
                        // getAttribute returns "" when the root element has no errorMessage
                        // attribute, so msg can end up empty. A body that is not XML throws, and
                        // the defaults set above are kept.
                        msg = doc.getDocumentElement().getAttribute("errorMessage");
                        if (msg.startsWith("Missing assetIds")) {
                            errorCode = DrmTodayException.ERROR_KEY_NOT_FOUND;
                        }
                    } catch (Exception e) {
                        // Parse failures are logged and swallowed so that an unreadable body still
                        // produces an exception.
                        Log.d("DrmToday", "Unable to parse error response: " + responseBody, e);
                    }
                }
                break;
        }

        String customMessage = null;
        if (headers != null) {
            List<String> strings = headers.get(HEADER_DT_ERROR_MESSAGE);
            if (strings != null && strings.size() > 0) {
                // Multiple header values are joined, e.g. ["a","b"] becomes "a; b". An empty list
                // leaves customMessage null.
                customMessage = StringUtils.join(strings, "; ");
            }
        }

        DrmTodayException exception = new DrmTodayException(msg, errorCode);
        exception.customMessage = customMessage;
        return exception;
    }
}
