/*
 * Declares how an HTTP data source is made from a user agent, optional headers and transfer
 * listener, a network configuration and an int request type.
 */
package com.branovex.android.network;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

public interface HttpDataSourceBuilder {
    HttpDataSource get(@NonNull String userAgent, @Nullable Map<String, String> headers, @Nullable TransferListener listener,
                       @NonNull NetworkConfiguration networkConfiguration, int type);
    /**
     * Same as the first form, but also taking an SSL socket factory.
     */
    HttpDataSource get(@NonNull String userAgent, @Nullable Map<String, String> headers, @Nullable TransferListener listener,
                       @NonNull NetworkConfiguration networkConfiguration, int type, @NonNull SSLSocketFactory sslSocketFactory);
}
