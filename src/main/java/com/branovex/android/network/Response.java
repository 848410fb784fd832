/*
 * Holds one network response carrying DRM license or provisioning data. The constructor fixes the
 * type, the URI and a private copy of the header map. The body stays replaceable through setData,
 * so a ResponseModifier can rewrite it before it is passed on.
 */
package com.branovex.android.network;

import android.net.Uri;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Response {
    public static final int DATA_TYPE_DRM_LICENSE = 0x04;
    public static final int DATA_TYPE_DRM_PROVISION = 0x03;

    /**
     * Source retention means only lint checks these values; the constructor's plain int parameter
     * accepts any number.
     */
    @IntDef(value = {DATA_TYPE_DRM_PROVISION, DATA_TYPE_DRM_LICENSE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ResponseType {}

    final public int type;

    @Nullable
    private byte[] data;

    @NonNull
    final public Map<String, List<String>> headers;
    @NonNull
    final public Uri uri;


    public Response(
            int type,
            @NonNull Uri uri,
            @Nullable Map<String, List<String>> headers,
            @Nullable byte[] data) {
        this.type = type;
        this.data = data;
        if (uri == null) {
            throw new NullPointerException("Null Uri not permitted");
        }
        // A null header map becomes an empty one. The copy below means later changes to the
        // caller's map do not show here, though the value lists inside are shared.
        if (headers == null) {
            headers = new HashMap<>();
        }
        this.headers = new HashMap<>(headers);
        this.uri = uri;
    }

    @Nullable
    public byte[] getData() {
        return data;
    }

    public void setData(@Nullable byte[] data) {
        this.data = data;
    }
}
