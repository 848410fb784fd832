package com.briridor.virtuososdk.hlsm3u8.impl;

import android.text.TextUtils;

import java.net.URI;

/**
 * The #EXT-X-KEY in force for a segment: its method, key uri and the other attributes as written
 * (IV=...).
 */
public class EncryptionInfo {

    private final String method;
    private final URI uri;
    private final String extra;

    EncryptionInfo(String method, URI uri, String extra) {
        this.method = method;
        this.uri = uri;
        this.extra = extra;
    }

    public String getMethod() {
        return method;
    }

    public URI getURI() {
        return uri;
    }

    /** The attributes other than METHOD and URI, comma separated, or null. */
    public String getExtra() {
        return extra;
    }

    public boolean isEqual(EncryptionInfo other) {
        return other != null && TextUtils.equals(method, other.method)
                && TextUtils.equals(String.valueOf(uri), String.valueOf(other.uri))
                && TextUtils.equals(extra, other.extra);
    }
}
