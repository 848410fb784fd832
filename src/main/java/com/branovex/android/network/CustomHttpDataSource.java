/*
 * Wraps the player's default HTTP data source so that each request URL carries a configured set of
 * query parameters, and so that 307 and 308 responses are followed by hand. open() appends the
 * parameters and delegates to the superclass. When the superclass rejects a response code, open()
 * loops through maybeTryRedirect, which resolves the Location header with handleRedirect, appends
 * the parameters again and reopens, for up to MAX_REDIRECTS follow-ups. close() first reads off
 * unread body bytes within the configured drain time limit, then lets the superclass release the
 * connection.
 */
package com.branovex.android.network;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.branovex.utils.Log;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

/**
 * Custom http data source that is used in the SDK. It appends the configured query parameters,
 * follows 307/308 redirects and drains open connections on close.
 */
class CustomHttpDataSource extends DefaultHttpDataSource{

  private static final String TAG = "CustomHttpDataSource";
  /** The maximum number of redirects to follow. */
  private static final int MAX_REDIRECTS = 20;

  /**
   * Appended to the initial URL and again to every redirect target; when null or empty, URLs are
   * used unchanged.
   */
  @Nullable
  private final Map<String, String> queryParameters;
  /**
   * Supplies the per-request-type timeouts to the superclass and the drain time limit used by
   * close().
   */
  private final NetworkConfiguration networkConfiguration;

  CustomHttpDataSource(String userAgent, @Nullable Map<String, String> queryParameters,
      TransferListener transferListener, @NonNull NetworkConfiguration networkConfiguration,
      int requestType) {
    // Connect and read timeouts are looked up in the configuration for the given request type; the
    // second superclass argument is left null.
    super(userAgent, null, transferListener, networkConfiguration.connectionTimeoutMs(requestType), networkConfiguration.readTimeoutMs(requestType));
    this.queryParameters = queryParameters;
    this.networkConfiguration = networkConfiguration;
  }

  CustomHttpDataSource(String userAgent, @Nullable Map<String, String> queryParameters,
      TransferListener transferListener, @NonNull NetworkConfiguration networkConfiguration,
      int requestType, @NonNull SSLSocketFactory sslSocketFactory) {
    super(userAgent, null, transferListener, networkConfiguration.connectionTimeoutMs(requestType), networkConfiguration.readTimeoutMs(requestType),
        sslSocketFactory);
    this.queryParameters = queryParameters;
    this.networkConfiguration = networkConfiguration;
  }

  @Override public long open(DataSpec dataSpec) throws HttpDataSourceException {
    DataSpec newDataSpec = dataSpec;

    // Amend Url
    if (queryParameters != null && queryParameters.size() > 0) {
      Uri uri = dataSpec.uri;
      Uri.Builder newURI = uri.buildUpon();
      for (Map.Entry<String, String> queryParameter : queryParameters.entrySet()) {
        newURI.appendQueryParameter(queryParameter.getKey(), queryParameter.getValue());
      }
      // Only the URI changes: post body, positions, length, key and flags are carried over, so the
      // requested byte range survives the rewrite.
      newDataSpec = new DataSpec(newURI.build(), dataSpec.postBody,
          dataSpec.absoluteStreamPosition, dataSpec.position, dataSpec.length,
          dataSpec.key, dataSpec.flags);
    }
    // The initial open plus up to 20 follow-up opens are tried; if the 20th follow-up also fails
    // with a response-code error, the loop ends and that exception is thrown.
    int responseCount = 0;
    InvalidResponseCodeException exception;
    try {
      // Only InvalidResponseCodeException is caught, so other open failures such as connection
      // errors reach the caller directly.
      return super.open(newDataSpec);
    } catch (InvalidResponseCodeException e) {
      exception = e;
    }

    // Each pass resolves the newest failure against the request that produced it, so relative
    // Locations resolve against the redirecting URL. At most MAX_REDIRECTS passes
    // run.
    do {
      responseCount++;
      // The method above call will throw if the url shouldn't be followed via an redirect.
      try {
        return maybeTryRedirect(exception, exception.dataSpec);
      } catch (InvalidResponseCodeException e) {
        // For a non-redirect code or an unusable Location, maybeTryRedirect rethrows the very
        // object it was given, which this identity check detects; a different object means the
        // followed URL produced a fresh response.
        if (exception == e) {
          // We encountered the same exception to the one we already tried to resolve,
          // throw to break from the cycle.
          throw e;
        }
        exception = e;
      }
    } while (responseCount < MAX_REDIRECTS);
    // Throw if we've reach the final retry attempt
    throw exception;
  }

