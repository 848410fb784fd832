/*
 * Builds warning-level player exceptions for tracks dropped as unsupported, mapping a track kind
 * to its type code and keeping the numeric reason.
 */
package com.branovex.android.player.exceptions;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class FilterException extends BranovexPlayerException {

    public final int reason;

    private FilterException(int reason, @Type int type, @Nullable String message) {
        // The class name is passed as the explicit cause message, so getCauseMessage returns
        // "FilterException" instead of the message.
        super(SEVERITY_WARNING, type, message, null, FilterException.class.getSimpleName());
        this.reason = reason;
    }


    /**
     * Example: trackType 1 yields TYPE_AUDIO_UNSUPPORTED, while 3 or any other unlisted value
     * yields TYPE_UNKNOWN.
     */
    @NonNull
    public static FilterException create(int trackType, int reason, @Nullable String message) {
        int exceptionType;
        // 0 = video, 1 = audio, 2 = text
        switch (trackType) {
            case 0:
                exceptionType = TYPE_VIDEO_UNSUPPORTED;
                break;
            case 1:
                exceptionType = TYPE_AUDIO_UNSUPPORTED;
                break;
            case 2:
                exceptionType = TYPE_TEXT_UNSUPPORTED;
                break;
            default:
                exceptionType = TYPE_UNKNOWN;
        }
        return new FilterException(reason, exceptionType, message);
    }
}
