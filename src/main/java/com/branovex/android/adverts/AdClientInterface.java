package com.branovex.android.adverts;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Lets a client attach an optional listener that supplies extra metadata for each ad.
 */
public interface AdClientInterface {
    void setClientListener(@Nullable Listener clientListener);

    @Nullable
    Listener getClientListener();

    interface Listener {
        /**
         * Allows the client to provide additional metadata for the given ad.
         */
        @Nullable
        Bundle onGetMetadata(@NonNull Ad ad);
    }
}
