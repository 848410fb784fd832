/*
 * Validates certificate chains against a primary trust manager and consults an optional secondary
 * manager only when the primary rejects a chain with a CertificateException, so a chain accepted
 * by either one is trusted. With no secondary manager, the primary's exception is rethrown
 * unchanged. The reported accepted issuers are the secondary's issuers followed by the primary's,
 * so both sets are advertised.
 */
package com.briridor.virtuoso.net.security;

import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

class FallbackTrustManager implements X509TrustManager {
    private final X509TrustManager primaryTrustManager;
    /**
     * May be null; each of the three trust methods checks for null before using it.
     */
    private final X509TrustManager secondaryTrustManager;

    public FallbackTrustManager(X509TrustManager primaryTrustManager, X509TrustManager secondaryTrustManager) throws NoSuchAlgorithmException, KeyStoreException {
        this.primaryTrustManager = primaryTrustManager;
        this.secondaryTrustManager = secondaryTrustManager;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // Only CertificateException triggers the fallback; other exceptions from the primary
        // propagate directly. If the secondary also rejects the chain, its exception is thrown
        // rather than the primary's.
        try {
            primaryTrustManager.checkClientTrusted(chain, authType);
        } catch (CertificateException ex) {
            if (secondaryTrustManager != null)
                secondaryTrustManager.checkClientTrusted(chain, authType);
            else
                throw ex;
        }
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        try {
            primaryTrustManager.checkServerTrusted(chain, authType);
        } catch (CertificateException ex) {
            if (secondaryTrustManager != null) {
                secondaryTrustManager.checkServerTrusted(chain, authType);
            } else {
                throw ex;
            }
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // May be null or empty; it is returned as-is when there is no secondary or when both lists
        // add up to zero.
        X509Certificate[] primaryCerts = primaryTrustManager.getAcceptedIssuers();

        // If we have secondary fallback manager, get certificates from it and combine
        if (secondaryTrustManager != null) {
            X509Certificate[] secondaryCerts = secondaryTrustManager.getAcceptedIssuers();

            // Calculate the size of the array we need to return.
            int numberOfCerts = 0;
            if (secondaryCerts != null)
                numberOfCerts += secondaryCerts.length;
            if (primaryCerts != null)
                numberOfCerts += primaryCerts.length;
            // When both lists are null or empty, the code skips the merge and falls through to
            // return the primary's own value.
            if (numberOfCerts > 0) {
                // Copy the certs to the new array
                X509Certificate[] returnArray = new X509Certificate[numberOfCerts];
                int index = 0;
                if (secondaryCerts != null) {
                    for (int i=0; i<secondaryCerts.length; ++i) {
                        returnArray[index] = secondaryCerts[i];
                        ++index;
                    }
                }
                if (primaryCerts != null) {
                    for (int i=0; i<primaryCerts.length; ++i) {
                        returnArray[index] = primaryCerts[i];
                        ++index;
                    }
                }
                return returnArray;
            }
        }
        return primaryCerts;
    }
}
