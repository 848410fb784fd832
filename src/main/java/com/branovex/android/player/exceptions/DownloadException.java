/*
 * Wraps an IOException from a download together with the id of the track being fetched; for an
 * HTTP response-code failure it also keeps the status code and URI and reports a shorter message
 * built from them.
 */
package com.branovex.android.player.exceptions;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.io.IOException;

public class DownloadException extends IOException {

    private final int trackId;
    private final String customMessage;
    private final Uri uri;
    private final int statusCode;

    public DownloadException(int trackId, @NonNull IOException ioe) {
        // Takes over the wrapped exception's message, cause and stack trace instead of chaining
        // it, so traces point at the original throw site.
        super(ioe.getMessage(), ioe.getCause());
        this.trackId = trackId;

        setStackTrace(ioe.getStackTrace());

        if (ioe instanceof HttpDataSource.InvalidResponseCodeException) {
            HttpDataSource.InvalidResponseCodeException c = (HttpDataSource.InvalidResponseCodeException) ioe;
            // For a 404 the message reads "Response code 404 for" followed by the request URI.
            customMessage = "Response code " + c.responseCode + " for " + c.dataSpec.uri;
            this.uri = c.dataSpec.uri;
            this.statusCode = c.responseCode;
        } else {
            // Any other I/O failure keeps the inherited message and reports status -1 and no URI.
            customMessage = null;
            this.uri = null;
            this.statusCode = -1;
        }
    }

    @Nullable
    public Uri getUri() {
        return uri;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public int getTrackId() {
        return trackId;
    }

    @Override
    public String getMessage() {
        if (customMessage != null) {
            return customMessage;
        } else {
            return super.getMessage();
        }
    }
}
