/*
 * Hands out CustomHttpDataSource instances. The two overloads differ only in whether an
 * SSLSocketFactory is passed through, and each forwards its arguments unchanged.
 */
package com.branovex.android.network;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

public class DefaultHttpDataSourceBuilder implements HttpDataSourceBuilder {

  @Override public HttpDataSource get(@NonNull String userAgent, @Nullable Map<String, String> queryParameters,
      @Nullable TransferListener transferListener, @NonNull NetworkConfiguration conf, int requestType) {
    // The data source itself picks its timeouts from conf according to requestType.
    return new CustomHttpDataSource(userAgent, queryParameters, transferListener, conf, requestType);
  }

  @Override public HttpDataSource get(@NonNull String userAgent, @Nullable Map<String, String> queryParameters,
      @Nullable TransferListener transferListener, @NonNull NetworkConfiguration conf, int requestType,
      @Nullable SSLSocketFactory sslSocketFactory) {
    return new CustomHttpDataSource(userAgent, queryParameters, transferListener, conf, requestType, sslSocketFactory);
  }
}
