package com.branovex.android.network;

import java.io.IOException;

/**
 * Thrown to a loader that waited for the connection to come back, so it retries its load.
 */
public class ConnectivityRegainedException extends IOException {

    public ConnectivityRegainedException() {
        super("Connectivity regained");
    }
}
