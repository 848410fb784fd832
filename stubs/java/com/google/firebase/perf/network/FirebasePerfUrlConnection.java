// Stand-in for Firebase Performance's FirebasePerfUrlConnection (a monitoring service, not served
// here): nothing is measured, so instrument hands back the connection it is given.
package com.google.firebase.perf.network;

import java.net.URLConnection;

public final class FirebasePerfUrlConnection {
    private FirebasePerfUrlConnection() {
    }

    public static URLConnection instrument(URLConnection connection) {
        return connection;
    }
}
