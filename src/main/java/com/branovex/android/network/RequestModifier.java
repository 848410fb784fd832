package com.branovex.android.network;

import android.support.annotation.NonNull;

/**
 * Implementations must never return null; they return the given request or a replacement.
 */
public interface RequestModifier {
    /**
     * Called before a request is sent. This allows to perform
     * custom modifications
     * @param request the request to modify
     * @return the original or modified request.
     */
    @NonNull
    public Request onRequest(@NonNull Request request);
}
