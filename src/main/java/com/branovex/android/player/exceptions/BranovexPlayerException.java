/*
 * Player errors carry a severity level and a type code next to the usual message and cause, and
 * this class bundles them so callers can inspect and report them. The constructors fill the two
 * codes and an optional override for the cause message. getCauseMessage pulls the deepest message
 * out of the cause chain, toString joins the labels, the message and that cause message into one
 * line, and log sends that line to the logger at a level chosen from the severity. severityString
 * and typeString turn the int codes into the short labels used in that line.
 */
package com.branovex.android.player.exceptions;

import android.support.annotation.IntDef;
import android.support.annotation.Nullable;

import com.branovex.utils.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class BranovexPlayerException extends Exception {

    private static final String TAG = "BranovexPlayerException";
    public static final String MSG_MANIFEST_LOADING_FAILED = "Error while loading the manifest";
    public static final String MSG_VIDEO_DECODER_INITIALIZATION = "Error while initializing the video decoder";
    /**
     * Holds one of the SEVERITY_ constants; besides its label in toString it decides the log level
     * in log().
     */
    private final int severity;
    /**
     * Holds one of the TYPE_ constants, shown through typeString.
     */
    private final int type;
    /**
     * When non-null, getCauseMessage returns it as is and never walks the cause chain.
     */
    @Nullable
    private final String explicitCauseMessage;

    public static final int SEVERITY_INFO = 0;
    public static final int SEVERITY_WARNING = 1;
    public static final int SEVERITY_ERROR = 2;

    /**
     * Source-only IntDef, so lint can flag a plain int passed where a severity is expected;
     * nothing of it is kept at runtime.
     */
    @IntDef({ SEVERITY_INFO, SEVERITY_WARNING, SEVERITY_ERROR })
    @Retention(RetentionPolicy.SOURCE)
    public @interface Severity {
    }

    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_AUDIO_TRACK_INITIALIZATION = 1;
    public static final int TYPE_AUDIO_DECODER_INITIALIZATION = 2;
    public static final int TYPE_AUDIO_WRITE_ERROR = 3;
    public static final int TYPE_AUDIO_DECRYPTION_ERROR = 4;
    public static final int TYPE_VIDEO_DECODER_INITIALIZATION = 5;
    public static final int TYPE_VIDEO_DECRYPTION_ERROR = 6;
    public static final int TYPE_MANIFEST_LOADING_FAILED = 7;
    public static final int TYPE_SDK_INIT_ERROR = 8;
    public static final int TYPE_NO_RENDERER_FOUND = 9;
    public static final int TYPE_NO_PLAYABLE_CONTENT = 10;
    public static final int TYPE_PLAYBACK_ERROR = 11;
    public static final int TYPE_API_MISMATCH = 12;
    public static final int TYPE_UNSUPPORTED_DRM = 13;
    public static final int TYPE_SDK_NOT_INITIALIZED = 14;
    public static final int TYPE_DRMTODAY_EXCEPTION = 15;
    public static final int TYPE_DOWNLOAD_ERROR = 16;
    public static final int TYPE_SECONDARY_DISPLAY = 17;
    public static final int TYPE_KEY_EXPIRED = 18;
    public static final int TYPE_DRM_KEY_DOWNLOAD_ERROR = 19;
    public static final int TYPE_CONNECTIVITY_LOST_ERROR = 20;
    public static final int TYPE_CONNECTIVITY_GAINED_INFO = 21;
    public static final int TYPE_BEHIND_LIVE_WINDOW = 22;
    public static final int TYPE_INVALID_PLAYER_LICENSE = 23;
    public static final int TYPE_DATA_DOWLOAD_ERROR = 24;
    public static final int TYPE_DRM_EXCEPTION = 25;
    public static final int TYPE_AUDIO_UNSUPPORTED = 26;
    public static final int TYPE_VIDEO_UNSUPPORTED = 27;
    public static final int TYPE_TEXT_UNSUPPORTED = 28;
    public static final int TYPE_USER_ID_NOT_PROVIDED = 29;

    /**
     * Lists the values lint accepts for a type parameter; it plays no part at runtime, where
     * typeString alone decides which label a value gets.
     */
    @IntDef({ TYPE_UNKNOWN, TYPE_AUDIO_TRACK_INITIALIZATION, TYPE_AUDIO_DECODER_INITIALIZATION, TYPE_AUDIO_WRITE_ERROR,
              TYPE_AUDIO_DECRYPTION_ERROR, TYPE_VIDEO_DECODER_INITIALIZATION, TYPE_VIDEO_DECRYPTION_ERROR,
              TYPE_MANIFEST_LOADING_FAILED, TYPE_SDK_INIT_ERROR, TYPE_NO_RENDERER_FOUND, TYPE_NO_PLAYABLE_CONTENT,
              TYPE_PLAYBACK_ERROR, TYPE_API_MISMATCH, TYPE_UNSUPPORTED_DRM, TYPE_SDK_NOT_INITIALIZED,
              TYPE_DRMTODAY_EXCEPTION, TYPE_DOWNLOAD_ERROR, TYPE_SECONDARY_DISPLAY, TYPE_KEY_EXPIRED, TYPE_DRM_KEY_DOWNLOAD_ERROR,
              TYPE_CONNECTIVITY_LOST_ERROR, TYPE_CONNECTIVITY_GAINED_INFO, TYPE_BEHIND_LIVE_WINDOW, TYPE_INVALID_PLAYER_LICENSE,
              TYPE_DRM_EXCEPTION, TYPE_AUDIO_UNSUPPORTED, TYPE_VIDEO_UNSUPPORTED, TYPE_TEXT_UNSUPPORTED, TYPE_USER_ID_NOT_PROVIDED })
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
    }

    /**
     * Short form without a cause, so getCauseMessage finds no deeper throwable and falls back to
     * this exception's own message.
     */
    public BranovexPlayerException(@Severity int severity, @Type int type, @Nullable String message) {
        this(severity, type, message, null, null);
    }

    public BranovexPlayerException(@Severity int severity, @Type int type, @Nullable String message, @Nullable Throwable cause) {
        this(severity, type, message, cause, null);
    }

    /**
     * @param message              The exception's message.
     * @param cause                The cause
     * @param explicitCauseMessage Optional: An explicit message returned by {@link #getCauseMessage()} instead of
     *                             the message of the root cause.
     */
    public BranovexPlayerException(@Severity int severity, @Type int type, @Nullable String message, @Nullable Throwable cause,
                                   @Nullable String explicitCauseMessage) {
        // Message and cause go to Exception as usual; only the three extra fields are kept here.
        super(message, cause);
        this.severity = severity;
        this.type = type;
        this.explicitCauseMessage = explicitCauseMessage;
    }

    public int getSeverity() {
        return severity;
    }

    @Type
    public int getType() {
        return type;
    }

    /**
     * Returns the exception message of a cause of the exception
     *
     * @return A message
     */
    public String getCauseMessage() {
        // An explicit message wins even when a real cause chain exists.
        if (explicitCauseMessage != null) {
            return explicitCauseMessage;
        }

        // The walk starts at this exception, so an exception with no cause is its own root.
        Throwable cause = this;
        while (cause != null) {
            // Only the root of the chain, the throwable whose getCause is null, is read; messages
            // of intermediate causes are never used.
            if (cause.getCause() == null) {
                String message = cause.getMessage();
                if (message != null) {
                    return message;
                }
            }
            // Example: this exception with message "load failed", caused by an IOException
            // "timeout", returns "timeout"; if the root's message is null the loop runs past the
            // root and ends.
            cause = cause.getCause();
        }

        // Reached when the root has no message, so this exception's own message is used, which may
        // itself be null.
        return getMessage();
    }

    @Override
    public String toString() {
        String msg = getMessage();
        String cause = getCauseMessage();
        // With no distinct cause, getCauseMessage returns the same text as getMessage, so that
        // text is dropped here to avoid printing it twice.
        if (msg != null && cause != null && msg.equals(cause)) {
            cause = null;
        }
        // Example: severity 2, type 7, message "Error while loading the manifest" and a root cause
        // "timeout" give "[ERROR] [MANIFEST_LOADING_FAILED] Error while loading the manifest:
        // timeout"; with a null message only the cause text follows the brackets, without the
        // colon.
        return "[" + severityString(this.severity) + "] [" + typeString(this.type) + "] " + (msg != null ? msg : "") +
               (cause != null ? (msg != null ? ": " : "") + cause : "");
    }

    /**
     * Info and warning entries carry only the text; error and any unrecognized severity also hand
     * the cause throwable to the logger.
     */
    public void log() {
        switch (severity) {
            case SEVERITY_INFO:
                Log.i(TAG, toString());
                break;
            case SEVERITY_WARNING:
                Log.w(TAG, toString());
                break;
            case SEVERITY_ERROR:
                Log.e(TAG, toString(), getCause());
                break;
            default:
                Log.e(TAG, toString(), getCause());

        }
    }

    /**
     * Out-of-range values print as UNKNOWN rather than failing.
     */
    private static String severityString(@Severity int severity) {
        switch (severity) {
            case SEVERITY_INFO:
                return "INFO";
            case SEVERITY_WARNING:
                return "WARNING";
            case SEVERITY_ERROR:
                return "ERROR";
            default:
                return "UNKNOWN";
        }
    }

    /**
     * Public so other code can label a bare type code. The labels do not always match the constant
     * names, some keep the TYPE_ prefix, and any int without its own case, including out-of-range
     * values, yields UNKNOWN.
     */
    public static String typeString(@Type int type) {
        switch (type) {
            case TYPE_SDK_INIT_ERROR:
                return "INIT_ERROR";
            case TYPE_MANIFEST_LOADING_FAILED:
                return "MANIFEST_LOADING_FAILED";
            case TYPE_NO_PLAYABLE_CONTENT:
                return "NO_PLAYABLE_CONTENT";
            case TYPE_NO_RENDERER_FOUND:
                return "NO_RENDERER";
            case TYPE_PLAYBACK_ERROR:
                return "PLAYER_ERROR";
            case TYPE_VIDEO_DECODER_INITIALIZATION:
                return "VIDEO_DECODER_INIT";
            case TYPE_VIDEO_DECRYPTION_ERROR:
                return "VIDEO_DECRYPTION";
            case TYPE_AUDIO_TRACK_INITIALIZATION:
                return "AUDIO_TRACK_INIT";
            case TYPE_AUDIO_DECODER_INITIALIZATION:
                return "AUDIO_DECODER_INIT";
            case TYPE_AUDIO_WRITE_ERROR:
                return "AUDIO_WRITE";
            case TYPE_AUDIO_DECRYPTION_ERROR:
                return "AUDIO_DECRYPTION";
            case TYPE_UNSUPPORTED_DRM:
                return "UNSUPPORTED_DRM";
            case TYPE_API_MISMATCH:
                return "API_MISPATCH";
            case TYPE_SDK_NOT_INITIALIZED:
                return "NOT_INITIALIZED";
            case TYPE_DRMTODAY_EXCEPTION:
                return "DRMTODAY_ERROR";
            case TYPE_DOWNLOAD_ERROR:
                return "DOWNLOAD_ERROR";
            case TYPE_SECONDARY_DISPLAY:
                return "DISPLAY_ERROR";
            case TYPE_KEY_EXPIRED:
                return "KEY_EXPIRED";
            case TYPE_DRM_KEY_DOWNLOAD_ERROR:
                return "TYPE_DRM_KEY_DOWNLOAD_ERROR";
            case TYPE_CONNECTIVITY_LOST_ERROR:
                return "CONNECTIVITY_LOST";
            case TYPE_CONNECTIVITY_GAINED_INFO:
                return "CONNECTIVITY_GAINED";
            case TYPE_BEHIND_LIVE_WINDOW:
                return "BEHIND_LIVE_WINDOW";
            case TYPE_INVALID_PLAYER_LICENSE:
                return "INVALID_LICENSE";
            case TYPE_DRM_EXCEPTION:
                return "DRM_ERROR";
            case TYPE_AUDIO_UNSUPPORTED:
                return "TYPE_AUDIO_UNSUPPORTED";
            case TYPE_VIDEO_UNSUPPORTED:
                return "TYPE_VIDEO_UNSUPPORTED";
            case TYPE_TEXT_UNSUPPORTED:
                return "TYPE_TEXT_UNSUPPORTED";
            case TYPE_USER_ID_NOT_PROVIDED:
                return "TYPE_USER_ID_NOT_PROVIDED";
            case TYPE_UNKNOWN:
            default:
                return "UNKNOWN";

        }
    }

}
