package com.google.android.exoplayer2.drm;

/** Stand-in for ExoPlayer 2.8's KeysExpiredException (not served): the keys of a session expired. */
public final class KeysExpiredException extends Exception {
}
