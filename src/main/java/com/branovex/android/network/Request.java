/*
 * Carries one outgoing request's type, URI, headers and optional body between request modifiers.
 * Modifiers can change these through the setters and the mutable header map.
 */
package com.branovex.android.network;

import android.net.Uri;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

public class Request {
    public static final int DATA_TYPE_MANIFEST = 0;
    public static final int DATA_TYPE_SEGMENT = 1;
    public static final int DATA_TYPE_OTHER = 2;
    public static final int DATA_TYPE_DRM_PROVISION = 3;
    public static final int DATA_TYPE_DRM_LICENSE = 4;

    /**
     * Source retention only: lint checks callers, but any int is accepted at run time.
     */
    @IntDef({DATA_TYPE_MANIFEST, DATA_TYPE_SEGMENT, DATA_TYPE_OTHER, DATA_TYPE_DRM_PROVISION, DATA_TYPE_DRM_LICENSE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface RequestType {
    }

    public final int type;
    @NonNull
    public final Map<String, String> headers;
    @Nullable
    private byte[] data;
    @NonNull
    private Uri uri;

    public Request(@RequestType int type, @NonNull Uri url) {
        this(type, url, null);
    }

    public Request(@RequestType int type, @NonNull Uri url, @Nullable Map<String, String> headers) {
        this(type, url, headers, null);
    }

    /**
     * Headers are copied into a new HashMap, or an empty one for null, so later edits do not reach
     * the caller's map. The body array is kept by reference. A null URI throws
     * NullPointerException.
     */
    public Request(@RequestType int type, @NonNull Uri url, @Nullable Map<String, String> headers, @Nullable byte[] data) {
        this.type = type;
        this.data = data;
        if (url == null) {
            throw new NullPointerException("Null Uri not permitted");
        }
        this.headers = new HashMap<>(headers == null ? new HashMap<String, String>() : headers);
        this.uri = url;
    }

    @NonNull
    public Uri getUri() {
        return uri;
    }

    /**
     * Null is rejected, which keeps getUri non-null.
     */
    public void setUri(@NonNull Uri uri) {
        if (uri == null) {
            throw new NullPointerException("Null URI is not permitted");
        }
        this.uri = uri;
    }

    @Nullable
    public byte[] getData() {

        return data;
    }

    /**
     * Null clears the body.
     */
    public void setData(@Nullable byte[] data) {
        this.data = data;
    }
}
