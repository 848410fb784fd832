/*
 * Streams HTTP bodies for the player through an OkHttp client. open runs one blocking request
 * built from a DataSpec, read drains the response body stream, and close releases the body and
 * reports the end of the transfer. open must come before read and getUri. Request properties set
 * beforehand go out as headers on every later open, and the optional listener hears the start, the
 * byte counts and the end.
 */
package com.branovex.sdk.okhttp;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.branovex.android.network.NetworkConfiguration;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * An {@link HttpDataSource} that reads through an OkHttp client.
 */
class OkHttpDataSource implements HttpDataSource {
    @NonNull
    private final OkHttpClient client;
    @NonNull
    private final String userAgent;
    @Nullable
    private final TransferListener<? super OkHttpDataSource> listener;
    /**
     * Added after User-Agent on each request; since header() replaces any earlier value, a
     * property named User-Agent overrides the default.
     */
    private final Map<String, String> requestProperties = new HashMap<>();
    /**
     * Set by open and handed to the exceptions that read throws.
     */
    @Nullable
    private DataSpec dataSpec;
    /**
     * Non-null from a successful execute until closeQuietly; close checks it to know whether a
     * transfer is open.
     */
    @Nullable
    private Response response;
    @Nullable
    private InputStream responseStream;

    OkHttpDataSource(@NonNull OkHttpClient client, @NonNull String userAgent, @Nullable Object contentTypePredicate,
                     @Nullable TransferListener<? super OkHttpDataSource> listener,
                     @NonNull NetworkConfiguration networkConfiguration) {
        this.client = client;
        this.userAgent = userAgent;
        this.listener = listener;
    }

    @Override
    public long open(DataSpec dataSpec) throws HttpDataSourceException {
        this.dataSpec = dataSpec;
        Request.Builder request = new Request.Builder().url(dataSpec.uri.toString()).header("User-Agent", userAgent);
        for (Map.Entry<String, String> property : requestProperties.entrySet()) {
            request.header(property.getKey(), property.getValue());
        }
        // A Range header goes out only when a slice is asked for. Position 100 with length 50
        // gives bytes=100-149, and position 100 with no length gives bytes=100-.
        if (dataSpec.absoluteStreamPosition != 0 || dataSpec.length != C.LENGTH_UNSET) {
            request.header("Range", "bytes=" + dataSpec.absoluteStreamPosition + "-"
                    + (dataSpec.length == C.LENGTH_UNSET ? "" : dataSpec.absoluteStreamPosition + dataSpec.length - 1));
        }
        // A post body turns the request into a POST with a raw octet-stream body.
        if (dataSpec.postBody != null) {
            request.post(RequestBody.create(MediaType.parse("application/octet-stream"), dataSpec.postBody));
        }
        try {
            response = client.newCall(request.build()).execute();
            responseStream = response.body().byteStream();
        } catch (IOException e) {
            throw new HttpDataSourceException("Unable to connect to " + dataSpec.uri, e, dataSpec,
                    HttpDataSourceException.TYPE_OPEN);
        }
        // For a code outside 200 to 299, the headers and the code are copied out before
        // closeQuietly drops the response, then raised as InvalidResponseCodeException.
        if (!response.isSuccessful()) {
            Map<String, List<String>> headers = response.headers().toMultimap();
            int responseCode = response.code();
            closeQuietly();
            throw new InvalidResponseCodeException(responseCode, headers, dataSpec);
        }
        if (listener != null) {
            listener.onTransferStart(this, dataSpec);
        }
        // A requested length wins; otherwise the body's content length is returned, which OkHttp
        // gives as -1 when unknown.
        long contentLength = response.body().contentLength();
        return dataSpec.length != C.LENGTH_UNSET ? dataSpec.length : contentLength;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws HttpDataSourceException {
        try {
            int read = responseStream.read(buffer, offset, readLength);
            // End of stream is returned as C.RESULT_END_OF_INPUT, and the listener hears nothing
            // for it.
            if (read == -1) {
                return C.RESULT_END_OF_INPUT;
            }
            if (listener != null) {
                listener.onBytesTransferred(this, read);
            }
            return read;
        } catch (IOException e) {
            throw new HttpDataSourceException(e, dataSpec, HttpDataSourceException.TYPE_READ);
        }
    }

    @Override
    public Uri getUri() {
        // The URL of the request that produced the response, which OkHttp updates after redirects;
        // null before open and after close.
        return response == null ? null : Uri.parse(response.request().url().toString());
    }

    @Override
    public void close() {
        // The end callback fires only while a response is held, so a second close, or a close
        // after a failed open, reports nothing.
        if (response != null) {
            closeQuietly();
            if (listener != null) {
                listener.onTransferEnd(this);
            }
        }
    }

    private void closeQuietly() {
        // Closing the body releases the connection; clearing both fields turns later close calls
        // into no-ops.
        response.body().close();
        response = null;
        responseStream = null;
    }

    @Override
    public void setRequestProperty(String name, String value) {
        requestProperties.put(name, value);
    }

    @Override
    public void clearAllRequestProperties() {
        requestProperties.clear();
    }
}