  private long maybeTryRedirect(InvalidResponseCodeException exception, DataSpec dataSpec) throws HttpDataSourceException {
    // Any code other than 307 or 308 is rethrown unchanged, which open() then treats as final.
    if (exception.responseCode != 307 && exception.responseCode != 308) {
      throw exception;
    } else {
      List<String> locationHeaders = exception.headerFields.get("Location");
      // Exactly one Location value is required; a missing header or several values ends the chain
      // by rethrowing the original exception.
      if (locationHeaders != null && locationHeaders.size() == 1) {
        URL originalUrl;
        try {
          // Parsed as a java.net.URL so that a relative Location can be resolved against it.
          originalUrl = new URL(dataSpec.uri.toString());
        } catch (MalformedURLException e) {
          Log.e(TAG, "Unable to parse URL from from data-spec uri: "+dataSpec.uri);
          throw exception;
        }
        URL retryUrl;
        try {
          retryUrl = handleRedirect(originalUrl, locationHeaders.get(0));
        } catch (IOException e) {
          // Failures from handleRedirect, such as a malformed target or a non-HTTP scheme, become
          // an HttpDataSourceException that open() does not catch, so the whole open fails at
          // once.
          throw new HttpDataSourceException("Unable to connect to " + dataSpec.uri.toString(), e, dataSpec,
              1);
        }
        Uri uri = Uri.parse(retryUrl.toString());
        Uri.Builder newURI = uri.buildUpon();
        // The parameters are added on top of any query the Location already carries, because
        // appendQueryParameter adds entries rather than replacing them.
        if (queryParameters != null && queryParameters.size() > 0) {
          for (Map.Entry<String, String> queryParameter : queryParameters.entrySet()) {
            newURI.appendQueryParameter(queryParameter.getKey(), queryParameter.getValue());
          }
        }
        DataSpec newDataSpec = new DataSpec(newURI.build(), dataSpec.postBody,
            dataSpec.absoluteStreamPosition, dataSpec.position, dataSpec.length,
            dataSpec.key, dataSpec.flags);
        // If this open fails with a response-code error, open() sees a new exception object and
        // runs another pass.
        return super.open(newDataSpec);
      } else {
        throw exception;
      }
    }
  }

  private static URL handleRedirect(URL originalUrl, String location) throws IOException {
    // A null location is reported as a ProtocolException, which maybeTryRedirect wraps like any
    // other IOException.
    if (location == null) {
      throw new ProtocolException("Null location redirect");
    } else {
      // Form the new url.
      URL url = new URL(originalUrl, location);
      // Check that the protocol of the new url is supported.
      String protocol = url.getProtocol();
      // Resolution via new URL(base, location) handles relative values, e.g. Location "b/c"
      // against a URL whose path is "/v/a" gives path "/v/b/c"; only http and https results pass,
      // and switching between them is allowed.
      if (!"https".equals(protocol) && !"http".equals(protocol)) {
        throw new ProtocolException("Unsupported protocol redirect: " + protocol);
      } else {
        return url;
      }
    }
  }

  /**
   * Drain inputStream via connection if needed
   */
  @Override
  public void close() throws HttpDataSourceException {
    // Fetched before super.close(), which releases it; with no open connection, the drain is
    // skipped.
    HttpURLConnection connection = getConnection();

    // Drain if there is data left
    if (bytesRemaining() > 0 && connection != null && networkConfiguration.drainConnectionTimeoutMs > 0) {
      // Thread.interrupted() also clears the interrupt flag, so the drain reads run with it unset.
      boolean isInterrupted = Thread.interrupted();
      if (isInterrupted) {
        Log.d(TAG, "Trying to drain connection on interrupted thread!");
      }
      long drainStart = System.currentTimeMillis();
      // Reads in 8 KiB chunks and discards the bytes; only reaching end of stream matters.
      byte[] drainBuffer = new byte[8 * 1024];
      boolean drainedInTime;
      try {
        InputStream inputStream = connection.getInputStream();
        drainedInTime = true;
        while (inputStream.read(drainBuffer) != -1) {
          long drainedTime = (System.currentTimeMillis() - drainStart);
          // Elapsed time is checked only after each read returns, so one slow read can run past
          // the limit before the loop stops.
          if (drainedTime > networkConfiguration.drainConnectionTimeoutMs) {
            drainedInTime = false;
            break;
          }
        }
        if (!drainedInTime) {
          Log.i(TAG, "Unable to drain the connection in time. The connection will likely not be reused! Time: "+(System.currentTimeMillis() - drainStart)+"ms");
        } else {
          Log.d(TAG, "Successfully drained the open connection in "+(System.currentTimeMillis() - drainStart)+"ms");
        }
      } catch (IOException exception) {
        // A read error only ends the drain; close() still goes on to the superclass.
        Log.e(TAG, "Error while draining closed connection.", exception);
      }
      // Restores the interrupt cleared above so that callers still see it.
      if (isInterrupted) {
        Thread.currentThread().interrupt();
      }
    }
    // Runs after the drain, including when draining hit an IOException.
    super.close();
  }
}
