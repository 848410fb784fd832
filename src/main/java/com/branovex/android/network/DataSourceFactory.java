package com.branovex.android.network;

import android.support.annotation.NonNull;

import com.google.android.exoplayer2.upstream.DataSource;

import java.util.Map;

/**
 * Extension of the exoplayer DataSource.Factory to be used with the SDK
 */
public interface DataSourceFactory extends DataSource.Factory{
  /**
   * Adds a Http header param
   *
   * @param name  Name of the property to define
   * @param value Value of the property to define
   */
  void addHeaderParameter(@NonNull String name, @NonNull String value);

  /**
   * Clear all, previous, Http header params
   */
  void clearHeaderParameters();

  /**
   * Adds a Http query param
   *
   * @param name  Key of the property to define
   * @param value Value of the property to define
   */
  void addQueryParameter(@NonNull String name, @NonNull String value);

  /**
   * Clear all, previous, Http query params
   */
  void clearQueryParameters();

  /**
   * Returns a Copy of the map of defined header parameters
   *
   * @return a HashMap of the defined parameter
   */
  @NonNull Map<String, String> getHeaderParameter();

  /**
   * Returns a Copy of the map of defined query parameters
   *
   * @return a HashMap of the defined parameter
   */
  @NonNull Map<String, String> getQueryParameter();

  /**
   * Creates a source for the given request type, which picks the per-type timeouts.
   * DefaultDataSourceFactory also treats a null header or query value as removal of that name.
   */
  DataSource createDataSource(int type);
}
