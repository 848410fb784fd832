/*
 * Produces the player's data sources. Each createDataSource call builds an HTTP source through
 * PlayerSDK.HTTP_DATASOURCE_BUILDER, using an SSL socket factory that adds trust from
 * PlayerSDK.SSL_KEY_STORE when one can be made. It then applies the stored header and query
 * parameters and wraps the result in an ExtendedDataSource. The add and clear methods edit lazily
 * created parameter maps. Each new source gets the values present at creation, so later edits only
 * affect sources created afterwards.
 */
package com.branovex.android.network;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.SimpleArrayMap;

import com.branovex.android.PlayerSDK;
import com.branovex.android.SdkConsts;
import com.branovex.android.player.PlayerController;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

public class DefaultDataSourceFactory implements DataSourceFactory {
  private @NonNull Context context;
  private @Nullable TransferListener transferListener;
  private @Nullable PlayerController playerController;
  private @NonNull NetworkConfiguration networkConfiguration;

  private String userAgent;

  private SimpleArrayMap<String, String> requestParameters;
  private SimpleArrayMap<String, String> queryParameters;

  public DefaultDataSourceFactory(@NonNull Context context) {
    this(context, null);
  }

  public DefaultDataSourceFactory(@NonNull Context context, @Nullable TransferListener transferListener) {
    this(context, transferListener, null);
  }

  public DefaultDataSourceFactory(@NonNull Context context,
      @Nullable TransferListener transferListener,
      @Nullable PlayerController playerController) {
    this.context = context;
    this.transferListener = transferListener;
    this.playerController = playerController;

    // The configuration is fixed at construction: the controller's when one is given, otherwise
    // the SDK default.
    this.networkConfiguration = playerController == null ? SdkConsts.DEFAULT_PLAYER_NETWORK_CONFIGURATION : playerController.getNetworkConfiguration();
  }

  @NonNull @Override public DataSource createDataSource() {
    // Delegates with request type 2, which picks that type's timeouts from the network
    // configuration.
    return createDataSource(2);
  }

  @Override public DataSource createDataSource(int requestType) {
    SSLSocketFactory customSSLFactory = null;
    // A new SSL socket factory is built on every call while a key store is set; if creation
    // returns null, the source is built without a custom factory.
    if (PlayerSDK.SSL_KEY_STORE != null) {
      customSSLFactory = CustomX509TrustManager.createSSLSocketFactory(PlayerSDK.SSL_KEY_STORE);
    }
    HttpDataSource httpDataSource;
    if (customSSLFactory != null) {
      httpDataSource = PlayerSDK.HTTP_DATASOURCE_BUILDER.get(
          getUserAgent(),
          getQueryParameter(),
          transferListener,
          networkConfiguration,
          requestType,
          customSSLFactory
      );
    } else {
      httpDataSource = PlayerSDK.HTTP_DATASOURCE_BUILDER.get(
          getUserAgent(),
          getQueryParameter(),
          transferListener,
          networkConfiguration,
          requestType
      );
    }
    if (requestParameters != null) {
      for (int i = 0; i < requestParameters.size(); i++) {
        // Header values are copied onto the new source now, so later changes to requestParameters
        // do not reach it.
        httpDataSource.setRequestProperty(requestParameters.keyAt(i), requestParameters.valueAt(i));
      }
    }
    return new ExtendedDataSource(context,
        transferListener,
        httpDataSource,
        playerController);
  }

  @Override public void addHeaderParameter(@NonNull String name, @Nullable String value) {
    // A null name is ignored, and a null value deletes the entry; put replaces an existing value
    // for the same name, so each name appears at most once.
    if (name == null) {
      return;
    }
    if (value == null) {
      // A null value removes the parameter
      if (requestParameters != null) {
        int index = requestParameters.indexOfKey(name);
        if (index >= 0) {
          requestParameters.removeAt(index);
        }
      }
    } else {
      if (requestParameters == null) {
        requestParameters = new SimpleArrayMap<>();
      }
      requestParameters.put(name, value);
    }
  }

  @Override public void clearHeaderParameters() {
    if (requestParameters != null) {
      requestParameters.clear();
    }
  }

  /**
   * Follows the same rules as addHeaderParameter, applied to the map that getQueryParameter copies
   * for each new source.
   */
  @Override public void addQueryParameter(@NonNull String name, @Nullable String value) {
    if (name == null) {
      return;
    }
    if (value == null) {
      // A null value removes the parameter
      if (queryParameters != null) {
        int index = queryParameters.indexOfKey(name);
        if (index >= 0) {
          queryParameters.removeAt(index);
        }
      }
    } else {
      if (queryParameters == null) {
        queryParameters = new SimpleArrayMap<>();
      }
      queryParameters.put(name, value);
    }
  }

  @Override public void clearQueryParameters() {
    if (queryParameters != null) {
      queryParameters.clear();
    }
  }

  /**
   * Returns an immutable empty map if no header was ever added; otherwise it returns a new HashMap
   * copy, which is empty after clearHeaderParameters.
   */
  @NonNull public Map<String, String> getHeaderParameter() {
    if (requestParameters == null) {
      return Collections.emptyMap();
    }
    HashMap<String, String> result = new HashMap<>();
    for (int i = 0; i < requestParameters.size(); i++) {
      result.put(requestParameters.keyAt(i), requestParameters.valueAt(i));
    }
    return result;
  }

  /**
   * Each new HTTP source receives this fresh copy, which keeps created sources apart from later
   * add or clear calls.
   */
  @NonNull public Map<String, String> getQueryParameter() {
    if (queryParameters == null) {
      return Collections.emptyMap();
    }
    HashMap<String, String> result = new HashMap<>();
    for (int i = 0; i < queryParameters.size(); i++) {
      result.put(queryParameters.keyAt(i), queryParameters.valueAt(i));
    }
    return result;
  }

  /**
   * Returns the user agent to be used for each request
   *
   * @return the user agent to be used for each request
   */
  @NonNull protected String getUserAgent() {
    // Built on first use and cached, so every later source gets the same string.
    if (userAgent == null) {
      userAgent = new UserAgent().toString();
    }

    return userAgent;
  }
}
