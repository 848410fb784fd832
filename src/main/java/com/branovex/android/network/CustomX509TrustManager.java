package com.branovex.android.network;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.branovex.utils.Log;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Implements {@link X509TrustManager} by combining the default trust managers with custom ones.
 * The default trust managers are checked first. In the event that their {@link
 * #checkServerTrusted(X509Certificate[], String)} method fails, the custom trust managers are
 * checked, and the first certificate error is thrown if none of them succeeds.
 */
final class CustomX509TrustManager implements X509TrustManager{

  private static final String TAG = "CustomX509TrustManager";

  /**
   * Creates an {@link SSLSocketFactory} that combines the devices default trust manager with a
   * custom {@code keyStore} that can be used to add trusted devices (or intermediary certificate
   * issuers). This allows specific devices to be trusted, whose trust couldn't be anchored in the Android certificate
   * store, without having to distrust any other devices.
   *
   * @param keyStore keystore to populate Custom Trust Manager with
   * @return A {@link SSLSocketFactory} or {@code null} if it couldn't be created.
   */
  public static @Nullable SSLSocketFactory createSSLSocketFactory(@NonNull KeyStore keyStore) {
    // A null key manager and a null random source leave both to the provider defaults. Only the
    // combined trust manager is installed.
    try {
      SSLContext sslContext = SSLContext.getInstance("TLS");
      CustomX509TrustManager customTrustManager = new CustomX509TrustManager(keyStore);
      TrustManager[] trustManagers = new TrustManager[] { customTrustManager};
      sslContext.init(null, trustManagers, null);
      return sslContext.getSocketFactory();
    } catch (NoSuchAlgorithmException | KeyManagementException e) {
      Log.e(TAG, "Error creating SSL socket factory: " + e.getMessage());
      // Callers receive null instead of an exception; DefaultDataSourceFactory then builds a data
      // source without a custom socket factory.
      return null;
    }
  }

  private final @NonNull ArrayList<X509TrustManager> customX509TrustManagers;
  private final @NonNull ArrayList<X509TrustManager> defaultX509TrustManagers;

  private CustomX509TrustManager(@NonNull KeyStore customKeyStore) {
    // Note that we must pass null as the keystore if the default was requested
    // or else we will not include the system default certificates. We will
    // always use the system default as preferred method to verify the server.
    this.defaultX509TrustManagers = getX509TrustManagers(null);
    // Both lists are built once, here. If creating the factory fails, that list stays empty; with
    // both empty, every check ends in a bare CertificateException.
    this.customX509TrustManagers = getX509TrustManagers(customKeyStore);
  }

  /**
   * Never throws and never returns null. A factory failure is logged and yields an empty list.
   */
  private @NonNull ArrayList<X509TrustManager> getX509TrustManagers(@Nullable KeyStore keyStore) {
    ArrayList<X509TrustManager> results = new ArrayList<>();
    try {
      TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      tmf.init(keyStore);
      for (TrustManager trustManager : tmf.getTrustManagers()) {
        // Only X509 managers can check certificate chains; other kinds are skipped.
        if (trustManager instanceof X509TrustManager) {
          results.add((X509TrustManager) trustManager);
        }
      }
    } catch (NoSuchAlgorithmException | KeyStoreException e) {
      Log.w(TAG, "Error getting trust managers: " + e.getMessage());
    }
    return results;
  }

  /**
   * From the Android docs:
   * <p>
   * Given the partial or complete certificate chain provided by the peer, build a certificate path
   * to a trusted root and return if it can be validated and is trusted for client SSL authentication
   * based on the authentication type. <br/>
   * The authentication type is determined by the actual certificate used. For instance, if
   * RSAPublicKey is used, the authType should be "RSA". Checking is case-sensitive.
   *
   * @param chain    The cert chain presented by the client.
   * @param authType The authentication type based on the client certificate.
   * @throws java.security.cert.CertificateException with an appropriate message if the client can ont be verified.
   */
  @Override public void checkClientTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
    // Client chains are checked against the default managers only; the custom key store never
    // makes a client trusted.
    CertificateException certificateException = null;
    for (X509TrustManager trustManager : defaultX509TrustManagers) {
      try {
        trustManager.checkClientTrusted(chain, authType);
        return;
      } catch (CertificateException e) {
        // Thrown when the default trust manager fails - save the exception so later we can rethrow it.
        if (certificateException == null) {
          certificateException = e;
        }
      }
    }
    // Reached only when there is no default manager at all, so the caller still gets an exception
    // instead of silent acceptance.
    if (certificateException == null) {
      certificateException = new CertificateException();
    }
    throw certificateException;
  }

  /**
   * From the Android docs:
   * <br/>
   * Given the partial or complete certificate chain provided by the peer, build a certificate path
   * to a trusted root and return if it can be validated and is trusted for server SSL authentication
   * based on the authentication type. <br/>
   * The authentication type is the key exchange algorithm portion of the cipher suites represented as a String, such as "RSA", "DHE_DSS". Note: for some exportable cipher suites, the key exchange algorithm is determined at run time during the handshake.
   *
   * @param chain    The cert chain presented by the client.
   * @param authType The authentication type based on the client certificate.
   * @throws java.security.cert.CertificateException with an appropriate message if the client can ont be verified.
   */
  @Override public void checkServerTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
    // One success from any manager accepts the chain. On total failure, the first error is thrown,
    // which is usually the one from the system store.
    CertificateException certificateException = null;
    // First handle the default X509 truster managers.
    for (X509TrustManager trustManager : defaultX509TrustManagers) {
      try {
        trustManager.checkServerTrusted(chain, authType);
        // Default trust managers worked, can stop here.
        return;
      } catch (CertificateException e) {
        // Thrown when the default trust manager fails - save the exception so later we can rethrow it.
        if (certificateException == null) {
          certificateException = e;
        }
      }
    }
    // If the default trust manager did not work, check the custom X509 trust managers
    for (X509TrustManager trustManager : customX509TrustManagers) {
      try {
        trustManager.checkServerTrusted(chain, authType);
        // custom trust managed managers worked, time to go
        return;
      } catch (CertificateException e) {
        // Thrown when the custom trust manager fails - keep the first exception so later we can rethrow it.
        if (certificateException == null) {
          certificateException = e;
        }
      }
    }
    // Both lists were empty, so nothing could vouch for the chain.
    if (certificateException == null) {
      certificateException = new CertificateException();
    }
    throw certificateException;
  }

  /**
   * Default issuers come first, then custom ones. Duplicates are kept if the key store repeats
   * system certificates.
   */
  @Override public X509Certificate[] getAcceptedIssuers() {
    final ArrayList<X509Certificate> certificates = new ArrayList<>();
    for (X509TrustManager trustManager : defaultX509TrustManagers) {
      certificates.addAll(Arrays.asList(trustManager.getAcceptedIssuers()));
    }

    for (X509TrustManager trustManager : customX509TrustManagers) {
      certificates.addAll(Arrays.asList(trustManager.getAcceptedIssuers()));
    }

    return certificates.toArray(new X509Certificate[certificates.size()]);
  }
}
