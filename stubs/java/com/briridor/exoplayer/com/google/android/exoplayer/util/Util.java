// Stand-in for the repackaged ExoPlayer v1 com.google.android.exoplayer.util.Util: the members the
// download SDK calls (the repackaged getUserAgent takes no arguments).
package com.briridor.exoplayer.com.google.android.exoplayer.util;

import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public final class Util {

    public static final int SDK_INT = Build.VERSION.SDK_INT;

    private Util() {}

    public static String getUserAgent() {
        return "VirtuosoSDK (Linux;Android " + Build.VERSION.RELEASE + ")";
    }

    /** POSTs data to url with the given request properties and returns the response body. */
    public static byte[] executePost(String url, byte[] data, Map<String, String> requestProperties)
            throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(data != null);
            connection.setDoInput(true);
            if (requestProperties != null) {
                for (Map.Entry<String, String> property : requestProperties.entrySet()) {
                    connection.setRequestProperty(property.getKey(), property.getValue());
                }
            }
            if (data != null) {
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(data);
                } finally {
                    out.close();
                }
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    body.write(buffer, 0, read);
                }
                return body.toByteArray();
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Called before an HTTP input stream is closed with bytesRemaining unread. The platform's
     * stream closes without draining the rest, so nothing needs doing here.
     */
    public static void maybeTerminateInputStream(HttpURLConnection connection, long bytesRemaining) {
    }
}
