/*
 * Performs blocking HTTP GET and POST calls with HttpURLConnection for the OMA DRM code, returning
 * body, status code and headers in a small Response holder. Each call opens a connection
 * instrumented by Firebase Performance Monitoring, applies the plugin's shared timeout and a
 * User-Agent header, reads the body fully and disconnects in a finally block. When reading fails
 * and the server sent an error body, that body is logged. The GET path also turns it into a
 * DrmTodayException, when one can be built from status, body and headers, and rethrows it wrapped
 * in an IOException.
 */
package com.branovex.sdk.oma;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.branovex.android.drm.DrmTodayException;
import com.branovex.android.network.UserAgent;
import com.branovex.utils.IOUtils;
import com.branovex.utils.Log;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Helper class to simply fetch license.
 */
class HttpClientImpl {
    private static final String TAG = HttpClientImpl.class.getSimpleName();

    public static Response executeGet(String url) throws IOException {
        // Opening the connection sits outside the try, so a malformed URL or a failed open throws
        // before there is anything to disconnect.
        HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(url).openConnection());
        connection.setConnectTimeout(OmaPlugin.HTTP_CONNECTION_TIMEOUT_MS); // timeout for connection.connect()
        connection.setReadTimeout(OmaPlugin.HTTP_CONNECTION_TIMEOUT_MS); // timeout to read the stream
        connection.setRequestProperty("User-Agent", new UserAgent().toString());
        try {
            // Read the input stream
            byte[] body;
            try {
                // getInputStream throws an IOException for error status codes, which sends those
                // responses to the catch below instead of returning them.
                body = IOUtils.toByteArray(connection.getInputStream());
                return new Response(body, connection.getResponseCode(), connection.getHeaderFields());
            } catch (IOException e) {
                IOException err = e;
                // Without an error stream there is no server body to inspect, so the original
                // exception is rethrown unchanged.
                if (connection.getErrorStream() == null) {
                    throw e;
                }
                String errorMessage = IOUtils.toString(new BufferedInputStream(connection.getErrorStream()));
                Map<String, List<String>> headers = connection.getHeaderFields();
                int responseCode = connection.getResponseCode();
                // If create returns null the original exception is kept; otherwise callers can
                // reach the DrmTodayException through getCause of the new IOException.
                DrmTodayException drmException = DrmTodayException.create(responseCode, errorMessage, headers);
                if (drmException != null) {
                    err = new IOException(drmException);
                }

                Log.e(TAG, "Drm error: " + connection.getResponseCode() + ", message: " + errorMessage);
                throw err;
            }
        } finally {
            connection.disconnect();
        }
    }

    public static Response executePost(String url, byte[] data, Map<String, String> requestProperties) throws IOException {
        // Declared null before the try so the finally block skips disconnect when opening the
        // connection itself failed.
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(url).openConnection());
            connection.setConnectTimeout(OmaPlugin.HTTP_CONNECTION_TIMEOUT_MS); // timeout for connection.connect()
            connection.setReadTimeout(OmaPlugin.HTTP_CONNECTION_TIMEOUT_MS); // timeout to read the stream
            connection.setRequestMethod("POST");
            // Output is enabled only when there is a body, so null data sends a POST with no
            // payload.
            connection.setDoOutput(data != null);
            connection.setDoInput(true);
            connection.setRequestProperty("User-Agent", new UserAgent().toString());
            if (requestProperties != null) {
                for (Map.Entry<String, String> requestProperty : requestProperties.entrySet()) {
                    // Caller properties are applied after the default User-Agent, so an entry with
                    // that key replaces it.
                    connection.setRequestProperty(requestProperty.getKey(), requestProperty.getValue());
                }
            }

            if (data != null) {
                OutputStream os = new BufferedOutputStream(connection.getOutputStream());
                os.write(data);
                // Closing flushes the buffered bytes, so the whole request body is sent before the
                // response is read below.
                os.close();
            }

            // Read the input stream
            byte[] body;
            try {
                InputStream inputStream = new BufferedInputStream(connection.getInputStream());
                body = IOUtils.toByteArray(inputStream);
                return new Response(body, connection.getResponseCode(), connection.getHeaderFields());
            } catch (IOException e) {
                if (connection.getErrorStream() == null) {
                    throw e;
                }
                InputStream stream = new BufferedInputStream(connection.getErrorStream());
                Log.e(TAG, "Drm error: " + connection.getResponseCode() + ", message: " + IOUtils.toString(stream));
                // Unlike executeGet, the error body is only logged, and the original exception is
                // rethrown without a DrmTodayException cause.
                throw e;
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static class Response {
        public final byte[] body;
        public final int responseCode;
        public final Map<String, List<String>> headerFields;

        Response(@Nullable byte[] body, int responseCode, @NonNull Map<String, List<String>> headerFields) {
            // A null body is stored as an empty array, so readers of body never see null.
            this.body = body != null ? body : new byte[0];
            this.responseCode = responseCode;
            this.headerFields = headerFields;
        }

        /**
         * Flattens the values of every header into one list and drops the names;
         * HttpURLConnection's status line, kept under a null key, is included as well.
         */
        public List<String> getAllHeaders() {
            List<String> result = new ArrayList<>();
            for (String key : headerFields.keySet()) {
                result.addAll(headerFields.get(key));
            }

            return result;
        }
    }
}
