package com.branovex.android.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.branovex.utils.Log;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Default connectivity check that utilizes the ConnectivityManager to check for a basic
 * connectivity as well as trying to resolve a given host via DNS query.
 */
public class DefaultConnectivityCheck implements ConnectivityCheck {

  private static final String TAG = "ConnectivityCheck";
  private final @NonNull ConnectivityManager connectivityManager;
  private final @Nullable String lookupHost;

  /**
   * Creates a default check for basic internet connectivity. If a host is provided it will also
   * try to resolve the host via DNS lookup in addition to the regular connectivity check.
   *
   * @param context to be used to check for connectivity
   * @param host    to be used to perform the DNS lookup. Nullable, pass null to only perform the basic check.
   */
  public DefaultConnectivityCheck(@NonNull Context context, @Nullable String host) {
    connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    this.lookupHost = host == null ? null : host;
  }

  /**
   * @return true if we have a connection and could resolve a DNS name, false otherwise
   */
  @Override public boolean isConnected() {
    final NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
    // With no active or no connected network, the DNS lookup is skipped and the result is false.
    boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
    if (isConnected && lookupHost != null) {
      isConnected = resolveLookupHost();
    }
    return isConnected;
  }

  /**
   * Try to query for an ip of the host, if successful return true, false otherwise.
   * @return true for success, false otherwise
   */
  private boolean resolveLookupHost() {
    try {
      // Blocks for a DNS query unless lookupHost is an IP literal, whose format alone is checked.
      // Only UnknownHostException is mapped to false; other runtime errors propagate.
      InetAddress address = InetAddress.getByName(lookupHost);
      String hostAddress = address.getHostAddress();
      // A resolved address with an empty text form is treated as no connectivity.
      if (hostAddress == null || hostAddress.equals("")) {
        Log.w(TAG, "Unable to resolve host " + lookupHost + ", assuming no connectivity.");
        return false;
      }
      // We could resolve the host therefore assume we have a connection.
      return true;
    } catch (UnknownHostException e) {
      Log.w(TAG, "Unknown host " + lookupHost + ", assuming no connectivity.");
      return false;
    }
  }

}
