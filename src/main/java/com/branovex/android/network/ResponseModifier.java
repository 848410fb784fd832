package com.branovex.android.network;

import android.support.annotation.NonNull;

/**
 * Implementations must never return null; they return the received response or a replacement.
 */
public interface ResponseModifier {

    /**
     * Called after a response was received from the Server, but before
     * any result is returned back to the player, adaptation logic or DRM system.
     *
     * @param response the received response
     * @return the original or modified response
     */
    @NonNull
    public Response onResponse(@NonNull Response response);
}
