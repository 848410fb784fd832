package com.google.android.exoplayer2;

import java.io.IOException;

/** Stand-in for ExoPlayer 2.8's ParserException (not served): malformed media data. */
public class ParserException extends IOException {
    public ParserException(String message) {
        super(message);
    }

    public ParserException(Throwable cause) {
        super(cause);
    }
}
