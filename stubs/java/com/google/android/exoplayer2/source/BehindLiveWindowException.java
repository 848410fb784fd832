package com.google.android.exoplayer2.source;

import java.io.IOException;

/** Stand-in for ExoPlayer 2.8's BehindLiveWindowException (not served): the position fell out of a live window. */
public final class BehindLiveWindowException extends IOException {
}
