/*
 * Finds the deepest URI that is a path ancestor of two given URIs, or null when they share none.
 * Both inputs are rebuilt from scheme, host and path only. The deeper one is climbed with parent
 * until both have the same depth, and then both climb together until they match.
 */
package com.branovex.utils;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

public class UriUtils {

    @Nullable
    public static Uri getLca(@NonNull Uri inV, @NonNull Uri inW) {
        // A null scheme on either side skips this check, and the host check below works the same
        // way.
        if (inV.getScheme() != null && inW.getScheme() != null && !inV.getScheme().equals(inW.getScheme())) {
            return null;
        }

        if (inV.getHost() != null && inW.getHost() != null && !inV.getHost().equals(inW.getHost())) {
            return null;
        }

        // The host is set as the authority, so ports, user info, query and fragment are left out
        // of the comparison.
        Uri v = new Uri.Builder()
                .scheme(inV.getScheme())
                .authority(inV.getHost())
                .path(inV.getPath())
                .build();

        Uri w = new Uri.Builder()
                .scheme(inW.getScheme())
                .authority(inW.getHost())
                .path(inW.getPath())
                .build();

        int depthV = v.getPathSegments().size();
        int depthW = w.getPathSegments().size();

        // Bring both paths to the same depth before walking up together
        while (depthV != depthW) {
            if (depthV > depthW) {
                v = parent(v);
                depthV--;
            } else {
                w = parent(w);
                depthW--;
            }
        }

        // At equal depth, any common ancestor must be at the same level on both sides, so stepping
        // up together finds the deepest one.
        while (!v.equals(w)) {
            Uri pv = parent(v);
            Uri pw = parent(w);
            if (pv.equals(v) && pw.equals(w)) {
                // Both are at the root and still differ, so there is no common ancestor.
                return null;
            }
            v = pv;
            w = pw;
        }

        return v;
    }

    /**
     * Drops the last path segment and keeps the rest of the URI through buildUpon. For example,
     * "/a/b/c" gives "/a/b". At the root it returns an equal URI, which the loop in getLca relies
     * on to stop.
     */
    public static Uri parent(Uri uri) {
        Uri.Builder b = uri.buildUpon();
        List<String> segments = uri.getPathSegments();
        b.path("");
        for (int i = 0, size = segments.size(); i < size - 1; i++) {
            b.appendPath(segments.get(i));
        }
        return b.build();
    }

}
