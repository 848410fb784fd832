package com.conviva.platforms.android;

/** Stand-in for Conviva's AndroidNetworkUtils (not served): no radio is measured, so the strength is unknown (-1). */
public final class AndroidNetworkUtils {
    private AndroidNetworkUtils() {
    }

    public static double getSignalStrength() {
        return -1;
    }
}
