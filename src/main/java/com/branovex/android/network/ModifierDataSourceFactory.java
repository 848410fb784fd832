/*
 * Wraps another data source factory so each request's URI and headers can be rewritten by a chain
 * of request modifiers before the inner source opens it. When the modifier list is empty, the
 * factory hands out the inner source unwrapped. Otherwise ModifierDataSource runs the chain on
 * every open, pushes the final headers into an HTTP inner source and opens it with the final URI.
 * Header and query parameter calls pass straight to the inner factory, whose header map seeds each
 * request.
 */
package com.branovex.android.network;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.branovex.utils.Log;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ModifierDataSourceFactory implements DataSourceFactory {
    private static final String TAG = "ModifierFactory";

    @NonNull
    private final List<RequestModifier> requestModifiers;
    private final DataSourceFactory delegate;
    private final int type;
    private final NetworkConfiguration networkConfiguration;

    public ModifierDataSourceFactory(@NonNull DataSourceFactory delegate, int type, @NonNull List<RequestModifier> requestModifiers) {
        this(delegate, type, requestModifiers, new NetworkConfiguration.Builder().get());
    }

    public ModifierDataSourceFactory(@NonNull DataSourceFactory delegate, int type, @NonNull List<RequestModifier> requestModifiers, @NonNull NetworkConfiguration networkConfiguration) {
        this.delegate = delegate;
        this.type = type;
        this.requestModifiers = requestModifiers;
        this.networkConfiguration = networkConfiguration;
    }

    @Override
    public DataSource createDataSource() {
        return createDataSource(type);
    }

    @Override
    public DataSource createDataSource(int type) {
        if(requestModifiers == null || requestModifiers.size() == 0) {
            Log.w(TAG, "No active player controller found, delegating without modifications");
            return delegate.createDataSource(type);
        }
        // The header map is fetched from the inner factory when the source is created. The type
        // passed here, not the field, is the one the source gives to modifiers.
        return new ModifierDataSource(delegate.createDataSource(type), type, requestModifiers, getHeaderParameter());
    }

    static class ModifierDataSource implements DataSource {
        private final DataSource delegate;
        private final int type;
        private final Map<String,String> headerParameter;
        @NonNull
        private final List<RequestModifier> requestModifiers;

        ModifierDataSource(@NonNull DataSource dataSource, int type, @NonNull List<RequestModifier> requestModifiers, @Nullable Map<String, String> headerParameter) {
            this.delegate = dataSource;
            this.type = type;
            this.requestModifiers = requestModifiers;
            this.headerParameter = headerParameter;
        }

        @Override
        public long open(DataSpec dataSpec) throws IOException {
            if(requestModifiers == null || requestModifiers.size() == 0) {
                Log.w(TAG, "No active player controller found, delegating without modification");
                return delegate.open(dataSpec);
            }
            // Request copies the header map, so modifiers editing request.headers do not change
            // the factory's map.
            Request request = new Request(type, dataSpec.uri, headerParameter == null ? new HashMap<String, String>() : headerParameter);
            // Modifiers run in list order, each seeing the previous result, and a null return
            // keeps the previous request. For example, with A returning null and B returning R, R
            // is what gets opened.
            for (RequestModifier plugin : requestModifiers) {
                Request newRequest = plugin.onRequest(request);
                if(newRequest == null) {
                    Log.w(TAG, "Request modifier " + plugin.toString() + " returned null. Using previous request");
                }
                else {
                    request = newRequest;
                }
            }
            // Only HTTP inner sources get headers. All their existing request properties are
            // cleared and replaced by the final header set, so properties set on that source
            // elsewhere are dropped.
            if(delegate instanceof HttpDataSource) {
                HttpDataSource httpDataSource = (HttpDataSource) delegate;
                if(request.headers != null) {
                    httpDataSource.clearAllRequestProperties();
                    for (Map.Entry<String, String> entry : request.headers.entrySet()) {
                        httpDataSource.setRequestProperty(entry.getKey(), entry.getValue());
                    }
                }
            }
            // Only the URI changes; body, positions, length, key and flags come from the original
            // spec.
            DataSpec newSpec = new DataSpec(request.getUri(), dataSpec.postBody, dataSpec.absoluteStreamPosition, dataSpec.position, dataSpec.length, dataSpec.key, dataSpec.flags);
            return delegate.open(newSpec);
        }

        /**
         * Reads, URI and close go straight to the inner source.
         */
        @Override
        public int read(byte[] buffer, int offset, int readLength) throws IOException {
            return delegate.read(buffer, offset, readLength);
        }

        @Override
        public Uri getUri() {
            return delegate.getUri();
        }

        @Override
        public void close() throws IOException {
            delegate.close();
        }
    }

    /**
     * Header and query parameter state lives in the inner factory; this wrapper keeps none of its
     * own.
     */
    @Override
    public void addHeaderParameter(@NonNull String key, @NonNull String value) {
        delegate.addHeaderParameter(key, value);
    }

    @Override
    public void clearHeaderParameters() {
        delegate.clearHeaderParameters();
    }

    @Override
    public void addQueryParameter(@NonNull String key, @NonNull String value) {
        delegate.addQueryParameter(key, value);
    }

    @Override
    public void clearQueryParameters() {
        delegate.clearQueryParameters();
    }

    @NonNull
    @Override
    public Map<String, String> getHeaderParameter() {
        return delegate.getHeaderParameter();
    }

    @NonNull
    @Override
    public Map<String, String> getQueryParameter() {
        return delegate.getQueryParameter();
    }
}
